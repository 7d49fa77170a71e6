/*
 * Draws a circle outline in the theme's colorControlActivated color with a 1.5 dp stroke. The
 * circle is centered and sized so that the whole stroke fits inside the smaller side of the view.
 */
package com.soldeno.feedster.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.Nullable;

import com.soldeno.feedster.R;
import com.soldeno.feedster.utils.ThemeUtils;

public class CircleView extends View {

    private Paint backgroundPaint;
    private float strokeSize;

    public CircleView(Context context) {
        super(context);
        init();
    }

    public CircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(ThemeUtils.getColorFromTheme(getContext(), R.attr.colorControlActivated));
        // Converts 1.5 dp to pixels; at density 2 this gives 3 px.
        strokeSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, getResources().getDisplayMetrics());
        backgroundPaint.setStrokeWidth(strokeSize);
        backgroundPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        float cx = viewWidth / 2f, cy = viewHeight / 2f;
        // Half the stroke lies outside the path, so the stroke width is taken off the diameter.
        // For a 100 x 60 view with a 3 px stroke, the radius is (60 - 3) / 2 = 28.5 and the outer
        // edge reaches 30, exactly half the height.
        float radius = (Math.min(viewWidth, viewHeight) - strokeSize) / 2;
        canvas.drawCircle(cx, cy, radius, backgroundPaint);
    }
}
