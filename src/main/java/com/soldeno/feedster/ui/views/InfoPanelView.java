/*
 * Builds a bottom panel from an activity. from() creates it, the chained setters fill it, each
 * returning the same panel, and show() adds it on top of the activity's content frame. The panel
 * spans the full width, and its height follows its content. Each button carries a wrapper listener
 * from the constructor on, so a tap removes the panel from its parent even when the caller never
 * sets a listener.
 */
package com.soldeno.feedster.ui.views;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldeno.feedster.R;

/**
 * Panel shown at the bottom of an activity, over its content, with an icon, a title, a
 * description and up to three buttons. Icon and buttons stay hidden until they are given. Any
 * button closes the panel, after its own listener has run.
 */
public class InfoPanelView extends LinearLayout {

    private ImageView ivIcon;
    private TextView tvTitle;
    private TextView tvDescription;
    private Button btnNeutral;
    private Button btnNegative;
    private Button btnPositive;

    private InfoPanelView(Context context) {
        super(context);
        inflate(getContext(), R.layout.info_panel_view, this);

        ivIcon = findViewById(R.id.ivInfoIcon);
        tvTitle = findViewById(R.id.tvInfoTitle);
        tvDescription = findViewById(R.id.tvInfoDescription);
        btnNeutral = findViewById(R.id.btnInfoNeutral);
        btnNegative = findViewById(R.id.btnInfoNegative);
        btnPositive = findViewById(R.id.btnInfoPositive);
        // With a null listener, the wrapper only removes the panel. A later set...ClickListener
        // call replaces this wrapper with one that runs the caller's listener first.
        setButtonClickListener(btnNeutral, null);
        setButtonClickListener(btnNegative, null);
        setButtonClickListener(btnPositive, null);

        setOrientation(VERTICAL);
        // Taps on the panel's free space do not reach the screen below it.
        setClickable(true);
    }

    /**
     * The activity becomes the view's context. show() casts getContext() back to Activity to reach
     * its content frame, so the context must be an activity.
     */
    public static InfoPanelView from(Activity activity) {
        return new InfoPanelView(activity);
    }

    public InfoPanelView setIconRes(int iconRes) {
        ivIcon.setImageResource(iconRes);
        ivIcon.setVisibility(VISIBLE);
        return this;
    }

    public InfoPanelView setTitle(String title) {
        tvTitle.setText(title);
        return this;
    }

    public InfoPanelView setDescription(String description) {
        tvDescription.setText(description);
        return this;
    }

    public InfoPanelView setNeutralText(String text) {
        return setButtonText(btnNeutral, text);
    }

    public InfoPanelView setNeutralClickListener(OnClickListener listener) {
        return setButtonClickListener(btnNeutral, listener);
    }

    public InfoPanelView setNegativeText(String text) {
        return setButtonText(btnNegative, text);
    }

    public InfoPanelView setNegativeClickListener(OnClickListener listener) {
        return setButtonClickListener(btnNegative, listener);
    }

    public InfoPanelView setPositiveText(String text) {
        return setButtonText(btnPositive, text);
    }

    public InfoPanelView setPositiveClickListener(OnClickListener listener) {
        return setButtonClickListener(btnPositive, listener);
    }

    /**
     * Call this once: ViewGroup.addView rejects a view that already has a parent. The content
     * frame is a FrameLayout, so Gravity.BOTTOM pins the panel to its bottom edge. Because the
     * panel is added last, it is drawn above the activity's own views.
     */
    public void show() {
        ViewGroup content = ((Activity) getContext()).findViewById(android.R.id.content);
        content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * Shows a button only once it gets text, so buttons that are never labelled stay hidden.
     */
    private InfoPanelView setButtonText(Button button, String text) {
        button.setText(text);
        button.setVisibility(VISIBLE);
        return this;
    }

    /**
     * Each call replaces the button's earlier listener, so only the last one given runs. The
     * caller's listener runs while the panel is still in the content frame, and the panel is
     * removed after it returns.
     */
    private InfoPanelView setButtonClickListener(Button button, OnClickListener listener) {
        button.setOnClickListener(v -> {
            if (listener != null) listener.onClick(v);
            ((ViewGroup) getParent()).removeView(this);
        });
        return this;
    }
}
