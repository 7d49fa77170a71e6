/*
 * Builds the view tree for one Instagram item: header, message, attachments grid, and, for
 * non-light grids only, an action panel. References to these views are kept for later binding, and
 * the header row comes from the createRlUserInfo override.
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
import com.soldeno.feedster.views.ExpandableTextView;
import com.soldeno.feedster.views.InstagramActionPanelView;
import com.soldeno.feedster.views.attachments_layout.ExpandableAttachmentsView;

public class InstagramCreator extends BaseCreator {

    private ExpandableTextView tvMessage;

    private ExpandableAttachmentsView glAttachments;

    private InstagramActionPanelView actionPanelView;

    /**
     * Only isDetailed varies; the item is always standard and never has a parent post.
     */
    public InstagramCreator(Context context, boolean isDetailed) {
        super(context, isDetailed, true, false);
    }

    public ExpandableTextView getTvMessage() {
        return tvMessage;
    }

    public InstagramActionPanelView getActionPanelView() {
        return actionPanelView;
    }

    public ExpandableAttachmentsView getGlAttachments() {
        return glAttachments;
    }

    /**
     * Keep this value equal to the 1 passed to createBaseFeedContent and createUserInfo below.
     */
    @Override
    public int getSocialType() {
        return 1;
    }

    @Override
    public LinearLayout createFeedContent() {
        LinearLayout llFeedContent = createBaseFeedContent(ContextCompat.getColor(context, R.color.instagram),
                R.string.socials_instagram_name, 1);
        llFeedContent.addView(createUserInfo(1));
        // The message and attachments are always created, so after createFeedContent only
        // getActionPanelView can return null, and only in a light grid.
        llFeedContent.addView(tvMessage = createExpandableText(LinearLayout.LayoutParams.MATCH_PARENT, false));
        llFeedContent.addView(glAttachments = createExpandableAttachments());
        if (isNonLightGrid()) {
            llFeedContent.addView(actionPanelView = createActionPanel());
        }
        return llFeedContent;
    }

    /**
     * The header holds just the name and the date; unlike the Facebook header, no more view is
     * added here.
     */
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

    /**
     * The panel is full width with horizontal margins only.
     */
    private InstagramActionPanelView createActionPanel() {
        InstagramActionPanelView panelView = new InstagramActionPanelView(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        layoutParams.rightMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        panelView.setLayoutParams(layoutParams);
        return panelView;
    }
}
