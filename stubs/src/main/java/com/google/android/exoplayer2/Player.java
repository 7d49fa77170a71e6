package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer's player (com.google.android.exoplayer2.Player, 2.9.x): positions in
 * milliseconds.
 */
public interface Player {

    long getCurrentPosition();

    long getDuration();

    void seekTo(long positionMs);
}
