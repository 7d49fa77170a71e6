/*
 * Builds the view tree for a Twitter-style item. createFeedContent fills the inherited
 * llFeedContent with the base header, a user row whose name area is a TweetHeaderView, and the
 * expandable message. It then adds an optional parent post, one media view chosen by type, and an
 * action panel in non-light grid mode. The header view takes the R.id.tvName id in place of the
 * plain name view the other creators add. Fields are set only in the create methods, so getters
 * return null before these run or when a branch is skipped.
 */
package com.soldeno.feedster.ui.views.feed_items.base;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.soldeno.feedster.R;
import com.soldeno.feedster.ui.views.ExpandableTextView;
import com.soldeno.feedster.ui.views.PlayableView;
import com.soldeno.feedster.ui.views.TweetHeaderView;
import com.soldeno.feedster.ui.views.TwitterActionPanelView;
import com.soldeno.feedster.ui.views.TwitterParentPostView;
import com.soldeno.feedster.ui.views.attachments_layout.ExpandableAttachmentsView;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.Utils;

public class TwitterCreator extends BaseDefaultCreator {

    /**
     * Assigned in createRlUserInfo, not in createFeedContent.
     */
    private TweetHeaderView headerView;
    private ExpandableTextView tvMessage;
    private TwitterParentPostView parentPostView;
    private TwitterActionPanelView actionPanelView;
    private ExpandableAttachmentsView glAttachments;
    /**
     * Set only for VIDEO; otherwise glAttachments is set instead.
     */
    private PlayableView gifView;

    /**
     * The parameter order here differs from the base's (isDetailed, type, withParentPost), so the
     * arguments are reordered in the super call.
     */
    public TwitterCreator(Context context, int type, boolean withParentPost, boolean isDetailed) {
        super(context, isDetailed, type, withParentPost);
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

    public PlayableView getGifView() {
        return gifView;
    }

    @Override
    public LinearLayout createFeedContent() {
        llFeedContent = createBaseFeedContent(ContextCompat.getColor(context, R.color.twitter),
                R.string.socials_twitter_name, 2);

        llFeedContent.addView(createUserInfo(2));
        // The message comes before the parent post, so a parent post appears between this item's
        // text and its media.
        tvMessage = createExpandableText(-1, true);
        llFeedContent.addView(tvMessage);

        if (withParentPost) {
            parentPostView = createParentPost();
            llFeedContent.addView(parentPostView);
        }

        // VIDEO gets a playable view; all other types get attachments, and unlike the Facebook and
        // Reddit creators there is no link card case.
        if (type != VIDEO) {
            glAttachments = createExpandableAttachments();
            llFeedContent.addView(glAttachments);
        } else {
            gifView = createGifView();
            llFeedContent.addView(gifView);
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

        // The header takes the name view's place, so tvName is not assigned here; only the date is
        // added beside it.
        headerView = createHeaderView();
        rlUserInfo.addView(headerView);

        tvDate = createTvDate();
        rlUserInfo.addView(tvDate);

        return rlUserInfo;
    }

    private TweetHeaderView createHeaderView() {
        TweetHeaderView headerView = new TweetHeaderView(context);
        // Reusing R.id.tvName makes any sibling rule anchored to that id position itself against
        // the header.
        headerView.setId(R.id.tvName);
        RelativeLayout.LayoutParams screenUrlParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Rules apply only in icon style: the header spans from the parent's left edge to the
        // ivMore view, mirrored to the right edge for Arabic UI; otherwise it gets no placement
        // rules.
        if (isIconStyle()) {
            if (Utils.isArabicUi()) {
                screenUrlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                screenUrlParams.addRule(RelativeLayout.RIGHT_OF, R.id.ivMore);
            } else {
                screenUrlParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                screenUrlParams.addRule(RelativeLayout.LEFT_OF, R.id.ivMore);
            }
        }
        headerView.setLayoutParams(screenUrlParams);
        return headerView;
    }

    private TwitterParentPostView createParentPost() {
        // The third argument is true here, where the Facebook creator passes false; the second
        // follows the grid mode.
        TwitterParentPostView parentPostView = new TwitterParentPostView(context, isNonLightGrid(), true);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = ResourceUtils.getPx(R.dimen.feed_parent_margin_top);
        params.bottomMargin = ResourceUtils.getPx(R.dimen.feed_parent_margin_bottom);
        parentPostView.setLayoutParams(params);
        return parentPostView;
    }

    /**
     * The panel takes full width, inset by the activity horizontal margin on both sides.
     */
    private TwitterActionPanelView createActionPanel() {
        TwitterActionPanelView actionPanelView = new TwitterActionPanelView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        params.rightMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        actionPanelView.setLayoutParams(params);
        return actionPanelView;
    }

    @Override
    public int getSocialType() {
        return 2;
    }
}
