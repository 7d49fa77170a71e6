package im.ene.toro.media;

/**
 * Stand-in for Toro's playback state (im.ene.toro.media.PlaybackInfo, Toro 3.6): where to resume,
 * in milliseconds; 0 is the start.
 */
public class PlaybackInfo {

    private final long resumePosition;

    public PlaybackInfo() {
        this(0);
    }

    public PlaybackInfo(long resumePosition) {
        this.resumePosition = resumePosition;
    }

    public long getResumePosition() {
        return resumePosition;
    }
}
