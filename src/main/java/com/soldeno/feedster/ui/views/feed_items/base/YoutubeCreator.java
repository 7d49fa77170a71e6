/*
 * Builds a YouTube video card's view tree in code and keeps references, exposed by getters, to the
 * parts it creates. createFeedContent stacks the header, a centred preview view, a title limited
 * to four lines, a description only in the detailed view and, outside the light grid, an action
 * panel. createRlUserInfo lays out the name and date and, when detailed, a hidden subscribe button
 * below the date whose margins are mirrored for Arabic UI. The card is always built as BASIC and
 * never as a repost.
 */
package com.soldeno.feedster.ui.views.feed_items.base;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.soldeno.feedster.R;
import com.soldeno.feedster.SocialResources;
import com.soldeno.feedster.ui.views.ExpandableTextView;
import com.soldeno.feedster.ui.views.PlayImageView;
import com.soldeno.feedster.ui.views.SubscribeButton;
import com.soldeno.feedster.ui.views.YouTubeActionPanelView;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.utils.Utils;

public class YoutubeCreator extends BaseDefaultCreator {

    private ExpandableTextView tvMessage;
    private SubscribeButton subscribeButton;
    private AppCompatTextView tvTitle;
    private YouTubeActionPanelView actionPanelView;
    private PlayImageView playImageView;

    public YoutubeCreator(Context mContext, boolean isDetailed) {
        // Type is always 0 and repost is always false.
        super(mContext, isDetailed, BASIC, false);
    }

    public ExpandableTextView getTvMessage() {
        return tvMessage;
    }

    public SubscribeButton getSubscribeButton() {
        return subscribeButton;
    }

    public AppCompatTextView getTvTitle() {
        return tvTitle;
    }

    public YouTubeActionPanelView getActionPanelView() {
        return actionPanelView;
    }

    public PlayImageView getPlayImageView() {
        return playImageView;
    }

    @Override
    public LinearLayout createFeedContent() {
        // The 0 used here, in createUserInfo, in getSocialType and in the subscribed background
        // lookup is the same value; change them together.
        llFeedContent = createBaseFeedContent(ContextCompat.getColor(context, R.color.youtube), R.string.socials_youtube_name, 0);

        // Block with user information (avatar, name, date, subscribeBtn).
        llFeedContent.addView(createUserInfo(0));

        // Video preview.
        playImageView = createPlayImageView();
        // The order of the addView calls is the visual order of the card: header, preview, title,
        // optional description, optional panel.
        llFeedContent.addView(playImageView);

        // Video title.
        tvTitle = createTvTitle();
        llFeedContent.addView(tvTitle);

        // Video description.
        if (isDetailed) {
            // The description exists only in the detailed view; otherwise getTvMessage returns
            // null.
            tvMessage = createExpandableText(ResourceUtils.getPx(R.dimen.feed_youtube_description_margin_top), false);
            llFeedContent.addView(tvMessage);
        }

        // Socials buttons.
        if (isNonLightGrid()) {
            // Skipped in the light grid, where createTvTitle gives the title a bottom margin
            // instead.
            actionPanelView = createActionPanel();
            llFeedContent.addView(actionPanelView);
        }

        return llFeedContent;
    }

    @Override
    public RelativeLayout createRlUserInfo() {
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setId(R.id.rlUserInfo);

        // TextView with user's name.
        tvName = createTvName();
        layout.addView(tvName);

        // TextView with last updated time.
        tvDate = createTvDate();
        layout.addView(tvDate);

        // The subscribe button is only added in the detailed view, so getSubscribeButton is null
        // otherwise.
        if (isDetailed) {
            // Subscribe button.
            subscribeButton = createSubscribeButton();
            layout.addView(subscribeButton);
        }

        return layout;
    }

    @Override
    public int getSocialType() {
        return 0;
    }

    // Private methods

    private SubscribeButton createSubscribeButton() {
        SubscribeButton subscribeButton = new SubscribeButton(context, SocialResources.getSubscribedBackground(0));
        subscribeButton.setPadding(
                ResourceUtils.getPx(R.dimen.feed_youtube_subscription_padding_left),
                0,
                ResourceUtils.getPx(R.dimen.feed_youtube_subscription_padding_right),
                0
        );
        // Clearing the minimum width lets the button shrink to its text plus the padding set
        // above.
        subscribeButton.setMinimumWidth(0);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ResourceUtils.getPx(R.dimen.feed_youtube_subscription_height));
        // For Arabic UI the left and right margin dimensions are swapped to mirror the button's
        // position, since setMargins takes left, top, right, bottom.
        if (Utils.isArabicUi()) {
            layoutParams.setMargins(
                    ResourceUtils.getPx(R.dimen.feed_youtube_subscription_margin_right),
                    ResourceUtils.getPx(R.dimen.feed_youtube_subscription_margin_top),
                    ResourceUtils.getPx(R.dimen.feed_youtube_subscription_margin_left),
                    ResourceUtils.getPx(R.dimen.feed_youtube_subscription_margin_bottom)
            );
        } else {
            layoutParams.setMargins(
                    ResourceUtils.getPx(R.dimen.feed_youtube_subscription_margin_left),
                    ResourceUtils.getPx(R.dimen.feed_youtube_subscription_margin_top),
                    ResourceUtils.getPx(R.dimen.feed_youtube_subscription_margin_right),
                    ResourceUtils.getPx(R.dimen.feed_youtube_subscription_margin_bottom)
            );
        }
        // BELOW only resolves if a sibling in this RelativeLayout carries the id tvDate, so the
        // date view must keep that id.
        layoutParams.addRule(RelativeLayout.BELOW, R.id.tvDate);
        subscribeButton.setLayoutParams(layoutParams);
        subscribeButton.setGravity(Gravity.CENTER);
        subscribeButton.setAllCaps(true);
        // COMPLEX_UNIT_PX makes the value from ResourceUtils.getFloat count as pixels rather than
        // sp.
        subscribeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_youtube_subscription_text_size));
        // While GONE the button takes no space in the row.
        subscribeButton.setVisibility(View.GONE);
        // setTextDirection exists from API 17, hence the check for anything above JELLY_BEAN (API
        // 16); older devices keep the default direction.
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            subscribeButton.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        return subscribeButton;
    }

    private PlayImageView createPlayImageView() {
        PlayImageView view = new PlayImageView(context, true);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = ResourceUtils.getPx(R.dimen.feed_youtube_attachment_margin_top);
        // Wrap-content size with CENTER_HORIZONTAL keeps a preview that is narrower than the card
        // centred.
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        view.setLayoutParams(layoutParams);

        return view;
    }

    private AppCompatTextView createTvTitle() {
        AppCompatTextView textView = new AppCompatTextView(context);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = ResourceUtils.getPx(R.dimen.feed_youtube_title_horizontal_margin);
        layoutParams.rightMargin = ResourceUtils.getPx(R.dimen.feed_youtube_title_horizontal_margin);
        layoutParams.topMargin = ResourceUtils.getPx(R.dimen.feed_youtube_title_margin_top);
        // Only the light grid adds a bottom margin, because createFeedContent then adds no action
        // panel after the title.
        if (!isNonLightGrid()) {
            layoutParams.bottomMargin = ResourceUtils.getPx(R.dimen.feed_light_grid_margin_bottom);
        }

        textView.setLayoutParams(layoutParams);
        // Long titles stop at four lines and end with an ellipsis.
        textView.setMaxLines(4);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // The first argument is added spacing, and the multiplier 1.0 keeps the normal line
        // height.
        textView.setLineSpacing(ResourceUtils.getFloat(R.dimen.feed_expandable_text_line_spacing), 1.0f);
        textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_youtube_title_size));
        // The theme attribute is resolved to a colour resource first, so the colour follows the
        // current theme.
        textView.setTextColor(ContextCompat.getColor(context, ThemeUtils.getResourceFromTheme(context, R.attr.feedYoutubeTitleColor)));

        // Same API guard as the subscribe button: right-to-left direction only for Arabic UI on
        // API 17 and later.
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            textView.setTextDirection(View.TEXT_DIRECTION_RTL);
        }

        return textView;
    }

    private YouTubeActionPanelView createActionPanel() {
        YouTubeActionPanelView view = new YouTubeActionPanelView(context);


        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        layoutParams.rightMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        // Unlike the VK panel, this one also gets a top margin to separate it from the title or
        // description.
        layoutParams.topMargin = ResourceUtils.getPx(R.dimen.feed_youtube_panel_margin_top);

        view.setLayoutParams(layoutParams);

        return view;
    }

}
