/*
 * Button that shows either a subscribed or a subscribe state, each with its own background, text
 * and text colour; initIsSubscribed makes it visible and applies one of the two.
 */
package com.soldeno.feedster.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.soldeno.feedster.R;
import com.soldeno.feedster.utils.ThemeUtils;

public class SubscribeButton extends AppCompatButton {

    private int subscribedTextColor;

    /**
     * Set only by the first constructor; with the XML constructors it stays 0, which
     * setBackgroundResource treats as no background.
     */
    private int subscribeBackgroundRes;

    public SubscribeButton(Context context, int subscribeBackgroundRes) {
        super(context);
        this.subscribeBackgroundRes = subscribeBackgroundRes;
        init();
    }

    public SubscribeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SubscribeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Resolved once at construction, whereas the subscribed background is looked up from the
        // theme each time subscribed() runs.
        subscribedTextColor = ThemeUtils.getColorFromTheme(getContext(), R.attr.feedYoutubeSubscribedTextColor);
    }

    public void initIsSubscribed(boolean isSubscribed) {
        setVisibility(VISIBLE);
        if (isSubscribed)
            subscribed();
        else
            subscribe();
    }

    private void subscribed() {
        setBackgroundResource(ThemeUtils.getResourceFromTheme(getContext(), R.attr.feedYoutubeSubscribed));
        setText(R.string.detailed_feed_youtube_subscribed);
        setTextColor(subscribedTextColor);
    }

    private void subscribe() {
        setBackgroundResource(subscribeBackgroundRes);
        setText(R.string.detailed_feed_youtube_subscribe);
        setTextColor(Color.WHITE);
    }
}
