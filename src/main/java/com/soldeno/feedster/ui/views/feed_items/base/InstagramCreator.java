/*
 * Builds the view tree for an Instagram-style item, never with a parent post. createFeedContent
 * fills the inherited llFeedContent with the base header, a user row, an expandable message, one
 * media view chosen by type, and an action panel in non-light grid mode. The user row holds only
 * name and date. Fields are assigned only in createFeedContent, so each getter returns null before
 * that call or when its branch was not taken.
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
import com.soldeno.feedster.ui.views.InstagramActionPanelView;
import com.soldeno.feedster.ui.views.PlayableView;
import com.soldeno.feedster.ui.views.attachments_layout.ExpandableAttachmentsView;
import com.soldeno.feedster.utils.ResourceUtils;

public class InstagramCreator extends BaseDefaultCreator {

    private ExpandableTextView tvMessage;
    private InstagramActionPanelView actionPanelView;
    /**
     * Set when type is anything but VIDEO; after createFeedContent exactly one of this and gifView
     * is non-null.
     */
    private ExpandableAttachmentsView glAttachments;
    private PlayableView gifView;

    public InstagramCreator(Context context, int type, boolean isDetailed) {
        super(context, isDetailed, type, false);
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

    public PlayableView getGifView() {
        return gifView;
    }

    @Override
    public LinearLayout createFeedContent() {
        // The value 1 passed here and to createUserInfo is the same one getSocialType returns.
        llFeedContent = createBaseFeedContent(ContextCompat.getColor(context, R.color.instagram),
                R.string.socials_instagram_name, 1);

        llFeedContent.addView(createUserInfo(1));
        tvMessage = createExpandableText(-1, false);
        llFeedContent.addView(tvMessage);

        // VIDEO gets a playable view; every other type, BASIC included, gets the attachments grid
        // and never a link card.
        if (type != VIDEO) {
            glAttachments = createExpandableAttachments();
            llFeedContent.addView(glAttachments);
        } else {
            gifView = createGifView();
            llFeedContent.addView(gifView);
        }

        // Light grid mode skips the panel, leaving actionPanelView null.
        if (isNonLightGrid()) {
            actionPanelView = createActionPanel();
            llFeedContent.addView(actionPanelView);
        }

        return llFeedContent;
    }

    /**
     * The user row has MATCH_PARENT width, centers its children vertically, and stores the name
     * and date views in inherited fields.
     */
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
     * The panel takes full width with the activity horizontal margin on both sides.
     */
    private InstagramActionPanelView createActionPanel() {
        InstagramActionPanelView actionPanelView = new InstagramActionPanelView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        params.rightMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        actionPanelView.setLayoutParams(params);
        return actionPanelView;
    }

    @Override
    public int getSocialType() {
        return 1;
    }
}
