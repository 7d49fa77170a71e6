package com.soldeno.feedster.ui.screens.media_viewer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.soldeno.feedster.data.model.AttachmentItem;
import com.soldeno.feedster.ui.views.MediaWebView;

/**
 * Plays one YouTube video in its embed page. The attachment's video URL holds the bare video id.
 */
public class YouTubeViewerActivity extends AppCompatActivity {

    private static final String EMBED_URL = "https://www.youtube.com/embed/";

    private MediaWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AttachmentItem item = getIntent().getParcelableExtra(MediaViewerActivity.MEDIA_CONTENT);
        webView = new MediaWebView(this);
        setContentView(webView);
        webView.loadUrl(EMBED_URL + item.getVideoUrl());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes the page paused in onStop.
        webView.restore();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses the page, so the video stops while the screen is hidden.
        webView.release();
    }
}
