/*
 * Builds the view tree for one Facebook-style feed item on top of BaseDefaultCreator.
 * createFeedContent assembles a vertical LinearLayout from the base's header, a user info row, an
 * expandable message, an optional parent post, either an attachments grid or a link card, and an
 * action panel in non-light grid mode. The private fields are assigned only while
 * createFeedContent runs. Their getters therefore return null before that call, and also for any
 * branch that was not taken.
 */
package com.soldeno.feedster.ui.views.feed_items.base;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.soldeno.feedster.R;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.ui.views.ExpandableTextView;
import com.soldeno.feedster.ui.views.FacebookActionPanelView;
import com.soldeno.feedster.ui.views.ParentPostView;
import com.soldeno.feedster.ui.views.attachments_layout.ExpandableAttachmentsView;
import com.soldeno.feedster.utils.ResourceUtils;

public class FacebookCreator extends BaseDefaultCreator {

    private ExpandableTextView tvMessage;
    private ParentPostView parentPostView;
    private FacebookActionPanelView actionPanelView;
    /**
     * Set only when type is BASIC; for every other type a link card is added instead and this
     * stays null.
     */
    private ExpandableAttachmentsView glAttachments;

    /**
     * The parameter order here is (type, withParentPost, isDetailed), while the base takes
     * (isDetailed, type, withParentPost), so the arguments are reordered in the super call.
     */
    public FacebookCreator(Context context, int type, boolean withParentPost, boolean isDetailed) {
        super(context, isDetailed, type, withParentPost);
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

    @Override
    public LinearLayout createFeedContent() {
        // The same value 6 is passed to createUserInfo below and returned by getSocialType.
        LinearLayout llFeedContent = createBaseFeedContent(ContextCompat.getColor(context, R.color.facebook),
                R.string.socials_facebook_name, 6);

        llFeedContent.addView(createUserInfo(6));
        // Children are appended in display order: base header, user row, message, parent post,
        // media, action panel; moving an addView call moves that view on screen.
        tvMessage = createExpandableText(-1, false);
        llFeedContent.addView(tvMessage);

        if (withParentPost) {
            parentPostView = createParentPost();
            llFeedContent.addView(parentPostView);
        }

        // Only BASIC gets the attachments grid; any other type value falls to the link card, which
        // is not stored in a field, so no getter reaches it.
        if (type == BASIC) {
            glAttachments = createExpandableAttachments();
            llFeedContent.addView(glAttachments);
        } else {
            llFeedContent.addView(createLinkCard());
        }

        // In light grid mode no action panel is built, so getActionPanelView returns null there.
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

        tvName = createTvName();
        rlUserInfo.addView(tvName);

        tvDate = createTvDate();
        rlUserInfo.addView(tvDate);

        // The more view is created only when the social name style preference equals 2; otherwise
        // this row holds just name and date.
        if (PreferenceManager.getInstance().getSocialNameStyle() == 2) {
            viewMore = createMoreView();
            rlUserInfo.addView(viewMore);
        }

        return rlUserInfo;
    }

    /**
     * The parent post takes full width, spaced from its neighbours by top and bottom margins read
     * from dimension resources.
     */
    private ParentPostView createParentPost() {
        ParentPostView parentPostView = new ParentPostView(context, isNonLightGrid(), false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = ResourceUtils.getPx(R.dimen.feed_parent_margin_top);
        params.bottomMargin = ResourceUtils.getPx(R.dimen.feed_parent_margin_bottom);
        parentPostView.setLayoutParams(params);
        return parentPostView;
    }

    /**
     * The action panel spans the full width, inset on both sides by the activity horizontal
     * margin.
     */
    private FacebookActionPanelView createActionPanel() {
        FacebookActionPanelView actionPanelView = new FacebookActionPanelView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        params.rightMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        actionPanelView.setLayoutParams(params);
        return actionPanelView;
    }

    @Override
    public int getSocialType() {
        return 6;
    }
}
