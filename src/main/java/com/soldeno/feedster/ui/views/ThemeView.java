package com.soldeno.feedster.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Draws a filled circle and, on top of it, a filled arc segment, the arc with a copy of the
 * circle's Paint.
 */
public class ThemeView extends View {

    private Paint backgroundPaint;

    public ThemeView(Context context) {
        super(context);
        init();
    }

    public ThemeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ThemeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ThemeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Color.GRAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final float width = getWidth();
        final float height = getHeight();
        final float centerX = width / 2;
        final float centerY = height / 2;
        // The radius is half the shorter side so the circle fits. Example: 100x60 gives radius 30
        // centred at (50, 30).
        final float radius = Math.min(width, height) / 2;
        canvas.drawCircle(centerX, centerY, radius, backgroundPaint);

        // This is a copy of backgroundPaint, not the same object. The colour, stroke, style and
        // shadow set below do not carry over to the next onDraw.
        Paint paint = new Paint(backgroundPaint);
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.FILL);
        paint.setShadowLayer(10.0f, 0.0f, -2.0f, Color.BLACK);
        RectF rect = new RectF();
        rect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        // Starts at 0 degrees (3 o'clock) and sweeps 100 degrees clockwise. With useCenter false
        // and FILL, the area between the arc and its chord is filled.
        canvas.drawArc(rect, 0, 100, false, paint);

    }
}
