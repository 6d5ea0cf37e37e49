/*
 * Plays only when four conditions all hold: a player exists, its prepare has finished, play has
 * been requested and the host is not paused. start() checks all four, so every event that can
 * complete the set calls it: play, onPrepared, surfaceCreated and onResume. The surface is
 * attached when it exists and detached when it is destroyed. Playback events go back to the
 * display, which also owns the surface holder the player listens on.
 */
package com.evvemex.facecam.videoplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Plays one video in a loop on an IMDisplay's surface with a MediaPlayer. Playback waits for the
 * surface; pausing the host pauses it and resuming continues where it stopped. An empty source
 * (the home screen's particle guide passes "") means the app's own help video; the first commit
 * names no file for it, so it ships as res/raw/particle_help, a one-colour placeholder.
 */
public class MPlayer implements IMPlayer, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, SurfaceHolder.Callback {

    private static final String DEFAULT_VIDEO = "particle_help";

    private final Context mContext;
    private MediaPlayer mPlayer;
    /**
     * Its holder's callbacks keep mSurfaceReady current.
     */
    private IMDisplay mDisplay;
    private String mSource;
    /**
     * Whether the caller wants playback; pause and onDestroy clear it.
     */
    private boolean mPlayRequested = false;
    private boolean mPrepared = false;
    private boolean mSurfaceReady = false;
    /**
     * Set only when onPause stopped real playback, so onResume does not restart a video that the
     * caller paused.
     */
    private boolean mPausedByHost = false;

    public MPlayer(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public void setSource(String source) throws MPlayerException {
        if (source == null) {
            throw new MPlayerException("no video source");
        }
        mSource = source;
        // Releasing the current player makes the next play open the new source; nothing plays
        // until then.
        release();
    }

    @Override
    public void setDisplay(IMDisplay display) {
        // The old display's holder stops calling back into this player.
        if (mDisplay != null && mDisplay.getHolder() != null) {
            mDisplay.getHolder().removeCallback(this);
        }
        mDisplay = display;
        mSurfaceReady = false;
        if (display != null && display.getHolder() != null) {
            display.getHolder().addCallback(this);
            // A surface that already exists will get no surfaceCreated, so its state is read now.
            mSurfaceReady = display.getHolder().getSurface() != null && display.getHolder().getSurface().isValid();
        }
    }

    private Uri sourceUri() {
        if (TextUtils.isEmpty(mSource)) {
            // An empty string selects the raw resource named DEFAULT_VIDEO in this package.
            return Uri.parse("android.resource://" + mContext.getPackageName() + "/raw/" + DEFAULT_VIDEO);
        }
        return Uri.parse(mSource);
    }

    @Override
    public void play() throws MPlayerException {
        if (mSource == null) {
            throw new MPlayerException("no video source");
        }
        mPlayRequested = true;
        // An explicit play overrides an earlier host pause.
        mPausedByHost = false;
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setLooping(true);
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnCompletionListener(this);
            try {
                mPlayer.setDataSource(mContext, sourceUri());
            } catch (IOException | RuntimeException e) {
                release();
                throw new MPlayerException("cannot open " + sourceUri(), e);
            }
            // Preparation runs in the background, and onPrepared calls start.
            mPlayer.prepareAsync();
        } else {
            start();
        }
    }

    /** Starts once the player is prepared and the surface is there. */
    private void start() {
        if (mPlayer == null || !mPrepared || !mPlayRequested || mPausedByHost) {
            return;
        }
        if (mSurfaceReady && mDisplay != null) {
            // Without a ready surface the video starts with no display, and surfaceCreated
            // attaches one later.
            mPlayer.setDisplay(mDisplay.getHolder());
        }
        // Prevents a second onStart when several events call start while the video is already
        // playing.
        if (!mPlayer.isPlaying()) {
            mPlayer.start();
            if (mDisplay != null) {
                mDisplay.onStart(this);
            }
        }
    }

    @Override
    public void pause() {
        // The request is cleared even if nothing is playing yet, so a pending prepare will not
        // start playback.
        mPlayRequested = false;
        if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
            if (mDisplay != null) {
                mDisplay.onPause(this);
            }
        }
    }

    @Override
    public void onPause() {
        // If the video was not playing, nothing is marked, and onResume then leaves it stopped.
        if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
            mPausedByHost = true;
            mPlayer.pause();
            if (mDisplay != null) {
                mDisplay.onPause(this);
            }
        }
    }

    @Override
    public void onResume() {
        if (mPausedByHost) {
            mPausedByHost = false;
            start();
            // onResume is reported only when playback has really started.
            if (mDisplay != null && mPlayer != null && mPlayer.isPlaying()) {
                mDisplay.onResume(this);
            }
        }
    }

    @Override
    public void onDestroy() {
        mPlayRequested = false;
        release();
        if (mDisplay != null && mDisplay.getHolder() != null) {
            mDisplay.getHolder().removeCallback(this);
        }
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        // A new player must be prepared again before start will run.
        mPrepared = false;
    }

    public boolean isPlaying() {
        return mPlayer != null && mPrepared && mPlayer.isPlaying();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mDisplay != null) {
            mDisplay.onComplete(this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The player can take the surface only once it is prepared; before that, start attaches
        // it.
        mSurfaceReady = true;
        if (mPlayer != null && mPrepared) {
            mPlayer.setDisplay(holder);
        }
        start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        if (mPlayer != null && mPrepared) {
            // Detached so the player stops drawing to a destroyed surface.
            mPlayer.setDisplay(null);
        }
    }
}
