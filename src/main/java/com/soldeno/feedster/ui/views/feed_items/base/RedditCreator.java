/*
 * Builds the view tree for a Reddit-style item, never with a parent post. createFeedContent fills
 * the inherited llFeedContent with the base header, a user row of name, screen URL and date, and a
 * bold title in non-light grid mode. It then adds the expandable message, one media view chosen
 * from three cases by type, and an action panel in non-light grid mode. The screen URL is placed
 * by RelativeLayout rules against the ids R.id.tvName and R.id.ivMore, so those ids must stay on
 * the views they anchor to. Fields are set only in the create methods, so getters return null
 * before these run or when a branch is skipped.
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
import com.soldeno.feedster.ui.views.ExpandableTextView;
import com.soldeno.feedster.ui.views.PlayableView;
import com.soldeno.feedster.ui.views.RedditActionPanelView;
import com.soldeno.feedster.ui.views.attachments_layout.ExpandableAttachmentsView;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.utils.Utils;

public class RedditCreator extends BaseDefaultCreator {

    /**
     * Assigned in createRlUserInfo rather than createFeedContent.
     */
    private AppCompatTextView tvScreenUrl;
    private AppCompatTextView tvTitle;
    private ExpandableTextView tvMessage;
    private RedditActionPanelView actionPanelView;
    private ExpandableAttachmentsView glAttachments;
    private PlayableView gifView;

    public RedditCreator(Context context, int type, boolean isDetailed) {
        super(context, isDetailed, type, false);
    }

    public AppCompatTextView getTvScreenUrl() {
        return tvScreenUrl;
    }

    public AppCompatTextView getTvTitle() {
        return tvTitle;
    }

    public ExpandableTextView getTvMessage() {
        return tvMessage;
    }

    public RedditActionPanelView getActionPanelView() {
        return actionPanelView;
    }

    public ExpandableAttachmentsView getGlAttachments() {
        return glAttachments;
    }

    public PlayableView getGifView() {
        return gifView;
    }

    @Override
    public LinearLayout createFeedContent() {
        llFeedContent = createBaseFeedContent(ContextCompat.getColor(context, R.color.reddit),
                R.string.socials_reddit_name, 4);

        llFeedContent.addView(createUserInfo(4));
        // The title appears only in non-light grid mode; in light grid getTvTitle returns null and
        // the message follows the user row directly.
        if (isNonLightGrid()) {
            tvTitle = createTvTitle();
            llFeedContent.addView(tvTitle);
        }

        tvMessage = createExpandableText(-1, true);
        llFeedContent.addView(tvMessage);

        // Three cases: BASIC gets attachments, VIDEO a playable view, and any other type a link
        // card that is not kept in a field. For example, a VIDEO item leaves glAttachments null
        // and sets gifView.
        if (type == BASIC) {
            glAttachments = createExpandableAttachments();
            llFeedContent.addView(glAttachments);
        } else if (type == VIDEO) {
            gifView = createGifView();
            llFeedContent.addView(gifView);
        } else {
            llFeedContent.addView(createLinkCard());
        }

        if (isNonLightGrid()) {
            actionPanelView = createActionPanel();
            llFeedContent.addView(actionPanelView);
        }

        return llFeedContent;
    }

    @Override
    public RelativeLayout createRlUserInfo() {
        RelativeLayout rlUserInfo = new RelativeLayout(context);
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rlUserInfo.setLayoutParams(rlParams);
        rlUserInfo.setGravity(Gravity.CENTER_VERTICAL);
        rlUserInfo.setId(R.id.rlUserInfo);

        // The screen URL sits between name and date; its layout rule refers to R.id.tvName, so it
        // resolves only if the name view carries that id.
        tvName = createTvName();
        rlUserInfo.addView(tvName);
        tvScreenUrl = createTvScreenUrl();
        rlUserInfo.addView(tvScreenUrl);
        tvDate = createTvDate();
        rlUserInfo.addView(tvDate);

        return rlUserInfo;
    }

    private AppCompatTextView createTvScreenUrl() {
        AppCompatTextView tvScreenUrl = new AppCompatTextView(context);
        tvScreenUrl.setId(R.id.tvScreenUrl);
        RelativeLayout.LayoutParams screenUrlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The URL is placed after the name in reading direction: right of it normally, left of it
        // for Arabic UI.
        if (Utils.isArabicUi()) {
            screenUrlParams.addRule(RelativeLayout.LEFT_OF, R.id.tvName);
        } else {
            screenUrlParams.addRule(RelativeLayout.RIGHT_OF, R.id.tvName);
        }
        // In icon style it is also bounded on the other side by the ivMore view, so its single
        // line ellipsizes at the icon rather than overlapping it.
        if (isIconStyle()) {
            if (Utils.isArabicUi()) {
                screenUrlParams.addRule(RelativeLayout.RIGHT_OF, R.id.ivMore);
            } else {
                screenUrlParams.addRule(RelativeLayout.LEFT_OF, R.id.ivMore);
            }
        }
        tvScreenUrl.setLayoutParams(screenUrlParams);
        tvScreenUrl.setEllipsize(TextUtils.TruncateAt.END);
        tvScreenUrl.setMaxLines(1);
        // It is sized like the name but coloured with the theme's date colour attribute.
        tvScreenUrl.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_name_size));
        tvScreenUrl.setTextColor(ContextCompat.getColor(context, ThemeUtils.getResourceFromTheme(context, R.attr.feedDateColor)));

        // setTextDirection exists from API 17, so the check is strictly above JELLY_BEAN; Arabic
        // UI forces right-to-left text.
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            tvScreenUrl.setTextDirection(View.TEXT_DIRECTION_RTL);
        }

        return tvScreenUrl;
    }

    /**
     * Unlike the Feedly title, the margins and the medium typeface are fixed here, because this
     * method is only called in non-light grid mode.
     */
    private AppCompatTextView createTvTitle() {
        AppCompatTextView tvTitle = new AppCompatTextView(context);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.leftMargin = ResourceUtils.getPx(R.dimen.feed_youtube_title_horizontal_margin);
        titleParams.rightMargin = ResourceUtils.getPx(R.dimen.feed_youtube_title_horizontal_margin);
        titleParams.topMargin = ResourceUtils.getPx(R.dimen.feed_feedly_title_top_margin);
        titleParams.bottomMargin = ResourceUtils.getPx(R.dimen.feed_youtube_description_margin_top);
        tvTitle.setLayoutParams(titleParams);
        tvTitle.setMaxLines(4);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setLineSpacing(ResourceUtils.getFloat(R.dimen.feed_expandable_text_line_spacing), 1);
        tvTitle.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_youtube_title_size));
        tvTitle.setTextColor(ContextCompat.getColor(context, ThemeUtils.getResourceFromTheme(context, R.attr.feedYoutubeTitleColor)));

        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            tvTitle.setTextDirection(View.TEXT_DIRECTION_RTL);
        }

        return tvTitle;
    }

    private RedditActionPanelView createActionPanel() {
        RedditActionPanelView actionPanelView = new RedditActionPanelView(context);
        // Unlike the other creators' action panels, this one gets an explicit id,
        // R.id.actionPanelView.
        actionPanelView.setId(R.id.actionPanelView);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        params.rightMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        actionPanelView.setLayoutParams(params);
        return actionPanelView;
    }

    @Override
    public int getSocialType() {
        return 4;
    }
}
