/*
 * A bottom panel asks the user to rate the app. It slides up into place after its first layout and
 * slides back down when dismissed. Each of the three buttons writes to PreferenceManager and then
 * calls closePanel, and dragging the panel down past 40dp also closes it. closePanel slides the
 * panel off by its own height and, when that animation ends, calls the Behaviour passed to the
 * code-built constructor; the XML constructors pass none. defaultViewY, captured on the first
 * layout, is the resting position that the drag logic clamps against.
 */
package com.soldeno.feedster.views;

import android.animation.Animator;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldeno.feedster.R;
import com.soldeno.feedster.managers.PreferenceManager;
import com.soldeno.feedster.utils.Utils;
import com.instabug.library.invocation.InstabugInvocationMode;

public class RatePanelView extends LinearLayout {
    /**
     * Called once the closing slide-down animation has finished.
     */
    public interface Behaviour {
        void rateClosed();
    }

    private TextView tvLater;
    private TextView tvNo;
    private TextView tvRate;
    private Behaviour behaviour;
    /**
     * Distance in dp below the resting position; releasing past it closes the panel.
     */
    private final int SLIDING_CLOSE_SIZE = 40;

    /**
     * Offset between the view's Y and the finger's raw Y at touch-down, so the panel follows the
     * finger without jumping.
     */
    private float dY;
    /**
     * Latest dragged Y; read on release to choose between snapping back and closing.
     */
    private float slidingSize;
    private float oldY;
    /**
     * Base elevation in dp; the panel is raised 10dp above it.
     */
    private final int FAB_Z = 16;

    /**
     * Resting Y recorded on the first layout; -1 until then.
     */
    private float defaultViewY = -1;
    /**
     * Stops a swipe release from starting the closing animation more than once.
     */
    private boolean isClosed = false;

    public RatePanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, null);
    }

    public RatePanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, null);
    }

    public RatePanelView(Context context, Behaviour behaviour) {
        super(context);
        init(null, behaviour);
    }

    private void init(AttributeSet attrs, Behaviour behaviour) {
        inflate(getContext(), R.layout.rate_panel_view, this);

        tvLater = (TextView) findViewById(R.id.tvLater);
        tvLater.setOnClickListener(laterClick);
        tvNo = (TextView) findViewById(R.id.tvNo);
        tvNo.setOnClickListener(noClick);
        tvRate = (TextView) findViewById(R.id.tvRate);
        tvRate.setOnClickListener(rateClick);

        this.behaviour = behaviour;
        setOrientation(VERTICAL);
        setOnTouchListener(swipeToCloseListener);
        // Hidden until the first layout, so it never flashes at its resting place before being
        // moved off-screen.
        setVisibility(INVISIBLE);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the slide-in runs only on the first layout pass.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                defaultViewY = getY();
                // Pushes the panel down by its own height, so animating translationY back to 0
                // slides it up into place.
                setY(defaultViewY + getMeasuredHeight());
                setVisibility(VISIBLE);
                // Posted so the animation starts after the current layout pass.
                post(() -> animate().translationY(0).setDuration(500).start());
            }
        });
        // FAB_Z + 10 = 26dp, converted to pixels for the screen density.
        ViewCompat.setZ(this, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, FAB_Z + 10, getResources().getDisplayMetrics()));
    }

    /**
     * Turns the prompt off, opens a new-feedback screen, and closes the panel 800 ms later.
     */
    private View.OnClickListener noClick = view -> {
        PreferenceManager.getInstance().setNeedShowRate(false);
        Utils.openInstabug(getContext(), InstabugInvocationMode.NEW_FEEDBACK);
        postDelayed(this::closePanel, 800);
    };

    /**
     * Resets the usage-day counter to 0 without turning the prompt off.
     */
    private View.OnClickListener laterClick = view -> {
        PreferenceManager.getInstance().setUsageDaysCount(0);
        closePanel();
    };

    private View.OnClickListener rateClick = view -> {
        PreferenceManager.getInstance().setNeedShowRate(false);
        Utils.rateInStore(getContext());
        closePanel();
    };

    /**
     * Returns true for every event, so the panel consumes all touches on itself.
     */
    private OnTouchListener swipeToCloseListener = (view, motionEvent) -> {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                oldY = view.getY();
                dY = oldY - motionEvent.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The panel follows the finger only while it is at or below its resting place.
                if (view.getY() >= defaultViewY) {
                    slidingSize = motionEvent.getRawY() + dY;
                    // Clamp: the panel can never be dragged above its resting Y.
                    if (slidingSize < defaultViewY) {
                        slidingSize = defaultViewY;
                    }
                    // A zero duration moves the view to the finger immediately.
                    view.animate()
                            .y(slidingSize)
                            .setDuration(0)
                            .start();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Example: at density 2 the threshold is 80px, so a release 60px below rest snaps
                // back in 200 ms and a release 100px below closes the panel.
                if (slidingSize - defaultViewY < TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, SLIDING_CLOSE_SIZE,
                                getResources()
                                        .getDisplayMetrics())) {
                    view.animate().translationY(0)
                            .setDuration(200)
                            .start();
                } else {
                    if (!isClosed) {
                        isClosed = true;
                        closePanel();
                    }
                }
                break;
        }
        return true;
    };

    private void closePanel() {
        // Moving translationY to the view's height places the panel just below its resting
        // position.
        post(() -> animate().translationY(getHeight()).setDuration(500).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The view's animator is shared, so the listener is cleared to keep later
                        // animations from calling rateClosed again.
                        animate().setListener(null);
                        if (behaviour != null) behaviour.rateClosed();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }
        ).start());
    }
}
