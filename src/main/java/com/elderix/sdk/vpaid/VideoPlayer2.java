/*
 * Lets the controller drive a media-file player and a VPAID page through one type. It follows a
 * media player's shape: a source, given as a descriptor or a path, and a display target, given as
 * a surface or a holder. Then prepareAsync with isPrepared and a prepared listener, the playback
 * controls, and completion and error listeners.
 */
package com.elderix.sdk.vpaid;

import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * A video player as the SDK's player controller drives it: a media file or a VPAID page, with
 * the controls of a media player and listeners for prepared, completed and error.
 */
public interface VideoPlayer2 {
    void setDataSource(FileDescriptor descriptor) throws IOException;

    void setSurfaceHolder(SurfaceHolder holder);

    void setVideoPath(String path);

    void setSurface(Surface surface);

    void setAudioStreamType(int audioStreamType);

    void prepareAsync();

    boolean isPrepared();

    void start();

    void pause();

    void stop();

    void replay();

    void reset();

    void seekTo(int milliseconds);

    boolean isPlaying();

    boolean isLooping();

    void setLooping(boolean looping);

    int getDuration();

    int getCurrentPosition();

    void setVolume(float leftVolume, float rightVolume);

    void setCompletionListener(CompletionListener listener);

    void setErrorListener(ErrorListener listener);

    void setPreparedListener(PreparedListener listener);
}
