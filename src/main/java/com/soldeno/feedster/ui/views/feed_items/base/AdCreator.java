/*
 * Builds the view tree for a native ad item in the feed. The base constructor calls
 * createFeedContent, so the whole tree exists once construction finishes. Because the creator is
 * never detailed, the tree is a CardView holding a NativeAdView, which holds a vertical content
 * column. That column has the ad title row, a user info row, an expandable message and a media
 * view. The user info row holds an icon plus a vertical stack of name, rating bar and action
 * button. The getters hand those pieces to the caller, which binds ad data to them.
 */
package com.soldeno.feedster.ui.views.feed_items.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.appodeal.ads.NativeAdView;
import com.appodeal.ads.NativeIconView;
import com.appodeal.ads.NativeMediaView;
import com.soldeno.feedster.R;
import com.soldeno.feedster.ui.views.ExpandableTextView;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.utils.Utils;

public class AdCreator extends BaseDefaultCreator {
    /**
     * These fields are assigned while the base constructor runs createFeedContent. They have no
     * initializers, so the field-initialization step that runs after super returns does not reset
     * them to null.
     */
    private NativeAdView nativeAdView;
    private AppCompatRatingBar ratingBar;
    private Button button;
    private ExpandableTextView tvMessage;
    private NativeMediaView nativeMediaView;

    public AdCreator(Context context) {
        // Passing isDetailed false makes the base create method wrap the ad content in a CardView,
        // and withParentPost is false.
        super(context, false, BASIC, false);
    }

    @Override
    public int getSocialType() {
        // -1 marks the item as non-social. The base then always adds the title row, gives the
        // title no social icon and adds no more view there or in the user info row. The name view
        // also gets no RelativeLayout alignment rules.
        return -1;
    }

    public NativeAdView getNativeAdView() {
        return nativeAdView;
    }

    public AppCompatRatingBar getRatingBar() {
        return ratingBar;
    }

    public Button getButton() {
        return button;
    }

    public ExpandableTextView getTvMessage() {
        return tvMessage;
    }

    public NativeMediaView getNativeMediaView() {
        return nativeMediaView;
    }

    @Override
    public NativeAdView createFeedContent() {
        // The NativeAdView is the root of the ad content and is what create places inside the
        // card. The whole ad layout, including the icon, media, rating and button views, sits
        // beneath it.
        nativeAdView = new NativeAdView(context);
        nativeAdView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        nativeAdView.addView(createContainer());
        return nativeAdView;
    }

    private LinearLayout createContainer() {
        // The title row uses the ad color and the ad_name string. With social type -1 the bottom
        // padding stays 0, because only type 3 gets it.
        llFeedContent = createBaseFeedContent(ContextCompat.getColor(context, R.color.ad), R.string.ad_name, -1);
        llFeedContent.addView(createUserInfo(-1));
        // A marginTop of -1 leaves the message's top margin unset, and linkType false is passed
        // through to ExpandableTextView.
        llFeedContent.addView(tvMessage = createExpandableText(-1, false));
        llFeedContent.addView(nativeMediaView = createNativeMedia());
        return llFeedContent;
    }

    @Override
    public LinearLayout createRlUserInfo() {
        // Replaces the base name/date block with a vertical stack. tvName is stored in the base
        // field, so getTvName works here too, but no date view is created and getTvDate stays
        // null.
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(tvName = createTvName());
        // The rating bar and button are stored in fields while being added, so their getters
        // return these same instances.
        linearLayout.addView(ratingBar = createRatingBar());
        linearLayout.addView(button = createButton());
        return linearLayout;
    }

    @Override
    public NativeIconView createAvatar() {
        // Overrides the base AvatarView with the SDK icon view, keeping the same size, side margin
        // and id. It is only created when isNonLightGrid is true. Otherwise avatarView stays null
        // and getNativeIconView returns null.
        NativeIconView avatar = new NativeIconView(context);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ResourceUtils.getPx(R.dimen.feed_avatar_width), ResourceUtils.getPx(R.dimen.feed_avatar_height));
        // In the Arabic UI the avatar sits on the right of the name, so the gap goes on its left
        // side. Otherwise the gap goes on its right.
        if (Utils.isArabicUi()) {
            params.leftMargin = ResourceUtils.getPx(R.dimen.feed_name_margin_left);
        } else {
            params.rightMargin = ResourceUtils.getPx(R.dimen.feed_name_margin_left);
        }
        avatar.setLayoutParams(params);
        avatar.setId(R.id.avatarView);
        return avatar;
    }

    private AppCompatRatingBar createRatingBar() {
        // The platform's small rating bar style gives a compact star row that fits under the name.
        final AppCompatRatingBar ratingBar = new AppCompatRatingBar(context, null, android.R.attr.ratingBarStyleSmall);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = ResourceUtils.getPx(R.dimen.feed_ad_rating_margin_top);
        ratingBar.setLayoutParams(params);
        // The progress drawable of the bar is tinted, so the star color comes from
        // ad_action_rating_color rather than from the style.
        final Drawable drawable = ratingBar.getProgressDrawable();
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.ad_action_rating_color));
        return ratingBar;
    }

    private Button createButton() {
        final Button button = new AppCompatButton(context);
        button.setPadding(ResourceUtils.getPx(R.dimen.feed_youtube_subscription_padding_left),
                0,
                ResourceUtils.getPx(R.dimen.feed_youtube_subscription_padding_right),
                0);
        // Both the View minimum width and the TextView minWidth are cleared, so a short label is
        // not padded out to the default button width.
        button.setMinimumWidth(0);
        button.setMinWidth(0);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ResourceUtils.getPx(R.dimen.feed_youtube_subscription_height));
        params.setMargins(ResourceUtils.getPx(R.dimen.feed_youtube_subscription_margin_left),
                ResourceUtils.getPx(R.dimen.feed_ad_button_margin_top),
                ResourceUtils.getPx(R.dimen.feed_youtube_subscription_margin_right),
                ResourceUtils.getPx(R.dimen.feed_youtube_subscription_margin_bottom));
        button.setLayoutParams(params);
        button.setGravity(Gravity.CENTER);
        button.setAllCaps(true);
        // The dimension is read as a float and applied in raw pixels, matching how the base name
        // and title sizes are set.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ResourceUtils.getFloat(R.dimen.feed_youtube_subscription_text_size));
        button.setTextColor(Color.WHITE);
        // The background drawable is resolved from the theme's feedAd attribute, so it follows the
        // active theme.
        button.setBackground(ContextCompat.getDrawable(context, ThemeUtils.getResourceFromTheme(context, R.attr.feedAd)));
        // setTextDirection needs API 17, hence the SDK check. On older devices the label keeps the
        // default direction.
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > 16) {
            button.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        return button;
    }

    private NativeMediaView createNativeMedia() {
        final NativeMediaView nativeMediaView = new NativeMediaView(context);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The media view spans the full width, and its bottom margin gives the card its lower
        // spacing. This is needed because the content column got no bottom padding for type -1.
        params.bottomMargin = ResourceUtils.getPx(R.dimen.feed_padding_bottom);
        nativeMediaView.setLayoutParams(params);
        return nativeMediaView;
    }
}
