/*
 * Builds the view tree for one Twitter item: header, message, optional quoted parent post,
 * attachments grid, and an action panel for non-light grids. The header row uses a TweetHeaderView
 * in place of the plain name view. That header takes over the tvName id, so RelativeLayout rules
 * written against the name anchor to it. Views that were not built leave their getters returning
 * null.
 */
package com.soldeno.feedster.views.feed_items;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.soldeno.feedster.R;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.Utils;
import com.soldeno.feedster.views.ExpandableTextView;
import com.soldeno.feedster.views.TweetHeaderView;
import com.soldeno.feedster.views.TwitterActionPanelView;
import com.soldeno.feedster.views.TwitterParentPostView;
import com.soldeno.feedster.views.attachments_layout.ExpandableAttachmentsView;

public class TwitterCreator extends BaseCreator {

    private ExpandableTextView tvMessage;

    private ExpandableAttachmentsView glAttachments;

    private TwitterParentPostView parentPostView;

    private TwitterActionPanelView actionPanelView;

    private TweetHeaderView headerView;

    /**
     * The superclass receives isDetailed first and isStandart fixed to true; only the parent-post
     * and detailed flags come from callers.
     */
    public TwitterCreator(Context context, boolean withParentPost, boolean isDetailed) {
        super(context, isDetailed, true, withParentPost);
    }

    public TweetHeaderView getHeaderView() {
        return headerView;
    }

    public ExpandableTextView getTvMessage() {
        return tvMessage;
    }

    public TwitterParentPostView getParentPostView() {
        return parentPostView;
    }

    public TwitterActionPanelView getActionPanelView() {
        return actionPanelView;
    }

    public ExpandableAttachmentsView getGlAttachments() {
        return glAttachments;
    }

    /**
     * Keep this value equal to the 2 passed to createBaseFeedContent and createUserInfo below.
     */
    @Override
    public int getSocialType() {
        return 2;
    }

    @Override
    public LinearLayout createFeedContent() {
        LinearLayout llFeedContent = createBaseFeedContent(ContextCompat.getColor(context, R.color.twitter),
                R.string.socials_twitter_name, 2);
        llFeedContent.addView(createUserInfo(2));
        // The parent post sits between the message and the attachments, and the attachments are
        // always added.
        llFeedContent.addView(tvMessage = createExpandableText(LinearLayout.LayoutParams.MATCH_PARENT, true));
        if (withParentPost) {
            llFeedContent.addView(parentPostView = createParentPost());
        }
        llFeedContent.addView(glAttachments = createExpandableAttachments());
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
        // The header view stands in for the name view, so this method never assigns the inherited
        // tvName field.
        rlUserInfo.addView(headerView = createHeaderView());
        rlUserInfo.addView(tvDate = createTvDate());
        return rlUserInfo;
    }

    private TweetHeaderView createHeaderView() {
        TweetHeaderView headerView = new TweetHeaderView(context);
        // Reusing R.id.tvName lets sibling rules that reference the name position against this
        // header instead.
        headerView.setId(R.id.tvName);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Worked case: with icon style and an Arabic UI, the header spans from the right edge of
        // ivMore to the parent's right edge; otherwise it spans from the parent's left edge to the
        // left of ivMore. Without icon style no rules are added, so it sits at the top-left of the
        // row.
        if (isIconStyle()) {
            if (Utils.isArabicUi()) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.ivMore);
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.ivMore);
            }
        }
        headerView.setLayoutParams(layoutParams);
        return headerView;
    }


    private TwitterParentPostView createParentPost() {
        // The two constructor flags are the current grid mode and true; Facebook passes false as
        // the second.
        TwitterParentPostView postView = new TwitterParentPostView(context, isNonLightGrid(), true);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = ResourceUtils.getPx(R.dimen.feed_parent_margin_top);
        layoutParams.bottomMargin = ResourceUtils.getPx(R.dimen.feed_parent_margin_bottom);
        postView.setLayoutParams(layoutParams);
        return postView;
    }

    /**
     * The panel is full width with equal horizontal margins and no vertical margins.
     */
    private TwitterActionPanelView createActionPanel() {
        TwitterActionPanelView panelView = new TwitterActionPanelView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        layoutParams.rightMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        panelView.setLayoutParams(layoutParams);
        return panelView;
    }
}
