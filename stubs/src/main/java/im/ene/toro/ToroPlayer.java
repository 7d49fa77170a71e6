package im.ene.toro;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.widget.Container;

/**
 * Stand-in for Toro's player contract (im.ene.toro.ToroPlayer, Toro 3.6): a list item that can
 * play a video.
 */
public interface ToroPlayer {

    @NonNull
    View getPlayerView();

    @NonNull
    PlaybackInfo getCurrentPlaybackInfo();

    /**
     * The container may be null when the item starts itself outside a Container.
     */
    void initialize(@Nullable Container container, @NonNull PlaybackInfo playbackInfo);

    void play();

    void pause();

    boolean isPlaying();

    void release();

    boolean wantsToPlay();

    int getPlayerOrder();

    interface EventListener {

        void onBuffering();

        void onPlaying();

        void onPaused();

        void onCompleted();
    }
}
