/*
 * Builds, in code rather than XML, a vertical block showing a quoted parent post: a thin themed
 * divider, a row with an optional avatar beside a stacked name and date, and an expandable message
 * text. init creates every child once and appends them in that order, so the child order is the
 * top-to-bottom order. setParentPost then fills these views from a FeedItem and can be called
 * again to rebind. The isFullView flag is fixed at construction and decides whether an avatar
 * exists at all; it is also handed to the message view. clearImage releases the avatar's image
 * load.
 */
package com.soldeno.feedster.views;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.R;
import com.soldeno.feedster.items.FeedItem;
import com.soldeno.feedster.managers.PreferenceManager;
import com.soldeno.feedster.utils.DisplayUtils;
import com.soldeno.feedster.utils.ResourceUtils;
import com.soldeno.feedster.utils.SocialUtils;
import com.soldeno.feedster.utils.ThemeUtils;
import com.soldeno.feedster.utils.Utils;

public class ParentPostView extends LinearLayout {
    /**
     * Stays null when the view is built with isFullView false, so every use must check for null,
     * as setParentPost and clearImage do.
     */
    private AvatarView parentAvatarView;
    private TextView tvParentName;
    private TextView tvParentDate;
    private ExpandableTextView tvParentMessage;
    /**
     * Must be assigned before any child is created, because createUserInfo and
     * createExpandableText read it.
     */
    private boolean isFullView;

    public ParentPostView(Context context, boolean isFullView, Boolean linkifyHtml) {
        super(context);
        init(null, isFullView, linkifyHtml);
    }

    /**
     * The constructors used for inflation always build the full variant with an avatar and pass a
     * null linkify setting.
     */
    public ParentPostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, true, null);
    }

    public ParentPostView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, true, null);
    }

    /**
     * The attrs argument is not read. isFullView is stored first because the builders below depend
     * on it, and the divider, user row and message are appended in the order they appear on
     * screen.
     */
    private void init(AttributeSet attrs, boolean isFullView, Boolean linkifyHtml) {
        this.isFullView = isFullView;
        createDividerView();
        createUserInfo();
        tvParentMessage = createExpandableText(linkifyHtml);
        setOrientation(VERTICAL);
    }

    private void createDividerView() {
        View view = new View(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtils.getPx(R.dimen.feed_action_divider_height));
        view.setLayoutParams(layoutParams);
        // getResourceFromTheme resolves the theme attribute to a colour resource id, which
        // ContextCompat turns into the actual colour, so the divider follows the active theme.
        view.setBackgroundColor(ContextCompat.getColor(getContext(), ThemeUtils.getResourceFromTheme(getContext(), R.attr.feedParentDividerColor)));
        addView(view);
    }

    private void createUserInfo() {
        LinearLayout llUserInfo = new LinearLayout(getContext());
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        layoutParams.rightMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        layoutParams.topMargin = ResourceUtils.getPx(R.dimen.feed_parent_info_margin_top);
        llUserInfo.setLayoutParams(layoutParams);
        llUserInfo.setOrientation(HORIZONTAL);
        llUserInfo.setGravity(Gravity.CENTER_VERTICAL);
        // Without the full view the row holds only the name and date block, with no avatar slot.
        if (isFullView) {
            parentAvatarView = createAvatar();
            llUserInfo.addView(parentAvatarView);
        }
        llUserInfo.addView(createRlUserInfo());
        addView(llUserInfo);
    }

    private AvatarView createAvatar() {
        AvatarView avatarView = new AvatarView(getContext());
        LayoutParams layoutParams = new LayoutParams(ResourceUtils.getPx(R.dimen.feed_parent_avatar_size), ResourceUtils.getPx(R.dimen.feed_parent_avatar_size));
        // The spacing margin moves to the avatar's left side in Arabic UI and stays on its right
        // otherwise, so it sits between avatar and name in either reading direction.
        if (Utils.isArabicUi()) {
            layoutParams.leftMargin = ResourceUtils.getPx(R.dimen.feed_name_margin_left);
        } else {
            layoutParams.rightMargin = ResourceUtils.getPx(R.dimen.feed_name_margin_left);
        }
        avatarView.setLayoutParams(layoutParams);
        return avatarView;
    }

    private RelativeLayout createRlUserInfo() {
        RelativeLayout rlUserInfo = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rlUserInfo.setLayoutParams(layoutParams);
        rlUserInfo.setGravity(Gravity.CENTER_VERTICAL);
        // The name must get its id before the date is added, because the date's BELOW rule refers
        // to that id inside the same RelativeLayout.
        tvParentName = createTvName();
        rlUserInfo.addView(tvParentName);
        tvParentDate = createTvDate();
        rlUserInfo.addView(tvParentDate);
        return rlUserInfo;
    }

    private TextView createTvName() {
        TextView tvName = new TextView(getContext());
        tvName.setId(R.id.tvParentName);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvName.setLayoutParams(layoutParams);
        tvName.setMaxLines(1);
        // The size is applied in raw pixels from a dimension resource, so no further scaling is
        // applied here.
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_name_size));
        tvName.setTextColor(ContextCompat.getColor(getContext(), ThemeUtils.getResourceFromTheme(getContext(), R.attr.feedNameColor)));
        tvName.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        // The API check guards setTextDirection, which the platform only provides from API level
        // 17.
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > 16) {
            tvName.setTextDirection(TEXT_DIRECTION_RTL);
        }
        return tvName;
    }

    private TextView createTvDate() {
        TextView tvDate = new TextView(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.tvParentName);
        tvDate.setLayoutParams(layoutParams);
        tvDate.setEllipsize(TextUtils.TruncateAt.END);
        tvDate.setMaxLines(1);
        tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_date_size));
        tvDate.setTextColor(ContextCompat.getColor(getContext(), ThemeUtils.getResourceFromTheme(getContext(), R.attr.feedDateColor)));
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > 16) {
            tvDate.setTextDirection(TEXT_DIRECTION_RTL);
        }
        return tvDate;
    }

    private ExpandableTextView createExpandableText(Boolean linkifyHtml) {
        // The message view receives the same isFullView flag and the linkify setting; the last two
        // arguments are fixed at true and 4.
        ExpandableTextView expandableTextView = new ExpandableTextView(getContext(), isFullView, linkifyHtml, true, 4);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        layoutParams.rightMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        layoutParams.topMargin = ResourceUtils.getPx(R.dimen.feed_parent_message_margin_top);
        expandableTextView.setLayoutParams(layoutParams);
        // The pixel dimension is divided by the screen density before being passed; for example 42
        // px at density 3.0 becomes 14.
        expandableTextView.setTextSize(ResourceUtils.getFloat(R.dimen.feed_name_size) / DisplayUtils.getDisplayMetrics(getContext()).density);
        expandableTextView.setTextColor(ContextCompat.getColor(getContext(), ThemeUtils.getResourceFromTheme(getContext(), R.attr.feedMessageColor)));
        // The "more" colour is the platform link colour normally and a bookmarks theme colour in
        // read mode. Read mode is checked only once here, so a later change does not recolour an
        // existing view.
        if (!PreferenceManager.getInstance().isReadMode()) {
            expandableTextView.setMoreColor(ContextCompat.getColor(getContext(),
                    ThemeUtils.getResourceFromTheme(getContext(), android.R.attr.textColorLink)));
        } else {
            expandableTextView.setMoreColor(ContextCompat.getColor(getContext(), ThemeUtils.getResourceFromTheme(getContext(), R.attr.bookmarksTitleMoreColor)));
        }
        // Starts hidden; setParentPost shows it only when the post has a message.
        expandableTextView.setVisibility(GONE);
        addView(expandableTextView);
        return expandableTextView;
    }

    public void setParentPost(FeedItem parentPostItem, int socialType, boolean isExpandable,
                              boolean isHtml, boolean isSelectable, RequestManager requestManager) {
        // Only the full variant has an avatar. A user without an avatar gets name initials on a
        // background colour chosen from socialType.
        if (parentAvatarView != null) {
            if (parentPostItem.getUserItem().isHasAvatar()) {
                parentAvatarView.setAvatar(parentPostItem.getUserItem().getAvatarUrl(), requestManager);
            } else {
                parentAvatarView.setInitials(SocialUtils.getNameInitials(parentPostItem.getUserItem().getName()),
                        requestManager);
                parentAvatarView.setBackgroundColor(SocialUtils.getSocialColor(socialType, getContext()));
            }
        }
        tvParentName.setText(parentPostItem.getUserItem().getName());
        tvParentDate.setText(parentPostItem.getDate());
        // getMessage must not return null, since isEmpty is called on it directly. An empty
        // message hides the text so it takes no space. A non-empty one is rendered with the stored
        // text size preference and the expand, HTML and selection flags.
        if (!parentPostItem.getMessage().isEmpty()) {
            tvParentMessage.setText(parentPostItem.getMessage(), PreferenceManager.getInstance().getTextSize(), isExpandable, isHtml, isSelectable);
            tvParentMessage.setVisibility(VISIBLE);
        } else {
            tvParentMessage.setVisibility(GONE);
        }
    }

    /**
     * Passes the RequestManager to the avatar so its image can be cleared; does nothing when no
     * avatar exists.
     */
    public void clearImage(RequestManager requestManager) {
        if (parentAvatarView != null) {
            parentAvatarView.clearImage(requestManager);
        }
    }

}
