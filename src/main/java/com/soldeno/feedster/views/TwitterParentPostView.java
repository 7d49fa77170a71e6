/*
 * Builds, in code, the block that shows the post another post refers to: a divider line, a row
 * with an optional avatar plus the name header and date, and a collapsible message. The
 * constructor flag isFullView is stored first because it decides whether the avatar is created and
 * is also passed to the message view. setParentPost fills these views from a FeedItem, and
 * clearImage releases the avatar image through the same Glide RequestManager. The right-to-left UI
 * setting changes the avatar margin and the date's text direction.
 */
package com.soldeno.feedster.views;

import android.content.Context;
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

public class TwitterParentPostView extends LinearLayout {

    private AvatarView parentAvatarView;
    private TweetHeaderView tweetHeaderView;
    private TextView tvParentDate;
    private ExpandableTextView tvParentMessage;
    /**
     * Fixed at construction; when false no avatar view exists and parentAvatarView stays null.
     */
    private boolean isFullView;

    public TwitterParentPostView(Context context, boolean isFullView, Boolean linkifyHtml) {
        super(context);
        init(null, isFullView, linkifyHtml);
    }

    public TwitterParentPostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Views built from XML always use the full view and pass a null linkify flag.
        init(attrs, true, null);
    }

    public TwitterParentPostView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, true, null);
    }

    private void init(AttributeSet attrs, boolean isFullView, Boolean linkifyHtml) {
        // Must be set before createUserInfo, which reads it to decide whether to add the avatar.
        this.isFullView = isFullView;
        // Children are added in this order, so the vertical layout shows divider, user row, then
        // message.
        createDividerView();
        createUserInfo();
        tvParentMessage = createExpandableText(linkifyHtml);

        setOrientation(VERTICAL);
    }

    private void createDividerView() {
        View dividerView = new View(getContext());
        // Full-width line whose height comes from a dimension resource and whose color is resolved
        // from the current theme attribute.
        dividerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtils.getPx(R.dimen.feed_action_divider_height)));
        dividerView.setBackgroundColor(ContextCompat.getColor(getContext(), ThemeUtils.getResourceFromTheme(getContext(), R.attr.feedParentDividerColor)));
        addView(dividerView);
    }

    private void createUserInfo() {
        LinearLayout llUserInfo = new LinearLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        layoutParams.rightMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        layoutParams.topMargin = ResourceUtils.getPx(R.dimen.feed_parent_info_margin_top);
        llUserInfo.setLayoutParams(layoutParams);
        llUserInfo.setOrientation(LinearLayout.HORIZONTAL);
        llUserInfo.setGravity(Gravity.CENTER_VERTICAL);
        // Without the avatar the row holds only the name and date block, and parentAvatarView
        // remains null.
        if (isFullView)
            llUserInfo.addView(parentAvatarView = createAvatar());
        llUserInfo.addView(createRlUserInfo());
        addView(llUserInfo);
    }

    private AvatarView createAvatar() {
        AvatarView avatarView = new AvatarView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ResourceUtils.getPx(R.dimen.feed_parent_avatar_size), ResourceUtils.getPx(R.dimen.feed_parent_avatar_size));
        // In a right-to-left UI the gap goes on the left side so it still separates the avatar
        // from the name.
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
        // Wraps its content and centers the header and date vertically within the row.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        rlUserInfo.setLayoutParams(layoutParams);
        rlUserInfo.setGravity(Gravity.CENTER_VERTICAL);
        rlUserInfo.addView(tweetHeaderView = createHeaderView());
        rlUserInfo.addView(tvParentDate = createTvDate());
        return rlUserInfo;
    }

    private TweetHeaderView createHeaderView() {
        TweetHeaderView tweetHeaderView = new TweetHeaderView(getContext());
        // The id is needed because the date view is placed below this view by id within the same
        // RelativeLayout.
        tweetHeaderView.setId(R.id.parentTweetHeaderView);
        tweetHeaderView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return tweetHeaderView;
    }

    private TextView createTvDate() {
        TextView tvDate = new TextView(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Relies on the header having the parentTweetHeaderView id set in createHeaderView.
        layoutParams.addRule(RelativeLayout.BELOW, R.id.parentTweetHeaderView);
        tvDate.setLayoutParams(layoutParams);
        tvDate.setEllipsize(TextUtils.TruncateAt.END);
        tvDate.setMaxLines(1);
        // The resource value is applied as raw pixels.
        tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_date_size));
        tvDate.setTextColor(ContextCompat.getColor(getContext(), ThemeUtils.getResourceFromTheme(getContext(), R.attr.feedDateColor)));
        // setTextDirection is only called on API levels above 16, so older devices skip it.
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > 16) {
            tvDate.setTextDirection(TEXT_DIRECTION_RTL);
        }
        return tvDate;
    }

    private ExpandableTextView createExpandableText(Boolean linkifyHtml) {
        // The isFullView flag and the nullable linkify flag are passed through to the message
        // view.
        ExpandableTextView tvMessage = new ExpandableTextView(getContext(), isFullView, linkifyHtml, true, 4);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        layoutParams.rightMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        layoutParams.topMargin = ResourceUtils.getPx(R.dimen.feed_parent_message_margin_top);
        tvMessage.setLayoutParams(layoutParams);

        // Divides the pixel value by display density before setting it, e.g. 48 px at density 3.0
        // gives 16.
        float fontSize = ResourceUtils.getFloat(R.dimen.feed_name_size);
        float density = DisplayUtils.getDisplayMetrics(getContext()).density;
        tvMessage.setTextSize(fontSize / density);
        tvMessage.setTextColor(ContextCompat.getColor(getContext(), ThemeUtils.getResourceFromTheme(getContext(), R.attr.feedMessageColor)));
        // Read mode uses its own theme color for the expand control; otherwise the theme's link
        // color is used.
        if (!PreferenceManager.getInstance().isReadMode()) {
            tvMessage.setMoreColor(ContextCompat.getColor(getContext(), ThemeUtils.getResourceFromTheme(getContext(), android.R.attr.textColorLink)));
        } else {
            tvMessage.setMoreColor(ContextCompat.getColor(getContext(), ThemeUtils.getResourceFromTheme(getContext(), R.attr.bookmarksTitleMoreColor)));
        }
        // Starts hidden; setParentPost shows it only when there is a message.
        tvMessage.setVisibility(GONE);
        addView(tvMessage);
        return tvMessage;
    }

    public void setParentPost(FeedItem parentPostItem,
                              int socialType,
                              boolean isExpandable,
                              boolean isHtml,
                              boolean isSelectable,
                              RequestManager requestManager) {
        // Skipped when the view was built without an avatar.
        if (parentAvatarView != null) {
            if (parentPostItem.getUserItem().isHasAvatar()) {
                parentAvatarView.setAvatar(parentPostItem.getUserItem().getAvatarUrl(), requestManager);
            } else {
                // Without an avatar URL, the user's name initials are shown on a background
                // colored for the social type.
                parentAvatarView.setInitials(SocialUtils.getNameInitials(parentPostItem.getUserItem().getName()), requestManager);
                parentAvatarView.setBackgroundColor(SocialUtils.getSocialColor(socialType, getContext()));
            }
        }
        tweetHeaderView.setName(parentPostItem.getUserItem().getName());
        tweetHeaderView.setScreenName(parentPostItem.getUserItem().getScreenName());
        tvParentDate.setText(parentPostItem.getDate());
        // A null short message hides the text view; the visibility checks avoid setting a state
        // the view already has.
        if (parentPostItem.getShortMessage() != null) {
            // Text size comes from the user's saved preference, not from the size set at creation.
            tvParentMessage.setText(parentPostItem.getShortMessage(), PreferenceManager.getInstance().getTextSize(), isExpandable, isHtml, isSelectable);
            if (tvParentMessage.getVisibility() == GONE) {
                tvParentMessage.setVisibility(VISIBLE);
            }
        } else if (tvParentMessage.getVisibility() == VISIBLE) {
            tvParentMessage.setVisibility(GONE);
        }
    }

    /**
     * Null check needed because the avatar exists only in full view.
     */
    public void clearImage(RequestManager requestManager) {
        if (parentAvatarView != null)
            parentAvatarView.clearImage(requestManager);
    }

}
