/*
 * Theme selector cell: inflates an image and a circle marker, fills the image from the themeImage
 * attribute and uses the circle's visibility as its checked state.
 */
package com.soldeno.feedster.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.soldeno.feedster.R;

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
        ivImage = findViewById(R.id.ivImage);
        circleView = findViewById(R.id.circleView);
        // With attrs null, as from the first constructor, the id comes only from any defaults;
        // getResourceId falls back to 0 when no value is found.
        final TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ThemeView);
        final int background = array.getResourceId(R.styleable.ThemeView_themeImage, 0);
        // The array goes back to the pool as soon as the id is read and must not be touched after
        // this.
        array.recycle();
        // An id of 0 clears the image's background.
        setImage(background);
    }

    public void setImage(int id) {
        ivImage.setBackgroundResource(id);
    }

    public void setChecked(boolean checked) {
        circleView.setVisibility(checked ? VISIBLE : GONE);
    }

    /**
     * No separate flag is kept, so anything else that shows or hides circleView changes the
     * checked state too.
     */
    public boolean isChecked() {
        return circleView.getVisibility() == VISIBLE;
    }
}
