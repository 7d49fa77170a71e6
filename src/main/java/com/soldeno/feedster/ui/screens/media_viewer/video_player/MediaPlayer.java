package com.soldeno.feedster.ui.screens.media_viewer.video_player;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.soldeno.feedster.ui.screens.media_viewer.MediaViewerActivity;

/**
 * Video page of the media viewer: a preview image drawn over a VideoView, hidden once the first
 * frame is rendered. With controls a MediaController drives playback; without them a tap starts or
 * pauses it. releasePlayer keeps the position reached, so getCurrentPosition still returns it.
 */
public class MediaPlayer extends FrameLayout {

    private ImageView ivPreview;
    private VideoView videoView;
    private MediaController mediaController;
    private long position;

    public MediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        ivPreview = new ImageView(context);
        addView(ivPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPreview(String url) {
        Glide.with(this).load(url).into(ivPreview);
    }

    /**
     * Starts over from the given position in milliseconds. The activity is the window the
     * controls are shown in.
     */
    public void playFromUrl(boolean isAutoStart, boolean isShowControl, String url, long position,
                            MediaViewerActivity activity) {
        releasePlayer();
        this.position = position;

        videoView = new VideoView(activity);
        // Index 0 keeps the preview on top until the video draws.
        addView(videoView, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        videoView.setOnInfoListener((mp, what, extra) -> {
            if (what == android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                ivPreview.setVisibility(GONE);
            }
            return false;
        });

        if (isShowControl) {
            mediaController = new MediaController(activity);
            videoView.setMediaController(mediaController);
            setOnClickListener(null);
        } else {
            mediaController = null;
            setOnClickListener(v -> {
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
            });
        }

        videoView.setVideoURI(Uri.parse(url));
        videoView.seekTo((int) position);
        if (isAutoStart) {
            videoView.start();
        }
    }

    public long getCurrentPosition() {
        // The view reports no duration until prepared; the given position holds until then.
        return videoView != null && videoView.getDuration() != -1 ? videoView.getCurrentPosition() : position;
    }

    public void onConfigurationChanged() {
        // The controls are placed for the old window size; they show again on the next tap.
        if (mediaController != null) {
            mediaController.hide();
        }
    }

    public void releasePlayer() {
        if (videoView != null) {
            // The view reports no duration until prepared; keep the given position then.
            if (videoView.getDuration() != -1) {
                position = videoView.getCurrentPosition();
            }
            setOnClickListener(null);
            // Hides the controls, which would otherwise stay over the next page.
            onConfigurationChanged();
            videoView.stopPlayback();
            removeView(videoView);
            videoView = null;
            ivPreview.setVisibility(VISIBLE);
        }
    }
}
