package com.soldeno.feedster.ui.views.tutoshowcase;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.soldeno.feedster.utils.ResourceUtils;

/**
 * Tutorial overlay over the whole activity: a coloured layer, cut by a clear circle around the
 * view given to on(), and a content layout above it. Taps on the dismiss views close it; the
 * overlay takes every other tap, so the screen below cannot be used meanwhile.
 */
public class TutoShowcase {

    public interface Listener {
        void onDismissed();
    }

    private Activity activity;
    private FrameLayout container;
    private ShowcaseView showcaseView;
    private View contentView;
    private View target;
    private Listener listener;

    private TutoShowcase(Activity activity) {
        this.activity = activity;
        container = new FrameLayout(activity);
        container.setClickable(true);
        showcaseView = new ShowcaseView(activity);
        container.addView(showcaseView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static TutoShowcase from(Activity activity) {
        return new TutoShowcase(activity);
    }

    public TutoShowcase setContentView(int layoutRes) {
        contentView = LayoutInflater.from(activity).inflate(layoutRes, container, false);
        container.addView(contentView);
        return this;
    }

    public View getContentView() {
        return contentView;
    }

    public TutoShowcase setBackgroundColor(int color) {
        showcaseView.paint.setColor(color);
        return this;
    }

    public TutoShowcase withDismissView(int viewId) {
        contentView.findViewById(viewId).setOnClickListener(v -> dismiss());
        return this;
    }

    public TutoShowcase setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Sets the view that addCircle highlights.
     */
    public TutoShowcase on(View target) {
        this.target = target;
        return this;
    }

    public TutoShowcase addCircle(int radius, View description, int descriptionMargin, View pointer) {
        return addCircle(0, radius, description, descriptionMargin, pointer);
    }

    /**
     * Cuts a circle around the target's centre once the overlay is laid out. A radius of -1 takes
     * half the target's larger side; extraRadiusDp is added either way. The pointer, if any, is
     * centred on the circle. The description moves below the circle when the circle is in the
     * upper half of the screen, above it otherwise, descriptionMargin away from its edge.
     */
    public TutoShowcase addCircle(float extraRadiusDp, int radius, View description, int descriptionMargin,
                                  View pointer) {
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int[] targetLocation = new int[2];
                int[] containerLocation = new int[2];
                target.getLocationInWindow(targetLocation);
                container.getLocationInWindow(containerLocation);
                float cx = targetLocation[0] - containerLocation[0] + target.getWidth() / 2f;
                float cy = targetLocation[1] - containerLocation[1] + target.getHeight() / 2f;
                float circleRadius = (radius == -1 ? Math.max(target.getWidth(), target.getHeight()) / 2f : radius)
                        + ResourceUtils.getFloatFromDp(extraRadiusDp);
                showcaseView.setCircle(cx, cy, circleRadius);

                if (pointer != null) {
                    pointer.setTranslationX(cx - pointer.getWidth() / 2f - getLeftIn(pointer));
                    pointer.setTranslationY(cy - pointer.getHeight() / 2f - getTopIn(pointer));
                }

                float descriptionTop = cy < container.getHeight() / 2f
                        ? cy + circleRadius + descriptionMargin
                        : cy - circleRadius - descriptionMargin - description.getHeight();
                description.setTranslationY(descriptionTop - getTopIn(description));
            }
        });
        return this;
    }

    public void show() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(container, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void dismiss() {
        ((ViewGroup) container.getParent()).removeView(container);
        if (listener != null) {
            listener.onDismissed();
        }
    }

    /**
     * Layout position inside the overlay, without the view's own translation or scale, which the
     * tutorials animate.
     */
    private float getLeftIn(View view) {
        float left = 0;
        for (View v = view; v != container; v = (View) v.getParent()) {
            left += v.getLeft();
        }
        return left;
    }

    private float getTopIn(View view) {
        float top = 0;
        for (View v = view; v != container; v = (View) v.getParent()) {
            top += v.getTop();
        }
        return top;
    }

    /**
     * Fills itself with the paint's colour, except inside the circle.
     */
    private static class ShowcaseView extends View {
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Path path = new Path();
        private float cx;
        private float cy;
        private float radius;

        ShowcaseView(Context context) {
            super(context);
        }

        void setCircle(float cx, float cy, float radius) {
            this.cx = cx;
            this.cy = cy;
            this.radius = radius;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            path.reset();
            // With even-odd filling, the circle inside the rectangle stays empty.
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            path.addCircle(cx, cy, radius, Path.Direction.CW);
            canvas.drawPath(path, paint);
        }
    }
}
