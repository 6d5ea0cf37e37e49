/*
 * Keeps at most one pending timeout per key on a Handler; when it fires or is cancelled, the key
 * is passed to the TextWriter listener and forgotten. The posted runnable takes the same lock as
 * the public methods, so the map is only touched under it. Without a listener or handler,
 * schedulePrefetch does nothing.
 */
package com.elderix.sdk.cache;

import android.os.Handler;

import com.elderix.sdk.listener.TextWriter;
import com.elderix.sdk.util.Logger;

import java.util.HashMap;

public class PrefetchTimer {

  /**
   * Key to its posted runnable; whether a key is present is what isPrefetching reports.
   */
  private HashMap<String, Runnable> pendingTasks = new HashMap<>();

  private long timeoutMillis = 3000;

  private Handler handler = null;
  private boolean debugEnabled = false;
  private TextWriter listener = null;

  public synchronized void schedulePrefetch(final String key) {

    do {

      if (key == null || listener == null) {
        break;
      }

      // A repeat call for a pending key is ignored, so an existing deadline is never pushed back.
      if (handler == null || pendingTasks.containsKey(key)) {
        break;
      }

      Runnable task = new Runnable() {
        @Override
        public void run() {
          synchronized (PrefetchTimer.this) {
            onPrefetchTimeout(key);
          }
        }
      };

      if (debugEnabled) {
        Logger.warn("    [" + key + "] start Prefetch timer for [" + timeoutMillis + "]");
      }

      pendingTasks.put(key, task);
      handler.postDelayed(task, timeoutMillis);

    } while (false);
  }

  private void onPrefetchTimeout(String key) {

    try {

      listener.write(key);

    }
    catch (Throwable e) {
      if (debugEnabled) {
        Logger.logException(e);
      }
    }
    finally {
      // Removed even when the listener throws, so the key can be scheduled again.
      pendingTasks.remove(key);
    }
  }

  /**
   * Drops the pending runnable and fires the timeout at once, so the listener also sees the key on
   * an early finish; an unknown key does nothing.
   */
  public synchronized void cancelPrefetch(String key) {
    do {

      if (!pendingTasks.containsKey(key)) {
        break;
      }

      handler.removeCallbacks(pendingTasks.get(key));
      onPrefetchTimeout(key);

    } while (false);
  }

  public synchronized boolean isPrefetching(String key) {
    return pendingTasks.containsKey(key);
  }

  public void setHandler(Handler handler) {
    this.handler = handler;
  }

  public void setDebugEnabled(boolean debugEnabled) {
    this.debugEnabled = debugEnabled;
  }

  public void setListener(TextWriter listener) {
    this.listener = listener;
  }

  public void setTimeoutMillis(long timeoutMillis) {
    this.timeoutMillis = timeoutMillis;
  }

}
