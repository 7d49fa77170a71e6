/*
 * Builds the view tree for one Facebook feed item and keeps references to the views that are
 * filled in later. createFeedContent takes a coloured container from the base class and appends,
 * in order: the user header, the message text, an optional parent post, either an attachments grid
 * or a link card, and, for non-light grids, an action panel. The header row comes from the
 * createRlUserInfo override. Each getter returns null until createFeedContent has run, and stays
 * null for any part that was skipped.
 */
package com.soldeno.feedster.views.feed_items;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.soldeno.feedster.R;
import com.soldeno.feedster.managers.PreferenceManager;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.views.ExpandableTextView;
import com.soldeno.feedster.views.FacebookActionPanelView;
import com.soldeno.feedster.views.ParentPostView;
import com.soldeno.feedster.views.attachments_layout.ExpandableAttachmentsView;

public class FacebookCreator extends BaseCreator {

    private ExpandableTextView tvMessage;

    private ExpandableAttachmentsView glAttachments;

    private ParentPostView parentPostView;

    private FacebookActionPanelView actionPanelView;

    /**
     * Callers pass isStandart, withParentPost, isDetailed, but the superclass takes isDetailed
     * first, so keep this reordering when adding parameters or callers.
     */
    public FacebookCreator(Context context, boolean isStandart, boolean withParentPost, boolean isDetailed) {
        super(context, isDetailed, isStandart, withParentPost);
    }

    public ExpandableTextView getTvMessage() {
        return tvMessage;
    }

    public ParentPostView getParentPostView() {
        return parentPostView;
    }

    public FacebookActionPanelView getActionPanelView() {
        return actionPanelView;
    }

    public ExpandableAttachmentsView getGlAttachments() {
        return glAttachments;
    }

    /**
     * The same value 6 is also passed to createBaseFeedContent and createUserInfo below, so change
     * all three together.
     */
    @Override
    public int getSocialType() {
        return 6;
    }

    @Override
    public LinearLayout createFeedContent() {
        LinearLayout llFeedContent = createBaseFeedContent(ContextCompat.getColor(context, R.color.facebook),
                R.string.socials_facebook_name, 6);
        llFeedContent.addView(createUserInfo(6));
        // Child order fixes the vertical layout: header, message, optional parent post,
        // attachments or link card, then optional panel.
        llFeedContent.addView(tvMessage = createExpandableText(LinearLayout.LayoutParams.MATCH_PARENT, false));
        if (withParentPost) {
            llFeedContent.addView(parentPostView = createParentPost());
        }
        if (isStandart) {
            llFeedContent.addView(glAttachments = createExpandableAttachments());
        } else {
            // The link card is not kept in a field, so no getter exposes it, and glAttachments
            // stays null in this branch.
            llFeedContent.addView(createLinkCard());
        }
        // In a light grid no panel is built, so getActionPanelView returns null and callers must
        // check it.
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
        rlUserInfo.addView(tvDate = createTvDate());
        // The more view is added only when the name-style preference equals 2; otherwise this
        // method leaves viewMore unassigned.
        if (PreferenceManager.getInstance().getSocialNameStyle() == 2) {
            rlUserInfo.addView(viewMore = createMoreView());
        }
        return rlUserInfo;
    }


    /**
     * Vertical margins separate the quoted post from the message above and the attachments below,
     * and it spans the full width.
     */
    private ParentPostView createParentPost() {
        ParentPostView postView = new ParentPostView(context, isNonLightGrid(), false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = ResourceUtils.getPx(R.dimen.feed_parent_margin_top);
        layoutParams.bottomMargin = ResourceUtils.getPx(R.dimen.feed_parent_margin_bottom);
        postView.setLayoutParams(layoutParams);
        return postView;
    }

    /**
     * Only horizontal margins are set, so the panel sits inset from the card edges with no extra
     * vertical gap.
     */
    private FacebookActionPanelView createActionPanel() {
        FacebookActionPanelView panelView = new FacebookActionPanelView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        layoutParams.rightMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        panelView.setLayoutParams(layoutParams);
        return panelView;
    }
}
