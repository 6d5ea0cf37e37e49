/*
 * Decides whether ads are eligible to be served or loaded, and prepares their local assets. Small
 * private predicates (validity, play caps, rate limit, expiry, recency, frequency-cap entries, day
 * and hour windows, tag lists and network rules for VPAID formats) feed shouldSkip, which returns
 * true to reject an ad, and isReadyToLoad, which returns true to accept one. Tag helpers match an
 * ad's tag groups against a set of tags and build a bracketed tag list. prepareVideoAssets writes
 * text assets to storage and preloads a cached VPAID file once per file name in a throwaway
 * WebView. It also extracts cover and blurred end-card frames from the cached video, writes them
 * as JPEGs and records them in the ad's JSON and asset slots.
 */
package com.elderix.sdk.c.asset;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.event.NetworkUtil2;
import com.elderix.sdk.model.Ad2;
import com.elderix.sdk.model.ad.Asset;
import com.elderix.sdk.model.ad.AssetMap;
import com.elderix.sdk.model.ad.AssetSlot;
import com.elderix.sdk.model.ad.ImageAsset;
import com.elderix.sdk.model.ad.RemoteFileAsset;
import com.elderix.sdk.model.ad.TextFileAsset;
import com.elderix.sdk.model.ad.VideoAsset;
import com.elderix.sdk.model.format.AdFormat;
import com.elderix.sdk.ui.impression.WebViewHelper;
import com.elderix.sdk.util.MediaCacheUtil;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.StackBlur;
import com.elderix.sdk.util.StorageManager;
import com.elderix.sdk.util.StringUtils2;
import com.elderix.sdk.util.TextFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONObject;

public class AdAssetHelper {

    // file names of vpaid assets already preloaded
    private static Set<String> preloadedUrls = new HashSet<>();

    /**
     * Null-safe gate used by the public checks. A null or invalid ad fails every check that starts
     * with it, and isExcludedByList treats such an ad as excluded.
     */
    private static boolean isReady(Ad2 ad) {

        return ad != null && ad.isValid();
    }

    /**
     * Compares the milliseconds elapsed since the last play with the threshold. For example,
     * current 100000, last played 70000 and threshold 60000 give 30000 < 60000, so the ad is
     * recent. The caller must pass a non-null ad.
     */
    private static boolean isRecent(Ad2 ad, long current, long threshold) {

        return current - ad.getLastPlayed() < threshold;
    }

    /**
     * A max of -1 disables the cap. Otherwise the cap is reached once plays meet it, so max 5 with
     * 5 plays returns true.
     */
    private static boolean hasReachedLimit(Ad2 ad) {

        int maxPlays = ad.getMaxPlays();
        return maxPlays != -1 && ad.getPlayCount() >= maxPlays;
    }

    /**
     * A remaining count of -1 passes as unlimited. A count of 0, or any other negative value,
     * counts as exhausted.
     */
    private static boolean hasRemainingPlays(Ad2 ad) {

        int remaining = ad.getRemainingPlays();
        return remaining == -1 || remaining > 0;
    }

    /**
     * Adds one to both counts, which also avoids a zero divisor when there are no plays. For
     * example, 2 shown of 9 plays gives 3/10 = 0.3, which is below a 0.5 limit, so this returns
     * true and shouldSkip rejects the ad. With 0 shown and 0 plays the ratio is 1.0.
     */
    private static boolean isBelowRateLimit(Ad2 ad) {

        int shown = ad.getShownCount();
        double rateLimit = ad.getLayout().getRateLimit();

        return ((double) (shown + 1)) / ((double) (ad.getPlayCount() + 1)) < rateLimit;
    }

    /**
     * A null key set yields false. Otherwise it returns true on the first entry the store reports
     * as recorded at the given time, so entry order only changes how many store lookups happen.
     */
    public static boolean hasMatchingEntry(Ad2.FrequencyCapKeys layout, long currentTimeMillis, FrequencyCapStore store) {

        if (layout != null) {

            for (String entry : layout.getEntries()) {
                if (store.isRecorded(entry, currentTimeMillis)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * An ad with no time window, or with an expire time of -1, never expires here. The expire
     * instant itself still counts as live because the test is strictly greater.
     */
    private static boolean isExpired(Ad2 ad, long current) {

        return ad.getTimeWindow() != null
                && ad.getTimeWindow().getExpireTime() != -1
                && current > ad.getTimeWindow().getExpireTime();
    }

    /**
     * Returns true to reject the ad. The chain short-circuits, so flag checks run before store
     * lookups, and a null ad throws at ad.isEnabled() instead of being rejected. Blacklist and
     * network checks run only after the first group passes.
     */
    public static boolean shouldSkip(Ad2 ad, long currentTimeMillis,
                                     long recencyThreshold, int currentDay,
                                     boolean checkRecency, List<String> blacklist,
                                     FrequencyCapStore store, int downloadOption) {

        // Any failing test makes valid false. isActiveOnDay fails an ad with no time window, so
        // such ads are always skipped.
        boolean valid =
                ad.isEnabled() &&
                        !ad.isPaused() &&
                        !isExpired(ad, currentTimeMillis) &&
                        !(checkRecency && isRecent(ad, currentTimeMillis, recencyThreshold)) &&
                        !hasReachedLimit(ad) &&
                        hasRemainingPlays(ad) &&
                        !isBelowRateLimit(ad) &&
                        !hasMatchingEntry(ad.getLayout(), currentTimeMillis, store) &&
                        isActiveOnDay(ad, currentDay);

        if (!valid || isExcludedByList(ad, blacklist) || !isAllowedByLimit(downloadOption, ad.getAdFormat())) {
            return true;
        }

        return false;
    }

    /**
     * Only VPAID formats are restricted, and they pass when NetworkUtil2.isNetworkTypeAllowed
     * accepts downloadOption. Every other format passes unconditionally.
     */
    public static boolean isAllowedByLimit(int downloadOption, AdFormat adFormat) {
        if (AdFormat.isVpaid(adFormat)) {
            if (NetworkUtil2.isNetworkTypeAllowed(downloadOption)) {
                return true;
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * Convenience overload that always applies the recency check.
     */
    public static boolean shouldSkip(Ad2 ad, long currentTimeMillis,
                                     long recencyThreshold, int currentDay,
                                     List<String> blacklist, FrequencyCapStore store, int downloadOption) {
        return shouldSkip(ad, currentTimeMillis, recencyThreshold, currentDay, true, blacklist, store, downloadOption);
    }

    /**
     * Null or invalid ads count as excluded, and an ad with an empty tag is never excluded.
     * Otherwise exclusion is an exact match of the tag in the list, which must then be non-null.
     */
    public static boolean isExcludedByList(Ad2 ad, List<String> blacklist) {

        if (isReady(ad)) {

            if (StringUtils2.isEmpty(ad.getTag())) {
                return false;
            }

            return blacklist.contains(ad.getTag());
        }

        return true;
    }

    /**
     * Combines readiness with the hour and date-range test at the given epoch milliseconds.
     */
    public static boolean isActiveAt(Ad2 ad, long current) {

        return isReady(ad) && isActiveAtTime(ad.getTimeWindow(), current);
    }

    /**
     * Returns false for a null window. Otherwise it derives a weekday (0 = Sunday) and an hour,
     * either from GMT shifted by the window's offset or from the device's default time zone. It
     * then requires the window to accept that day and whole hour, and the instant to lie in
     * [start, end).
     */
    public static boolean isActiveAtTime(Ad2.TimeWindow timeWindow, long current) {

        boolean isActive = false;

        if (timeWindow != null) {
            int currentDay;
            float currentTime;

            if (!timeWindow.isLocalTime()) {
                // Fractional offsets are allowed; 5.5 adds five and a half hours to the GMT time
                // computed below.
                float offset = timeWindow.getOffsetHours();
                final Calendar currentCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                currentCalendar.setTimeInMillis(current);
                // Turns Calendar's 1-based day of week (Sunday = 1) into 0-based (Sunday = 0).
                // This makes it agree with Date.getDay() in the
                // local-time branch.
                currentDay = currentCalendar.get(Calendar.DAY_OF_WEEK) - 1;
                // Minutes become a fraction of an hour, so 14:45 GMT gives 14.75.
                currentTime = currentCalendar.get(Calendar.HOUR_OF_DAY) + ((float) currentCalendar.get(Calendar.MINUTE) / 60.0f);
                currentTime += offset;

                // Wraps the shifted hour into 0..24 and moves the day with it. For example, Monday
                // 02:30 GMT (day 1, 2.5) with offset -5 gives -2.5, which becomes 21.5 on day 0,
                // Sunday. Only one wrap is applied, which holds for offsets within plus or minus
                // 24 hours.
                if (currentTime < 0) {
                    currentTime += 24;
                    currentDay--;

                } else if (currentTime >= 24) {
                    currentTime -= 24;
                    currentDay++;
                }

                // Keeps the day inside the week after a wrap, so Sunday minus one day (-1) becomes
                // 6, and Saturday plus one day (7) becomes 0.
                if (currentDay < 0) {
                    currentDay += 7;
                } else if (currentDay >= 7) {
                    currentDay -= 7;
                }

            } else {
                // Date's deprecated getters use the device's default time zone. getHours drops
                // minutes, so a whole hour is passed on here as well.
                Date date = new Date(current);
                currentDay = date.getDay();
                currentTime = date.getHours();
            }

            // The cast truncates, so 21.5 is checked as hour 21. The start bound is inclusive and
            // the end bound exclusive.
            isActive = timeWindow.isInWindow(currentDay, (int) currentTime)
                    && timeWindow.getStart() <= current
                    && timeWindow.getEnd() > current;
        }

        return isActive;
    }

    /**
     * Returns false for a null or invalid ad before looking at the window.
     */
    public static boolean isActiveOnDay(Ad2 ad, int currentDay) {
        return isReady(ad) && isDayAllowed(ad.getTimeWindow(), currentDay);
    }

    /**
     * A null window rejects every day. An allowed-days set takes priority and any excluded days
     * are then ignored; with neither set, every day passes.
     */
    public static boolean isDayAllowed(Ad2.TimeWindow timeWindow, int currentDay) {

        boolean isActive = true;

        if (timeWindow == null) {
            isActive = false;

        } else {
            Set<Integer> allowedDays = timeWindow.getDays();
            Set<Integer> excludedDays = timeWindow.getExcludedDays();

            if (allowedDays != null) {
                isActive &= allowedDays.contains(currentDay);
            } else if (excludedDays != null) {
                isActive = !excludedDays.contains(currentDay);
            }
        }

        return isActive;
    }

    /** An ad passes when none of its tag groups holds an excluded tag. */
    /** Played so recently in this session that it shouldn't be served again yet (within a minute). */
    public static boolean isRecent(Ad2 ad, com.elderix.sdk.model.GroupConfig profile, int sessionCount) {
        // Uses the wall clock, not a caller-supplied time. A last-played value of 0 or below
        // always yields false, so only ads with a positive last-played time can count as recent.
        return ad.getLastPlayed() > 0 && isRecent(ad, System.currentTimeMillis(), 60000L);
    }

    /**
     * A null or empty exclusion set passes every ad. Otherwise the ad fails when any one of its
     * tag groups is fully covered by the excluded tags. A format with no groups counts as
     * matching, so it fails any non-empty exclusion set.
     */
    public static boolean passesTagFilter(Ad2.Format format, Set<String> excludedTags) {
        return excludedTags == null || excludedTags.isEmpty() || !matchesAnyGroup(format, excludedTags);
    }

    /**
     * Tags inside a group must all match, and one matching group is enough. For example, groups
     * [a,b] and [c] with tags {a,c} match through [c]. A null format, or one with no groups,
     * returns true, and an empty group matches any set.
     */
    public static boolean matchesAnyGroup(Ad2.Format format, Set<String> tags) {

        boolean matched = true;

        if (format != null && format.getGroups().length != 0) {
            matched = false;
            Ad2.TagGroup[] tagGroups = format.getGroups();

            for (Ad2.TagGroup tagGroup : tagGroups) {
                boolean tagMatched = true;

                for (String groupTag : tagGroup) {

                    if (!tags.contains(groupTag)) {
                        tagMatched = false;
                        break;
                    }
                }

                if (tagMatched) {
                    matched = true;
                    break;
                }
            }
        }

        return matched;
    }

    /**
     * Returns null when the ad has no tag groups or the tag set is empty. Otherwise it lists, in
     * the set's iteration order, each tag found in at least one group; tags {x,y} with a group
     * containing y give "[y]", and no hits give "[]". Each tag is written once because the inner
     * loop stops at its first matching group.
     */
    public static String buildTagString(Ad2 ad, Set<String> tags) {
        String tagParam = null;
        Ad2.Format format = ad.getTags();

        if (format.getGroups().length != 0 && tags.size() > 0) {
            Ad2.TagGroup[] groups = format.getGroups();
            StringBuilder tagSb = new StringBuilder("[");

            for (String tag :
                    tags) {
                for (Ad2.TagGroup group :
                        groups) {
                    if (group.indexOf(tag) != -1) {
                        tagSb.append(tag).append(",");
                        break;
                    }
                }
            }

            // Drops the trailing comma only when something was appended after the opening bracket.
            if (tagSb.length() > 1) {
                tagSb.setLength(tagSb.length() - 1);
            }

            tagSb.append("]");
            tagParam = tagSb.toString();
        }

        return tagParam;
    }

    /**
     * Returns true to accept, the opposite sense of shouldSkip. It adds the READY state
     * requirement but leaves out the enabled flag, expiry, recency, frequency-cap and blacklist
     * checks that shouldSkip applies.
     */
    public static boolean isReadyToLoad(Ad2 ad, int currentDay, int downloadOption) {

        return isReady(ad) &&
                ad.getState() == Ad2.ProfileState.READY &&
                !ad.isPaused() &&
                !hasReachedLimit(ad) &&
                hasRemainingPlays(ad) &&
                !isBelowRateLimit(ad) &&
                isActiveOnDay(ad, currentDay) &&
                AdAssetHelper.isAllowedByLimit(downloadOption, ad.getAdFormat());
    }

    /**
     * True only when the map has a video slot and its cover slot is absent or names a local file
     * that doesn't exist under the storage root. Remote covers are taken as present without a
     * check, and a null map or one without video never reports a missing cover.
     */
    public static boolean isCoverMissing(Context context, AssetMap assetMap) {

        if (assetMap != null && assetMap.hasSlot(AssetSlot.VIDEO)) {

            // check cover file
            if (!assetMap.hasSlot(AssetSlot.COVER)) {
                Logger.warn("video no cover ");
                return true;

            } else {
                // The cover slot must hold an ImageAsset; any other asset type throws
                // ClassCastException here.
                ImageAsset coverAsset = (ImageAsset) assetMap.getAsset(AssetSlot.COVER);

                if (!coverAsset.isRemote()) {
                    String coverPath = StorageManager.from(context).getRootDir() + coverAsset.getFileName();
                    File coverFile = new File(coverPath);
                    Logger.warn("video has cover " + coverPath);

                    if (coverFile == null || (coverFile != null && !coverFile.exists())) {
                        Logger.warn("video has cover but no file");
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Same rule as isCoverMissing, applied to the ENDCARD1 slot instead of COVER.
     */
    public static boolean isEndCardMissing(Context context, AssetMap assetMap) {

        if (assetMap != null && assetMap.hasSlot(AssetSlot.VIDEO)) {

            // check end card file
            if (!assetMap.hasSlot(AssetSlot.ENDCARD1)) {
                Logger.warn("video no end card");
                return true;

            } else {
                ImageAsset coverAsset = (ImageAsset) assetMap.getAsset(AssetSlot.ENDCARD1);

                if (!coverAsset.isRemote()) {
                    String coverPath = StorageManager.from(context).getRootDir() + coverAsset.getFileName();
                    File coverFile = new File(coverPath);
                    Logger.warn("video has end card " + coverPath);

                    if (coverFile == null || (coverFile != null && !coverFile.exists())) {
                        Logger.warn("video has end card but no file");
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Builds the last five characters of the id, an underscore, the hash prefix, the suffix and an
     * optional extension. The prefix is two characters for portrait and three for landscape. For
     * example, id 123456789 with a portrait .png URL whose hash starts "ab" gives
     * "56789_abcoverp.png". The source id is used unless it is -1, in which case the ad id is
     * used. IMAGE1 must hold an ImageAsset.
     */
    public static String buildCoverFileName(Ad2 ad, boolean isPortrait) {
        String suffix = isPortrait ? "coverp" : "cover";
        int counter = isPortrait ? 2 : 3;
        String coverUrl = ((ImageAsset) ad.getAsset(AssetSlot.IMAGE1)).getUrl();
        String prefix = StringUtils2.hash(coverUrl).substring(0, counter) + suffix;
        String adId = String.valueOf(ad.getSourceId() == -1 ? ad.getId() : ad.getSourceId());
        // Math.max keeps ids shorter than five characters whole instead of throwing.
        adId = adId.substring(Math.max(0, adId.length() - 5));
        String extension = StringUtils2.getExtension(coverUrl);
        return String.format("%s_%s%s", adId, prefix, extension.equals("") ? "" : "." + extension);
    }

    /**
     * Only panoramic formats get entries, and both the portrait and the landscape cover names are
     * set to true. Other formats leave the map untouched.
     */
    public static void markCoverFiles(Ad2 ad, Map<String, Boolean> markedFiles) {
        if (AdFormat.isPanoramic(ad.getAdFormat())) {
            markedFiles.put(buildCoverFileName(ad, true), true);
            markedFiles.put(buildCoverFileName(ad, false), true);
        }
    }

    /**
     * Prepare video cover and end card.
     */
    public static boolean prepareVideoAssets(final Context context, Ad2 ad, final long perdiotMS) throws IOException {
        // Stays true unless a Throwable is caught; the early returns below report failures
        // directly with false.
        boolean hasSaved = true;

        String tmpFilePath;
        String fileName;

        FileOutputStream os = null;
        MediaMetadataRetriever retriever = null;
        Bitmap bm = null;

        // Steps run in order: text files, VPAID preload, cover extraction, then end-card
        // extraction. Any failing cover step returns false before the end card is considered.
        try {
            AssetMap assetMap = ad.getAssets();

            // save text file
            if (assetMap != null && assetMap.hasType(Asset.AssetType.TEXT_FILE)) {

                StorageManager storageManager = StorageManager.from(context);
                String rootPath = storageManager.getRootDir();
                for (Asset asset : assetMap.values()) {

                    if (asset.getType() == Asset.AssetType.TEXT_FILE) {
                        TextFileAsset textFileAsset = (TextFileAsset) asset;
                        String text = textFileAsset.getText();

                        if (text != null) {
                            String filePath = rootPath + textFileAsset.getFileName();
                            File textFile = new File(filePath);

                            // Rewrites only when the file is absent or its content differs, so
                            // unchanged text costs a read but no write.
                            if (!textFile.exists() || !text.equals(TextFileUtils.readText(filePath))) {
                                TextFileUtils.overwriteText(filePath, text);

                                if (SdkConfig.developBuild) {
                                    Logger.warn("save " + textFile.getName());
                                }
                            }
                        }
                    }
                }
            }

            if (AdFormat.isVpaid(ad.getAdFormat())) {

                // preload if vpaid loaded
                final RemoteFileAsset vpaidAsset = (RemoteFileAsset) ad.getAsset(AssetSlot.VPAID);
                // Preloading happens only when the VPAID file is cached locally.
                if (vpaidAsset != null && MediaCacheUtil.getCacheStatus(context, vpaidAsset) == MediaCacheUtil.STATUS_CACHED) {
                    final String filePath = StorageManager.from(context).getRootDir() + vpaidAsset.getFileName();
                    final String vpaidFileName = vpaidAsset.getFileName();

                    // Check and add happen under one lock, so concurrent callers post at most one
                    // preload per file name. The name is recorded before the load runs, so a load
                    // that fails is not retried.
                    synchronized (preloadedUrls) {
                        if (!preloadedUrls.contains(vpaidFileName)) {
                            preloadedUrls.add(vpaidFileName);
                            // WebView must be created and used on the main thread, hence the post
                            // to the context's main looper. This method may return before the
                            // preload runs.
                            new Handler(context.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        final WebView webView = new WebView(context);
                                        WebViewHelper webViewHelper = new WebViewHelper();
                                        webViewHelper.configureWebSettings(webView.getSettings());
                                        webViewHelper.configureAccessSettings(webView.getSettings());

                                        if (SdkConfig.developBuild) {
                                            Logger.warn("preload " + filePath);
                                        }

                                        webView.setWebViewClient(new WebViewClient() {
                                            @Override
                                            public void onPageFinished(WebView view, String url) {
                                                try {
                                                    // Once the VPAID page itself finishes loading,
                                                    // navigating to about:blank unloads it. Other URLs
                                                    // that finish, including about:blank, are ignored.
                                                    if (url.indexOf(vpaidFileName) != -1) {
                                                        view.loadUrl("about:blank");
                                                    }
                                                } catch (Throwable t) {
                                                    Logger.logException(t);
                                                }
                                            }
                                        });

                                        // The WebView isn't stored anywhere; it exists only to
                                        // load the cached file once.
                                        webView.loadUrl("file://" + filePath);
                                    } catch (Throwable throwable) {
                                        Logger.logException(throwable);
                                    }
                                }
                            });
                        }
                    }
                }
            }

            // Cover extraction runs only when a video ad lacks a usable cover. If the video file
            // isn't on disk, the method returns false.
            if (isCoverMissing(context, assetMap)) {

                VideoAsset videoAsset = (VideoAsset) ad.getAsset(AssetSlot.VIDEO);
                StorageManager storageManager = StorageManager.from(context);
                String rootPath = storageManager.getRootDir();

                fileName = videoAsset.getFileName();
                tmpFilePath = rootPath + fileName;

                // Keeps the text before the first dot as the base name, so clip.v2.mp4 becomes
                // clip and the cover becomes clip.jpg.
                fileName = fileName.split("\\.")[0];

                File videoFile = new File(tmpFilePath);

                if (videoFile.exists()) {

                    // delete file < 50KB
                    if (videoFile.length() < 50 * 1024) {
                        videoFile.delete();
                        Logger.warn("delete " + tmpFilePath);
                        return false;

                    } else {
                        retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(tmpFilePath);
                        String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        Logger.warn("get duration = " + d);

                        // delete file with duration = 0
                        if (StringUtils2.isEmpty(d) || Long.parseLong(d) == 0) {
                            videoFile.delete();
                            Logger.warn("delete " + tmpFilePath);
                            return false;
                        } else {
                            // Any value of -1 or below selects 100 ms. getFrameAtTime takes
                            // microseconds, so 100 ms becomes 100000. OPTION_CLOSEST_SYNC returns
                            // the nearest sync frame, not necessarily the exact time.
                            long thumbMS = perdiotMS <= -1 ? 100 : perdiotMS; // default to 100ms
                            bm = retriever.getFrameAtTime(thumbMS * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

                            if (bm != null) {

                                File coverFile = new File(rootPath, fileName + ".jpg");

                                // An existing cover file is kept as is, but the JSON and slot
                                // updates below still run with the new frame's size.
                                if (!coverFile.exists()) {
                                    os = new FileOutputStream(coverFile);
                                    bm.compress(Bitmap.CompressFormat.JPEG, 100, os);
                                    os.flush();
                                }

                                int width = bm.getWidth();
                                int height = bm.getHeight();

                                JSONObject assetsJson = ad.getJson().getJSONObject("assets");

                                // if dimension not valid, update video asset
                                if (width != videoAsset.getWidth() || height != videoAsset.getHeight()) {
                                    videoAsset.setWidth(width);
                                    videoAsset.setHeight(height);
                                    JSONObject jsonObject = assetsJson.getJSONObject("video");
                                    jsonObject.put("width", width);
                                    jsonObject.put("height", height);
                                }

                                // create cover asset in json
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("type", "IMAGE");
                                jsonObject.put("width", width);
                                jsonObject.put("height", height);
                                jsonObject.put("size", -1);
                                jsonObject.put("updated_time", 0L);
                                jsonObject.put("url", "file://" + coverFile.getAbsolutePath());
                                assetsJson.put("cover", jsonObject);

                                ImageAsset imageAsset = ImageAsset.fromJson(ad.getSourceId(), "cover", jsonObject);
                                ad.setAsset(AssetSlot.COVER, imageAsset);

                                VideoAsset currentVideoAsset = (VideoAsset) ad.getAsset(AssetSlot.VIDEO);
                                long durationMS = Long.parseLong(d);
                                // When the measured duration differs from the stored one, a new
                                // VideoAsset is built from the current fields plus the new
                                // duration. It replaces both the slot and the JSON entry, and the
                                // ad's duration is updated too.
                                if (currentVideoAsset.getDuration() != durationMS) {

                                    // create video asset in json
                                    jsonObject = new JSONObject();
                                    jsonObject.put("type", "VIDEO");
                                    jsonObject.put("width", currentVideoAsset.getWidth());
                                    jsonObject.put("height", currentVideoAsset.getHeight());
                                    jsonObject.put("size", currentVideoAsset.getSize());
                                    jsonObject.put("updated_time", currentVideoAsset.getUpdatedTime());
                                    jsonObject.put("url", currentVideoAsset.getUrl());
                                    jsonObject.put("md5", currentVideoAsset.getMd5());
                                    jsonObject.put("duration", durationMS);

                                    Logger.warn("renew video asset, old duration: " + currentVideoAsset.getDuration() +
                                            " , new duration: " + durationMS);

                                    VideoAsset videoAsset2 = VideoAsset.fromJson(ad.getSourceId(), "video", jsonObject);
                                    ad.setAsset(AssetSlot.VIDEO, videoAsset2);
                                    ad.setDuration(durationMS);

                                    assetsJson = ad.getJson().getJSONObject("assets");
                                    assetsJson.put("video", jsonObject);
                                }

                            } else {
                                Logger.warn("can not retrieve cover bitmap " + tmpFilePath);
                                videoFile.delete();
                                return false;
                            }
                        }
                    }
                } else {
                    return false;
                }
            }

            // End cards are generated only for splash end-card formats, after the cover step.
            // Success on this path returns immediately.
            if (AdFormat.isSplashEndCard(ad.getAdFormat()) && isEndCardMissing(context, assetMap)) {

                VideoAsset videoAsset = (VideoAsset) ad.getAsset(AssetSlot.VIDEO);
                StorageManager storageManager = StorageManager.from(context);
                String rootPath = storageManager.getRootDir();

                // get video file
                fileName = videoAsset.getFileName();
                tmpFilePath = rootPath + fileName;

                fileName = fileName.split("\\.")[0];

                File videoFile = new File(tmpFilePath);

                if (videoFile.exists()) {

                    // delete file < 50KB
                    if (videoFile.length() < 50 * 1024) {
                        videoFile.delete();
                        Logger.warn("delete " + tmpFilePath);
                        return false;

                    } else {
                        retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(tmpFilePath);
                        String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        Logger.warn("get duration = " + d);

                        // delete file with duration = 0
                        if (StringUtils2.isEmpty(d) || Long.parseLong(d) == 0) {
                            videoFile.delete();
                            Logger.warn("delete " + tmpFilePath);
                            return false;
                        } else {
                            // Seeks 100 ms before the end so the frame is near the last one;
                            // durations of 100 ms or less use the duration itself. For example,
                            // 8000 ms gives 7900 ms, passed as 7900000 microseconds.
                            long thumbMS = Long.valueOf(d);
                            if (thumbMS > 100) {
                                thumbMS -= 100;
                            }
                            bm = retriever.getFrameAtTime(thumbMS * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                            if (bm != null) {

                                File coverFile = new File(rootPath, fileName + "_endcard" + ".jpg");

                                if (!coverFile.exists()) {
                                    os = new FileOutputStream(coverFile);
                                    // The blurred copy is a separate bitmap that is recycled once
                                    // written; the source bitmap supplies the size below.
                                    Bitmap bmblur = StackBlur.blur(bm, 20);
                                    bmblur.compress(Bitmap.CompressFormat.JPEG, 100, os);
                                    os.flush();
                                    bmblur.recycle();
                                }
                                int width = bm.getWidth();
                                int height = bm.getHeight();

                                JSONObject assetsJson = ad.getJson().getJSONObject("assets");

                                // if dimension not valid, update video asset
                                if (width != videoAsset.getWidth() || height != videoAsset.getHeight()) {
                                    videoAsset.setWidth(width);
                                    videoAsset.setHeight(height);
                                    JSONObject jsonObject = assetsJson.getJSONObject("video");
                                    jsonObject.put("width", width);
                                    jsonObject.put("height", height);
                                }

                                // create end card asset in json
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("type", "IMAGE");
                                jsonObject.put("width", width);
                                jsonObject.put("height", height);
                                jsonObject.put("size", -1);
                                jsonObject.put("updated_time", 0L);
                                jsonObject.put("url", "file://" + coverFile.getAbsolutePath());
                                assetsJson.put("endcard1", jsonObject);

                                ImageAsset endcard1 = ImageAsset.fromJson(ad.getSourceId(), "endcard1", jsonObject);
                                ad.setAsset(AssetSlot.ENDCARD1, endcard1);
                                // Recycled here because this path returns at once; the finally
                                // block skips bitmaps that are already recycled.
                                bm.recycle();
                                return hasSaved;
                            } else {
                                Logger.warn("can not retrieve end card bitmap " + tmpFilePath);
                                videoFile.delete();
                                return false;
                            }
                        }
                    }
                } else {
                    return false;
                }
            }
        } catch (Throwable t) {
            Logger.logException(t);
            hasSaved = false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    Logger.logException(e);
                }
            }

            if (bm != null && !bm.isRecycled()) {
                bm.recycle();
            }

            if (retriever != null) {
                retriever.release();
            }
        }

        return hasSaved;
    }

}
