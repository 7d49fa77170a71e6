/*
 * Creates the user-info part of a source row: a RelativeLayout centred vertically between the
 * avatar and the social icon, holding a single-line ellipsized title and a subscribe button.
 * createRlUserInfo must run first, since it is what fills tvTitle and the inherited
 * subscribeButton field. The anchoring flips left and right when Utils.isArabicUi() is true.
 */
package com.soldeno.feedster.ui.views.sources_items;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.soldeno.feedster.R;
import com.soldeno.feedster.ui.views.SubscribeButton;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.utils.Utils;

public class YoutubeSourceCreator extends BaseSourceCreator {
    /**
     * Null until createRlUserInfo runs; each later call replaces it with the newly built title
     * view.
     */
    private AppCompatTextView tvTitle;

    public YoutubeSourceCreator(final Context context) {
        super(context);
    }

    /**
     * Gives back the title built by the most recent createRlUserInfo call, or null before the
     * first call.
     */
    public AppCompatTextView getTitleView() {
        return this.tvTitle;
    }

    public RelativeLayout createRlUserInfo() {
        RelativeLayout relativeLayout = new RelativeLayout(this.context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Swaps the LEFT_OF and RIGHT_OF anchors for the Arabic UI so the block stays between
        // avatar and social icon in mirrored order. Views with both ids have to be siblings in the
        // parent RelativeLayout.
        if (Utils.isArabicUi()) {
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.avatarView);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.ivSocialIcon);
        } else {
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.avatarView);
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.ivSocialIcon);
        }
        relativeLayout.setLayoutParams(layoutParams);
        relativeLayout.setGravity(Gravity.CENTER_VERTICAL);
        relativeLayout.setId(R.id.rlUserInfo);
        AppCompatTextView appCompatTextView = createTvTitle();
        this.tvTitle = appCompatTextView;
        relativeLayout.addView(appCompatTextView);
        SubscribeButton button = createSubscribeButton();
        // Stored in the inherited field so the button stays reachable after this method returns.
        this.subscribeButton = button;
        relativeLayout.addView(button);
        return relativeLayout;
    }

    @SuppressLint("InlinedApi")
    private AppCompatTextView createTvTitle() {
        AppCompatTextView appCompatTextView = new AppCompatTextView(this.context);
        appCompatTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        appCompatTextView.setId(R.id.tvName);
        appCompatTextView.setEllipsize(TextUtils.TruncateAt.END);
        appCompatTextView.setMaxLines(1);
        // Treats the float read from feed_name_size as a pixel value because of COMPLEX_UNIT_PX,
        // so no sp conversion is applied here.
        appCompatTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_name_size));
        // Theme attribute feedNameColor is resolved to a color resource id first, and only then
        // turned into an actual color.
        appCompatTextView.setTextColor(ContextCompat.getColor(this.context, ThemeUtils.getResourceFromTheme(this.context, R.attr.feedNameColor)));
        appCompatTextView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        // Text direction APIs exist from API 17, hence the SDK_INT > 16 check and the InlinedApi
        // suppression on this method.
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > 16) {
            appCompatTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        return appCompatTextView;
    }

    /**
     * Constant type code for this creator; the VK creator returns 5.
     */
    public int getSocialType() {
        return 0;
    }
}
