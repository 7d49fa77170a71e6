package com.soldeno.feedster;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.animation.RenderNodeAnimator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService;
import android.widget.TextView;
import androidx.appcompat.view.menu.MenuAdapter;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SearchView;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobConfig;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.soldeno.feedster.data.SocialsManager;
import com.soldeno.feedster.ui.widget.base.FeedsProvider;
import com.soldeno.feedster.ui.widget.horizontal.HorizontalFeedsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The host (the phone) for StartDriver: starts the manifest's launcher activity with the real
 * Application, then runs the commands typed on standard input:
 * tree, click ID [N], longclick ID [N], scroll ID [N] up|down, drag ID [N] DX DY, menu [ITEM_ID],
 * type ID TEXT, clip, back, shot FILE, wait MS, notes, opennote N, jobs, runjob N,
 * widget vertical|horizontal, widgetclick N, offline, online,
 * answer OK|CANCELED [KEY=VALUE ...], grant, deny, quit. It also plays the phone's browser engine
 * for the app's WebViews.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {AppHost.ShadowRenderThread.class, AppHost.ShadowRelaunch.class,
        AppHost.ShadowLauncher.class, AppHost.ShadowWidgetDispatch.class, AppHost.ShadowUpdateCurrent.class})
public class AppHost {

    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    /** The thread on which the system asks a widget's RemoteViewsService for its rows. */
    private final ExecutorService binder = Executors.newSingleThreadExecutor();
    /** The list of the last placed widget. */
    private ListView widgetList;
    /** The last placed widget: its id, layout and its list's RemoteViewsService factory. */
    private int widgetId;
    private int widgetLayout;
    private RemoteViewsService.RemoteViewsFactory widgetFactory;
    /** Set when the app tells the widget manager that a widget list's data changed. */
    private static boolean widgetDataChanged;
    /** The request code of each activity that was started for a result. */
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    private ShadowActivity.PermissionsRequest permissionRequest;
    /** The newest activity of another app that the app waits on for a result. */
    private ShadowActivity.IntentForResult otherApp;
    /** Frames drawn so far; every 125th (2 s) collects garbage, see frames. */
    private long frameCount;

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
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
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
            if (widgetDataChanged && widgetFactory != null) {
                System.out.println("widget rows changed:");
                widgetRows();
            }
        }
    }

    private void command(String[] c) throws Exception {
        switch (c[0]) {
            case "tree": tree(); break;
            case "click": tap(find(c[1], c.length > 2 ? Integer.parseInt(c[2]) : 1), 0); break;
            case "longclick": tap(find(c[1], c.length > 2 ? Integer.parseInt(c[2]) : 1),
                    ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout()); break;
            case "scroll": scroll(c[1], c[2].split(" ")); break;
            case "drag": drag(c[1], c[2].split(" ")); break;
            case "menu": menu(c.length > 1 ? c[1] : null); break;
            case "type": type(find(c[1], 1), c.length > 2 ? c[2] : ""); break;
            case "clip": clip(); break;
            case "back": back(); break;
            case "shot": shot(c[1]); break;
            case "wait": frames(Long.parseLong(c[1])); break;
            case "notes": notes(); break;
            case "opennote": openNote(Integer.parseInt(c[1])); break;
            case "jobs": jobs(); break;
            case "runjob": runJob(Integer.parseInt(c[1])); break;
            case "widget": widget(c[1].equals("horizontal")); break;
            case "widgetclick": widgetClick(Integer.parseInt(c[1])); break;
            case "offline": network(false); break;
            case "online": network(true); break;
            case "answer": answer(c); break;
            case "grant": permission(true); break;
            case "deny": permission(false); break;
            default: System.out.println("commands: tree, click ID [N], longclick ID [N], scroll ID [N] up|down, "
                    + "drag ID [N] DX DY, menu [ITEM_ID], type ID TEXT, clip, back, shot FILE, wait MS, notes, opennote N, "
                    + "jobs, runjob N, widget vertical|horizontal, widgetclick N, offline, online, "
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
        if (activities.isEmpty()) {
            // A closed app starts again from a notification's intent
            ShadowActivity.IntentForResult started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
            if (started != null) start(started.intent);
            return;
        }
        ActivityController<? extends Activity> top = activities.peek();
        ShadowActivity.IntentForResult started = shadowOf(top.get()).getNextStartedActivityForResult();
        Intent next = started == null ? null : started.intent;
        if (next != null) {
            // This phone has no other apps: what the app's manifest does not hold is only shown
            ComponentName component = next.resolveActivity(top.get().getPackageManager());
            if (component == null || !component.getPackageName().equals(top.get().getPackageName())) {
                System.out.println("asked for an activity of another app: " + next);
                if (started.requestCode >= 0) otherApp = started;
            } else {
                top.pause();
                start(next.setComponent(component));
                if (started.requestCode >= 0) requestCodes.put(activities.peek().get(), started.requestCode);
                top.stop();
                if (top.get().isFinishing()) {
                    activities.remove(top);
                    top.destroy();
                }
            }
            settle();
        } else if (top.get().isFinishing()) {
            activities.pop().pause().stop().destroy();
            if (activities.isEmpty()) {
                // The phone ends a closed app's process before a job's time comes; the job then runs
                // in a new one, where no screen has made the app's SocialsManager
                System.out.println("app closed");
                SocialsManager.destroy();
                return;
            }
            result(top.get(), activities.peek().restart().get());
            activities.peek().resume();
            settle();
        }
    }

    /** The windows on screen, top first: dialogs and popups, then the activity's window. */
    private List<View> roots() {
        List<View> roots = windows();
        Collections.reverse(roots);
        return roots;
    }

    /**
     * The windows on screen in the window manager's order, bottom first: the top activity's
     * window, then the dialogs and popups that it (or one of them) opened; none once the app is
     * closed.
     */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        if (activities.isEmpty()) return windows;
        View activityWindow = activities.peek().get().getWindow().getDecorView();
        windows.add(activityWindow);
        // A dialog has the activity's token, a popup the window of its anchor
        List<IBinder> tokens = new ArrayList<>(Arrays.asList(
                ((WindowManager.LayoutParams) activityWindow.getLayoutParams()).token, activityWindow.getWindowToken()));
        List<View> all = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View window : all) {
            if (window != activityWindow && window.getVisibility() == View.VISIBLE
                    && tokens.contains(((WindowManager.LayoutParams) window.getLayoutParams()).token)) {
                windows.add(window);
                tokens.add(window.getWindowToken());
            }
        }
        return windows;
    }

    private static boolean onScreen(View view) {
        return view.getVisibility() == View.VISIBLE && view.getGlobalVisibleRect(new Rect());
    }

    /** Prints the views on screen; the N-th view of an id seen before shows as #ID[N]. */
    private void tree() {
        Map<Integer, Integer> seen = new HashMap<>();
        if (activities.isEmpty()) System.out.println("nothing of the app on screen");
        for (View root : roots()) tree(root, "", seen);
    }

    private void tree(View view, String indent, Map<Integer, Integer> seen) {
        if (!onScreen(view)) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            int n = seen.merge(view.getId(), 1, Integer::sum);
            line.append(" #").append(name(view.getId())).append(n > 1 ? "[" + n + "]" : "");
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) line.append(" \"").append(text.getText()).append('"');
            else if (text.getHint() != null) line.append(" hint \"").append(text.getHint()).append('"');
        }
        if (view.getContentDescription() != null) line.append(" (").append(view.getContentDescription()).append(')');
        System.out.println(line);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            tree(((ViewGroup) view).getChildAt(i), indent + "  ", seen);
        }
    }

    private static String name(int id) {
        try {
            return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            return Integer.toHexString(id);
        }
    }

    private static int id(String name) {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int id = res.getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
        return id != 0 ? id : res.getIdentifier(name, "id", "android");
    }

    /**
     * The N-th view with that id on screen, in the order tree prints them; a name that is no id
     * finds the views of that class (as tree prints a view without an id).
     */
    private View find(String name, int n) {
        int id = id(name);
        List<View> found = views(view -> id != 0 ? view.getId() == id : view.getClass().getSimpleName().equals(name));
        if (found.size() < n) throw new IllegalArgumentException("no view " + name + (n > 1 ? " " + n : "") + " on screen");
        return found.get(n - 1);
    }

    private List<View> views(Predicate<View> match) {
        List<View> found = new ArrayList<>();
        for (View root : roots()) views(root, match, found);
        return found;
    }

    private static void views(View view, Predicate<View> match, List<View> found) {
        if (!onScreen(view)) return;
        if (match.test(view)) found.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), match, found);
        }
    }

    /** A SearchView takes the text as its query, as typing into it does. */
    private static void type(View view, String text) {
        if (view instanceof SearchView) ((SearchView) view).setQuery(text, false);
        else ((TextView) view).setText(text);
    }

    /**
     * Scrolls a list or scroll view by about a screen: a finger drag over most of its height,
     * held still at the end so that it stops there rather than flings on.
     */
    private void scroll(String name, String[] args) throws InterruptedException {
        View view = find(name, args.length > 1 ? Integer.parseInt(args[0]) : 1);
        Rect visible = new Rect();
        view.getGlobalVisibleRect(visible);
        float distance = visible.height() * 0.8f;
        drag(view, 0, args[args.length - 1].equals("down") ? -distance : distance, 250);
    }

    /**
     * A finger's tap on the view, held for hold ms (a long press), as touch events on its window:
     * what a finger there reaches takes it (a view that is disabled or not clickable does nothing,
     * a hint over it takes it); a view under another window (a dialog, a popup) can't be reached.
     */
    private void tap(View view, long hold) throws InterruptedException {
        if (view.getRootView() != roots().get(0)) {
            throw new IllegalStateException(name(view.getId()) + " is under a dialog or popup: a finger can't reach it");
        }
        drag(view, 0, 0, hold);
    }

    /**
     * A finger drag by DX, DY pixels over the N-th view of that id (the screen is 720 x 1280
     * pixels); 0 0 is a tap (a row of a dialog's list).
     */
    private void drag(String name, String[] args) throws InterruptedException {
        int n = args.length > 2 ? Integer.parseInt(args[0]) : 1;
        drag(find(name, n), Float.parseFloat(args[args.length - 2]), Float.parseFloat(args[args.length - 1]), 0);
    }

    /**
     * Puts a finger down on the view's visible part, moves it by dx, dy over ten frames, holds it
     * still for hold ms and lifts it; the touch events go to the view's window, as the touch
     * screen sends them.
     */
    private void drag(View view, float dx, float dy, long hold) throws InterruptedException {
        Rect visible = new Rect();
        view.getGlobalVisibleRect(visible);
        float x = visible.exactCenterX() - dx / 2, y = visible.exactCenterY() - dy / 2;
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 10; step++) {
            frames(16);
            touch(view, down, MotionEvent.ACTION_MOVE, x + dx * step / 10, y + dy * step / 10);
        }
        for (long t = 0; t < hold; t += 16) {
            frames(16);
            touch(view, down, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        }
        touch(view, down, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    private static void touch(View view, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Picks the item from the showing popup menu, else from a toolbar menu on screen (the
     * screen's options menu too), as a tap on it does; without an item id, lists their items.
     */
    private void menu(String name) {
        List<Menu> menus = menus();
        if (menus.isEmpty()) throw new IllegalArgumentException("no menu on screen");
        for (Menu menu : menus) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (!item.isVisible()) continue;
                if (name == null) System.out.println(name(item.getItemId()) + " \"" + item.getTitle() + '"');
                else if (item.getItemId() == id(name)) {
                    menu.performIdentifierAction(item.getItemId(), 0);
                    return;
                }
            }
        }
        if (name != null) throw new IllegalArgumentException("no menu item " + name + " on screen");
    }

    private List<Menu> menus() {
        List<Menu> menus = new ArrayList<>();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing() && popup.getContentView() instanceof ListView
                && ((ListView) popup.getContentView()).getAdapter() instanceof MenuAdapter) {
            menus.add(((MenuAdapter) ((ListView) popup.getContentView()).getAdapter()).getAdapterMenu());
            return menus;
        }
        for (View view : views(view -> view instanceof ActionMenuView)) menus.add(((ActionMenuView) view).getMenu());
        return menus;
    }

    private static void clip() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        System.out.println(clip == null ? "clipboard empty" : "clipboard: " + clip.getItemAt(0).coerceToText(RuntimeEnvironment.getApplication()));
    }

    /** Hands a finished activity's result to the one that started it for a result, as Android does. */
    private void result(Activity finished, Activity caller) {
        Integer requestCode = requestCodes.remove(finished);
        if (requestCode == null) return;
        shadowOf(caller).internalCallDispatchActivityResult(null, requestCode,
                shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Back goes to the dialog on top, else to the activity. */
    private void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) dialog.onBackPressed();
        else if (activities.isEmpty()) System.out.println("app closed");
        else activities.peek().get().onBackPressed();
    }

    /**
     * Lets MS milliseconds pass, frame by frame: the main looper's clock and the real time of the
     * background threads.
     */
    private void frames(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            View root = activities.isEmpty() ? null : activities.peek().get().getWindow().getDecorView();
            // As on the phone, a frame is drawn once the views are laid out
            if (root != null && root.getWidth() > 0 && !root.isLayoutRequested()) frame();
            // The phone's runtime collects when native memory (bitmaps, canvases) grows; the JVM
            // only when its heap fills, so the frames' native memory would pile up
            if (++frameCount % 125 == 0) System.gc();
            Thread.sleep(16);
        }
    }

    /**
     * Draws the screen as the phone does at each frame, which moves scrolls on: each laid-out
     * window at its place, bottom first, a dialog's dimming under it.
     */
    private Bitmap frame() {
        View root = activities.peek().get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows()) {
            if (window.getWidth() == 0 || window.isLayoutRequested()) continue;
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            if (window != root && (params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
            }
            // The window manager places a window smaller than the screen by its gravity
            Rect at = new Rect();
            Gravity.apply(params.gravity, window.getWidth(), window.getHeight(),
                    new Rect(0, 0, root.getWidth(), root.getHeight()), params.x, params.y, at);
            canvas.save();
            canvas.translate(at.left, at.top);
            window.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    private void shot(String file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }

    /** The notifications the app posted, as the phone's notification shade lists them. */
    private static StatusBarNotification[] notifications() {
        return notificationManager().getActiveNotifications();
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void notes() {
        StatusBarNotification[] notes = notifications();
        for (int i = 0; i < notes.length; i++) {
            Bundle extras = notes[i].getNotification().extras;
            System.out.println((i + 1) + ": " + extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    /** A tap on notification N sends its content intent; an auto-cancel one leaves the shade. */
    private void openNote(int n) throws PendingIntent.CanceledException {
        StatusBarNotification note = notifications()[n - 1];
        note.getNotification().contentIntent.send();
        if ((note.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            notificationManager().cancel(note.getTag(), note.getId());
        }
    }

    /** The jobs the app scheduled with android-job, in the order of their ids. */
    private static List<JobRequest> jobRequests() {
        List<JobRequest> requests = new ArrayList<>(JobManager.instance().getAllJobRequests());
        requests.sort((first, second) -> Integer.compare(first.getJobId(), second.getJobId()));
        return requests;
    }

    private void jobs() {
        List<JobRequest> requests = jobRequests();
        for (int i = 0; i < requests.size(); i++) {
            JobRequest request = requests.get(i);
            long due = request.getScheduledAt() + request.getStartMs() - System.currentTimeMillis();
            System.out.println((i + 1) + ": " + request.getTag() + (request.isPeriodic()
                    ? " every " + TimeUnit.MILLISECONDS.toMinutes(request.getIntervalMs()) + " min"
                    : " in " + TimeUnit.MILLISECONDS.toMinutes(due) + " min"));
        }
    }

    /**
     * Runs job N now, as the phone's scheduler does when its time comes: the library's job service
     * takes the pending request and runs the app's job on the library's worker threads, then
     * handles its result (a one-shot request is done, a periodic one stays).
     */
    private void runJob(int n) throws Exception {
        JobRequest job = jobRequests().get(n - 1);
        JobProxy.Common common = new JobProxy.Common(RuntimeEnvironment.getApplication(), new JobCat("AppHost"),
                job.getJobId());
        Job.Result result = whileRunning(JobConfig.getExecutorService().submit(() -> {
            JobRequest request = common.getPendingRequest(true, true);
            return request == null ? null : common.executeJobRequest(request, null);
        }));
        // The library runs no job twice at once, nor a periodic one again within seconds of its run
        System.out.println(job.getTag() + ": " + (result == null ? "not run now" : result));
    }

    /** Waits for work of another thread, while the main looper runs on (Volley delivers there). */
    private <T> T whileRunning(Future<T> work) throws Exception {
        while (!work.isDone()) frames(16);
        return work.get();
    }

    /**
     * Places a home-screen widget: the launcher takes a new widget id, the system sends the
     * provider APPWIDGET_UPDATE, and the launcher shows the provider's views in its host view. The
     * system then asks the list's RemoteViewsService factory for the rows on a binder thread and
     * hands them to the list (as Android 15 does); their texts are printed.
     */
    private void widget(boolean horizontal) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app));
        widgetLayout = horizontal ? R.layout.widget_feeds_horizontal : R.layout.widget_feeds;
        widgetId = manager.createWidget(horizontal ? HorizontalFeedsProvider.class : FeedsProvider.class, widgetLayout);
        frames(16);
        manager.reconstructWidgetViewAsIfPhoneWasRotated(widgetId);
        widgetFactory = factory(manager.getViewFor(widgetId).findViewById(R.id.lvFeeds));
        widgetFactory.onCreate();
        widgetRows();
    }

    /**
     * The system asks the widget's factory for its rows (onDataSetChanged first) on a binder
     * thread and hands them to the list in the launcher's host view; their texts are printed.
     */
    private void widgetRows() throws Exception {
        widgetDataChanged = false;
        Application app = RuntimeEnvironment.getApplication();
        View view = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
        widgetList = view.findViewById(R.id.lvFeeds);
        RemoteViews.RemoteCollectionItems items = whileRunning(binder.submit(() -> rows(widgetFactory)));
        RemoteViews rows = new RemoteViews(app.getPackageName(), widgetLayout);
        rows.setRemoteAdapter(R.id.lvFeeds, items);
        // A list takes remote rows only inside a widget host view
        if (view.getParent() == null) new AppWidgetHostView(app).addView(view);
        rows.reapply(app, view);
        for (int i = 0; i < items.getItemCount(); i++) {
            System.out.println((i + 1) + ": " + texts(items.getItemView(i).apply(app, widgetList)));
        }
    }

    /** The factory of the RemoteViewsService that the provider bound to the widget's list. */
    private static RemoteViewsService.RemoteViewsFactory factory(ListView list) throws ClassNotFoundException {
        Intent intent = ((RemoteViewsAdapter) list.getAdapter()).getRemoteViewsServiceIntent();
        Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        return ((RemoteViewsService) Robolectric.buildService(type, intent).create().get()).onGetViewFactory(intent);
    }

    private static RemoteViews.RemoteCollectionItems rows(RemoteViewsService.RemoteViewsFactory factory) {
        factory.onDataSetChanged();
        RemoteViews.RemoteCollectionItems.Builder items = new RemoteViews.RemoteCollectionItems.Builder()
                .setHasStableIds(factory.hasStableIds())
                .setViewTypeCount(factory.getViewTypeCount());
        for (int i = 0; i < factory.getCount(); i++) items.addItem(factory.getItemId(i), factory.getViewAt(i));
        return items.build();
    }

    /** The shown texts of a view and its children, in order. */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /**
     * Taps row N of the last placed widget: the launcher scrolls the list to it, and the list's
     * click sends the row's fill-in intent merged into the widget's pending intent template.
     */
    private void widgetClick(int n) {
        View host = widgetList.getRootView();
        widgetList.setSelection(n - 1);
        DisplayMetrics screen = host.getResources().getDisplayMetrics();
        host.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
        host.layout(0, 0, screen.widthPixels, screen.heightPixels);
        widgetList.performItemClick(widgetList.getChildAt(n - 1 - widgetList.getFirstVisiblePosition()), n - 1,
                widgetList.getItemIdAtPosition(n - 1));
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static boolean online() {
        NetworkInfo network = connectivity().getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** The phone loses or gets its network: the state the app reads, and the broadcast it hears. */
    private void network(boolean connected) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = connectivity();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(connected ? wifi : null);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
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
        otherApp = null;
        shadowOf(activities.peek().get()).receiveResult(asked.intent, resultCode, data);
    }

    private ShadowActivity.IntentForResult waiting() {
        if (otherApp == null) throw new IllegalStateException("no other app was asked for a result");
        return otherApp;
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
                if (!online()) throw new UnknownHostException(new URL(url).getHost() + ": the phone is offline");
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

    /**
     * The phone's render thread, which this host (drawing in software) lacks: a view's render
     * node animation (a circular reveal) ends after its duration on the main looper's clock and
     * reports it back as the render thread does.
     */
    @Implements(value = RenderNodeAnimator.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
    public static class ShadowRenderThread {

        @RealObject private RenderNodeAnimator animator;

        @Implementation
        protected void start() {
            reflector(RenderNodeAnimatorReflector.class, animator).start();
            new Handler(Looper.getMainLooper()).postDelayed(() -> ReflectionHelpers.callStaticMethod(RenderNodeAnimator.class,
                    "callOnFinished", ClassParameter.from(RenderNodeAnimator.class, animator)),
                    animator.getStartDelay() + animator.getDuration());
        }

        @ForType(RenderNodeAnimator.class)
        interface RenderNodeAnimatorReflector {
            @Direct
            void start();
        }
    }

    /**
     * The phone's relaunch of an activity (recreate()): the new window has its focus once it is
     * laid out, which under the host's paused frames needs a frame's time to pass.
     */
    @Implements(Activity.class)
    public static class ShadowRelaunch extends ShadowActivity {

        @Implementation
        protected void recreate() {
            Handler main = new Handler(Looper.getMainLooper());
            // Queued behind the controller's recreate, so it runs at its first idle: once the
            // new window is added, before its focus
            main.post(() -> main.post(() -> ShadowSystemClock.advanceBy(ShadowChoreographer.getFrameDelay())));
            super.recreate();
        }
    }

    /**
     * The phone's widget service and launcher: a provider's views reach the launcher after the
     * provider returns (not within its broadcast), and a list's data change makes the launcher
     * ask the list's factory for its rows again.
     */
    @Implements(AppWidgetManager.class)
    public static class ShadowLauncher extends ShadowAppWidgetManager {

        @Implementation
        @Override
        protected void updateAppWidget(int appWidgetId, RemoteViews views) {
            new Handler(Looper.getMainLooper()).post(() -> super.updateAppWidget(appWidgetId, views));
        }

        @Implementation
        protected void notifyAppWidgetViewDataChanged(int appWidgetId, int viewId) {
            widgetDataChanged = true;
        }
    }

    /**
     * The phone's FLAG_UPDATE_CURRENT: an existing pending intent takes the new intent's extras in
     * place of its own (Robolectric merges the two).
     */
    @Implements(PendingIntent.class)
    public static class ShadowUpdateCurrent extends ShadowPendingIntent {

        @Implementation
        protected static PendingIntent getActivity(Context context, int requestCode, Intent intent, int flags) {
            PendingIntent existing = ShadowPendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_NO_CREATE);
            if (existing != null && (flags & PendingIntent.FLAG_UPDATE_CURRENT) != 0) {
                shadowOf(existing).getSavedIntent().replaceExtras((Bundle) null);
            }
            return ShadowPendingIntent.getActivity(context, requestCode, intent, flags);
        }
    }

    /**
     * The phone hands a broadcast that names its receiver to that receiver only (Robolectric also
     * to every receiver whose filter has the action, such as both widget providers).
     */
    @Implements(BroadcastReceiver.class)
    public static class ShadowWidgetDispatch extends ShadowBroadcastReceiver {

        @RealObject private BroadcastReceiver receiver;

        @Override
        protected void onReceive(Context context, Intent intent) {
            if (intent.getComponent() == null || intent.getComponent().getClassName().equals(receiver.getClass().getName())) {
                super.onReceive(context, intent);
            }
        }
    }
}
