/*
 * Tasks wait in a pending queue ordered by DownloadTaskComparator. startBatch drains that queue
 * under the manager's lock, marks the tasks active and submits each one to the executor in that
 * order; whether they run one at a time depends on the executor. Each run asks the callback to
 * accept and prepare, then calls download while the task has tries left. It stops early on
 * success, cancellation or lack of space, and reports the end state. stopAll sets a volatile flag
 * that is checked between tries and between buffers, and the next startBatch clears it.
 */
package com.elderix.sdk.http;

import android.content.Context;

import com.elderix.sdk.layout.AdContext;
import com.elderix.sdk.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * Downloads the SDK's files one after another on its executor: each task's URL is fetched into a
 * temporary file that becomes the task's file when complete; a failed download is tried again up
 * to three times. Callbacks report start, progress and the end (state 5 is success).
 */
public class DownloadManager {
    /**
     * Success and the errors share one int range so a single state value can report either; 5 sits
     * among the error codes, so compare for equality, not order.
     */
    public static final int STATE_SUCCESS = 5;
    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_HTTP = 2;
    public static final int ERROR_DISK = 3;
    public static final int ERROR_CANCELLED = 4;
    public static final int ERROR_SPACE = 6;

    private final Context context;
    private final long diskCacheLimit;
    /**
     * Bytes that must stay free on the volume beyond the task's own size; download checks this
     * before each try.
     */
    private final long minAvailable;
    private final AdContext settings;
    private final ExecutorService executor;
    private final PriorityQueue<DownloadTask> pending = new PriorityQueue<>(10, new DownloadTask.DownloadTaskComparator());
    /**
     * Holds tasks from submission until run finishes, including tasks still waiting inside the
     * executor, so stopAll and getActiveLabels see them.
     */
    private final Set<DownloadTask> active = new HashSet<>();
    private String primaryHost;
    private String secondaryHost;
    /**
     * volatile so a stopAll on one thread is seen by worker threads in the middle of a download.
     */
    private volatile boolean stopped;

    public DownloadManager(Context context, long diskCacheLimit, long minAvailable, AdContext settings, ExecutorService executor) {
        this.context = context;
        this.diskCacheLimit = diskCacheLimit;
        this.minAvailable = minAvailable;
        this.settings = settings;
        this.executor = executor;
    }

    public void setPrimaryHost(String host) {
        this.primaryHost = host;
    }

    public void setSecondaryHost(String host) {
        this.secondaryHost = host;
    }

    /**
     * Codes outside the known set are shown with their value; for example 7 gives "unknown(7)".
     */
    public static String describeError(int code) {
        switch (code) {
            case STATE_SUCCESS:
                return "success";
            case ERROR_NETWORK:
                return "network";
            case ERROR_HTTP:
                return "http";
            case ERROR_DISK:
                return "disk";
            case ERROR_CANCELLED:
                return "cancelled";
            case ERROR_SPACE:
                return "no space";
            default:
                return "unknown(" + code + ")";
        }
    }

    /** Queues one task and starts it. */
    public void enqueue(DownloadTask task) {
        synchronized (this) {
            pending.add(task);
        }
        startBatch();
    }

    /** Queues the tasks of a fill and starts them in their order. */
    public void submit(PriorityQueue<DownloadTask> tasks) {
        synchronized (this) {
            pending.addAll(tasks);
        }
        startBatch();
    }

    /** Starts the queued tasks in their order. */
    public void startBatch() {
        // Clearing the flag here means any new batch, flush included, re-enables downloads after
        // stopAll.
        stopped = false;
        final List<DownloadTask> batch = new ArrayList<>();
        synchronized (this) {
            while (!pending.isEmpty()) {
                // poll returns tasks in comparator order, and the batch keeps that order for
                // submission.
                batch.add(pending.poll());
            }
            // Tasks are marked active before they are submitted, so a stopAll in between still
            // cancels them.
            active.addAll(batch);
        }
        for (final DownloadTask task : batch) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    DownloadManager.this.run(task);
                }
            });
        }
    }

    public void flush() {
        startBatch();
    }

    /**
     * Drops the waiting tasks without cancelling them, so they get no callback.
     */
    public synchronized void clearPending() {
        pending.clear();
    }

    public synchronized void cancelPending() {
        // Each waiting task is marked cancelled before the queue is cleared; since these tasks
        // never reach run, they get no callback either.
        for (DownloadTask task : pending) {
            task.cancel();
        }
        pending.clear();
    }

    public void stopAll() {
        // The flag is set first so running loops stop at their next check. Active tasks then end
        // with ERROR_CANCELLED reported through onFailure.
        stopped = true;
        synchronized (this) {
            for (DownloadTask task : active) {
                task.cancel();
            }
        }
        cancelPending();
    }

    /** The labels of the tasks now downloading. */
    public synchronized Set<String> getActiveLabels() {
        Set<String> labels = new HashSet<>();
        for (DownloadTask task : active) {
            // Tasks without a label are left out, and equal labels collapse into one entry.
            if (task.getLabel() != null) {
                labels.add(task.getLabel());
            }
        }
        return labels;
    }

    private void run(DownloadTask task) {
        DownloadCallback callback = task.getCallback();
        try {
            // accept is asked before onPrepare. If either returns false, the task ends with no
            // further callback, and the finally block still removes it from active.
            if (callback != null && (!callback.accept(task) || !callback.onPrepare(task))) {
                return;
            }
            if (callback != null) {
                callback.onStart(task);
            }
            // This is the result when the loop never runs; for example, a task with no tries left
            // reports error 1 without making any request.
            int result = ERROR_NETWORK;
            // With 3 tries left, two network failures followed by a success run download three
            // times and end with 5. Three failures end with the last try's error, 1 for network or
            // 2 for HTTP.
            while (task.getRetriesLeft() > 0 && !task.isCancelled() && !stopped) {
                task.useTry();
                result = download(task, callback);
                // Network, HTTP and disk errors are tried again; cancellation and lack of space
                // end the loop at once.
                if (result == STATE_SUCCESS || result == ERROR_CANCELLED || result == ERROR_SPACE) {
                    break;
                }
            }
            // Cancellation overrides any earlier result, even a success that finished just before
            // it was seen.
            if (task.isCancelled() || stopped) {
                result = ERROR_CANCELLED;
            }
            if (callback != null) {
                // The end state goes out first (5 success, else the error), then the outcome.
                callback.onProgress(task, result, task.getStartedAt());
                if (result == STATE_SUCCESS) {
                    callback.onComplete(task, task.getStartedAt());
                } else {
                    callback.onFailure(task, result, task.getStartedAt());
                }
            }
        } catch (Throwable t) {
            // A throw from a callback or a task is reported as ERROR_DISK; if onComplete itself
            // throws, onFailure is also called for the same task.
            Logger.logException(t);
            if (callback != null) {
                callback.onFailure(task, ERROR_DISK, task.getStartedAt());
            }
        } finally {
            synchronized (this) {
                // Runs on every path, so a finished task never stays in active.
                active.remove(task);
            }
        }
    }

    private int download(DownloadTask task, DownloadCallback callback) {
        // A missing URL or path counts as an HTTP error, so it is tried again until the tries run
        // out.
        if (task.getUrl() == null || task.getPath() == null) {
            return ERROR_HTTP;
        }
        File target = task.getFile();
        File dir = target.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // For example, with minAvailable at 50 MB and a 20 MB task, the folder's volume needs 70
        // MB usable, otherwise the result is ERROR_SPACE and no retry follows.
        if (dir != null && dir.getUsableSpace() < minAvailable + task.getTotalSize()) {
            return ERROR_SPACE;
        }
        // Bytes go into a ".tmp" sibling, so a partial download never replaces the target; the
        // target changes only at the rename.
        File temp = new File(target.getPath() + ".tmp");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                return ERROR_HTTP;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[16384];
            long done = 0;
            int read;
            while ((read = in.read(buffer)) > 0) {
                // Cancellation is checked after each read and before writing, so at most one 16 KB
                // buffer is read after a stop; the partial temp file is removed in the finally
                // block.
                if (task.isCancelled() || stopped) {
                    return ERROR_CANCELLED;
                }
                out.write(buffer, 0, read);
                done += read;
                // The size counts this try only, because done starts at 0 on every call.
                task.setDownloadedSize(done);
            }
            // out is closed so the data is written out, and nulled so the finally block does not
            // close it a second time before the rename.
            out.close();
            out = null;
            if (target.exists()) {
                // Any old file is removed first; if the rename still fails, the result is
                // ERROR_DISK, which is tried again.
                target.delete();
            }
            return temp.renameTo(target) ? STATE_SUCCESS : ERROR_DISK;
        } catch (Exception e) {
            Logger.logException(e);
            return ERROR_NETWORK;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
            if (conn != null) {
                conn.disconnect();
            }
            // Always runs; after a successful rename the temp file no longer exists, so this does
            // nothing.
            temp.delete();
        }
    }

    /** How a download is placed among the others: active first, then priority. */
    public static class DownloadParams {
        /**
         * Active, with every numeric field zero.
         */
        public static final DownloadParams DEFAULT = new DownloadParams(true, 0, 0, 0, 0, 0);

        final boolean active;
        final int priority;
        final int size;
        final int offset;
        final int repeat;
        final int flags;

        public DownloadParams(boolean active, int priority, int size, int offset, int repeat, int flags) {
            this.active = active;
            this.priority = priority;
            this.size = size;
            this.offset = offset;
            this.repeat = repeat;
            this.flags = flags;
        }
    }

    /** Hears how a download goes; each step has a plain default so a caller overrides what it needs. */
    public interface DownloadCallback {
        /**
         * These defaults accept and prepare every task, so a callback that overrides nothing lets
         * every download run.
         */
        default boolean accept(DownloadTask task) {
            return true;
        }

        default boolean onPrepare(DownloadTask task) {
            return true;
        }

        default void onStart(DownloadTask task) {
        }

        /** The state a download ended in: STATE_SUCCESS or the error code. */
        default void onProgress(DownloadTask task, int state, long startedAt) {
        }

        default void onComplete(DownloadTask task, long startedAt) {
        }

        default void onFailure(DownloadTask task, int errorCode, long startedAt) {
        }
    }
}
