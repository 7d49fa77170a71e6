/*
 * Builds the view tree for one VK feed item and keeps references to the parts that callers fill in
 * later. createFeedContent stacks, in order, a base container made from the VK color and name, the
 * user-info row, an expandable message, then either an attachments grid or a link card, an
 * optional parent post and an optional action panel. createRlUserInfo builds the name-and-date
 * row. Each field is set only when its view is built, so a getter returns null before
 * createFeedContent runs or when that view's branch was skipped.
 */
package com.soldeno.feedster.views.feed_items;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.soldeno.feedster.R;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.views.ExpandableTextView;
import com.soldeno.feedster.views.VkActionPanelView;
import com.soldeno.feedster.views.VkParentPostView;
import com.soldeno.feedster.views.attachments_layout.ExpandableAttachmentsView;

public class VkCreator extends BaseCreator {

    private ExpandableTextView tvMessage;
    private VkParentPostView parentPostView;
    private VkActionPanelView actionPanelView;
    private ExpandableAttachmentsView glAttachments;

    /**
     * The arguments reach the base constructor in a different order from this one: isDetailed
     * moves from last to second. Callers must follow this signature, not the base one.
     */
    public VkCreator(Context context, boolean isStandart,
                     boolean withParentPost, boolean isDetailed) {
        super(context, isDetailed, isStandart, withParentPost);
    }

    public ExpandableTextView getTvMessage() {
        return tvMessage;
    }

    public VkParentPostView getParentPostView() {
        return parentPostView;
    }

    public VkActionPanelView getActionPanelView() {
        return actionPanelView;
    }

    public ExpandableAttachmentsView getGlAttachments() {
        return glAttachments;
    }

    /**
     * The same value is passed to createBaseFeedContent and createUserInfo below, so all three
     * must change together.
     */
    @Override
    public int getSocialType() {
        return 5;
    }

    @Override
    public LinearLayout createFeedContent() {
        LinearLayout llFeedContent = createBaseFeedContent(ContextCompat.getColor(context, R.color.vk),
                R.string.socials_vk_name, 5);

        llFeedContent.addView(createUserInfo(5));

        // The message is always added. Only the block after it depends on isStandart: standard
        // posts get a collapsible attachments grid, and the others get a link card, which is not
        // kept in a field.
        tvMessage = createExpandableText(FrameLayout.LayoutParams.MATCH_PARENT, false);
        llFeedContent.addView(tvMessage);
        if (isStandart) {
            glAttachments = createExpandableAttachments();
            llFeedContent.addView(glAttachments);
        } else {
            llFeedContent.addView(createLinkCard());
        }

        // withParentPost and the grid mode decide whether parentPostView and actionPanelView
        // exist. When a block is skipped its field stays null, so callers of those getters must
        // check for null.
        if (withParentPost) {
            parentPostView = createParentPost();
            llFeedContent.addView(parentPostView);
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
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        rlUserInfo.setLayoutParams(layoutParams);
        rlUserInfo.setGravity(Gravity.CENTER_VERTICAL);
        rlUserInfo.setId(R.id.rlUserInfo);
        // This assigns the inherited tvName and tvDate fields, so the base class holds the views
        // for the author name and the time. The name view is added before the date view.
        tvName = createTvName();
        rlUserInfo.addView(tvName);
        tvDate = createTvDate();
        rlUserInfo.addView(tvDate);

        return rlUserInfo;
    }

    /**
     * The parent post is told the current grid mode, and its third constructor flag is always
     * false here. A top margin from resources separates it from the content above.
     */
    private VkParentPostView createParentPost() {
        VkParentPostView postView = new VkParentPostView(context, isNonLightGrid(), false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = ResourceUtils.getPx(R.dimen.feed_parent_margin_top);
        postView.setLayoutParams(layoutParams);
        return postView;
    }

    /**
     * The panel spans the full width minus the standard horizontal activity margin on each side.
     */
    private VkActionPanelView createActionPanel() {
        VkActionPanelView panelView = new VkActionPanelView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        layoutParams.rightMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        panelView.setLayoutParams(layoutParams);
        return panelView;
    }
}
