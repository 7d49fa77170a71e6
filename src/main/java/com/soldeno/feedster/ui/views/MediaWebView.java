/*
 * Wraps a WebView with a progress bar that shows while a page loads, and can hide a toolbar once
 * the media at a chosen pager position has loaded. Content comes from a URL or from an HTML embed
 * string, and either is loaded only when ConnectivityReceiver last recorded a connected state. The
 * toolbar is hidden by whichever of onPageFinished or pageSelected runs second, so the two can
 * arrive in either order. release saves the WebView state and pauses it; restore reapplies that
 * state and resumes, and does nothing until release has run once.
 */
package com.soldeno.feedster.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.soldeno.feedster.ConnectivityReceiver;
import com.soldeno.feedster.R;
import com.soldeno.feedster.interfaces.ToolbarBehavior;

public class MediaWebView extends RelativeLayout {
    private WebView webView;
    private ProgressBar progressBar;
    private Bundle savedState;
    private ToolbarBehavior toolbarBehavior;
    /**
     * Starts at -1 and is set by setToolbarBehavior or pageSelected; initPos defaults to 0, so a
     * page that finishes before setup never matches and leaves the toolbar alone.
     */
    private int currentPos;
    private int initPos;
    private boolean isLoaded;
    private boolean isHide;

    public MediaWebView(Context context) {
        super(context);
        init(null);
    }

    public MediaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MediaWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.item_media_web, this);
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        isLoaded = false;
        currentPos = -1;

        initWebView();
    }

    private void initWebView() {
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setAppCachePath(getContext().getCacheDir().getAbsolutePath());
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                // Cleared on every new load, including navigation inside the page, so pageSelected
                // does not hide the toolbar while a new page is still loading.
                isLoaded = false;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(GONE);
                isLoaded = true;
                // Covers the case where the page was selected before loading ended; pageSelected
                // covers the reverse order.
                if (currentPos == initPos && isHide) {
                    if (toolbarBehavior != null) {
                        toolbarBehavior.toolbarVisibility(false);
                    }
                }
                super.onPageFinished(webView, url);
            }
        });

        webView.setBackgroundColor(Color.BLACK);
    }

    public void loadUrl(String url) {
        // Offline calls are dropped with nothing queued, so the caller must load again once
        // connected.
        if (ConnectivityReceiver.IsLastStateConnected()) {
            webView.loadUrl(url);
        }
    }

    public void loadEmbed(String embed) {
        if (ConnectivityReceiver.IsLastStateConnected()) {
            // The embed is rendered directly as UTF-8 HTML, with no base URL and no history URL.
            webView.loadDataWithBaseURL(null, embed, "text/html", "utf-8", null);
        }
    }

    public void setToolbarBehavior(ToolbarBehavior toolbarBehavior, int initPos, int currentPos, boolean isHide) {
        this.toolbarBehavior = toolbarBehavior;
        this.initPos = initPos;
        this.currentPos = currentPos;
        this.isHide = isHide;
    }

    public void pageSelected(int position) {
        // Example: with initPos 2, isHide true and the page loaded, position 2 hides the toolbar,
        // while position 3 only records the position.
        if (position == initPos && isLoaded && isHide) {
            if (toolbarBehavior != null) {
                toolbarBehavior.toolbarVisibility(false);
            }
        }
        currentPos = position;
    }

    public void restore() {
        if (webView != null && savedState != null) {
            webView.restoreState(savedState);
            webView.onResume();
        }
    }

    public void release() {
        // A fresh Bundle on each call, so restore always applies the most recent save.
        savedState = new Bundle();
        webView.saveState(savedState);
        webView.onPause();
    }

    public boolean isLoaded() {
        return isLoaded;
    }
}
