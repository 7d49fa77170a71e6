/*
 * Loads a sign-in page in a dialog without a title and watches each navigation the page starts.
 * What counts as a finished sign-in depends on the social type. For type 1 it is a sessionid
 * cookie, for type 3 a redirect to a local address, and for type 4 a URL containing
 * RedditAuth.AUTH_URL. The result goes to the parent fragment, which must be the matching auth
 * fragment, along with the dialog so the parent can close it.
 */
package com.soldeno.feedster.ui.dialogs;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import com.soldeno.feedster.R;
import com.soldeno.feedster.ui.screens.auth.FeedlyAuth;
import com.soldeno.feedster.ui.screens.auth.InstagramAuth;
import com.soldeno.feedster.ui.screens.auth.RedditAuth;
import com.soldeno.feedster.utils.Utils;

import java.util.Map;

public class OAuthDialog extends DialogFragment {

    private static final String AUTH_URL = "AuthUrl";
    private static final String SOCIAL_TYPE = "SocialType";

    public static OAuthDialog newInstance(int socialType, String authUrl) {
        Bundle args = new Bundle();
        args.putString(AUTH_URL, authUrl);
        args.putInt(SOCIAL_TYPE, socialType);
        OAuthDialog dialog = new OAuthDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Read only in onActivityCreated, so it must be set before then; later calls do not reach the
     * shown dialog.
     */
    private DialogInterface.OnDismissListener dismissListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_webview, container, false);
        // Window features must be requested before the dialog's content is installed, which
        // happens after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        initWebView(view.findViewById(R.id.webView), view.findViewById(R.id.progressBar));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (dismissListener != null) {
            // Applied after super so it is installed once the fragment has set up its dialog.
            getDialog().setOnDismissListener(dismissListener);
        }
    }


    private void initWebView(WebView webView, final ProgressBar progressBar) {
        // Defaults to empty, so a missing URL leaves the web view blank and installs no client.
        String authUrl = getArguments().getString(AUTH_URL, "");
        int socialType = getArguments().getInt(SOCIAL_TYPE);

        if (!authUrl.isEmpty()) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // Returning true stops the web view from loading the URL; false lets
                    // navigation go on as usual.
                    switch (socialType) {
                        case 1: // Instagram
                            // Cookies are read for each new URL, so sign-in is noticed at the
                            // first navigation after the sessionid cookie appears. The parent gets
                            // both the id and the full cookie map.
                            String cookies = CookieManager.getInstance().getCookie(url);
                            if (cookies != null && !cookies.isEmpty()){
                                Map<String, String> cookiesMap = Utils.parseCookieString(cookies);
                                String sessionId = cookiesMap.get("sessionid");
                                if (sessionId != null && !sessionId.isEmpty()){
                                    ((InstagramAuth) getParentFragment()).onAuthResult(sessionId, cookiesMap, getDialog());
                                    return true;
                                }
                            }
                            break;
                        case 3: // Feedly
                            // The redirect is caught before it loads, and the full URL is passed
                            // on.
                            if (url.startsWith("http://localhost")) {
                                ((FeedlyAuth) getParentFragment()).onAuthResult(url, getDialog());
                                return true;
                            }
                            break;
                        case 4: // Reddit
                            if (url.contains(RedditAuth.AUTH_URL)){
                                ((RedditAuth) getParentFragment()).onAuthResult(url, getDialog());
                                return true;
                            }
                            break;
                    }
                    return false;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Shown at the start of each page and hidden when it finishes, so redirects
                    // during sign-in show the bar again.
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }
                }

            });
            // For type 1, every cookie is cleared before loading, so a sessionid found later comes
            // from this sign-in. removeAllCookies exists from API 21; older versions use the older
            // removeAllCookie.
            if (socialType == 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().removeAllCookies(null);
                } else {
                    CookieManager.getInstance().removeAllCookie();
                }
            }
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            // set user agent as Desktop
            webView.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_6) AppleWebKit/603.3.8 (KHTML, like Gecko)");
            webView.loadUrl(authUrl);
        }
    }

    /**
     * Must be called before the dialog's activity is created to take effect.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
