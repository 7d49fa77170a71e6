/*
 * Button that shows either the subscribed or the not-subscribed look for a YouTube channel;
 * initIsSubscribed makes it visible and applies one of the two.
 */
package com.soldeno.feedster.views;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.soldeno.feedster.R;
import com.soldeno.feedster.utils.ThemeUtils;

public class YouTubeSubscribeButton extends AppCompatButton {

    /**
     * Resolved once from the theme at construction; a later theme change does not update it.
     */
    private int subscribedTextColor;

    public YouTubeSubscribeButton(Context context) {
        super(context);
        init();
    }

    public YouTubeSubscribeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public YouTubeSubscribeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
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
        // Subscribed look: background and text colour both come from the theme.
        setBackgroundResource(ThemeUtils.getResourceFromTheme(getContext(), R.attr.feedYoutubeSubscribed));
        setText(R.string.detailed_feed_youtube_subscribed);
        setTextColor(subscribedTextColor);
    }

    private void subscribe() {
        // Not-subscribed look: a fixed drawable with white text, regardless of theme.
        setBackgroundResource(R.drawable.youtube_subscribe_background);
        setText(R.string.detailed_feed_youtube_subscribe);
        setTextColor(Color.WHITE);
    }

    /**
     * Only forwards the listener; a click does not change the button's look, which changes only
     * through initIsSubscribed.
     */
    public void setOnSubscribeClickListener(OnClickListener onClickListener) {
        setOnClickListener(onClickListener);
    }

    public interface ISubscribe {
        void subscribeClicked(YouTubeSubscribeButton youTubeSubscribeButton, int position);
    }
}
