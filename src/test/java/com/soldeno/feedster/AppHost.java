package com.soldeno.feedster;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host (the phone) for StartDriver: starts the manifest's launcher activity with the real
 * Application, then runs the commands typed on standard input:
 * tree, click ID, type ID TEXT, back, shot FILE, wait MS, answer OK|CANCELED [KEY=VALUE ...], grant,
 * deny, quit. It also plays the phone's browser engine for the app's WebViews.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private ShadowActivity.PermissionsRequest permissionRequest;

    @Test
    public void run() throws Exception {
        // Frames come only as the host's time passes (else an endless animation never lets the
        // main looper idle)
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (!activities.isEmpty() && (line = in.readLine()) != null && !line.trim().equals("quit")) {
            if (line.trim().isEmpty()) continue;
            try {
                command(line.trim().split(" ", 3));
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            settle();
            if (!activities.isEmpty()) {
                browse();
                permissionAsked();
            }
        }
        if (activities.isEmpty()) System.out.println("app closed");
    }

    private void command(String[] c) throws Exception {
        switch (c[0]) {
            case "tree": for (View root : roots()) tree(root, ""); break;
            case "click": find(c[1]).performClick(); break;
            case "type": ((TextView) find(c[1])).setText(c.length > 2 ? c[2] : ""); break;
            case "back": back(); break;
            case "shot": shot(c[1]); break;
            case "wait": frames(Long.parseLong(c[1])); break;
            case "answer": answer(c); break;
            case "grant": permission(true); break;
            case "deny": permission(false); break;
            default: System.out.println("commands: tree, click ID, type ID TEXT, back, shot FILE, wait MS, "
                    + "answer OK|CANCELED [KEY=VALUE ...], grant, deny, quit");
        }
    }

    private void start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("started " + type.getSimpleName());
        activities.push(Robolectric.buildActivity(type, intent).setup());
    }

    /**
     * Runs what is due on the main thread, starts the activity that was asked for and drops the
     * finished ones, as the system does.
     */
    private void settle() throws Exception {
        frames(250);
        ActivityController<? extends Activity> top = activities.peek();
        Intent next = shadowOf(top.get()).getNextStartedActivity();
        if (next != null) {
            // This phone has no other apps: what the app's manifest does not hold is only shown
            ComponentName component = next.resolveActivity(top.get().getPackageManager());
            if (component == null || !component.getPackageName().equals(top.get().getPackageName())) {
                System.out.println("asked for an activity of another app: " + next);
            } else {
                top.pause();
                start(next.setComponent(component));
                top.stop();
                if (top.get().isFinishing()) {
                    activities.remove(top);
                    top.destroy();
                }
            }
            settle();
        } else if (top.get().isFinishing()) {
            activities.pop().pause().stop().destroy();
            if (activities.isEmpty()) return;
            activities.peek().restart().resume();
            settle();
        }
    }

    /** The activity's window, and a dialog shown over it first. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
        roots.add(activities.peek().get().getWindow().getDecorView());
        return roots;
    }

    private static boolean onScreen(View view) {
        return view.getVisibility() == View.VISIBLE && view.getGlobalVisibleRect(new Rect());
    }

    private void tree(View view, String indent) {
        if (!onScreen(view)) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) line.append(" #").append(name(view.getId()));
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) line.append(" \"").append(text.getText()).append('"');
            else if (text.getHint() != null) line.append(" hint \"").append(text.getHint()).append('"');
        }
        if (view.getContentDescription() != null) line.append(" (").append(view.getContentDescription()).append(')');
        System.out.println(line);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            tree(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }

    private static String name(int id) {
        try {
            return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            return Integer.toHexString(id);
        }
    }

    private View find(String name) {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int id = res.getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
        if (id == 0) id = res.getIdentifier(name, "id", "android");
        for (View root : roots()) {
            View view = find(root, id);
            if (view != null) return view;
        }
        throw new IllegalArgumentException("no view " + name + " on screen");
    }

    private static View find(View view, int id) {
        if (!onScreen(view)) return null;
        if (view.getId() == id) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    /** Back goes to the dialog on top, else to the activity. */
    private void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) dialog.onBackPressed();
        else activities.peek().get().onBackPressed();
    }

    /**
     * Lets MS milliseconds pass, frame by frame: the main looper's clock and the real time of the
     * background threads.
     */
    private void frames(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            View root = activities.peek().get().getWindow().getDecorView();
            // As on the phone, a frame is drawn once the views are laid out
            if (root.getWidth() > 0 && !root.isLayoutRequested()) frame();
            Thread.sleep(16);
        }
    }

    /** Draws the screen as the phone does at each frame, which moves scrolls on. */
    private Bitmap frame() {
        View root = activities.peek().get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void shot(String file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }

    /**
     * `answer OK|CANCELED [KEY=VALUE ...]`: the other app's activity that the app asked for a result
     * gives it back. An account picker's account is then one of the phone's accounts.
     */
    private void answer(String[] c) {
        Intent data = new Intent();
        for (String extra : c.length > 2 ? c[2].split(" ") : new String[0]) {
            String[] pair = extra.split("=", 2);
            data.putExtra(pair[0], pair.length > 1 ? pair[1] : "");
        }
        ShadowActivity.IntentForResult asked = waiting();
        String[] types = asked.intent.getStringArrayExtra("allowableAccountTypes");
        String account = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (types != null && account != null) {
            data.putExtra(AccountManager.KEY_ACCOUNT_TYPE, types[0]);
            shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                    .addAccount(new Account(account, types[0]));
        }
        answer(asked, c[1].equals("OK") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }

    private void answer(ShadowActivity.IntentForResult asked, int resultCode, Intent data) {
        ShadowActivity top = shadowOf(activities.peek().get());
        top.getNextStartedActivityForResult();
        top.receiveResult(asked.intent, resultCode, data);
    }

    /** The newest activity of another app that the app waits on for a result. */
    private ShadowActivity.IntentForResult waiting() {
        ShadowActivity top = shadowOf(activities.peek().get());
        String own = RuntimeEnvironment.getApplication().getPackageName();
        ShadowActivity.IntentForResult next;
        // Plain starts and the app's own activities are not answered here
        while ((next = top.peekNextStartedActivityForResult()) != null && (next.requestCode < 0
                || next.intent.getComponent() != null && own.equals(next.intent.getComponent().getPackageName()))) {
            top.getNextStartedActivityForResult();
        }
        if (next == null) throw new IllegalStateException("no other app was asked for a result");
        return next;
    }

    /** Prints a runtime permission request that the top activity made, as the phone's dialog shows it. */
    private void permissionAsked() {
        ShadowActivity.PermissionsRequest request = shadowOf(activities.peek().get()).getLastRequestedPermission();
        if (request == null || request == permissionRequest) return;
        permissionRequest = request;
        System.out.println("asks for permission " + String.join(", ", request.requestedPermissions)
                + ": grant or deny");
    }

    /** `grant` / `deny`: the phone's permission dialog answers the request and keeps the choice. */
    private void permission(boolean granted) {
        ShadowActivity.IntentForResult asked = waiting();
        String[] names = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        if (names == null) throw new IllegalStateException("no permission was asked for");
        int[] results = new int[names.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(names);
        answer(asked, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /**
     * The phone's browser engine: loads the page that each WebView on screen was newly asked for
     * (a reload too), then lets the app act on it.
     */
    private void browse() throws Exception {
        List<WebView> views = new ArrayList<>();
        webViews(activities.peek().get().getWindow().getDecorView(), views);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) webViews(dialog.getWindow().getDecorView(), views);
        }
        boolean loaded = false;
        for (WebView view : views) {
            ShadowWebView shadow = shadowOf(view);
            String url = shadow.getLastLoadedUrl() != null ? shadow.getLastLoadedUrl()
                    : shadow.getReloadInvocations() > 0 ? view.getUrl() : null;
            if (url == null && shadow.getLastLoadData() == null && shadow.getLastLoadDataWithBaseURL() == null) {
                continue;
            }
            // Taken: what the view is asked to load after this is new
            for (String field : new String[] {"lastUrl", "lastLoadData", "lastLoadDataWithBaseURL"}) {
                ReflectionHelpers.setField(shadow, field, null);
            }
            ReflectionHelpers.setField(shadow, "reloadInvocations", 0);
            // A page of data (loadData, loadDataWithBaseURL) has nothing to fetch
            load(view, url != null && url.startsWith("http") ? url : "about:blank");
            loaded = true;
        }
        if (loaded) {
            settle();
            if (!activities.isEmpty()) browse();
        }
    }

    private static void webViews(View view, List<WebView> found) {
        if (view instanceof WebView) found.add((WebView) view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            webViews(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /**
     * Fetches URL for the view as a browser does: redirects one by one, each handed to the view's
     * WebViewClient (which may take it), cookies kept in the app's CookieManager. Renders nothing.
     */
    private void load(WebView view, String url) {
        WebViewClient client = shadowOf(view).getWebViewClient() != null
                ? shadowOf(view).getWebViewClient() : new WebViewClient();
        CookieManager cookies = CookieManager.getInstance();
        client.onPageStarted(view, url, null);
        try {
            while (url.startsWith("http")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setInstanceFollowRedirects(false);
                String cookie = cookies.getCookie(url);
                if (cookie != null) connection.setRequestProperty("Cookie", cookie);
                int code = connection.getResponseCode();
                for (int i = 1; connection.getHeaderFieldKey(i) != null; i++) {
                    if (connection.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie")) {
                        cookies.setCookie(url, connection.getHeaderField(i));
                    }
                }
                String location = connection.getHeaderField("Location");
                connection.disconnect();
                System.out.println("page " + code + " " + url);
                if (code / 100 != 3 || location == null) break;
                url = new URL(new URL(url), location).toString();
                if (client.shouldOverrideUrlLoading(view, request(url, true))) {
                    System.out.println("page taken by the app: " + url);
                    return;
                }
            }
            if (!url.startsWith("http")) System.out.println("page " + url);
            client.onPageFinished(view, url);
        } catch (IOException e) {
            System.out.println("page error " + url + ": " + e);
            int code = e instanceof UnknownHostException
                    ? WebViewClient.ERROR_HOST_LOOKUP : WebViewClient.ERROR_CONNECT;
            client.onReceivedError(view, request(url, false), new WebResourceError() {
                @Override public int getErrorCode() { return code; }
                @Override public CharSequence getDescription() { return e.toString(); }
            });
        }
    }

    /** The browser's main-frame request for URL, as the WebViewClient is handed it. */
    private static WebResourceRequest request(String url, boolean redirect) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return redirect; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
