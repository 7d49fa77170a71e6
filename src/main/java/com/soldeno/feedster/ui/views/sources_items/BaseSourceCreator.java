/*
 * Builds, in code, the card view for one source: a CardView holding a padded RelativeLayout with
 * an avatar on one side, a small social icon on the other and a subclass-supplied user-info block
 * between them. The constructor runs the whole build through create(), so a subclass's
 * getSocialType and createRlUserInfo are called during construction, before that subclass's own
 * field initializers run. Getters expose the built views for later binding. When Utils.isArabicUi
 * is true, sides, margins and text direction are mirrored.
 */
package com.soldeno.feedster.ui.views.sources_items;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.soldeno.feedster.R;
import com.soldeno.feedster.SocialResources;
import com.soldeno.feedster.ui.views.AvatarView;
import com.soldeno.feedster.ui.views.SubscribeButton;
import com.soldeno.feedster.utils.ListUtils;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.utils.Utils;

public abstract class BaseSourceCreator {

    /**
     * Assigned by subclasses inside createRlUserInfo, since their layout is where the button is
     * added.
     */
    protected SubscribeButton subscribeButton;
    protected Context context;
    /**
     * Root card built by create() in the constructor.
     */
    private View baseView;
    private AvatarView avatarView;
    private ImageView ivSocialIcon;

    public BaseSourceCreator(Context context) {
        // context has to be set before create(), because every builder below uses it.
        this.context = context;
        baseView = create();
    }

    public View getBaseView() {
        return baseView;
    }

    public AvatarView getAvatarView() {
        return avatarView;
    }

    public SubscribeButton getSubscribeButton() {
        return subscribeButton;
    }

    public ImageView getIvSocialIcon() {
        return ivSocialIcon;
    }

    /**
     * Content goes inside the card, so padding and background of the RelativeLayout sit within the
     * card's rounded frame.
     */
    protected View create() {
        CardView card = createCard();
        card.addView(createFeedContent());

        return card;
    }

    protected CardView createCard() {
        CardView card = new CardView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = ResourceUtils.getPx(R.dimen.feed_card_margin_top);
        layoutParams.leftMargin = ResourceUtils.getPx(R.dimen.bookmarks_card_horizontal_margin);
        layoutParams.rightMargin = ResourceUtils.getPx(R.dimen.bookmarks_card_horizontal_margin);

        card.setRadius(ResourceUtils.getPx(R.dimen.feed_card_corners));
        ListUtils.setCardCompatPadding(card);
        card.setPreventCornerOverlap(false);
        card.setLayoutParams(layoutParams);
        // The theme's selectableItemBackground as foreground gives touch feedback drawn over the
        // content.
        card.setForeground(ContextCompat.getDrawable(context, ThemeUtils.getResourceFromTheme(context, android.R.attr.selectableItemBackground)));
        card.setCardElevation(ResourceUtils.getPx(R.dimen.feed_card_elevation));
        card.setUseCompatPadding(true);
        return card;
    }

    /**
     * Returns the block placed between the avatar and the social icon; it runs inside the base
     * constructor via createFeedContent.
     */
    public abstract RelativeLayout createRlUserInfo();

    public RelativeLayout createFeedContent() {
        RelativeLayout feedContent = new RelativeLayout(context);
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        feedContent.setLayoutParams(frameLayoutParams);

        int verticalMargin = ResourceUtils.getPx(R.dimen.sources_margin_vertical);
        feedContent.setPadding(ResourceUtils.getPx(R.dimen.activity_horizontal_margin), verticalMargin,
                ResourceUtils.getPx(R.dimen.activity_horizontal_margin), verticalMargin);
        // Background comes from the theme's cardColor attribute, resolved to a resource and then
        // to a color.
        feedContent.setBackgroundColor(ContextCompat.getColor(context, ThemeUtils.getResourceFromTheme(context, R.attr.cardColor)));

        // Fields are assigned inline so getAvatarView and getIvSocialIcon return the very views
        // that were added.
        feedContent.addView(avatarView = createAvatar());
        feedContent.addView(ivSocialIcon = createSocialImageView());

        feedContent.addView(createRlUserInfo());

        return feedContent;
    }

    /**
     * Type code passed to SocialResources to pick the subscribed-button background and the small
     * icon; called during construction.
     */
    public abstract int getSocialType();

    protected AvatarView createAvatar() {
        AvatarView avatarView = new AvatarView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ResourceUtils.getPx(R.dimen.feed_avatar_width),
                ResourceUtils.getPx(R.dimen.feed_avatar_height));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // In Arabic UI the avatar is pinned right with its gap on the left; otherwise it stays at
        // the default left edge with the gap on its right, using the same dimension either way.
        if (Utils.isArabicUi()) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.leftMargin = ResourceUtils.getPx(R.dimen.feed_name_margin_left);
        } else {
            layoutParams.rightMargin = ResourceUtils.getPx(R.dimen.feed_name_margin_left);
        }

        avatarView.setLayoutParams(layoutParams);
        // Subclasses' LEFT_OF and RIGHT_OF rules target this id.
        avatarView.setId(R.id.avatarView);
        return avatarView;
    }

    /**
     * Single-line name label, ellipsized at the end; its tvName id is what the subscribe button's
     * BELOW rule looks for.
     */
    protected AppCompatTextView createTvName() {
        AppCompatTextView tvName = new AppCompatTextView(context);
        tvName.setId(R.id.tvName);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvName.setLayoutParams(layoutParams);
        tvName.setMaxLines(1);
        tvName.setEllipsize(TextUtils.TruncateAt.END);
        // The unit is pixels, so the resource value is used as the final size with no further
        // scaling.
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_name_size));
        tvName.setTextColor(ContextCompat.getColor(context, ThemeUtils.getResourceFromTheme(context, R.attr.feedNameColor)));
        tvName.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        // setTextDirection exists from API 17, hence the SDK_INT > 16 check.
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > 16) {
            tvName.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        return tvName;
    }

    protected SubscribeButton createSubscribeButton() {
        SubscribeButton subscribeButton = new SubscribeButton(context,
                SocialResources.getSubscribedBackground(getSocialType()));

        subscribeButton.setPadding(ResourceUtils.getPx(R.dimen.feed_youtube_subscription_padding_left),
                0, ResourceUtils.getPx(R.dimen.feed_youtube_subscription_padding_right), 0);
        // A zero minimum width lets the button shrink to its text plus padding.
        subscribeButton.setMinimumWidth(0);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, ResourceUtils.getPx(R.dimen.feed_youtube_subscription_height));

        // Arabic UI swaps the left and right margin dimensions so the spacing is mirrored.
        if (Utils.isArabicUi()) {
            layoutParams.setMargins(ResourceUtils.getPx(R.dimen.feed_youtube_subscription_margin_right),
                    ResourceUtils.getPx(R.dimen.feed_youtube_subscription_margin_top),
                    ResourceUtils.getPx(R.dimen.feed_youtube_subscription_margin_left),
                    ResourceUtils.getPx(R.dimen.feed_youtube_subscription_margin_bottom));
        } else {
            layoutParams.setMargins(ResourceUtils.getPx(R.dimen.feed_youtube_subscription_margin_left),
                    ResourceUtils.getPx(R.dimen.feed_youtube_subscription_margin_top),
                    ResourceUtils.getPx(R.dimen.feed_youtube_subscription_margin_right),
                    ResourceUtils.getPx(R.dimen.feed_youtube_subscription_margin_bottom));
        }
        // Sits under whichever view has the tvName id in the same RelativeLayout, which the
        // subclasses provide as their header.
        layoutParams.addRule(RelativeLayout.BELOW, R.id.tvName);
        subscribeButton.setLayoutParams(layoutParams);
        subscribeButton.setGravity(Gravity.CENTER);
        subscribeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_youtube_subscription_text_size));
        // Starts hidden; callers reveal it through getSubscribeButton.
        subscribeButton.setVisibility(View.GONE);
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > 16) {
            subscribeButton.setTextDirection(View.TEXT_DIRECTION_RTL);
        }

        return subscribeButton;
    }

    /**
     * Placed on the side opposite the avatar, left in Arabic UI and right otherwise, with its
     * margin on the inner side facing the content.
     */
    protected ImageView createSocialImageView() {
        ImageView ivSocialSmall = new ImageView(context);
        // Subclasses' layout rules refer to this id.
        ivSocialSmall.setId(R.id.ivSocialIcon);
        ivSocialSmall.setImageResource(SocialResources.getSocialSmallSubscriptionsIconId(getSocialType()));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        if (Utils.isArabicUi()) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.rightMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        }

        ivSocialSmall.setLayoutParams(layoutParams);
        return ivSocialSmall;
    }
}
