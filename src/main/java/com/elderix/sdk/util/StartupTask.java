/*
 * Prepares the SDK at start-up in a fixed order: the storage singleton is created first, which
 * makes its folders, then the repository is attached. Only when no serving config is stored are
 * both the update-needed and force-update flags raised.
 */
package com.elderix.sdk.util;

import com.elderix.sdk.layout.AdContext;
import com.elderix.sdk.provider.AdRepository;

/**
 * Runs once as the SDK starts: makes sure the ad folder exists, hands the settings the ad
 * repository that takes each new serving config, and asks for a fresh config when the stored one
 * is missing.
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
        // Called only for its side effect; the returned instance is not kept.
        StorageManager.getInstance(settings.getContext());
        settings.setRepository(repository);
        if (settings.getServingConfig() == null) {
            settings.setAdServingConfigUpdateNeeded(true);
            settings.setForceUpdatePending(true);
        }
    }
}
