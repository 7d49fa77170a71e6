/*
 * Builds the view tree for a Feedly-style item, always as type BASIC and never with a parent post.
 * createFeedContent stores the content layout in the inherited llFeedContent and picks its
 * children by two flags. isDetailed drops the message and attachments and adds a trailing WebView.
 * Non-light grid mode adds the message (list mode only) and the action panel. The title and action
 * panel margins also depend on isDetailed. Fields are set only inside createFeedContent, so
 * getters return null before it runs or when their branch is skipped.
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
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.soldeno.feedster.R;
import com.soldeno.feedster.ui.views.ExpandableTextView;
import com.soldeno.feedster.ui.views.FeedlyActionPanelView;
import com.soldeno.feedster.ui.views.attachments_layout.ExpandableAttachmentsView;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.utils.Utils;

public class FeedlyCreator extends BaseDefaultCreator {

    private AppCompatTextView tvTitle;
    private ExpandableTextView tvMessage;
    private FeedlyActionPanelView actionPanelView;
    private ExpandableAttachmentsView glAttachments;
    /**
     * Created only when isDetailed is true; in list mode it stays null.
     */
    private WebView webView;

    public FeedlyCreator(Context context, boolean isDetailed) {
        super(context, isDetailed, BASIC, false);
    }

    public AppCompatTextView getTvTitle() {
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

    @Override
    public LinearLayout createFeedContent() {
        llFeedContent = createBaseFeedContent(ContextCompat.getColor(context, R.color.feedly),
                R.string.socials_feedly_name, 3);

        llFeedContent.addView(createUserInfo(3));

        tvTitle = createTvTitle();
        llFeedContent.addView(tvTitle);

        // List mode example: with isDetailed false in non-light grid the children are user row,
        // title, message, attachments, action panel; in light grid the message and panel are
        // dropped, leaving user row, title, attachments.
        if (!isDetailed) {
            if (isNonLightGrid()) {
                tvMessage = createExpandableText(-1, true);
                llFeedContent.addView(tvMessage);
            }

            glAttachments = createExpandableAttachments();
            llFeedContent.addView(glAttachments);
        }

        if (isNonLightGrid()) {
            actionPanelView = createActionPanel();
            llFeedContent.addView(actionPanelView);
        }

        // Detailed example: user row, title, action panel if non-light grid, then the WebView
        // last, so the panel sits above the web content.
        if (isDetailed) {
            webView = createWebView();
            llFeedContent.addView(webView);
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

        tvName = createTvName();
        rlUserInfo.addView(tvName);
        tvDate = createTvDate();
        rlUserInfo.addView(tvDate);

        return rlUserInfo;
    }

    /**
     * The title reuses the YouTube title size and colour attribute and is ellipsized at the end
     * after four lines.
     */
    private AppCompatTextView createTvTitle() {
        AppCompatTextView tvTitle = new AppCompatTextView(context);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.leftMargin = ResourceUtils.getPx(R.dimen.feed_youtube_title_horizontal_margin);
        titleParams.rightMargin = ResourceUtils.getPx(R.dimen.feed_youtube_title_horizontal_margin);
        // Detailed mode uses its own top margin; list mode uses the standard Feedly title margin.
        titleParams.topMargin = ResourceUtils.getPx(isDetailed ? R.dimen.feed_feedly_detailed_title_margin_top
                : R.dimen.feed_feedly_title_top_margin);
        // The bottom margin is set only in list mode: the description gap when a message follows
        // in non-light grid, otherwise the message bottom margin because the attachments come
        // next.
        if (!isDetailed) titleParams.bottomMargin = ResourceUtils.getPx(isNonLightGrid()
                ? R.dimen.feed_youtube_description_margin_top
                : R.dimen.feed_message_margin_bottom);
        tvTitle.setLayoutParams(titleParams);
        tvTitle.setMaxLines(4);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setLineSpacing(ResourceUtils.getFloat(R.dimen.feed_expandable_text_line_spacing), 1);
        // Medium weight is applied only in non-light grid mode; light grid keeps the default
        // typeface.
        if (isNonLightGrid()) tvTitle.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_youtube_title_size));
        tvTitle.setTextColor(ContextCompat.getColor(context, ThemeUtils.getResourceFromTheme(context, R.attr.feedYoutubeTitleColor)));

        // setTextDirection exists from API 17, hence the strict greater-than JELLY_BEAN (API 16)
        // check; on Arabic UI the title is forced right to left.
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            tvTitle.setTextDirection(View.TEXT_DIRECTION_RTL);
        }

        return tvTitle;
    }

    private FeedlyActionPanelView createActionPanel() {
        FeedlyActionPanelView actionPanelView = new FeedlyActionPanelView(context);
        LinearLayout.LayoutParams actionPanelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Detailed mode uses its own horizontal inset and adds a bottom margin, because the
        // WebView follows the panel there; list mode uses the activity margin and sets no bottom
        // margin.
        actionPanelParams.leftMargin = isDetailed
                ? ResourceUtils.getPx(R.dimen.feed_feedly_detailed_action_panel_horiz_margin)
                : ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        actionPanelParams.rightMargin = isDetailed
                ? ResourceUtils.getPx(R.dimen.feed_feedly_detailed_action_panel_horiz_margin)
                : ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        if (isDetailed) actionPanelParams.bottomMargin =
                ResourceUtils.getPx(R.dimen.feed_feedly_detailed_action_panel_margin_bottom);
        actionPanelView.setLayoutParams(actionPanelParams);
        return actionPanelView;
    }

    /**
     * The WebView fills the width, wraps its content height and has its vertical scroll bar turned
     * off.
     */
    private WebView createWebView() {
        WebView webView = new WebView(context);
        ViewGroup.LayoutParams webParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        webView.setLayoutParams(webParams);
        webView.setVerticalScrollBarEnabled(false);
        return webView;
    }

    @Override
    public int getSocialType() {
        return 3;
    }
}
