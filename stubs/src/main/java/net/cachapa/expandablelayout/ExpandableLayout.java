package net.cachapa.expandablelayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for ExpandableLayout (net.cachapa.expandablelayout.ExpandableLayout 2.9.x): a
 * FrameLayout whose height grows from 0 to its content's height on expand, and back on collapse,
 * animated. It starts collapsed.
 */
public class ExpandableLayout extends FrameLayout {

    private static final long DURATION = 300;

    private boolean expanded;
    /**
     * The shown part of the content's height, 0 collapsed to 1 expanded.
     */
    private float expansion;
    private ValueAnimator animator;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The state it is in or animating to.
     */
    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        animateTo(true);
    }

    public void collapse() {
        animateTo(false);
    }

    private void animateTo(boolean expand) {
        expanded = expand;
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(expansion, expand ? 1 : 0);
        animator.setDuration(DURATION);
        animator.addUpdateListener(animation -> {
            expansion = (float) animation.getAnimatedValue();
            requestLayout();
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * expansion));
    }
}
