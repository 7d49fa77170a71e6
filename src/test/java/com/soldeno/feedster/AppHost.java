package com.soldeno.feedster;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuAdapter;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SearchView;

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

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host (the phone) for StartDriver: starts the manifest's launcher activity with the real
 * Application, then runs the commands typed on standard input:
 * tree, click ID [N], longclick ID [N], scroll ID [N] up|down, drag ID DX DY, menu [ITEM_ID],
 * type ID TEXT, clip, back, shot FILE, wait MS, quit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    /** The request code of each activity that was started for a result. */
    private final Map<Activity, Integer> requestCodes = new HashMap<>();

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
        }
        if (activities.isEmpty()) System.out.println("app closed");
    }

    private void command(String[] c) throws Exception {
        switch (c[0]) {
            case "tree": tree(); break;
            case "click": find(c[1], c.length > 2 ? Integer.parseInt(c[2]) : 1).performClick(); break;
            case "longclick": find(c[1], c.length > 2 ? Integer.parseInt(c[2]) : 1).performLongClick(); break;
            case "scroll": scroll(c[1], c[2].split(" ")); break;
            case "drag": drag(c[1], c[2].split(" ")); break;
            case "menu": menu(c.length > 1 ? c[1] : null); break;
            case "type": type(find(c[1], 1), c.length > 2 ? c[2] : ""); break;
            case "clip": clip(); break;
            case "back": back(); break;
            case "shot": shot(c[1]); break;
            case "wait": frames(Long.parseLong(c[1])); break;
            default: System.out.println("commands: tree, click ID [N], longclick ID [N], scroll ID [N] up|down, "
                    + "drag ID DX DY, menu [ITEM_ID], type ID TEXT, clip, back, shot FILE, wait MS, quit");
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
        ShadowActivity.IntentForResult started = shadowOf(top.get()).getNextStartedActivityForResult();
        Intent next = started == null ? null : started.intent;
        if (next != null) {
            // This phone has no other apps: what the app's manifest does not hold is only shown
            ComponentName component = next.resolveActivity(top.get().getPackageManager());
            if (component == null || !component.getPackageName().equals(top.get().getPackageName())) {
                System.out.println("asked for an activity of another app: " + next);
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
            if (activities.isEmpty()) return;
            result(top.get(), activities.peek().restart().get());
            activities.peek().resume();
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

    /** Prints the views on screen; the N-th view of an id seen before shows as #ID[N]. */
    private void tree() {
        Map<Integer, Integer> seen = new HashMap<>();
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

    /** The N-th view with that id on screen, in the order tree prints them. */
    private View find(String name, int n) {
        int id = id(name);
        List<View> found = views(view -> view.getId() == id);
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

    /** A finger drag by DX, DY pixels over the view (the screen is 720 x 1280 pixels). */
    private void drag(String name, String[] args) throws InterruptedException {
        drag(find(name, 1), Float.parseFloat(args[0]), Float.parseFloat(args[1]), 0);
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
}
