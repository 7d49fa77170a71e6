/*
 * Builds the view tree for one YouTube feed item: a base container in the YouTube color, the
 * user-info row, a horizontally centered play image and a title of at most four lines. A
 * description follows only in detailed mode, and an action panel only outside the light grid. In
 * detailed mode createRlUserInfo also adds a subscribe button under the date, which starts hidden.
 * Fields are set as their views are built, so getters return null for parts that were not created.
 * An Arabic UI mirrors the button margins and forces right-to-left text where the platform
 * supports it.
 */
package com.soldeno.feedster.views.feed_items;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldeno.feedster.R;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.utils.Utils;
import com.soldeno.feedster.views.ExpandableTextView;
import com.soldeno.feedster.views.PlayImageView;
import com.soldeno.feedster.views.YouTubeActionPanelView;
import com.soldeno.feedster.views.YouTubeSubscribeButton;

public class YoutubeCreator extends BaseCreator {

    private ExpandableTextView tvMessage;
    private TextView tvTitle;
    private PlayImageView playImageView;
    private YouTubeActionPanelView actionPanelView;
    private YouTubeSubscribeButton subscribeButton;

    /**
     * The two base flags after isDetailed are fixed to true and false, so isDetailed is the only
     * thing that varies between YouTube items.
     */
    public YoutubeCreator(Context context, boolean isDetailed) {
        super(context, isDetailed, true, false);
    }

    public ExpandableTextView getTvMessage() {
        return tvMessage;
    }

    public YouTubeSubscribeButton getSubscribeButton() {
        return subscribeButton;
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    public YouTubeActionPanelView getActionPanelView() {
        return actionPanelView;
    }

    public PlayImageView getPlayImageView() {
        return playImageView;
    }

    /**
     * The same 0 is passed to createBaseFeedContent and createUserInfo below, so all three must
     * change together.
     */
    @Override
    public int getSocialType() {
        return 0;
    }

    @Override
    public LinearLayout createFeedContent() {
        LinearLayout llFeedContent = createBaseFeedContent(ContextCompat.getColor(context, R.color.youtube),
                R.string.socials_youtube_name, 0);

        llFeedContent.addView(createUserInfo(0));

        playImageView = createPlayImageView();
        llFeedContent.addView(playImageView);

        tvTitle = createTvTitle();
        llFeedContent.addView(tvTitle);

        // The description exists only in detailed view; otherwise tvMessage stays null. Its first
        // argument is a top-margin dimension here, where VkCreator passes MATCH_PARENT.
        if (isDetailed) {
            tvMessage = createExpandableText(ResourceUtils.getPx(R.dimen.feed_youtube_description_margin_top),
                    false);
            llFeedContent.addView(tvMessage);
        }

        // The action panel is added last and only outside the light grid, so actionPanelView is
        // null in light-grid items.
        if (isNonLightGrid()) {
            actionPanelView = createActionPanel();
            llFeedContent.addView(actionPanelView);
        }

        return llFeedContent;
    }

    @Override
    public RelativeLayout createRlUserInfo() {
        RelativeLayout rlUserInfo = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        rlUserInfo.setLayoutParams(layoutParams);
        rlUserInfo.setGravity(Gravity.CENTER_VERTICAL);
        rlUserInfo.setId(R.id.rlUserInfo);
        tvName = createTvName();
        rlUserInfo.addView(tvName);
        tvDate = createTvDate();
        rlUserInfo.addView(tvDate);

        // The subscribe button is built only in detailed mode, so getSubscribeButton returns null
        // otherwise. Its layout rule anchors it below the view with id R.id.tvDate.
        if (isDetailed) {
            subscribeButton = createSubscribeButton();
            rlUserInfo.addView(subscribeButton);
        }

        return rlUserInfo;
    }

    /**
     * Padding and margins come from dimension resources. setMinimumWidth(0) lets the button shrink
     * to its padded text instead of keeping a default minimum width.
     */
    private YouTubeSubscribeButton createSubscribeButton() {
        YouTubeSubscribeButton button = new YouTubeSubscribeButton(context);
        button.setPadding(ResourceUtils.getPx(R.dimen.feed_youtube_subscription_padding_left),
                0, ResourceUtils.getPx(R.dimen.feed_youtube_subscription_padding_right), 0);
        button.setMinimumWidth(0);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                ResourceUtils.getPx(R.dimen.feed_youtube_subscription_height));
        // In an Arabic UI the left and right margin resources are swapped: the left-margin value
        // becomes the right margin. This keeps the button's offsets correct when the row is
        // mirrored.
        if (Utils.isArabicUi()) {
            layoutParams.setMargins(ResourceUtils.getPx(R.dimen.feed_youtube_subscription_margin_right),
                    ResourceUtils.getPx(R.dimen.feed_youtube_subscription_margin_top),
                    ResourceUtils.getPx(R.dimen.feed_youtube_subscription_margin_left),
                    ResourceUtils.getPx(R.dimen.feed_youtube_subscription_margin_bottom));
        } else {
            layoutParams.setMargins(ResourceUtils.getPx(R.dimen.feed_youtube_subscription_margin_left),
                    ResourceUtils.getPx(R.dimen.feed_youtube_subscription_margin_top),
                    ResourceUtils.getPx(R.dimen.feed_youtube_subscription_margin_right),
                    ResourceUtils.getPx(R.dimen.feed_youtube_subscription_margin_bottom));
        }
        layoutParams.addRule(RelativeLayout.BELOW, R.id.tvDate);
        button.setLayoutParams(layoutParams);
        button.setGravity(Gravity.CENTER);
        button.setAllCaps(true);
        // COMPLEX_UNIT_PX applies the resource value as raw pixels, with no further scaling by
        // density or font size.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_youtube_subscription_text_size));
        // The button starts GONE and shows only after a caller makes it visible, for example
        // through getSubscribeButton.
        button.setVisibility(View.GONE);
        // SDK_INT above 16 means API 17 or later, where View.setTextDirection exists. Older
        // devices keep the default text direction.
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > 16) {
            button.setTextDirection(View.TEXT_DIRECTION_RTL);
        }

        return button;
    }

    /**
     * The play image wraps its content, is centered horizontally and is pushed down by a
     * YouTube-specific top margin. Its constructor flag is always true here.
     */
    private PlayImageView createPlayImageView() {
        PlayImageView playImageView = new PlayImageView(context, true);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = ResourceUtils.getPx(R.dimen.feed_youtube_attachment_margin_top);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        playImageView.setLayoutParams(layoutParams);
        return playImageView;
    }

    private TextView createTvTitle() {
        TextView tvTitle = new TextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = ResourceUtils.getPx(R.dimen.feed_youtube_title_horizontal_margin);
        layoutParams.rightMargin = ResourceUtils.getPx(R.dimen.feed_youtube_title_horizontal_margin);
        layoutParams.topMargin = ResourceUtils.getPx(R.dimen.feed_youtube_title_margin_top);
        // In the light grid no action panel follows the title, so the title carries the bottom
        // margin itself.
        if (!isNonLightGrid()) {
            layoutParams.bottomMargin = ResourceUtils.getPx(R.dimen.feed_light_grid_margin_bottom);
        }
        tvTitle.setLayoutParams(layoutParams);
        // Long titles are cut at four lines with a trailing ellipsis. The line-spacing resource is
        // added as extra pixels, with a multiplier of 1.
        tvTitle.setMaxLines(4);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setLineSpacing(ResourceUtils.getFloat(R.dimen.feed_expandable_text_line_spacing), 1f);
        tvTitle.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_youtube_title_size));
        // The color comes from a theme attribute that ThemeUtils resolves to a color resource, so
        // the title follows the active theme.
        tvTitle.setTextColor(ContextCompat.getColor(context, ThemeUtils.getResourceFromTheme(context, R.attr.feedYoutubeTitleColor)));
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > 16) {
            tvTitle.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        return tvTitle;
    }

    /**
     * The panel uses the same horizontal margins as the VK panel, plus a YouTube-specific top
     * margin above it.
     */
    private YouTubeActionPanelView createActionPanel() {
        YouTubeActionPanelView panelView = new YouTubeActionPanelView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        layoutParams.rightMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        layoutParams.topMargin = ResourceUtils.getPx(R.dimen.feed_youtube_panel_margin_top);
        panelView.setLayoutParams(layoutParams);
        return panelView;
    }
}
