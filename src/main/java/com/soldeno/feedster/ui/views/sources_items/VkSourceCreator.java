/*
 * Builds the user-info block of a source row: a vertically centred RelativeLayout holding a
 * one-line title and a subscribe button, anchored between the avatar and the social icon.
 * createRlUserInfo creates both children and keeps references to them, so getTitleView and the
 * inherited subscribeButton field only hold views after it has run. The placement is mirrored when
 * Utils.isArabicUi() is true.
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

public class VkSourceCreator extends BaseSourceCreator {
    /**
     * Assigned only in createRlUserInfo, so it is null until that method runs and points at the
     * newest title after each call.
     */
    private AppCompatTextView tvTitle;

    public VkSourceCreator(final Context context) {
        super(context);
    }

    /**
     * Returns the title from the latest createRlUserInfo call, or null if that method has not been
     * called yet.
     */
    public AppCompatTextView getTitleView() {
        return this.tvTitle;
    }

    public RelativeLayout createRlUserInfo() {
        RelativeLayout relativeLayout = new RelativeLayout(this.context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Mirrors the horizontal anchors: with Utils.isArabicUi() true the block sits left of the
        // avatar and right of the social icon, otherwise the reverse. The rules only take effect
        // if views with those ids are siblings in the same RelativeLayout.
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
        // Kept in the inherited subscribeButton field so it can be reached after the row is built,
        // like the title above.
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
        // The dimension is read as a float and applied with COMPLEX_UNIT_PX, so it is used as raw
        // pixels with no extra sp scaling.
        appCompatTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_name_size));
        // Resolves the feedNameColor theme attribute to a color resource id, then loads the color,
        // so the title follows the current theme.
        appCompatTextView.setTextColor(ContextCompat.getColor(this.context, ThemeUtils.getResourceFromTheme(this.context, R.attr.feedNameColor)));
        appCompatTextView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        // setTextDirection and TEXT_DIRECTION_RTL need API 17 or later, which is why SDK_INT must
        // exceed 16 and why InlinedApi is suppressed.
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > 16) {
            appCompatTextView.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        return appCompatTextView;
    }

    /**
     * Constant type code for this creator; the YouTube creator returns 0 instead.
     */
    public int getSocialType() {
        return 5;
    }
}
