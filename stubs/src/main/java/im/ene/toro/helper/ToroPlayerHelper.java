package im.ene.toro.helper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.ene.toro.ToroPlayer;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.media.VolumeInfo;
import im.ene.toro.widget.Container;

/**
 * Stand-in for Toro's player helper (im.ene.toro.helper.ToroPlayerHelper, Toro 3.6): does the
 * playing for a ToroPlayer.
 */
public abstract class ToroPlayerHelper {

    public abstract void addPlayerEventListener(@NonNull ToroPlayer.EventListener listener);

    /**
     * The container may be null.
     */
    public abstract void initialize(@Nullable Container container, @NonNull PlaybackInfo playbackInfo);

    public abstract void play();

    public abstract void pause();

    public abstract boolean isPlaying();

    public abstract void setVolumeInfo(@NonNull VolumeInfo volumeInfo);

    @NonNull
    public abstract PlaybackInfo getLatestPlaybackInfo();

    public abstract void release();
}
