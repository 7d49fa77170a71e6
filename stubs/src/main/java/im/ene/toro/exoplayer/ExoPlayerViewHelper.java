package im.ene.toro.exoplayer;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import im.ene.toro.ToroPlayer;
import im.ene.toro.helper.ToroPlayerHelper;
import im.ene.toro.media.PlaybackInfo;
import im.ene.toro.media.VolumeInfo;
import im.ene.toro.widget.Container;

/**
 * Stand-in for Toro's ExoPlayer helper (im.ene.toro.exoplayer.ExoPlayerViewHelper, Toro 3.6). No
 * video renderer is served: nothing is loaded from the uri and no frame plays, so no playback event
 * is ever reported. It keeps the state callers read back: playing or paused, and the position.
 * Between initialize and release its Player is on the player's PlayerView, so seeks made there are
 * kept too.
 */
public class ExoPlayerViewHelper extends ToroPlayerHelper {

    private final PlayerView playerView;
    private boolean playing;
    private long position;

    private final Player player = new Player() {
        @Override
        public long getCurrentPosition() {
            return position;
        }

        /**
         * Unknown, as nothing is loaded: ExoPlayer's C.TIME_UNSET.
         */
        @Override
        public long getDuration() {
            return Long.MIN_VALUE + 1;
        }

        @Override
        public void seekTo(long positionMs) {
            position = positionMs;
        }
    };

    /**
     * The player's view must be a PlayerView.
     */
    public ExoPlayerViewHelper(@NonNull ToroPlayer player, @NonNull Uri uri) {
        playerView = (PlayerView) player.getPlayerView();
    }

    @Override
    public void addPlayerEventListener(@NonNull ToroPlayer.EventListener listener) {
    }

    @Override
    public void initialize(@Nullable Container container, @NonNull PlaybackInfo playbackInfo) {
        position = playbackInfo.getResumePosition();
        playerView.setPlayer(player);
    }

    @Override
    public void play() {
        playing = true;
    }

    @Override
    public void pause() {
        playing = false;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    /**
     * Nothing plays, so there is no sound to set.
     */
    @Override
    public void setVolumeInfo(@NonNull VolumeInfo volumeInfo) {
    }

    @NonNull
    @Override
    public PlaybackInfo getLatestPlaybackInfo() {
        return new PlaybackInfo(position);
    }

    @Override
    public void release() {
        playing = false;
        playerView.setPlayer(null);
    }
}
