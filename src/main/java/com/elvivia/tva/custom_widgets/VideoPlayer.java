/*
 * Embeds a VideoView that plays an ad video and sends tracking-URL pings as playback moves along.
 * Playback start, pause, resume, stop, mute and completion each look up URLs in a static
 * event-to-URL map and fire them through a shared UrlTrackingService. A Timer task polls the
 * position every 250 ms and fires start and quartile events. All state used for tracking (the map,
 * the timer, the watched duration, the service and the user agent) is static, so every instance
 * shares it. setListener must be called before the video prepares, completes or fails, because
 * those callbacks call the listener without a null check.
 */
package com.elvivia.tva.custom_widgets;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.elvivia.tva.enums.TRACKING_EVENTS_TYPE;
import com.elvivia.tva.sdk.UrlTrackingService;
import com.elvivia.tva.utils.ElviviaLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class VideoPlayer extends VideoView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {

    private static final String TAG = VideoPlayer.class.getSimpleName();

    /**
     * Event-to-URL lists shared by every instance; one-shot progress events are removed after
     * their first firing, so each fires at most once per map load.
     */
    private static HashMap<TRACKING_EVENTS_TYPE, Vector<String>> TRACKING_EVENT_MAP = new HashMap<TRACKING_EVENTS_TYPE, Vector<String>>();

    private static final long QUARTILE_TIMER_INTERVAL = 250;

    /**
     * Only one quartile timer exists across all instances; stopQuartileTimer cancels it and sets
     * it to null, and the other methods check that null to know whether polling is running.
     */
    private static Timer mTrackingEventTimer;

    /**
     * Seconds watched so far; the timer thread writes it and processEvent reads it for the
     * timeSpentViewing ping.
     */
    private static double videoViewDuration = 0;

    /**
     * Replaced by each new instance's constructor, so all instances fire through the most recently
     * built service.
     */
    private static UrlTrackingService URL_TRACKING_SERVICES;

    private static String USER_AGENT;
    private int currentPosition = 0;
    private int mVideoWidth;
    private int mVideoHeight;

    private boolean mIsPlayBackError = false;
    private int mQuartile = 0;
    private MediaPlayer mediaPlayer;
    private boolean isPaused = false;
    private boolean mIsCompleted = false;
    private VideoPlayerListener videoPlayerListener;
    private int videoHeight;
    private int videoWidth;
    private int screenHeight;
    private boolean isFromFullScreen;

    public VideoPlayer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOnPreparedListener(this);
        setOnCompletionListener(this);
        setOnErrorListener(this);

        // The user agent comes from the JVM http.agent property and is sent with every fired URL.
        URL_TRACKING_SERVICES = new UrlTrackingService();
        USER_AGENT = System.getProperty("http.agent");
        try {
            // On API levels above Gingerbread this sets the calling thread's StrictMode policy to
            // permit everything; any exception here is ignored.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll()
                        .build();
                StrictMode.setThreadPolicy(policy);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Fires the time spent viewing and skip tracking events.
     */
    private static synchronized void closeClicked() {
        ElviviaLog.d(TAG, "entered closeClicked()");
        // Time spent goes first so the skip ping follows the final watched duration.
        processEvent(TRACKING_EVENTS_TYPE.timeSpentViewing);
        processEvent(TRACKING_EVENTS_TYPE.skip);
        ElviviaLog.d(TAG, "leaving closeClicked()");

    }

    /**
     * Fires every URL in the list in order; a null list is only logged.
     */
    private static void fireUrls(final List<String> urls) {
        if (urls != null) {
            for (final String url : urls) {
                ElviviaLog.v(TAG, "\tfiring url:" + url);
                URL_TRACKING_SERVICES.fireUrl(url, USER_AGENT);
            }
        } else {
            ElviviaLog.d(TAG, "\turl list is null");
        }
    }

    private void processComplete() {
        ElviviaLog.d(TAG, "entered processComplete()");
        // A complete ping is not sent once playback has reported an error.
        if (!mIsPlayBackError) {
            processEvent(TRACKING_EVENTS_TYPE.complete);
        }
    }

    private static void processErrorEvent(final int reason) {
        ElviviaLog.d(TAG, "entered processErrorEvent");

    }

    /**
     * Synchronized on the class, so timer-thread calls and UI-thread calls never fire events at
     * the same moment or change the map concurrently.
     */
    private static synchronized void processEvent(final TRACKING_EVENTS_TYPE event) {
        try {
            ElviviaLog.i(TAG, "entered Processing Event: " + event);
            // Time spent viewing fires only the first URL, with the watched seconds rounded up,
            // for example 7.2 becomes 8, or 0 if nothing was measured.
            if (event.equals(TRACKING_EVENTS_TYPE.timeSpentViewing)) {
                final List<String> urls = TRACKING_EVENT_MAP.get(event);
                ElviviaLog.d(TAG, "videoview duration :" + videoViewDuration);
                if (urls != null && urls.size() > 0) {

                    if (videoViewDuration > 0) {
                        URL_TRACKING_SERVICES.fireUrl(urls.get(0), (int) Math.ceil(videoViewDuration),
                                USER_AGENT);
                    } else {
                        URL_TRACKING_SERVICES.fireUrl(urls.get(0), 0, USER_AGENT);
                    }

                }
            } else {
                // Other events fire all their URLs, and a missing entry does nothing, so a
                // one-shot event that was already removed is silently skipped.
                if (TRACKING_EVENT_MAP.get(event) != null) {
                    fireUrls(TRACKING_EVENT_MAP.get(event));
                    // one-shot progress events are fired only once
                    if (event.equals(TRACKING_EVENTS_TYPE.start)
                            || event.equals(TRACKING_EVENTS_TYPE.firstQuartile) || event
                            .equals(TRACKING_EVENTS_TYPE.midpoint)
                            || event.equals(TRACKING_EVENTS_TYPE.thirdQuartile) || event
                            .equals(TRACKING_EVENTS_TYPE.complete)) {
                        TRACKING_EVENT_MAP.remove(event);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setFitVideoParams() {

        // Casts the current layout params, so the view must sit inside a RelativeLayout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();

        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        setLayoutParams(lp);
    }

    private void setVideoParams() {

        // Only full-screen mode changes the layout; otherwise the existing params stay.
        if (isFromFullScreen) {
            // Portrait videos get all four parent edges plus centering, while landscape or square
            // videos are only centered; both fill the parent.
            if (videoHeight > videoWidth) {
                RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
                lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                setLayoutParams(lp1);
                this.requestLayout();
            } else {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                setLayoutParams(lp);
                this.requestLayout();
            }
        }
    }

    /**
     * method to set the media player volume from a percentage, on a logarithmic scale
     */
    private void setVolume(final float leftVolPercent) {

        // Maps a 0–100 percent to a gain of 1 - ln(100 - p)/ln(100): p=0 gives 0, p=50 gives 1 -
        // 3.912/4.605 ≈ 0.15, and p=100 skips the log (n=0) and gives 1.
        float num = 0;

        final float n = 100 - leftVolPercent;
        float volume = 0;

        try {
            if (n > 0) {
                num = (float) Math.log(100.0F - leftVolPercent);
            }

            volume = (float) (1 - num / Math.log(100));

            // Before onPrepared has stored the player, the gain is computed but not applied.
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(volume, volume);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startQuartileTimer() {

        ElviviaLog.d(TAG, "entered startQuartileTimer");
        // Returns without polling when mIsCompleted is set.
        if (mIsCompleted) {
            ElviviaLog.d(TAG, "ending quartileTimer becuase the video has been replayed");
            return;
        }

        // The task gets a snapshot of the duration and a starting quartile of mQuartile, which
        // stays 0 in this class; the first tick runs at once and then every 250 ms.
        int duration = mediaPlayer.getDuration();

        mTrackingEventTimer = new Timer();
        mTrackingEventTimer.scheduleAtFixedRate(new TrackingEventTimer(this, duration,
                mQuartile), 0, QUARTILE_TIMER_INTERVAL);
    }

    private static void stopQuartileTimer() {

        if (mTrackingEventTimer != null) {
            mTrackingEventTimer.cancel();
            mTrackingEventTimer = null;
        }
    }

    public void cleanUp() {
        ElviviaLog.d(TAG, "entered cleanUpMediaPlayer ");
        try {

            // Stops playback and detaches the three callbacks so no further media events reach
            // this view, then drops the player and cancels the shared timer.
            if (isPlaying()) {
                stopPlayback();
            }

            setOnCompletionListener(null);
            setOnErrorListener(null);
            setOnPreparedListener(null);
            if (mediaPlayer != null) {
                mediaPlayer = null;
            }
            if (mTrackingEventTimer != null) {
                mTrackingEventTimer.cancel();
                mTrackingEventTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public HashMap<TRACKING_EVENTS_TYPE, Vector<String>> getTrackingEventMap() {
        // Returns the live shared map, not a copy, so changes to it affect all instances.
        return TRACKING_EVENT_MAP;
    }

    /**
     * Must be called before onPrepared for setVideoParams to use the full-screen layout.
     */
    public void isFromFullScreen(boolean flag, int screenHeight) {
        this.isFromFullScreen = flag;
        this.screenHeight = screenHeight;
    }

    /**
     * Volume changes are applied in every case, but a mute ping is sent only when the user asked
     * for it and a player exists.
     */
    public void mute(final boolean manually) {
        setVolume(0);
        if (mediaPlayer != null) {
            if (manually) {
                processEvent(TRACKING_EVENTS_TYPE.mute);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ElviviaLog.d(TAG, "onAttachedToWindow");
    }

    @Override
    public void onCompletion(final MediaPlayer mp) {
        try {
            // Releases the player only if it still reports playing.
            if (mp.isPlaying()) {
                mp.stop();
                mp.reset();
                mp.release();
            }
            currentPosition = 0;
            // The timer is stopped before the pings so the watched duration is final, and complete
            // is removed from the map after firing.
            stopQuartileTimer();
            processEvent(TRACKING_EVENTS_TYPE.timeSpentViewing);
            processEvent(TRACKING_EVENTS_TYPE.complete);
            videoPlayerListener.onCompletionMedia();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ElviviaLog.d(TAG, "onDetachedFromWindow");
    }

    @Override
    public boolean onError(MediaPlayer mp, final int what, final int extra) {

        ElviviaLog.e(TAG, "Shutting down Activity due to Media Player errors: WHAT:" + what + ": EXTRA:" + extra + ":");

        mIsPlayBackError = true;
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        videoPlayerListener.onErrorMedia();
        return true;
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        ElviviaLog.i(TAG, "onMeasure");
        // getDefaultSize uses the video size when the spec is unspecified and the spec size
        // otherwise.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {

            // Compares cross-products to fit the aspect ratio: a 1920x1080 video in a 1080x1080
            // space gives 1920*1080 > 1080*1080, so height becomes 1080*1080/1920 = 607.
            if (videoWidth * height > videoHeight * width) {
                ElviviaLog.i(TAG, "video too tall, correcting");
                height = videoHeight * width / videoWidth;
            } else if (videoWidth * height < videoHeight * width) {
                ElviviaLog.i(TAG, "video too wide, correcting");
                width = videoWidth * height / videoHeight;
            } else {
                ElviviaLog.i(TAG, "aspect ratio is correct: " + width + "/" + height + "=" + mVideoWidth + "/"
                        + mVideoHeight);
            }
        }
        ElviviaLog.i(TAG, "setting size: " + width + "x" + height);
        setMeasuredDimension(width, height);
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        ElviviaLog.d(TAG, "onPrepared");
        // Sizes are read before setVideoParams, which depends on them to choose the layout.
        if (mp != null) {
            videoHeight = mp.getVideoHeight();
            videoWidth = mp.getVideoWidth();
        }
        setVideoParams();
        // The player is stored before the listener runs so that listener calls to play, mute or
        // unmute find it.
        mediaPlayer = mp;
        videoPlayerListener.onPreparedMedia();
        startQuartileTimer();
        ElviviaLog.d(TAG, "video Height: " + videoHeight);
        ElviviaLog.d(TAG, "video width: " + videoWidth);

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        ElviviaLog.d(TAG, "onWindowFocusChanged: " + Boolean.toString(hasWindowFocus));

        // When focus comes back while paused, playback is paused again and polling stopped, so
        // regaining focus does not restart the video.
        if (hasWindowFocus && isPaused) {
            pause();
            stopQuartileTimer();
        }
    }

    public void pauseVideo() {
        try {
            if (mediaPlayer != null) {
                // The position is saved for resumeVideo to seek back to.
                currentPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.pause();
                isPaused = true;
                // A pause ping is not sent when mIsCompleted is set.
                if (!mIsCompleted) {
                    processEvent(TRACKING_EVENTS_TYPE.pause);
                }
                ElviviaLog.d(TAG, "pauseVideo: " + currentPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void play() {
        ElviviaLog.d(TAG, "play");

        // The saved position is cleared, so a later resume without a pause seeks to 0.
        currentPosition = 0;
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public void processExpandEvent() {
        ElviviaLog.d(TAG, "entered processExpandEvent()");
        processEvent(TRACKING_EVENTS_TYPE.playerExpand);
    }

    public void resumeVideo() {
        if (mediaPlayer != null) {
            try {
                processEvent(TRACKING_EVENTS_TYPE.resume);
                // Starts, then seeks to the position saved by pauseVideo.
                start();
                seekTo(currentPosition);
                isPaused = false;
                // A new timer starts only when none is running, to avoid two polling tasks; it
                // begins again at quartile 0, but start and quartiles already fired were removed
                // from the map, so they are not sent twice.
                if (mTrackingEventTimer == null) {
                    startQuartileTimer();
                }
                ElviviaLog.d(TAG, "resumeVideo: " + currentPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setHeightWidth(int height, int width) {
        mVideoHeight = height;
        mVideoWidth = width;
    }

    public void setListener(final VideoPlayerListener videoPlayerListener) {
        this.videoPlayerListener = videoPlayerListener;
    }

    public void setTrackingEventMap(final HashMap<TRACKING_EVENTS_TYPE, Vector<String>> trackingMap) {
        // The shared map's old entries are replaced; the URL vectors are stored by reference, not
        // copied.
        TRACKING_EVENT_MAP.clear();
        TRACKING_EVENT_MAP.putAll(trackingMap);
    }

    public void setVideoUrl(final Uri url) {
        setVideoURI(url);
        requestFocus();
    }

    public void setVideoUrl(final String url) {
        setVideoURI(Uri.parse(url));
        requestFocus();
    }

    /**
     * Pings for time spent and skip are sent only when fromApp is true; the timer is stopped first
     * so the watched duration stops changing.
     */
    public void stop(final boolean fromApp) {
        ElviviaLog.d(TAG, "onStop: " + Boolean.toString(fromApp));

        try {
            stopQuartileTimer();
            if (fromApp) {
                processEvent(TRACKING_EVENTS_TYPE.timeSpentViewing);
                processEvent(TRACKING_EVENTS_TYPE.skip);
            }
            currentPosition = 0;
            stopPlayback();
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopWithoutEvent() {
        try {
            currentPosition = 0;
            stopQuartileTimer();
            stopPlayback();
            // stopPlayback has already released the prepared player.
            mediaPlayer = null;
            // Clearing the shared map means no later event on any instance sends a ping until a
            // new map is set.
            TRACKING_EVENT_MAP.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unmute(final boolean manually) {
        setVolume(100);
        if (mediaPlayer != null) {
            if (manually) {
                processEvent(TRACKING_EVENTS_TYPE.unmute);
            }
        }
    }

    /**
     * The schedule tracking event timer task
     */
    private static class TrackingEventTimer extends TimerTask {
        /**
         * A weak reference, so the timer does not keep the view alive; if the view is collected,
         * get() returns null, the dereference throws, and the catch cancels the task.
         */
        WeakReference<VideoView> videoRef;
        int quartile;
        int duration;

        public TrackingEventTimer(final VideoView videoView, final int duration, final int quartile) {
            videoRef = new WeakReference<VideoView>(videoView);
            this.duration = duration;
            this.quartile = quartile;
        }

        @Override
        public void run() {
            final double percentRead;
            try {

                int currentPosition = 0;

                if (videoRef != null) {
                    if (videoRef.get().getCurrentPosition() >= 0) {
                        currentPosition = videoRef.get().getCurrentPosition();
                    }
                }
                // A zero position means playback has not moved yet, so no event fires this tick.
                if (currentPosition == 0) {
                    return;
                }
                // Integer arithmetic: with duration 30000 ms and position 7600, 760000/30000 gives
                // 25; the watched time is then 0.25 * (30000/1000) = 7.5 seconds.
                percentRead = currentPosition * 100 / duration;
                videoViewDuration = (percentRead / 100) * (duration / 1000);
            } catch (Exception e) {
                ElviviaLog.w(TAG, "mediaPlayer.getCurrentPosition exception: " + e.getMessage());
                cancel();
                return;
            }

            // At most one event per tick: the percent must reach quartile*25 (0, 25, 50, 75, 100),
            // then the quartile advances.
            if (percentRead >= (quartile * 25)) {
                if (quartile == 0) {
                    ElviviaLog.i(TAG, "Video at start: (" + percentRead + "%)");
                    processEvent(TRACKING_EVENTS_TYPE.start);
                } else if (quartile == 1) {
                    ElviviaLog.i(TAG, "Video at first quartile: (" + percentRead + "%)");
                    processEvent(TRACKING_EVENTS_TYPE.firstQuartile);
                } else if (quartile == 2) {
                    ElviviaLog.i(TAG, "Video at midpoint: (" + percentRead + "%)");
                    processEvent(TRACKING_EVENTS_TYPE.midpoint);
                } else if (quartile == 3) {
                    ElviviaLog.i(TAG, "Video at third quartile: (" + percentRead + "%)");
                    processEvent(TRACKING_EVENTS_TYPE.thirdQuartile);
                } else if (quartile == 4) {
                    ElviviaLog.i(TAG, "Video at third quartile: (" + percentRead + "%)");
                    // At 100 percent the shared timer is stopped instead of sending a ping.
                    stopQuartileTimer();
                }
                quartile++;
            }
        }
    }

    /**
     * Callbacks from this view to its host; every method is called on this view's listener without
     * a null check.
     */
    public interface VideoPlayerListener {
        public void onCompletionMedia();

        public void onErrorMedia();

        public void onPreparedMedia();
    }
}
