/*
 * Builds the view tree for one Reddit item and keeps references for later binding.
 * createFeedContent appends the header, the message, either an attachments grid or a link card
 * chosen by isStandart, and an action panel for non-light grids. The header row adds a screen-URL
 * label between the name and the date. That label is positioned with RelativeLayout rules that
 * depend on UI direction and icon style.
 */
package com.soldeno.feedster.views.feed_items;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldeno.feedster.R;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.utils.Utils;
import com.soldeno.feedster.views.ExpandableTextView;
import com.soldeno.feedster.views.RedditActionPanelView;
import com.soldeno.feedster.views.attachments_layout.ExpandableAttachmentsView;

public class RedditCreator extends BaseCreator {

    private TextView tvScreenUrl;

    private ExpandableTextView tvMessage;

    private RedditActionPanelView actionPanelView;

    private ExpandableAttachmentsView glAttachments;

    /**
     * Callers pass isStandart before isDetailed, but the superclass takes isDetailed first;
     * withParentPost is always false.
     */
    public RedditCreator(Context context, boolean isStandart, boolean isDetailed) {
        super(context, isDetailed, isStandart, false);
    }

    public TextView getTvScreenUrl() {
        return tvScreenUrl;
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

    /**
     * Keep this value equal to the 4 passed to createBaseFeedContent and createUserInfo below.
     */
    @Override
    public int getSocialType() {
        return 4;
    }

    @Override
    public LinearLayout createFeedContent() {
        LinearLayout llFeedContent = createBaseFeedContent(ContextCompat.getColor(context, R.color.reddit),
                R.string.socials_reddit_name, 4);
        llFeedContent.addView(createUserInfo(4));
        llFeedContent.addView(tvMessage = createExpandableText(LinearLayout.LayoutParams.MATCH_PARENT, false));
        // A non-standard item gets a link card that is not stored in a field, so getGlAttachments
        // returns null for it.
        if (isStandart) {
            llFeedContent.addView(glAttachments = createExpandableAttachments());
        } else {
            llFeedContent.addView(createLinkCard());
        }
        if (isNonLightGrid()) {
            llFeedContent.addView(actionPanelView = createActionPanel());
        }
        return llFeedContent;
    }

    @Override
    public RelativeLayout createRlUserInfo() {
        RelativeLayout rlUserInfo = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        rlUserInfo.setLayoutParams(layoutParams);
        rlUserInfo.setGravity(Gravity.CENTER_VERTICAL);
        rlUserInfo.setId(R.id.rlUserInfo);
        rlUserInfo.addView(tvName = createTvName());
        // The screen URL is added after the name because its layout rules anchor to R.id.tvName
        // and, in icon style, to R.id.ivMore.
        rlUserInfo.addView(tvScreenUrl = createTvScreenUrl());
        rlUserInfo.addView(tvDate = createTvDate());
        return rlUserInfo;
    }

    private TextView createTvScreenUrl() {
        TextView tvScreenUrl = new TextView(context);
        tvScreenUrl.setId(R.id.tvScreenUrl);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Worked case: with an Arabic UI and icon style, the rules are LEFT_OF tvName and RIGHT_OF
        // ivMore, so the label fills the gap between the more icon and the name. Otherwise they
        // are RIGHT_OF tvName and LEFT_OF ivMore, the mirror image.
        if (Utils.isArabicUi()) {
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.tvName);
        } else {
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.tvName);
        }
        if (isIconStyle()) {
            if (Utils.isArabicUi()) {
                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.ivMore);
            } else {
                layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.ivMore);
            }
        }
        tvScreenUrl.setLayoutParams(layoutParams);
        tvScreenUrl.setEllipsize(TextUtils.TruncateAt.END);
        // A single ellipsized line keeps a long URL from wrapping and pushing the header taller.
        tvScreenUrl.setMaxLines(1);
        tvScreenUrl.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_name_size));
        // It uses the name text size but the date colour, so it reads as secondary to the name.
        tvScreenUrl.setTextColor(ContextCompat.getColor(context, ThemeUtils.getResourceFromTheme(context, R.attr.feedDateColor)));
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            tvScreenUrl.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        return tvScreenUrl;
    }

    private RedditActionPanelView createActionPanel() {
        RedditActionPanelView panelView = new RedditActionPanelView(context);
        // This panel gets a fixed id, which other creators in this package do not set on their
        // panels.
        panelView.setId(R.id.actionPanelView);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        layoutParams.rightMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        panelView.setLayoutParams(layoutParams);
        return panelView;
    }
}
