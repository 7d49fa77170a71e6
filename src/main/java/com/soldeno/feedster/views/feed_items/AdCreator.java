/*
 * Builds the view tree for one ad item in the feed by filling in the hooks that BaseCreator calls
 * from its constructor. BaseCreator's constructor calls create, which calls createFeedContent
 * here. That calls createUserInfo, which calls back into createRlUserInfo, so every view field
 * below is assigned while super() is still running. The getters then hand those views to whatever
 * binds the ad data. These fields have no initializers, and they must not get any: Java runs
 * initializers after super() returns, so an initializer would overwrite the views built there.
 */
package com.soldeno.feedster.views.feed_items;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatRatingBar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldeno.feedster.R;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.utils.Utils;
import com.soldeno.feedster.views.ExpandableTextView;

public class AdCreator extends BaseCreator {

    private AppCompatRatingBar ratingBar;
    private Button button;
    private ExpandableTextView tvMessage;
    private ImageView ivImage;

    /**
     * Passes isDetailed false, so create wraps the content in a CardView, with isStandart true and
     * withParentPost false.
     */
    public AdCreator(Context context) {
        super(context, false, true, false);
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

    public ImageView getIvImage() {
        return ivImage;
    }

    /**
     * -1 is the "no social network" value in BaseCreator. With it the title row is always added
     * and gets no icon or more view, the date gets no tiny icon, and tvName gets no RelativeLayout
     * rules.
     */
    @Override
    public int getSocialType() {
        return -1;
    }

    @Override
    public LinearLayout createFeedContent() {
        // socialType -1 makes createBaseFeedContent add the title row whatever the social name
        // style is, using the ad colour and ad_name text.
        LinearLayout llFeedContent = createBaseFeedContent(ContextCompat.getColor(context, R.color.ad), R.string.ad_name, -1);
        // With -1, createUserInfo never adds a more view; it adds the avatar only when
        // isNonLightGrid is true.
        llFeedContent.addView(createUserInfo(-1));
        // marginTop -1 keeps the default top margin, and false turns off HTML linkifying.
        llFeedContent.addView(tvMessage = createExpandableText(-1, false));
        llFeedContent.addView(ivImage = createIvImage());
        return llFeedContent;
    }

    @Override
    public LinearLayout createRlUserInfo() {
        // A vertical column of name, rating bar and button takes the place of the name/date block
        // other items use; tvName is the inherited field.
        LinearLayout llUserInfo = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        llUserInfo.setLayoutParams(layoutParams);
        llUserInfo.setGravity(Gravity.CENTER_VERTICAL);
        llUserInfo.setOrientation(LinearLayout.VERTICAL);
        llUserInfo.addView(tvName = createTvName());
        llUserInfo.addView(ratingBar = createRatingBar());
        llUserInfo.addView(button = createButton());
        return llUserInfo;
    }

    private AppCompatRatingBar createRatingBar() {
        // ratingBarStyleSmall gives the compact, non-interactive platform look.
        AppCompatRatingBar ratingBar = new AppCompatRatingBar(context, null, android.R.attr.ratingBarStyleSmall);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = ResourceUtils.getPx(R.dimen.feed_ad_rating_margin_top);
        ratingBar.setLayoutParams(layoutParams);
        // Tints the progress drawable so the filled stars use the ad rating colour.
        DrawableCompat.setTint(ratingBar.getProgressDrawable(), ContextCompat.getColor(context, R.color.ad_action_rating_color));
        return ratingBar;
    }

    private Button createButton() {
        AppCompatButton button = new AppCompatButton(context);
        // Horizontal padding and most of the sizes below reuse the YouTube subscription button
        // dimens; only the top margin comes from an ad-specific dimen.
        button.setPadding(ResourceUtils.getPx(R.dimen.feed_youtube_subscription_padding_left), 0, ResourceUtils.getPx(R.dimen.feed_youtube_subscription_padding_right), 0);
        // Both minimums are cleared, the View one and the TextView one, so the button can shrink
        // to its text plus padding instead of the default minimum width.
        button.setMinimumWidth(0);
        button.setMinWidth(0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) ResourceUtils.getPx(R.dimen.feed_youtube_subscription_height));
        layoutParams.setMargins((int) ResourceUtils.getPx(R.dimen.feed_youtube_subscription_margin_left), (int) ResourceUtils.getPx(R.dimen.feed_ad_button_margin_top), (int) ResourceUtils.getPx(R.dimen.feed_youtube_subscription_margin_right), (int) ResourceUtils.getPx(R.dimen.feed_youtube_subscription_margin_bottom));
        button.setLayoutParams(layoutParams);
        button.setGravity(Gravity.CENTER);
        button.setAllCaps(true);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_youtube_subscription_text_size));
        button.setTextColor(Color.WHITE);
        // The background drawable is looked up through the theme attribute feedAd, so it follows
        // the active theme.
        button.setBackground(ContextCompat.getDrawable(context, ThemeUtils.getResourceFromTheme(context, R.attr.feedAd)));
        // setTextDirection exists only from API 17, hence the SDK check alongside the Arabic UI
        // check.
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > 16) {
            button.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        return button;
    }

    private ImageView createIvImage() {
        ImageView ivImage = new ImageView(context);
        // Full width with wrap-content height, added last below the message.
        ivImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return ivImage;
    }
}
