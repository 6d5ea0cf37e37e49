/*
 * Drives a single VideoPlayer2 so that one source at a time is played, paused, resumed or stopped;
 * callers name the source by a path string that must equal the current one. Each play overload
 * first runs prepare, which stops the previous source, sets volume and installs wrapping
 * listeners. It then points the player at a URL or at an opened file's descriptor and calls
 * prepareAsync. Player callbacks are moved onto the main thread through a Handler, where
 * handleCompletion starts playback and notifies the tracker, and dispatchProgress handles the end
 * of the video.
 */
package com.elderix.sdk.playback;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.elderix.sdk.vpaid.CompletionListener;
import com.elderix.sdk.vpaid.ErrorListener;
import com.elderix.sdk.vpaid.PreparedListener;
import com.elderix.sdk.vpaid.VideoPlayer2;
import com.elderix.sdk.ui.impression.ImpressionTracker;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.util.ViewUtils2;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;

public class VideoPlayerController {
  /**
   * Stays null after the one-argument constructor until setPlayer is called; the getters and
   * surface methods then return 0 or do nothing.
   */
  private VideoPlayer2 player = null;
  private String sourcePath = null;
  private boolean autoPlay = false;
  private Context context = null;
  private boolean muted = false;
  /**
   * Millis of the previous completion callback, used by dispatchProgress to suppress repeats
   * within one second.
   */
  private long lastProgressTime = 0;
  /**
   * Set when prepareAsync is issued or resume is called, and cleared by pause, stop and the first
   * prepared callback. handleCompletion starts playback only while it is true, so a pause before
   * preparation finishes keeps the video from starting.
   */
  private boolean playRequested = false;
  private Handler mainHandler = null;

  public VideoPlayerController(Context context) {
    this.context = context;
    this.mainHandler = new Handler(Looper.getMainLooper());
  }

  public VideoPlayerController(Context context, VideoPlayer2 impl) {
    this.context = context;
    this.player = impl;
    this.mainHandler = new Handler(Looper.getMainLooper());
  }

  public void setPlayer(VideoPlayer2 impl) {
    this.player = impl;
  }

  public synchronized boolean isPlayingSource(String sourcePath) {
    boolean ret = false;
    if (this.sourcePath != null && this.sourcePath.equals(sourcePath)) {
      if (player != null && player.isPlaying()) {
        ret = true;
      }
    }
    return ret;
  }

  public synchronized boolean isCurrentSource(String sourcePath) {
    boolean ret = false;
    if (this.sourcePath != null && this.sourcePath.equals(sourcePath)) {
      ret = true;
    }
    return ret;
  }

  public synchronized void setSurface(Surface surface) {
    if (player != null) {
      player.setSurface(surface);
    }
  }

  /**
   * start is called unconditionally after the swap, so a player that was paused ends up playing.
   */
  public synchronized void reattachSurface(Surface surface) {
    if (player != null) {
      player.pause();
      player.setSurface(surface);
      player.start();
    }
  }

  public synchronized int getPosition() {
    int ret = 0;
    if (player != null) {
      ret = player.getCurrentPosition();
    }
    return ret;
  }

  public synchronized int getDuration() {
    int ret = 0;
    if (player != null) {
      ret = player.getDuration();
    }
    return ret;
  }

  public synchronized boolean isMuted() {
    return muted;
  }

  public synchronized void setMuted(boolean muted) {
    // Volume is all or nothing: 0 when muted, 1 otherwise, applied to both channels.
    final float volume = muted ? 0.0f : 1.0f;
    this.muted = muted;
    if (player != null) {
      player.setVolume(volume, volume);
    }
  }

  public synchronized void play(
          final ImpressionTracker tracker, final String sourcePath, final Surface surface, final float volume,
          final String url, final boolean autoPlay, final int seekPosition,
          final PreparedListener preparedListener, final CompletionListener completionListener,
          final ErrorListener errorListener, final ProgressListener progressListener) {

    try {
      // again becomes resetPosition. On this Surface and URL path the prepared player seeks to
      // seekPosition and an auto-replay restarts from 0; the SurfaceHolder path seeks in neither
      // case.
      final boolean again = true;
      if (prepare(tracker, sourcePath, volume, autoPlay, seekPosition, preparedListener, completionListener, errorListener, progressListener, again)) {
        player.setSurface(surface);
        player.setVideoPath(url);
        player.prepareAsync();
        playRequested = true;
      }
    } catch (Exception e) {
      Logger.error(e);
    }
  }

  public synchronized void play(
          final ImpressionTracker tracker, final String sourcePath, final SurfaceHolder surfaceHolder, final float volume,
          final String url, final boolean autoPlay, final int seekPosition,
          final PreparedListener preparedListener, final CompletionListener completionListener,
          final ErrorListener errorListener, final ProgressListener progressListener) {

    try {
      final boolean again = false;
      if (prepare(tracker, sourcePath, volume, autoPlay, seekPosition, preparedListener, completionListener, errorListener, progressListener, again)) {
        player.setSurfaceHolder(surfaceHolder);

        // The file is opened only to hand its descriptor to the player, and the stream is closed
        // right after setDataSource, before prepareAsync.
        File sourceLocation = new File(url);
        FileInputStream fis = new FileInputStream(sourceLocation);
        if (fis != null) {
          FileDescriptor fd = fis.getFD();
          player.setDataSource(fd);
          fis.close();
          player.prepareAsync();
          playRequested = true;
        }
      }
    } catch (Exception e) {
      Logger.error(e);
    }
  }

  private boolean prepare(
          final ImpressionTracker tracker, final String sourcePath, final float volume, final boolean autoPlay, final int seekPosition,
          final PreparedListener preparedListener, final CompletionListener completionListener,
          final ErrorListener errorListener, final ProgressListener progressListener, final boolean resetPosition) {

    boolean ok = false;
    try {
      // Stopping the previous source resets the player and drops its listeners before the new ones
      // are installed.
      if (this.sourcePath != null) {
        stop(this.sourcePath);
      }

      // Any volume of 0 or below counts as muted: 0.0f gives true and 0.5f gives false.
      muted = volume > 0 ? false : true;

      this.sourcePath = sourcePath;
      this.autoPlay = autoPlay;

      player.setVolume(volume, volume);
      player.setLooping(false);
      player.setAudioStreamType(AudioManager.STREAM_MUSIC);
      player.setErrorListener(errorListener);
      // Completion is routed to dispatchProgress on the main thread, posting through mainHandler
      // when the callback arrives on another thread.
      player.setCompletionListener(new CompletionListener() {
        @Override
        public void onCompleted(final VideoPlayer2 mp) {
          try {
            if (ViewUtils2.isMainThread()) {
              dispatchProgress(progressListener, mp, completionListener, resetPosition);
            } else {
              mainHandler.post(new Runnable() {
                @Override
                public void run() {
                  dispatchProgress(progressListener, mp, completionListener, resetPosition);
                }
              });
            }
          } catch (Exception e) {
            Logger.error(e);
          }
        }
      });

      // The captured sourcePath is checked against the current one in handleCompletion, so a
      // prepared callback for a source replaced in the meantime starts nothing.
      player.setPreparedListener(new PreparedListener() {
        @Override
        public void onPrepared(final VideoPlayer2 mp) {
          try {
            if (ViewUtils2.isMainThread()) {
              handleCompletion(sourcePath, tracker, mp, seekPosition, resetPosition, preparedListener);
            } else {
              mainHandler.post(new Runnable() {
                @Override
                public void run() {
                  handleCompletion(sourcePath, tracker, mp, seekPosition, resetPosition, preparedListener);
                }
              });
            }
          } catch (Exception e) {
            Logger.error(e);
          }
        }
      });

      ok = true;

    } catch (Exception e) {
      Logger.error(e);
    }

    return ok;
  }

  private void dispatchProgress(
          ProgressListener progressListener, VideoPlayer2 mp, CompletionListener completionListener,
          boolean resumePosition) {

    try {
      long now = System.currentTimeMillis();
      // Completions at 10000 and 10400 ms are 400 ms apart, so the second neither reports progress
      // nor calls the completion listener, yet it still restarts an auto-played video.
      // lastProgressTime moves to 10400 either way, and Math.abs treats a clock that went
      // backwards the same way.
      boolean shouldUpdateProgress = Math.abs(now - lastProgressTime) >= 1000;
      lastProgressTime = now;

      if (shouldUpdateProgress && progressListener != null) {
        // Progress is reported as the full duration, since the video has ended.
        progressListener.onProgress(mp.getDuration());
      }

      if (autoPlay) {
        // otherwise an auto-played video restarts when it ends
        boolean replayDisabled = I2WApi.getInstance(context).isAutoReplayDisabled();
        // With auto-replay disabled, an auto-played video ends like any other; otherwise it
        // restarts, seeking to 0 only when resumePosition is set.
        if (replayDisabled) {
          if (shouldUpdateProgress && completionListener != null) {
            completionListener.onCompleted(mp);
          }
        } else {
          if (resumePosition) {
            mp.seekTo(0);
          }
          mp.start();
        }
      } else {
        if (shouldUpdateProgress && completionListener != null) {
          completionListener.onCompleted(mp);
        }
      }
    } catch (Throwable e) {
      Logger.error(e);
    }
  }

  private void handleCompletion(
          String sourcePath, ImpressionTracker tracker, VideoPlayer2 mp, int seekPosition,
          boolean resumePosition, PreparedListener progressListener) {
    try {
      // playRequested is cleared before starting, so one preparation starts playback at most once.
      if (isCurrentSource(sourcePath)) {
        if (playRequested) {
          playRequested = false;
          if (tracker != null) {
            // The tracker hears readiness with the current position, then the mute state, then the
            // playback start.
            tracker.onVideoReady(mp.getCurrentPosition());
            if (muted) {
              tracker.onMuted();
            } else {
              tracker.onUnmuted();
            }
            tracker.onPlaybackStarted();
          }

          if (resumePosition) {
            mp.seekTo(seekPosition);
          }

          mp.start();

          // Resumed is reported for any positive seekPosition, independent of resumePosition.
          if (tracker != null && seekPosition > 0) {
            tracker.onPlaybackResumed();
          }

          // The caller's prepared listener is told last, after start.
          if (progressListener != null) {
            progressListener.onPrepared(mp);
          }
        }
      }
    } catch (Throwable e) {
      Logger.error(e);
    }
  }

  public synchronized void pause(final String sourcePath) {
    if (this.sourcePath != null && this.sourcePath.equals(sourcePath)) {
      // Clearing the flag also keeps a preparation still in progress from starting playback.
      playRequested = false;

      if (player.isPlaying()) {
        player.pause();
      }
    }
  }

  public synchronized void resume(final String sourcePath) {
    if (this.sourcePath != null && this.sourcePath.equals(sourcePath)) {
      // Setting the flag lets a later prepared callback still start playback.
      playRequested = true;
      if (!player.isPlaying()) {
        player.start();
      }
    }
  }

  public synchronized void stop(final String sourcePath) {
    if (this.sourcePath != null && this.sourcePath.equals(sourcePath)) {
      playRequested = false;
      // Errors from stop or reset are swallowed, so the path and listeners below are still
      // cleared.
      try {
        if (player.isPlaying()) {
          player.stop();
        }
        player.reset();
      } catch (Throwable ignore) {
      }

      // The stopped source is no longer current, and its listeners are dropped.
      if (player != null) {
        this.sourcePath = null;
        player.setPreparedListener((PreparedListener) null);
        player.setErrorListener((ErrorListener) null);
        player.setCompletionListener((CompletionListener) null);
      }
    }
  }

  public boolean isPrepared() {
    return player == null ? false : player.isPrepared();
  }

  public interface ProgressListener {
    void onProgress(int progress);
  }
}
