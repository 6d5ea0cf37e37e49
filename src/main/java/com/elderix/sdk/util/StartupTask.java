package com.elderix.sdk.util;

import com.elderix.sdk.layout.AdContext;
import com.elderix.sdk.provider.AdRepository;

/**
 * Runs once as the SDK starts: makes sure the ad folder exists and asks for a fresh config when
 * the stored one is missing.
 */
public class StartupTask implements Runnable {
    private final AdContext settings;
    private final AdRepository repository;

    public StartupTask(AdContext settings, AdRepository repository) {
        this.settings = settings;
        this.repository = repository;
    }

    @Override
    public void run() {
        StorageManager.getInstance(settings.getContext());
        if (settings.getServingConfig() == null) {
            settings.setAdServingConfigUpdateNeeded(true);
            settings.setForceUpdatePending(true);
        }
    }
}
