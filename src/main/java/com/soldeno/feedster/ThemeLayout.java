/*
 * Frame layout that inflates theme_view into itself, shows an image taken from its ThemeView
 * attribute, and uses a circle view's visibility as its checked state. Every constructor ends in
 * init, so the child views exist before setImage or setChecked can be called.
 */
package com.soldeno.feedster;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class ThemeLayout extends FrameLayout {
    private ImageView ivImage;
    private View circleView;

    public ThemeLayout(@NonNull Context context) {
        super(context);
        init(null);
    }

    public ThemeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ThemeLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ThemeLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }


    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.theme_view, this);
        ivImage = (ImageView) findViewById(R.id.ivImage);
        circleView = findViewById(R.id.circleView);

        // attrs is null when built from the one-argument constructor; index 0 reads the first
        // ThemeView attribute, and a missing value gives resource id 0, which leaves the image
        // without a background.
        TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.ThemeView);
        int img = arr.getResourceId(0, 0);
        // The TypedArray is recycled as soon as the id is read, before it is applied.
        arr.recycle();
        setImage(img);

    }

    public void setImage(int drawableId) {
        ivImage.setBackgroundResource(drawableId);
    }

    public void setChecked(boolean isChecked) {
        circleView.setVisibility(isChecked ? VISIBLE : GONE);
    }

    /**
     * Checked state is not stored anywhere else; it is read back from the circle's visibility, so
     * changing that view's visibility elsewhere changes the result.
     */
    public boolean isChecked() {
        return circleView.getVisibility() == VISIBLE;
    }
}
