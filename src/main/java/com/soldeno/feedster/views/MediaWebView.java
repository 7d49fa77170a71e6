/*
 * Hosts a WebView with a progress bar that shows a URL or an HTML snippet and, once the page has
 * loaded, can hide a toolbar through ToolbarBehavior. setToolbarBehavior stores the page position
 * this view belongs to (initPos) and the currently selected one. The toolbar is hidden when
 * loading finishes while the two match, or when pageSelected moves to initPos after loading.
 * release saves the WebView state and pauses it, and restore brings that state back.
 */
package com.soldeno.feedster.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.soldeno.feedster.ConnectivityReceiver;
import com.soldeno.feedster.R;
import com.soldeno.feedster.ToolbarBehavior;

public class MediaWebView extends RelativeLayout {

    private ToolbarBehavior toolbarBehavior;

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * isLoaded tracks whether the current page has finished loading; isHide is the caller's
     * request to hide the toolbar.
     */
    private boolean isLoaded, isHide;

    private int initPos, currentPos;
    private Bundle savedState;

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
        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        isLoaded = false;
        // Starting at -1 keeps the check in onPageFinished from matching initPos (0 by default)
        // before setToolbarBehavior runs.
        currentPos = -1;

        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setAppCachePath(getContext().getCacheDir().getAbsolutePath());
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(VISIBLE);

                isLoaded = false;

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(GONE);

                isLoaded = true;
                // Hides the toolbar only if this view's page is the one selected; otherwise
                // pageSelected does it later, because isLoaded is now true.
                if (currentPos == initPos && isHide && toolbarBehavior != null)
                    toolbarBehavior.toolbarVisibility(false);

                super.onPageFinished(webView, url);
            }
        });
        webView.setBackgroundColor(0xFF000000);
    }

    public void loadUrl(String url) {
        // The load is skipped when the last known connectivity state is offline, and nothing here
        // retries it.
        if (ConnectivityReceiver.IsLastStateConnected())
            webView.loadUrl(url);
    }

    public void loadEmbed(String source) {
        if (ConnectivityReceiver.IsLastStateConnected())
            webView.loadDataWithBaseURL(null, source, "text/html", "utf-8", null);
    }

    public void setToolbarBehavior(ToolbarBehavior toolbarBehavior, int initPos, int currentPos, boolean isHide) {
        this.toolbarBehavior = toolbarBehavior;
        this.initPos = initPos;
        this.currentPos = currentPos;
        this.isHide = isHide;
    }

    public void pageSelected(int pos) {
        // Checks the new position before storing it, so the toolbar hides on arriving at this
        // view's page once its content has loaded.
        if (pos == initPos && isLoaded && isHide && toolbarBehavior != null)
            toolbarBehavior.toolbarVisibility(false);

        currentPos = pos;
    }

    public void restore() {
        // Does nothing until release has saved a state.
        if (webView != null && savedState != null) {
            webView.restoreState(savedState);
            webView.onResume();
        }
    }

    public void release() {
        // A fresh Bundle on each call means restore gets the latest state; the WebView is then
        // paused.
        savedState = new Bundle();
        webView.saveState(savedState);
        webView.onPause();
    }
}
