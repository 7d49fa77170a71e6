/*
 * Supplies the user-info block for this source type: a full-width RelativeLayout between the
 * avatar and the small social icon, holding a header view with the subscribe button below it. All
 * of it runs inside the base constructor, so headerView and the inherited subscribeButton are set
 * during construction.
 */
package com.soldeno.feedster.ui.views.sources_items;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.soldeno.feedster.R;
import com.soldeno.feedster.ui.views.TweetHeaderView;
import com.soldeno.feedster.utils.Utils;

public class TwitterSourceCreator extends BaseSourceCreator {

    /**
     * Has no field initializer, so the value assigned while the super constructor runs is not
     * overwritten afterwards.
     */
    private TweetHeaderView headerView;

    public TwitterSourceCreator(Context context) {
        super(context);
    }

    public TweetHeaderView getHeaderView() {
        return headerView;
    }

    public RelativeLayout createRlUserInfo() {
        RelativeLayout rlFeedUserInfo = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Arabic UI swaps the neighbours: the block sits left of the avatar and right of the icon.
        if (Utils.isArabicUi()) {
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.avatarView);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.ivSocialIcon);
        } else {
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.avatarView);
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.ivSocialIcon);
        }
        rlFeedUserInfo.setLayoutParams(layoutParams);
        rlFeedUserInfo.setGravity(Gravity.CENTER_VERTICAL);
        rlFeedUserInfo.setId(R.id.rlUserInfo);

        rlFeedUserInfo.addView(headerView = createHeaderView());
        rlFeedUserInfo.addView(subscribeButton = createSubscribeButton());

        return rlFeedUserInfo;
    }

    private TweetHeaderView createHeaderView() {
        TweetHeaderView tvName = new TweetHeaderView(context);
        // Reusing the tvName id lets the base subscribe button's BELOW rule place it under this
        // header.
        tvName.setId(R.id.tvName);
        tvName.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return tvName;
    }

    @Override
    public int getSocialType() {
        // Type code the base class hands to SocialResources for this source's button background
        // and small icon.
        return 2;
    }
}
