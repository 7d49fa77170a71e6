package com.soldeno.feedster;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.animation.RenderNodeAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * The host (the phone) for StartDriver: starts the manifest's launcher activity with the real
 * Application, then runs the commands typed on standard input:
 * tree, click ID, type ID TEXT, back, shot FILE, wait MS, quit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {AppHost.ShadowRenderThread.class, AppHost.ShadowRelaunch.class})
public class AppHost {

    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();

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
            case "tree": for (View root : roots()) tree(root, ""); break;
            case "click": find(c[1]).performClick(); break;
            case "type": ((TextView) find(c[1])).setText(c.length > 2 ? c[2] : ""); break;
            case "back": back(); break;
            case "shot": shot(c[1]); break;
            case "wait": frames(Long.parseLong(c[1])); break;
            default: System.out.println("commands: tree, click ID, type ID TEXT, back, shot FILE, wait MS, quit");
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
}
