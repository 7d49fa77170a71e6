/*
 * Builds in code a block that shows a parent post: a themed divider, then a row with the author's
 * avatar (in full view only) beside the name and date, then an expandable message. init fixes this
 * child order and stores isFullView first, because the row and the message both read it while they
 * are created. setParentPost fills the views from a FeedItem after construction. The avatar path
 * and clearImage are guarded because the compact view has no avatar. The message stays hidden
 * until setParentPost supplies non-empty text.
 */
package com.soldeno.feedster.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.utils.DisplayUtils;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.SocialUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.utils.Utils;

public class ParentPostView extends LinearLayout {
    private TextView tvParentName;
    private TextView tvParentDate;
    private ExpandableTextView tvParentMessage;
    private AvatarView parentAvatarView;
    private boolean isFullView;

    /**
     * linkType may be null. The XML constructors pass null and always use full view.
     */
    public ParentPostView(Context context, boolean fullView, Boolean linkType) {
        super(context);
        init(null, fullView, linkType);
    }

    public ParentPostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, true, null);
    }

    public ParentPostView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, true, null);
    }

    private void init(AttributeSet attrs, boolean fullView, Boolean linkType) {
        isFullView = fullView;
        createDividerView();
        createUserInfo();

        tvParentMessage = createExpandableText(linkType);

        setOrientation(LinearLayout.VERTICAL);
    }

    private void createDividerView() {
        View view = new View(getContext());
        // Full width with a fixed height from resources, so it draws a horizontal rule above the
        // author row.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ResourceUtils.getPx(R.dimen.feed_action_divider_height));
        view.setLayoutParams(params);
        // The color is a theme attribute resolved to a resource id, so the divider follows the
        // current theme.
        int resId = ThemeUtils.getResourceFromTheme(getContext(), R.attr.feedParentDividerColor);
        view.setBackgroundColor(ContextCompat.getColor(getContext(), resId));
        addView(view);
    }

    private void createUserInfo() {
        LinearLayout llUserInfo = new LinearLayout(getContext());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // These horizontal margins match the message's margins, so the author row and the text
        // line up on the same edges.
        params.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        params.rightMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        params.topMargin = ResourceUtils.getPx(R.dimen.feed_parent_info_margin_top);
        llUserInfo.setLayoutParams(params);
        llUserInfo.setOrientation(LinearLayout.HORIZONTAL);
        llUserInfo.setGravity(Gravity.CENTER_VERTICAL);

        // In the compact view parentAvatarView stays null and the name and date begin the row.
        if (isFullView) {
            parentAvatarView = createAvatar();
            llUserInfo.addView(parentAvatarView);
        }

        llUserInfo.addView(createRlUserInfo());

        addView(llUserInfo);
    }

    private AvatarView createAvatar() {
        AvatarView avatarView = new AvatarView(getContext());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ResourceUtils.getPx(R.dimen.feed_parent_avatar_size),
                ResourceUtils.getPx(R.dimen.feed_parent_avatar_size)
        );
        // The same dimension is used in both cases; only the side flips, to the left for an Arabic
        // UI and to the right otherwise.
        if (Utils.isArabicUi()) {
            params.leftMargin = ResourceUtils.getPx(R.dimen.feed_name_margin_left);
        } else {
            params.rightMargin = ResourceUtils.getPx(R.dimen.feed_name_margin_left);
        }
        avatarView.setLayoutParams(params);
        return avatarView;
    }

    private RelativeLayout createRlUserInfo() {
        RelativeLayout rlUserInfo = new RelativeLayout(getContext());

        rlUserInfo.setLayoutParams(new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)));
        rlUserInfo.setGravity(Gravity.CENTER_VERTICAL);

        tvParentName = createTvName();
        rlUserInfo.addView(tvParentName);

        tvParentDate = createTvDate();
        rlUserInfo.addView(tvParentDate);

        return rlUserInfo;
    }

    private TextView createTvName() {
        TextView tvName = new TextView(getContext());

        // The date view is placed BELOW this view by this id, so the two must stay in step.
        tvName.setId(R.id.tvParentName);

        tvName.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        tvName.setMaxLines(1);
        // The dimension is read as a raw pixel float, so the unit must be PX here; the message
        // view converts the same value another way.
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_name_size));

        int resId = ThemeUtils.getResourceFromTheme(getContext(), R.attr.feedNameColor);
        tvName.setTextColor(ContextCompat.getColor(getContext(), resId));

        tvName.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

        if (Utils.isArabicUi()) {
            // bidi ordering
            if (Build.VERSION.SDK_INT > 16) {
                // setTextDirection exists only from API 17, hence the check for versions above 16.
                tvName.setTextDirection(TEXT_DIRECTION_RTL);
            }
        }

        return tvName;
    }

    private TextView createTvDate() {
        TextView tvDate = new TextView(getContext());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.tvParentName);
        tvDate.setLayoutParams(params);

        // Only the date is ellipsized; the name is limited to one line but has no ellipsis.
        tvDate.setEllipsize(TextUtils.TruncateAt.END);
        tvDate.setMaxLines(1);
        tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_date_size));
        int resId = ThemeUtils.getResourceFromTheme(getContext(), R.attr.feedDateColor);
        tvDate.setTextColor(ContextCompat.getColor(getContext(), resId));

        if (Utils.isArabicUi()) {
            // bidi ordering
            if (Build.VERSION.SDK_INT > 16) {
                tvDate.setTextDirection(TEXT_DIRECTION_RTL);
            }
        }

        return tvDate;
    }

    private ExpandableTextView createExpandableText(Boolean linkType) {
        // The view mode and link type come from the constructor; the other arguments are fixed
        // here.
        ExpandableTextView tvMessage = new ExpandableTextView(getContext(), isFullView, linkType, true, 4);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        layoutParams.rightMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        layoutParams.topMargin = ResourceUtils.getPx(R.dimen.feed_parent_message_margin_top);
        tvMessage.setLayoutParams(layoutParams);

        DisplayMetrics metrics = DisplayUtils.getDisplayMetrics(getContext());
        // setTextSize(float) takes scaled pixels, so the pixel dimension is divided by density
        // first. Example: 42 px at density 3 gives 14, which renders as 42 px again when the font
        // scale is 1.
        tvMessage.setTextSize(ResourceUtils.getFloat(R.dimen.feed_name_size) / metrics.density);
        int resId = ThemeUtils.getResourceFromTheme(getContext(), R.attr.feedMessageColor);
        tvMessage.setTextColor(ContextCompat.getColor(getContext(), resId));
        // Outside read mode the "more" control uses the theme's link color; in read mode it uses
        // the bookmarks color.
        if (!PreferenceManager.getInstance().isReadMode()) {
            resId = ThemeUtils.getResourceFromTheme(getContext(), android.R.attr.textColorLink);
            tvMessage.setMoreColor(ContextCompat.getColor(getContext(), resId));
        } else {
            resId = ThemeUtils.getResourceFromTheme(getContext(), R.attr.bookmarksTitleMoreColor);
            tvMessage.setMoreColor(ContextCompat.getColor(getContext(), resId));
        }

        tvMessage.setVisibility(GONE);
        addView(tvMessage);

        return tvMessage;
    }

    public void setParentPost(FeedItem parentPost, int socialType, boolean isExpandable, boolean isReadMode, RequestManager glide) {
        // parentPost, its user item and its message are dereferenced without checks, so all of
        // them must be non-null.
        String name = parentPost.getUserItem().getName();

        if (parentAvatarView != null) {
            if (parentPost.getUserItem().isHasAvatar()) {
                parentAvatarView.setAvatar(parentPost.getUserItem().getAvatarUrl(), name, socialType, glide);
            } else {
                // Without an avatar, initials are drawn on a background derived from socialType.
                String initials = SocialUtils.getNameInitials(name);
                parentAvatarView.setInitials(initials, glide);
                parentAvatarView.setBackgroundColor(SocialUtils.getSocialColor(socialType, getContext()));
            }
        }

        tvParentName.setText(name);

        tvParentDate.setText(parentPost.getDate());

        if (!parentPost.getMessage().isEmpty()) {
            // The text size comes from global preferences, while expandability and read mode are
            // passed on each call.
            tvParentMessage.setText(parentPost.getMessage(), PreferenceManager.getInstance().getTextSize(), isExpandable, isReadMode);
            tvParentMessage.setVisibility(VISIBLE);
        } else {
            tvParentMessage.setVisibility(GONE);
        }
    }

    /**
     * Only the avatar holds a Glide image, so in a compact view there is nothing to clear.
     */
    public void clearImage(RequestManager glide) {
        if (parentAvatarView != null) {
            parentAvatarView.clearImage(glide);
        }
    }
}
