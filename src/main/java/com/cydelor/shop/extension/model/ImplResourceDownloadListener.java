/*
 * Download listener that can wrap another listener and record a start timestamp; a cancellation,
 * once reported, is remembered.
 */
package com.cydelor.shop.extension.model;

import com.melmemex.base.ResourceDownloadListener;

public abstract class ImplResourceDownloadListener extends ResourceDownloadListener
{
    protected ResourceDownloadListener listener = null;

    protected long startTime = 0;

    protected boolean cancelled = false;

    public void setListener(ResourceDownloadListener listener)
    {
        this.listener = listener;
    }

    public void markStartTime()
    {
        this.startTime = System.currentTimeMillis();
    }

    public long getStartTime()
    {
        return this.startTime;
    }

    @Override
    public boolean ensureCancelDownload() {
        if (cancelled) {
            return cancelled;
        }

        // Once true, cancelled short-circuits every later call; when a wrapped listener is set its
        // answer replaces the base one, e.g. base true and wrapped false leaves false.
        cancelled = super.ensureCancelDownload();
        if (listener != null) {
            cancelled = listener.ensureCancelDownload();
        }
        return cancelled;
    }
}
