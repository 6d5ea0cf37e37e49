/*
 * Turns a placement's candidate queue into download work in two passes. collectCandidates drains
 * the candidates while the entry has depth. Those that already carry an ad go to
 * ReadyQueueStrategy, which files them into per-layer queues, and the rest go to
 * ProviderResolveStrategy, which starts resolving ad units; the layers come back with the fetch
 * type in an AdPriority. processCandidates then walks those layers from highest to lowest, builds
 * download tasks for ads that pass the fetch-type boundary, submits them in one batch, and starts
 * or ends the placement's PrefetchTimer. The settings, prefetch timer and handler start null and
 * are used without null checks, so their setters must run first.
 */
package com.elderix.sdk.cache;

import android.content.Context;
import android.os.Handler;

import com.elderix.sdk.config.AdConfig2;
import com.elderix.sdk.playback.EventDispatcher;
import com.elderix.sdk.c.asset.AdAssetHelper;
import com.elderix.sdk.http.DownloadManager;
import com.elderix.sdk.http.DownloadTask;
import com.elderix.sdk.listener.AdContext;
import com.elderix.sdk.listener.AdEventListener;
import com.elderix.sdk.listener.AdRepository;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.AdCandidate;
import com.elderix.sdk.model.AdPriority;
import com.elderix.sdk.model.QueueEntry;
import com.elderix.sdk.model.ad.Asset;
import com.elderix.sdk.model.ad.ImageAsset;
import com.elderix.sdk.model.ad.RemoteFileAsset;
import com.elderix.sdk.model.ad.VideoAsset;
import com.elderix.sdk.util.ErrorReporter;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.MediaCacheUtil;
import com.elderix.sdk.util.StorageManager;
import com.torrobex.sdk.InternalRequestInfo;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.TreeMap;

public class FillManager {

  private boolean debugEnabled = false;

  /**
   * Runs posted work: the early timer finish and the delivery of an ad after its download; null
   * until setHandler.
   */
  private Handler handler = null;

  /**
   * Source of the start time used as the batch id for every unit resolved in one collectCandidates
   * call; null until setSettings.
   */
  private AdContext settings = null;
  /**
   * Repository queried for resolving-unit counts and ad membership per placement, and told the
   * owner of each ad that passes isFileReady.
   */
  private AdRepository resolveChecker = null;
  private Context context = null;
  private DownloadManager downloader = null;
  private EventDispatcher errorTracker = null;

  /**
   * Milliseconds given to video preparation in isFileReady; applyConfig replaces it only when a
   * post-process config is present.
   */
  private long postProcessTimeout = 100;

  /**
   * Fill-rate inputs passed unchanged to ProviderResolveStrategy; the default target of 1 makes
   * its goal 0, so resolving goes on while the running product stays above 0 and the next
   * candidate is another unit.
   */
  private double frOffset = 0.0;
  private double targetFR = 1;

  /**
   * Per-placement timer whose pending state decides which ads processCandidates lets through.
   */
  private PrefetchTimer prefetchTimer = null;

  private ReadyQueueStrategy queueStrategy = null;
  private ProviderResolveStrategy providerStrategy = null;

  public FillManager(boolean debugEnabled
      , Context context
      , DownloadManager downloader
      , AdRepository sdkChecker
      , EventDispatcher errorTracker
      , ReadyQueueStrategy queueStrategy
      , ProviderResolveStrategy providerStrategy) {
    this.debugEnabled = debugEnabled;
    this.context = context;
    resolveChecker = sdkChecker;
    this.downloader = downloader;
    this.errorTracker = errorTracker;

    this.queueStrategy = queueStrategy;
    this.providerStrategy = providerStrategy;
  }

  public void setSettings(AdContext settings) {
    this.settings = settings;
  }

  /**
   * Drains candidates in the queue's order until it is empty or the entry's depth is spent; each
   * strategy call returns the next polled candidate, so cur is handed back and forth between them.
   * The fetch type is kept in the result because processCandidates reads it to pick the boundary
   * rule.
   */
  synchronized AdPriority collectCandidates(InternalRequestInfo requestInfo
                                          , QueueEntry entry
                                          , final Set<String> cacheKeys
                                          , HashSet<String> labels
                                          , PriorityQueue<AdCandidate> candidates
                                          , AdEventListener listener) {

    int priority = requestInfo.getFetchType();

    // Reverse key order makes processCandidates visit the highest layer first, e.g. layers 3 and 1
    // are handled as 3 then 1.
    final TreeMap<Integer, PriorityQueue<AdCandidate>> adHolders = new TreeMap<>(Collections.<Integer>reverseOrder());

    if (debugEnabled) {
      Logger.warn(entry.toString() + " candidate size[" + candidates.size() + "]");
      Logger.warn("    [" + entry.getLabel() + "]" +
          " onGoing[" + resolveChecker.getCount(entry.getLabel()) + "]" +
          " isRunning[" + prefetchTimer.isPrefetching(entry.getLabel()) + "]");
      Logger.warn("    =====================================");
    }

    AdCandidate cur = candidates.poll();
    long resolveRunId = settings.getStartTime();

    // stops when the candidates or the entry's depth run out
    while (cur != null && entry.hasDepth()) {

      // candidate, directly process it
      if (cur.getAdItem() != null) {

        // Returns the next candidate; depth is spent when the ad is queued or rejected, but not
        // when it is dropped for a repeated label.
        cur = queueStrategy.handleCandidate(entry, cur, candidates, cacheKeys, adHolders, labels, listener);
        continue;
      }

      // start to resolve from adunits
      cur = providerStrategy.resolveProviders(requestInfo
                                            , resolveRunId
                                            , entry
                                            , cur
                                            , settings
                                            , resolveChecker
                                            , frOffset
                                            , targetFR
                                            , candidates
                                            , listener);
    }

    // Bundles the fetch type, entry, layer queues and listener for a later processCandidates call.
    AdPriority fetcherCandidate = new AdPriority();
    fetcherCandidate.setPriority(priority);
    fetcherCandidate.setTarget(entry);
    fetcherCandidate.setQueues(adHolders);
    fetcherCandidate.setLimiter(listener);

    return fetcherCandidate;
  }


  /**
   * Every ad left in the layer queues is either turned into download tasks or counted as skipped;
   * tasks from all layers go out in one submit, ordered by DownloadTaskComparator.
   */
  synchronized void processCandidates(AdPriority candidate) throws IOException {

    int priority = candidate.getPriority();
    QueueEntry entry = candidate.getTarget();
    TreeMap<Integer, PriorityQueue<AdCandidate>> queues = candidate.getQueues();
    AdEventListener listener = candidate.getLimiter();

    // Fetch type 5 processes every ad and skips the timer bookkeeping below; types 0 and 2 process
    // only ads the repository holds for the placement; any other type processes every ad while no
    // timer runs for the placement and falls back to the repository check once one does.
    final boolean shouldIgnoreBoundary = priority == 5;
    final boolean useFirstLayer = priority == 0 ||
                                        priority == 2;

    final String placementKey = entry.getLabel();

    PriorityQueue<DownloadTask> tasks =
        new PriorityQueue<>(10, new DownloadTask.DownloadTaskComparator());

    for (Integer layer : queues.keySet()) {

      PriorityQueue<AdCandidate> queue = queues.get(layer);

      AdCandidate cur = queue.poll();
      // Reset for each layer, so the timer decision below depends only on ads skipped in this
      // layer.
      boolean shouldLockUntilTimeout = false;

      while (cur != null) {

        Ad2 ad = cur.getAdItem();

        boolean shouldProcess =
            shouldIgnoreBoundary ||
            (!useFirstLayer && !prefetchTimer.isPrefetching(placementKey)) ||
            resolveChecker.containsAd(placementKey, ad);

        // process the AD which pass the boundary
        if (shouldProcess) {
          enqueueDownloads(entry, cur, ad, tasks, listener);
        }

        // skipped ads make the layer wait for the prefetch timer
        else {
          if (debugEnabled) {
            Logger.warn("    [" + placementKey + "] skip" +
                " [" + (ad.getRemoteId() != -1 ? ad.getRemoteId() : ad.getLocalId()) + "]" +
                " layer[" + cur.getSize() + "]");
          }
          // Reachable only for types 0 and 2, or while a timer already runs, since every other
          // case processes the ad.
          shouldLockUntilTimeout = true;
        }

        cur = queue.poll();
      }

      // start the prefetch timer when ads of this layer were skipped
      if (useFirstLayer && !prefetchTimer.isPrefetching(placementKey) && shouldLockUntilTimeout) {
        if (debugEnabled) {
          Logger.warn("    [" + placementKey + "] layer[" + layer + "] should start timer");
        }
        // Once scheduled, isPrefetching turns true, so later layers in this call do not schedule
        // again.
        prefetchTimer.schedulePrefetch(placementKey);
      }
    }

    // An empty batch is never submitted.
    if (tasks.size() > 0) {
      downloader.submit(tasks);
    }

    if (!shouldIgnoreBoundary) {
      // Number of units still resolving for this placement.
      int count = resolveChecker.getCount(placementKey);

      if (!prefetchTimer.isPrefetching(placementKey)) {

        // more than one unit is still resolving, start the timer
        if (count > 1 && useFirstLayer) {
          if (debugEnabled) {
            Logger.warn("    [" + placementKey + "] more than one resolving unit");
          }
          // For example, type 0 with two units resolving and no timer running starts the timer
          // here.
          prefetchTimer.schedulePrefetch(placementKey);
        }
      }
      else {

        // no unit is resolving anymore, finish the timer early
        if (count == 0) {

          // The cancel is posted to the handler rather than run inside this synchronized call;
          // cancelPrefetch also fires the timer's timeout callback, so the timer's listener gets
          // the placement early.
          handler.post(new Runnable() {
            @Override
            public void run() {
              try {
                Logger.warn("    [" + placementKey + "] earlier finish.");
                prefetchTimer.cancelPrefetch(placementKey);
              }
              catch (Exception e) {
                Logger.logException(e);
              }
            }
          });
        }
      }
    }
  }

  /**
   * All tasks of one ad share one DownloadParams built from the entry and candidate; when no task
   * results, the ad is delivered at once if its files pass isFileReady.
   */
  void enqueueDownloads(QueueEntry entry
                      , AdCandidate cur
                      , final Ad2 ad
                      , PriorityQueue<DownloadTask> tasks
                      , AdEventListener listener) throws IOException {

    final Map<String, Asset> assets = ad.getAssets();

    int cnt = 0;
    // Scale is multiplied by ten and truncated, e.g. 0.25 gives 2.
    int gif_repeat = (int)(ad.getScale() * 10);

    DownloadManager.DownloadParams params = new DownloadManager.DownloadParams(entry.isActive()
        , entry.getPriority()
        , cur.getSize()
        , cur.getOffset()
        , gif_repeat
        , 0);

    if (assets != null) {

      for (Map.Entry<String, Asset> assetEntry : assets.entrySet()) {

        Asset asset = assetEntry.getValue();

        // Only remote assets can produce a task.
        if (!asset.isRemote()) {
          continue;
        }

        // A cached asset is skipped, so it does not count toward cnt.
        if (MediaCacheUtil.getCacheStatus(context, asset) == MediaCacheUtil.STATUS_CACHED) {
          continue;
        }

        // A null task (missing url, file name or size, or a path outside the storage directory) is
        // not counted, so an ad whose every remote asset fails here takes the direct-delivery path
        // below.
        DownloadTask task = createDownloadTask(entry, cur.isSelected(), listener, ad, asset);
        if (task != null) {
          task.setParams(params);
          tasks.add(task);
          ++cnt;
        }
      }
    }

    final String label = entry.getLabel();

    // nothing to download, deliver the ad directly
    if (cnt <= 0) {

      // isFileReady also records the ad's owner in the repository on success; failure marks the ad
      // invalid, so the delivery check below skips it.
      if (!isFileReady(ad, postProcessTimeout)) {
        ad.setValid(false);
        if (listener != null) {
          listener.onRequestErrorWithMessage(cur, "is post processing error");
        }
      }

      if (ad.isValid()) {
        if (listener != null) {

          if (debugEnabled) {
            Logger.warn("    [" + label + "]" +
                        "[" + (ad.getRemoteId() != -1 ? ad.getRemoteId() : ad.getLocalId()) + "]" +
                        " profile ready reused[" + true + "]" +
                        " owner " + ad.getOwner() + " " + Arrays.toString(ad.getOwnerHistory()));
          }

          // true marks the ad as reused from cache, unlike the false passed after a download
          // completes.
          listener.onAdLoaded(ad, true, label);
        }
      }
    }
    else {

      if (debugEnabled) {
        Logger.warn("    [" + label + "]" +
            "[" + (ad.getRemoteId() != -1 ? ad.getRemoteId() : ad.getLocalId()) + "]" +
            " add to download queue");
      }
    }

    // Reported for every candidate that reaches this method, whether it was delivered, queued for
    // download or failed post-processing.
    if (listener != null) {
      listener.onRequestError(cur);
    }
  }

  /**
   * Returns null when the ad is null, the asset is not an image, video or remote file, the url or
   * file name is missing, the server size is 0, or the destination resolves outside the storage
   * base directory.
   */
  DownloadTask createDownloadTask(final QueueEntry entry
                                , final boolean isSelected
                                , final AdEventListener listener
                                , final Ad2 ad
                                , final Asset asset) {

    DownloadTask task = null;

    do {

      if (ad == null) {
        break;
      }

      String url = null;
      String md5 = null;
      String fileName = null;
      long sizeFromServer = 0;

      if (asset != null) {

        switch (asset.getType()) {

          case IMAGE:
            ImageAsset image = ((ImageAsset)asset);
            sizeFromServer = image.getSize();
            url = image.getUrl();
            fileName = image.getFileName();
            md5 = image.getMd5();
            break;

          case VIDEO:
            VideoAsset video = ((VideoAsset)asset);
            sizeFromServer = video.getSize();
            url = video.getUrl();
            fileName = video.getFileName();
            md5 = video.getMd5();
            break;

          case REMOTE_FILE:
            RemoteFileAsset remoteFile = ((RemoteFileAsset)asset);
            sizeFromServer = remoteFile.getSize();
            url = remoteFile.getUrl();
            fileName = remoteFile.getFileName();
            md5 = remoteFile.getMd5();
            break;

          default:
            break;
        }
      }

      if (url == null || fileName == null || sizeFromServer == 0) {
        break;
      }

      task = new DownloadTask();

      task.setSize(sizeFromServer);
      task.setUrl(url);

      String baseDir = StorageManager.getInstance(context).getBaseDir();
      // The file name is appended without adding a separator; e.g. base "/a/b/" with name "../x"
      // gives "/a/b/../x", which canonicalizes to "/a/x" and is rejected below.
      String dest = baseDir + fileName;
      if (!isWithinBaseDir(baseDir, dest)) {
        task = null;
        break;
      }
      task.setPath(dest);

      task.setKey(ad.getKey());
      task.setMd5(md5);
      task.setStartedAt(System.currentTimeMillis());
      task.setAd(ad);
      task.setSelected(isSelected);
      task.setLabel(entry.getLabel());
      // The callbacks capture the entry, listener and ad; a null listener accepts every task and
      // skips every notification.
      task.setCallback(new DownloadManager.DownloadCallback() {

        @Override
        public boolean accept(DownloadTask task) {
          return listener == null || listener.isAdAllowed(ad, task);
        }

        @Override
        public void onStart(DownloadTask task) {
          if (listener != null) {
            listener.onAdShown(task);
          }
        }

        @Override
        public void onComplete(DownloadTask task, long startedAt) {

          // Delivery needs post-processing to succeed, the full-cache check over all of the ad's
          // assets to pass, and the ad not to be READY already; any failed step breaks out, and
          // the finally block still calls onAdClosed.
          do {

            try {

              if (debugEnabled) {
                Logger.warn("    [" + task.getLabel() + "][" + task.getKey() + "]" +
                            " complete[%s]", task.getFile().getName());
              }

              if (!isFileReady(ad, postProcessTimeout)) {
                break;
              }

              if (!MediaCacheUtil.isFullyCached(context, ad.getAssets())) {
                break;
              }

              if (ad.getState() == Ad2.ProfileState.READY) {
                break;
              }

              if (listener != null) {

                if (debugEnabled) {
                  Logger.warn("    [" + entry.getLabel() + "]" +
                              "[" + (ad.getRemoteId() != -1 ? ad.getRemoteId() : ad.getLocalId()) + "]" +
                              " profile ready reused[" + false + "]" +
                              " owner " + ad.getOwner() + " " + Arrays.toString(ad.getOwnerHistory()));
                }

                // Delivery is posted to the handler with reused set to false; exceptions thrown
                // there are only logged.
                handler.post(new Runnable() {
                  @Override
                  public void run() {
                    try {
                      listener.onAdLoaded(ad, false, entry.getLabel());
                    }
                    catch (Throwable e) {
                      Logger.logException(e);
                    }
                  }
                });
              }
            }
            catch (Throwable e) {
              // Failures in the steps above are logged and reported instead of thrown.
              Logger.logException(e);
              ErrorReporter.reportError(errorTracker, e);

            }
            finally {
              if (listener != null) {
                listener.onAdClosed(task, startedAt);
              }
            }

          } while (false);
        }

        @Override
        public void onProgress(DownloadTask task, int percentage, long startedAt) {

          // While AdAssetHelper reports the cover missing, the task's file is deleted on each
          // progress tick; progress is forwarded either way.
          if (AdAssetHelper.isCoverMissing(context, ad.getAssets())) {

            File file = task.getFile();

            try {
              if (file != null) {
                if (file.exists() && file.delete()) {
                  if (debugEnabled) {
                    Logger.warn("delete " + task.getPath());
                  }
                }
              }
            }
            catch (Throwable e) {
              ErrorReporter.reportError(errorTracker, e);
            }
          }

          if (listener != null) {
            listener.onAdProgress(task, percentage, startedAt);
          }
        }
      });

    } while (false);

    return task;
  }

  /**
   * Accepts path only when its canonical form lies under the base directory. Appending "_" and
   * taking the parent yields "/a/b" for base "/a/b/" but "/a" for base "/a/b"; the added trailing
   * separator keeps "/a/bc" from matching "/a/b". Any IOException rejects the path.
   */
  private static boolean isWithinBaseDir(String baseDir, String path) {
    try {
      File dir = new File(baseDir + "_").getAbsoluteFile().getParentFile();
      if (dir == null) {
        return false;
      }
      String dirPath = dir.getCanonicalPath();
      if (!dirPath.endsWith(File.separator)) {
        dirPath = dirPath + File.separator;
      }
      return new File(path).getCanonicalPath().startsWith(dirPath);
    }
    catch (IOException e) {
      return false;
    }
  }

  /**
   * True only for a non-null ad with an owner token whose video assets AdAssetHelper prepares
   * within the given timeout; only then is the owner token recorded for the ad's placement.
   */
  boolean isFileReady(Ad2 ad, long timeout) throws IOException {
    boolean isReady = false;
    do {

      if (ad == null) {
        break;
      }

      if (ad.getOwnerToken() == null) {
        break;
      }

      if (!AdAssetHelper.prepareVideoAssets(context, ad, timeout)) {
        break;
      }

      resolveChecker.setOwner(ad.getPlacementKey(), ad.getOwnerToken().toString());

      isReady = true;

    } while (false);

    return isReady;
  }

  /**
   * A null config changes nothing; otherwise both fill-rate values are overwritten, and the
   * timeout only when a post-process config exists.
   */
  public void applyConfig(AdConfig2 config) {

    do {

      if (config == null) {
        break;
      }

      if (config.getPostProcessConfig() != null) {
        postProcessTimeout = config.getPostProcessConfig().getTimeoutMillis();
      }

      frOffset = config.getFrOffset();
      targetFR = config.getTargetFR();

    } while (false);
  }

  public void setPrefetchTimer(PrefetchTimer prefetchTimer) {
    this.prefetchTimer = prefetchTimer;
  }

  public void setHandler(Handler handler) {
    this.handler = handler;
  }

}
