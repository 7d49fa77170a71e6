/*
 * Builds the view tree for one Feedly item and keeps references to its parts for later binding.
 * createFeedContent always adds the header and the title. A list item then gets an optional
 * message and an attachments grid, while a detailed item gets a WebView placed after the action
 * panel. The isDetailed and isNonLightGrid flags also drive the title and panel margins and the
 * title typeface. Any getter whose view was not built returns null.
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
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldeno.feedster.R;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.utils.Utils;
import com.soldeno.feedster.views.ExpandableTextView;
import com.soldeno.feedster.views.FeedlyActionPanelView;
import com.soldeno.feedster.views.attachments_layout.ExpandableAttachmentsView;

public class FeedlyCreator extends BaseCreator {

    private TextView tvTitle;

    private ExpandableTextView tvMessage;

    private FeedlyActionPanelView actionPanelView;

    private ExpandableAttachmentsView glAttachments;

    private WebView webView;

    /**
     * Only isDetailed varies; isStandart is always true and withParentPost is always false for
     * this type.
     */
    public FeedlyCreator(Context context, boolean isDetailed) {
        super(context, isDetailed, true, false);
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    public ExpandableTextView getTvMessage() {
        return tvMessage;
    }

    public FeedlyActionPanelView getActionPanelView() {
        return actionPanelView;
    }

    public ExpandableAttachmentsView getGlAttachments() {
        return glAttachments;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Keep this value in step with the 3 passed to createBaseFeedContent and createUserInfo below.
     */
    @Override
    public int getSocialType() {
        return 3;
    }

    @Override
    public LinearLayout createFeedContent() {
        LinearLayout llFeedContent = createBaseFeedContent(ContextCompat.getColor(context, R.color.feedly),
                R.string.socials_feedly_name, 3);
        llFeedContent.addView(createUserInfo(3));
        llFeedContent.addView(tvTitle = createTvTitle());
        // In detailed mode neither the message nor the attachments are created, so their getters
        // return null. In a light grid only the message is skipped, and the attachments are still
        // added.
        if (!isDetailed) {
            if (isNonLightGrid()) {
                llFeedContent.addView(tvMessage = createExpandableText(LinearLayout.LayoutParams.MATCH_PARENT, true));
            }
            llFeedContent.addView(glAttachments = createExpandableAttachments());
        }
        if (isNonLightGrid()) {
            llFeedContent.addView(actionPanelView = createActionPanel());
        }
        // The WebView comes last, below the action panel, and exists only in detailed mode;
        // otherwise getWebView returns null.
        if (isDetailed) {
            llFeedContent.addView(webView = createWebView());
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
        rlUserInfo.addView(tvDate = createTvDate());
        return rlUserInfo;
    }

    private TextView createTvTitle() {
        TextView tvTitle = new TextView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = ResourceUtils.getPx(R.dimen.feed_youtube_title_horizontal_margin);
        layoutParams.rightMargin = ResourceUtils.getPx(R.dimen.feed_youtube_title_horizontal_margin);
        // Worked cases: a detailed item uses the detailed top margin and no bottom margin; a list
        // item in a non-light grid uses the description top gap as its bottom margin; a light-grid
        // list item uses the message bottom margin instead.
        layoutParams.topMargin = isDetailed
                ? ResourceUtils.getPx(R.dimen.feed_feedly_detailed_title_margin_top)
                : ResourceUtils.getPx(R.dimen.feed_feedly_title_top_margin);
        if (!isDetailed) {
            layoutParams.bottomMargin = isNonLightGrid()
                    ? ResourceUtils.getPx(R.dimen.feed_youtube_description_margin_top)
                    : ResourceUtils.getPx(R.dimen.feed_message_margin_bottom);
        }
        tvTitle.setLayoutParams(layoutParams);
        // The title is clamped to four lines with a trailing ellipsis, so long titles do not push
        // the rest of the card down.
        tvTitle.setMaxLines(4);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setLineSpacing(ResourceUtils.getFloat(R.dimen.feed_expandable_text_line_spacing), 1f);
        // The medium sans-serif weight applies only in non-light grids; light grids keep the
        // default typeface.
        if (isNonLightGrid()) {
            tvTitle.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        }
        // The dimension is applied in raw pixels, so it is not scaled again by the user's
        // font-size setting.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_youtube_title_size));
        tvTitle.setTextColor(ContextCompat.getColor(context, ThemeUtils.getResourceFromTheme(context, R.attr.feedYoutubeTitleColor)));
        // setTextDirection exists from API 17, and the check "greater than JELLY_BEAN" (API 16)
        // keeps older devices off that call.
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            tvTitle.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        return tvTitle;
    }

    private FeedlyActionPanelView createActionPanel() {
        FeedlyActionPanelView panelView = new FeedlyActionPanelView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The detailed layout uses its own symmetric horizontal margin and adds a bottom margin;
        // list items use the activity margin and no bottom margin.
        layoutParams.leftMargin = isDetailed ? ResourceUtils.getPx(R.dimen.feed_feedly_detailed_action_panel_horiz_margin)
                : ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        layoutParams.rightMargin = isDetailed
                ? ResourceUtils.getPx(R.dimen.feed_feedly_detailed_action_panel_horiz_margin)
                : ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        if (isDetailed) {
            layoutParams.bottomMargin = ResourceUtils.getPx(R.dimen.feed_feedly_detailed_action_panel_margin_bottom);
        }
        panelView.setLayoutParams(layoutParams);
        return panelView;
    }

    /**
     * Plain ViewGroup.LayoutParams carry no margins. The height wraps the content and the vertical
     * scrollbar is hidden, so the page reads as part of the feed item.
     */
    private WebView createWebView() {
        WebView webView = new WebView(context);
        webView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        webView.setVerticalScrollBarEnabled(false);
        return webView;
    }
}
