/*
 * Wraps one MediaPlayer, created with the object, and forwards the VideoPlayer2 calls to it. It
 * keeps its own prepared flag because MediaPlayer offers no query for that state. The flag turns
 * true only in the prepared callback and turns false on any new source, stop, reset or error;
 * duration and position read as 0 while it is false. The three MediaPlayer callbacks are set once
 * in the constructor and look up the SDK listeners when they fire, so listeners may be set or
 * swapped at any time. Each callback passes this wrapper, not the MediaPlayer.
 */
package com.elderix.sdk.playback.player;

import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.elderix.sdk.util.Logger;
import com.elderix.sdk.vpaid.CompletionListener;
import com.elderix.sdk.vpaid.ErrorListener;
import com.elderix.sdk.vpaid.PreparedListener;
import com.elderix.sdk.vpaid.VideoPlayer2;

import org.json.JSONObject;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * The player for media-file ads: hands each call on to an android MediaPlayer and reports its
 * prepared, completion and error callbacks through the SDK's listeners.
 */
public class PlayerDelegate implements VideoPlayer2 {
    private final MediaPlayer player = new MediaPlayer();
    private boolean prepared = false;
    private PreparedListener preparedListener;
    private CompletionListener completionListener;
    private ErrorListener errorListener;

    public PlayerDelegate() {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (preparedListener != null) {
                    preparedListener.onPrepared(PlayerDelegate.this);
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.onCompleted(PlayerDelegate.this);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // An error clears the prepared flag first, so getDuration and getCurrentPosition
                // return 0 afterwards, whatever the listener does.
                prepared = false;
                if (errorListener != null) {
                    JSONObject info = new JSONObject();
                    // The codes reach the listener as JSON, e.g. what 100 and extra 0 give
                    // {"what":100,"extra":0}; a failing put is logged and the listener still gets
                    // what was filled in.
                    try {
                        info.put("what", what);
                        info.put("extra", extra);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    // The listener's answer goes back to MediaPlayer; with no listener, false is
                    // returned, and MediaPlayer then goes on to call the completion listener.
                    return errorListener.handleError(PlayerDelegate.this, info);
                }
                return false;
            }
        });
    }

    @Override
    public void setDataSource(FileDescriptor descriptor) throws IOException {
        prepared = false;
        player.setDataSource(descriptor);
    }

    @Override
    public void setVideoPath(String path) {
        prepared = false;
        try {
            // Unlike the FileDescriptor overload, an IOException here is logged and not thrown, so
            // the caller carries on as if the source were set.
            player.setDataSource(path);
        } catch (IOException e) {
            Logger.logException(e);
        }
    }

    @Override
    public void setSurfaceHolder(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    @Override
    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    @Override
    public void setAudioStreamType(int audioStreamType) {
        player.setAudioStreamType(audioStreamType);
    }

    @Override
    public void prepareAsync() {
        // Returns at once; isPrepared stays false until MediaPlayer calls back through the
        // prepared listener set in the constructor.
        player.prepareAsync();
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void stop() {
        player.stop();
        // A stopped MediaPlayer must be prepared again before it can play, so the flag is cleared.
        prepared = false;
    }

    @Override
    public void replay() {
        // Rewinds and plays without touching the prepared flag, so it relies on the player still
        // being prepared, as it is after a completion.
        player.seekTo(0);
        player.start();
    }

    @Override
    public void reset() {
        player.reset();
        prepared = false;
    }

    @Override
    public void seekTo(int milliseconds) {
        player.seekTo(milliseconds);
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public boolean isLooping() {
        return player.isLooping();
    }

    @Override
    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    @Override
    public int getDuration() {
        // Gives callers 0 instead of asking MediaPlayer for a duration before preparation has
        // finished.
        return prepared ? player.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        player.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void setCompletionListener(CompletionListener listener) {
        this.completionListener = listener;
    }

    @Override
    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    @Override
    public void setPreparedListener(PreparedListener listener) {
        this.preparedListener = listener;
    }
}
