/*
 * Builds a VK feed card's view tree in code and keeps references, exposed by getters, to the parts
 * it creates. createFeedContent stacks the header, the message text, either an attachments grid or
 * a link card, an optional parent post and, outside the light grid, an action panel.
 * createRlUserInfo provides the name and date row. Any getter whose part was not built returns
 * null.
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
import com.soldeno.feedster.ui.views.VkActionPanelView;
import com.soldeno.feedster.ui.views.VkParentPostView;
import com.soldeno.feedster.ui.views.attachments_layout.ExpandableAttachmentsView;
import com.soldeno.feedster.utils.ResourceUtils;

public class VkCreator extends BaseDefaultCreator {

    private ExpandableTextView tvMessage;
    private ExpandableAttachmentsView glAttachments;
    private VkParentPostView parentPostView;
    private VkActionPanelView actionPanelView;

    /**
     * Parameters arrive as (type, isRepost, isDetailed) but the superclass takes them as
     * (isDetailed, type, isRepost), so keep this reordering in mind when adding arguments.
     */
    public VkCreator(Context mContext, int type, boolean isRepost, boolean isDetailed) {
        super(mContext, isDetailed, type, isRepost);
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

    @Override
    public LinearLayout createFeedContent() {
        // The 5 passed here and to createUserInfo is the same value getSocialType returns; change
        // all three together.
        llFeedContent = createBaseFeedContent(ContextCompat.getColor(context, R.color.vk), R.string.socials_vk_name, 5);

        // Block with user information (avatar, name, date).
        llFeedContent.addView(createUserInfo(5));

        // The message view is always built, so getTvMessage is non-null once this method has run.
        tvMessage = createExpandableText(-1, false);
        llFeedContent.addView(tvMessage);

        // Only BASIC posts get the attachments grid; every other type gets a link card that is not
        // kept in a field, so glAttachments stays null for them.
        if (type == BASIC) {
            glAttachments = createExpandableAttachments();
            llFeedContent.addView(glAttachments);
        } else {
            llFeedContent.addView(createLinkCard());
        }

        // Parent post.
        if (withParentPost) {
            parentPostView = createParentPost();
            llFeedContent.addView(parentPostView);
        }

        // Socials buttons.
        if (isNonLightGrid()) {
            // In the light grid no panel is built and getActionPanelView returns null.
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

        return layout;
    }

    @Override
    public int getSocialType() {
        return 5;
    }

    // Private methods

    private VkParentPostView createParentPost() {
        VkParentPostView view = new VkParentPostView(context, isNonLightGrid(), false);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The top margin separates the embedded parent post from the content above it.
        layoutParams.topMargin = ResourceUtils.getPx(R.dimen.feed_parent_margin_top);

        view.setLayoutParams(layoutParams);

        return view;
    }

    private VkActionPanelView createActionPanel() {
        VkActionPanelView view = new VkActionPanelView(context);


        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only horizontal margins are set, so the panel sits directly under the preceding view,
        // unlike the YouTube panel.
        layoutParams.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        layoutParams.rightMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);

        view.setLayoutParams(layoutParams);

        return view;
    }

}
