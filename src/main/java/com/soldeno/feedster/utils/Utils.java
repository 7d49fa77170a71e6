package com.soldeno.feedster.utils;

import android.app.Activity;
import android.Manifest;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.instabug.bug.BugReporting;
import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.R;
import com.soldeno.feedster.ShareBroadcastReceiver;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Utils {

    /**
     * Filled on the first call, which CustomApplication makes at start, and kept for the life of
     * the process.
     */
    private static Boolean isTablet;
    private static Boolean isArabicUi;

    public static boolean isTablet() {
        if (isTablet == null) {
            isTablet = getScreenSize() >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        }
        return isTablet;
    }

    public static boolean isHugeScreen() {
        return getScreenSize() >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    private static int getScreenSize() {
        return CustomApplication.applicationContext.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    @SuppressWarnings("deprecation")
    public static boolean isArabicUi() {
        if (isArabicUi == null) {
            isArabicUi = "ar".equals(CustomApplication.applicationContext.getResources()
                    .getConfiguration().locale.getLanguage());
        }
        return isArabicUi;
    }

    public static boolean isNonEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    public static boolean isNonEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    public static String getNonNullString(String text) {
        return text != null ? text : "";
    }

    /**
     * Digits follow the UI locale, e.g. Arabic-Indic digits in an Arabic UI.
     */
    public static String formatNumber(int number) {
        return String.format(Locale.getDefault(), "%d", number);
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // The flags argument exists from API 24 (N); legacy mode matches the old one-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    @SuppressWarnings("deprecation")
    public static String toHtml(Spanned spanned) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.toHtml(spanned, Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE);
        }
        return Html.toHtml(spanned);
    }

    /**
     * Removes the paragraphs that toHtml wraps the text in, which fromHtml would read back as two
     * more line breaks on every save and load. For example "<p dir="ltr">a</p>\n<p dir="ltr">b</p>\n"
     * gives "a<br><br>b".
     */
    public static String removeSpannedTag(String html) {
        return html.replaceAll("<p dir=\"\\w+\">", "")
                .replaceAll("</p>\\n", "<br><br>")
                .replaceAll("(<br>)+$", "");
    }

    /**
     * Appends the params as a URL-encoded query string. Null params leave the URL as it is.
     */
    public static String getUrlFromParams(String url, Map<String, String> params) {
        if (params == null) return url;

        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().toString();
    }

    /**
     * Splits a Cookie header such as "sessionid=abc; csrftoken=xyz" into names and values. A value
     * keeps any '=' after the first one.
     */
    public static Map<String, String> parseCookieString(String cookies) {
        Map<String, String> cookiesMap = new HashMap<>();
        for (String cookie : cookies.split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            if (pair.length == 2) {
                cookiesMap.put(pair[0], pair[1]);
            }
        }
        return cookiesMap;
    }

    /**
     * With the in-app browser setting on, the page opens in a custom tab whose menu has a share
     * item: ShareBroadcastReceiver gets the page address as the intent data. Otherwise the system
     * browser opens it.
     */
    public static void openInBrowser(Context context, String url) {
        Uri uri = Uri.parse(url);
        if (PreferenceManager.getInstance().isUseInAppBrowser()) {
            // The browser fills in the data, so from API 31 (S) the intent has to be mutable.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
            PendingIntent shareIntent = PendingIntent.getBroadcast(context, 0,
                    new Intent(context, ShareBroadcastReceiver.class), flags);
            new CustomTabsIntent.Builder()
                    .addMenuItem(context.getString(R.string.feed_share), shareIntent)
                    .build()
                    .launchUrl(context, uri);
        } else {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    public static void share(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);

        Intent chooser = Intent.createChooser(intent, context.getString(R.string.feed_share));
        // ShareBroadcastReceiver passes a context that is not an activity.
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * Opens the store page of this app, in the store app when there is one, else on the web.
     */
    public static void rateInStore(Context context) {
        String packageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * type 0 opens a bug report, 1 a feedback.
     */
    public static void openInstabug(Context context, int type) {
        BugReporting.show(type);
    }

    /**
     * The app's folder in the public pictures folder, or null after asking for the storage
     * permission (the activity's onRequestPermissionsResult gets requestCode).
     */
    public static File getImagesPublicPath(Context context, Activity activity, int requestCode) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            return null;
        }
        File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(R.string.app_name));
        path.mkdirs();
        return path;
    }
}
