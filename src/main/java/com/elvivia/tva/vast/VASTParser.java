/*
 * Parses VAST XML into a VAST object with Simple XML's Persister, then flattens it into VideoData
 * objects for playback. For each in-line ad it takes the first linear creative that has media
 * files, and that creative's first media file, plus the first non-linear creative. It copies
 * metadata, icon-based action, thumbnail and brand data, click URLs, impression and error URLs
 * into one VideoData. Tracking URLs are grouped by event type. Wrapper ads are only logged. When
 * SDK caching is on, each chosen video URL is prefetched on a background task through the proxy
 * cache server while parsing continues.
 */
package com.elvivia.tva.vast;

import android.content.res.Resources;
import android.os.AsyncTask;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.elvivia.tva.enums.TRACKING_EVENTS_TYPE;
import com.elvivia.tva.sdk.ElviviaVidAiSdk;
import com.elvivia.tva.utils.ElviviaLog;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class VASTParser {

    private static String TAG = VASTParser.class.getSimpleName();

    /**
     * Hours, minutes and seconds are each one or two digits, and a two-digit value must start with
     * 0-5, so each field runs from 0 to 59. An optional fraction of one to three digits may follow
     * a dot. The pattern is anchored, so the whole string must match.
     */
    private static final Pattern DURATION_PATTERN = Pattern.compile("^([0-5]?\\d):([0-5]?\\d):([0-5]?\\d)(?:\\.(\\d?\\d?\\d))?$");
    /**
     * Matches zero to two digits followed by "%", so "100%" does not match and a bare "%" matches
     * with an empty group.
     */
    private static final Pattern PERCENT_PATTERN = Pattern.compile("^(\\d?\\d?)%$");

    /**
     * @param inputStream Stream containing the VAST xml
     * @return VAST object if parsing went fine, null otherwise
     */
    public static VAST createVastFromStream(InputStream inputStream) {
        // Stays null when reading throws, and callers get null back in that case.
        VAST vast = null;
        Serializer serializer = new Persister();

        try {
            ElviviaLog.d("VASTParser", "vast creating vast");
            vast = serializer.read(VAST.class, inputStream);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            ElviviaLog.e("vast err", e + "");
        } catch (Exception e) {
            ElviviaLog.e("vast err", e + "");
            e.printStackTrace();
        }
        ElviviaLog.d("VASTParser", "vast created");
        return vast;
    }

    public static VAST createVastFromString(String vast) {
        // Same as the stream version but reads from a string and does not log. It returns null on
        // any parse failure.
        VAST parsedVast = null;
        Serializer serializer = new Persister();

        try {
            parsedVast = serializer.read(VAST.class, vast);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parsedVast;
    }

    /**
     * This method will fill the videoDataList from the VAST List.
     *
     * @param vast
     * @return List of VideoData
     */
    public static ArrayList<VideoData> fillVideoDataFromVast(VAST vast) {

        // A null VAST gives null, not an empty list.
        if (vast == null)
            return null;

        ArrayList<VideoData> videoDataList = new ArrayList<>();

        // Each ad is handled inside its own try, so an exception while reading one ad drops only
        // that ad and the loop goes on to the next.
        for (VAST.Ad ad : vast.ads) {
            try {

                ElviviaLog.d(TAG, "AdsList item " + ad.sequence);

                // If both InLine & Wrapper are null, we can't handle this ad
                if (ad.inLine == null && ad.wrapper == null) {
                    ElviviaLog.d(TAG, "No InLine, No Wrapper");
                    continue;
                }

                //region If it's an in-line video ad
                if (ad.inLine != null) {
                    ElviviaLog.d(TAG, "Type InLine");

                    VideoData vData = new VideoData();
                    vData.isWebview = ad.webview;
                    // Text fields are trimmed, and a missing value becomes an empty string rather
                    // than null.
                    if (ad.inLine.adSystem.text != null)
                        vData.adSystem = ad.inLine.adSystem.text.trim();
                    else
                        vData.adSystem = "";

                    if (ad.inLine.adTitle != null)
                        vData.adTitle = ad.inLine.adTitle.trim();
                    else
                        vData.adTitle = "";

                    if (ad.inLine.description != null)
                        vData.description = ad.inLine.description.trim();
                    else
                        vData.description = "";

                    // The document-level error URL is added first, ahead of the ad's own error
                    // URLs added further down.
                    vData.errorEvents.add(vast.error);

                    //region Finding a video creative
                    VAST.Ad.Creative chosenCreative = null;
                    VAST.Ad.Creative.Linear.MediaFile chosenMediaFile = null;

                    // The first creative with a linear part and a non-empty media file list wins.
                    // Its first media file is taken as listed, with no choice by size, bitrate or
                    // type.
                    for (VAST.Ad.Creative creative : ad.inLine.creatives) {
                        if (creative.linear != null &&
                                creative.linear.mediaFiles != null &&
                                !creative.linear.mediaFiles.isEmpty()) {
                            chosenCreative = creative;
                            chosenMediaFile = creative.linear.mediaFiles.get(0);
                            break;
                        }

                    }
                    //endregion Finding a video creative

                    if (chosenCreative.linear != null && chosenCreative.linear.iconsEvents != null) {

                        // Icons are matched by type only. Unknown types are ignored, and a later
                        // icon of the same type overwrites an earlier one.
                        for (VAST.Ad.Creative.Icon iconEvent : chosenCreative.linear.iconsEvents) {

                            switch (iconEvent.type) {
                                case "action":
                                    if (iconEvent.program != null)
                                        vData.actionName = iconEvent.program.trim();
                                    else
                                        vData.actionName = "";

                                    if (iconEvent.staticResource.url != null)
                                        vData.actionUrl = iconEvent.staticResource.url.trim().replace(" ", "");
                                    else {
                                        vData.actionUrl = "";
                                    }
                                    break;
                                case "thumbnail":
                                    if (iconEvent.staticResource.url != null)
                                        vData.thumbnailUrl = iconEvent.staticResource.url.trim().replace(" ", "");
                                    else {
                                        // This fallback applies only when a thumbnail icon exists
                                        // without a URL. With no thumbnail icon at all, the field
                                        // keeps whatever VideoData starts with.
                                        vData.thumbnailUrl = "http://cdn.video.example/07141fd6dd3dfd345fc5a9585967491e.jpg";
                                    }
                                    break;
                                case "brand":
                                    if (iconEvent.program != null)
                                        vData.brandName = iconEvent.program.trim();
                                    else
                                        vData.brandName = "";

                                    if (iconEvent.staticResource.url != null)
                                        vData.brandLogoUrl = iconEvent.staticResource.url.trim().replace(" ", "");
                                    else {
                                        vData.brandLogoUrl = "";
                                    }
                                    break;
                            }

                        }
                    }
                    ElviviaLog.d(TAG, vData.thumbnailUrl);


                    // The sequence comes from the chosen creative, not from the ad element logged
                    // above.
                    vData.setSequence(chosenCreative.sequence);

                    vData.playerType = 4;

                    // A delivery attribute containing "streaming" gives 1. Anything else, such as
                    // "progressive", or a missing attribute, gives 0.
                    if (chosenMediaFile.delivery != null &&
                            chosenMediaFile.delivery.contains("streaming"))
                        vData.deliveryType = 1;
                    else
                        vData.deliveryType = 0;

                    vData.mediaSource = 0;
                    vData.mimeType = chosenMediaFile.type;

                    // Bitrate is copied only when present; otherwise VideoData's default stays.
                    if (chosenMediaFile.bitrate != null)
                        vData.bitrate = chosenMediaFile.bitrate;

                    vData.videoWidth = chosenMediaFile.width;
                    vData.videoHeight = chosenMediaFile.height;

                    if (chosenMediaFile.url != null) {
                        vData.videoUrl = chosenMediaFile.url.trim();

                        // A new task starts for every in-line ad with a URL, and the method does
                        // not wait for it.
                        if (ElviviaVidAiSdk.isCachingEnabled)
                            new VideoCachingTask().execute(new String[]{vData.videoUrl});
                        else
                            ElviviaLog.d(TAG, "video caching disabled");


                    } else


                        vData.videoUrl = "";

                    // Duration is stored in whole seconds: "00:01:15.500" gives 75, and the
                    // fraction is dropped.
                    if (chosenCreative.linear.duration != null)
                        vData.duration = getDurationFromString(chosenCreative.linear.duration);

                    vData.hasLinear = true;

                    // Linear tracking URLs go into timeTrackingEvents, and non-linear tracking
                    // URLs are added later to the same map.
                    getTrackingEvents(vData, chosenCreative.linear.trackingEvents);

                    for (VAST.Ad.Impression impression : ad.inLine.impressions)
                        vData.impressionEvents.add(impression.url);

                    for (VAST.Ad.Error error : ad.inLine.errors)
                        vData.errorEvents.add(error.url);

                    // Click tracking is collected only when a click-through URL exists. The list
                    // is created fresh here, so earlier entries are not kept.
                    if (chosenCreative.linear.videoClicks != null &&
                            chosenCreative.linear.videoClicks.clickThrough != null) {

                        if (chosenCreative.linear.videoClicks.clickTracking != null) {
                            vData.videoClickTracking = new ArrayList<String>();
                            for (VAST.Ad.Creative.Linear.ClickTracking clickTracking : chosenCreative.linear.videoClicks.clickTracking)
                                vData.videoClickTracking.add(clickTracking.url.trim());
                        }
                        vData.videoClickThrough = chosenCreative.linear.videoClicks.clickThrough.trim();
                        ElviviaLog.d(TAG, vData.videoClickThrough);
                    }

                    //region Find a nonLinear creative

                    VAST.Ad.Creative.NonLinearAds.NonLinear chosenNonLinear = null;
                    VAST.Ad.Creative.NonLinearAds chosenNonLinearAds = null;

                    // This search is separate from the linear one, so the non-linear part may come
                    // from the same creative or a different one.
                    for (VAST.Ad.Creative creative : ad.inLine.creatives) {

                        if (creative.nonLinearAds != null &&
                                creative.nonLinearAds.nonLinears != null &&
                                !creative.nonLinearAds.nonLinears.isEmpty()) {
                            chosenNonLinear = creative.nonLinearAds.nonLinears.get(0);
                            chosenNonLinearAds = creative.nonLinearAds;
                            break;
                        }

                    }



                    //region NonLinearAd Parsing.
                    if (chosenNonLinear != null) {


                        // The click-through is copied as is, while the click-tracking URL on the
                        // next line is trimmed.
                        vData.nonLinearClickThrough = chosenNonLinear.nonLinearClickThrough;

                        vData.nonLinearClickTracking = chosenNonLinear.nonLinearClickTracking.trim();

                        vData.nonLinearHeight = chosenNonLinear.height;
                        vData.nonLinearWidth = chosenNonLinear.width;

                        vData.nonLinearSource = 0;
                        vData.hasNonLinear = true;

                        // Resources are checked in the order static, then iframe, then HTML, and
                        // only the first one present is used.
                        if (chosenNonLinear.staticResource != null) {

                            vData.nonLinearResourceType = 1;

                            // For a static resource, only an x-javascript type fills the HTML
                            // field, as a script tag: URL " a.js " becomes <script
                            // src="a.js"></script>. Image types set only the resource type.
                            if (!(chosenNonLinear.staticResource.type.contains("image"))) {
                                if (chosenNonLinear.staticResource.type.contains("x-javascript")) {
                                    vData.nonLinearHtmlResource = "<script src=\"" + chosenNonLinear.staticResource.url.trim() + "\"></script>";
                                }
                            }
                        } else if (chosenNonLinear.iframeResource != null) {

                            vData.nonLinearResourceType = 0;

                            vData.nonLinearIframeResource = chosenNonLinear.iframeResource;

                        } else if (chosenNonLinear.htmlResource != null) {
                            vData.nonLinearResourceType = 1;
                            vData.nonLinearHtmlResource = chosenNonLinear.htmlResource;
                        }


                        getTrackingEvents(vData, chosenNonLinearAds.trackingEvents);


                    }
                    // The item is added only after every field is filled, so an exception above
                    // leaves this ad out of the list.
                    videoDataList.add(vData);
                    ElviviaLog.d(TAG, "Video Data List Size: " + videoDataList.size());
                    ElviviaLog.d(TAG, "Sequence :" + ad.sequence);
                }
                //endregion If it's an in-line video ad

                //If it's a wrapper video ad
                else if (ad.wrapper != null) {
                    // Wrapper ads produce no VideoData and are not followed.
                    ElviviaLog.d(TAG, "Type Wrapper");
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        ElviviaLog.d(TAG, "returning map");

        return videoDataList;
    }

    /**
     * This method converts a String representing a duration in the format
     * hh:mm:ss(.mmm) to int in seconds.
     *
     * @param duration duration
     * @return duration in seconds or 0 if parsing fails
     */
    public static int getDurationFromString(String duration) {
        // Stays 0 when the string does not match or a number fails to parse.
        int seconds = 0;

        Matcher m = DURATION_PATTERN.matcher(duration);

        // The pattern always declares four groups, so this check passes whenever find succeeds.
        // For "01:02:03.500" the result is 3600 + 120 + 3 = 3723.
        if (m.find() && m.groupCount() == 4) {
            try {
                int hours = Integer.parseInt(m.group(1));
                int minutes = Integer.parseInt(m.group(2));
                seconds = Integer.parseInt(m.group(3)) + minutes * 60 + hours * 3600;
            } catch (NumberFormatException e) {
                e.printStackTrace();
                ElviviaLog.e("VASTParser", "Failed to parse duration: " + duration);
            }
        } else {
            ElviviaLog.e("VASTParser", "Failed to parse duration: " + duration);
        }

        return seconds;
    }

    /**
     * This method converts a String representing a skipoffset in the following format to int in seconds.
     * There are two options:
     * - hh:mm:ss(.mmm)
     * - xx%
     *
     * @param skipoffset skipoffset
     * @return skipoffset in seconds or 0 if parsing fails
     */
    private static int getSkipoffsetFromString(String skipoffset, int videoDuration) {
        // A null skipoffset gives 0.
        int seconds = 0;

        if (skipoffset != null) {
            Matcher hhMmSsMatcher = DURATION_PATTERN.matcher(skipoffset);
            Matcher percentMatcher = PERCENT_PATTERN.matcher(skipoffset);

            // Clock format is tried first, and the percent form only if that fails. The percent is
            // taken of the given duration in seconds.
            if (hhMmSsMatcher.find() && hhMmSsMatcher.groupCount() == 4) {
                try {
                    int hours = Integer.parseInt(hhMmSsMatcher.group(1));
                    int minutes = Integer.parseInt(hhMmSsMatcher.group(2));
                    seconds = Integer.parseInt(hhMmSsMatcher.group(3)) + minutes * 60 + hours * 3600;
                } catch (NumberFormatException e) {
                    ElviviaLog.e("VASTParser", "Failed to parse skipoffset: " + skipoffset);
                }
            } else if (percentMatcher.find() && percentMatcher.groupCount() == 1) {
                try {
                    // A percent of "25%" with a 40-second video gives 25 * 40 / 100 = 10. A bare
                    // "%" leaves the group empty, so parseInt throws and the result stays 0.
                    long percent = Integer.parseInt(percentMatcher.group(1));

                    seconds = (int) (percent * videoDuration / 100);
                } catch (NumberFormatException e) {
                    ElviviaLog.e("VASTParser", "Failed to parse skipoffset: " + skipoffset);
                }
            }
        }

        return seconds;
    }

    /**
     * Adds each tracking URL to videoData under its event type, keeping document order and any
     * duplicates.
     */
    public static void getTrackingEvents(VideoData videoData, List<VAST.Ad.Creative.Tracking> trackings) {

        //extract tracking events
        for (VAST.Ad.Creative.Tracking tracking : trackings) {
            String eventName = tracking.event;

            TRACKING_EVENTS_TYPE eventType;
            try {
                // valueOf is case-sensitive and needs the exact enum constant name, so any other
                // spelling is skipped.
                eventType = TRACKING_EVENTS_TYPE.valueOf(eventName);
            } catch (IllegalArgumentException iae) {
                //if the event type is not valid - just skip it
                ElviviaLog.w(TAG, "Event:" + eventName + " is not valid. Skipping it.");
                continue;
            }
            // The first URL for a type creates its Vector, and later ones are appended to it.
            if (videoData.timeTrackingEvents.containsKey(eventType)) {
                videoData.timeTrackingEvents.get(eventType).add(tracking.url);
            } else {
                Vector<String> eventUrls = new Vector<>();
                eventUrls.add(tracking.url);
                videoData.timeTrackingEvents.put(eventType, eventUrls);
            }
        }// for tracking
    } //getTrackingEvents


    /**
     * This method, starts downloading the video while it parses the VAST file
     */

    private static class VideoCachingTask extends AsyncTask implements CacheListener {

        /**
         * weak reference to video URL
         */
        private WeakReference<String> videoUrlWeakRef;

        public VideoCachingTask() {
        }

        /**
         * execute is called with a String[], so the varargs array can be cast back to String[].
         */
        @Override
        protected Object doInBackground(Object[] args) {
            return cacheVideo((String[]) args);
        }//doInBackground

        /**
         * Method to set video caching.
         *
         * @param args string/s
         * @return string
         */
        protected String cacheVideo(String... args) {
            try {
                // Only the first argument is used, and any extra URLs are ignored.
                videoUrlWeakRef = new WeakReference<>(args[0]);
                if (videoUrlWeakRef.get() != null) {
                    HttpProxyCacheServer proxy = ElviviaVidAiSdk.getProxy();
                    // Already-cached URLs are skipped, so no network read happens for them.
                    if (!proxy.isCached(videoUrlWeakRef.get())) {
                        proxy.registerCacheListener(this, videoUrlWeakRef.get());
                        // The request goes through the local proxy URL, so the proxy stores the
                        // bytes as they stream past.
                        URL url = new URL(proxy.getProxyUrl(videoUrlWeakRef.get()));
                        InputStream inputStream = FirebasePerfUrlConnection.openStream(url);
                        // A 4 MiB buffer (4,194,304 bytes) is read into and thrown away. Reading
                        // to the end of the stream is what fills the cache.
                        byte[] buffer = new byte[1024 * 1024 * 4];

                        // read through the proxy so the video gets cached
                        while (inputStream.read(buffer) != -1) {
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is always an empty string, whether caching succeeded, was skipped or
            // failed.
            return "";
        }

        protected void deliverResult(String url) {
            // AsyncTask's own onPostExecute does nothing by default, so the result is not used
            // further.
            super.onPostExecute(url);
        }


        @Override
        protected void onPostExecute(Object o) {
            deliverResult((String) o);
        }


        /**
         * Called by the proxy as caching progresses, because the task registered itself above. It
         * does nothing here.
         */
        @Override
        public void onCacheAvailable(File file, String s, int i) {
        }
    }//VideoCachingTask


}
