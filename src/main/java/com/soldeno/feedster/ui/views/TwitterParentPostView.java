/*
 * Builds a parent-post block in code rather than from an XML layout. From top to bottom it stacks
 * a divider strip, a row with an optional avatar and a name/screen-name header with a date line
 * beneath it, and a message text that starts hidden. Construction fixes this structure once.
 * setParentPost fills it from a FeedItem and shows or hides the message. clearImage releases the
 * avatar image through a Glide RequestManager. The avatar exists only in full view, so both of
 * these methods check it for null.
 */
package com.soldeno.feedster.ui.views;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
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
import com.soldeno.feedster.utils.ViewUtils;

public class TwitterParentPostView extends LinearLayout {

    private AvatarView parentAvatarView;
    private AppCompatTextView tvParentDate;
    private ExpandableTextView tvParentMessage;
    private TweetHeaderView tweetHeaderView;
    /**
     * Decides whether an avatar is created and is forwarded to the ExpandableTextView, so init
     * must assign it before any child is built.
     */
    private boolean isFullView;

    /**
     * linkType may be null; it is passed unchanged to ExpandableTextView. The XML constructors
     * always use full view and null.
     */
    public TwitterParentPostView(Context context, boolean isFullView, Boolean linkType) {
        super(context);
        init(null, isFullView, linkType);
    }

    public TwitterParentPostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, true, null);
    }

    public TwitterParentPostView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, true, null);
    }

    /**
     * attrs is not read here. Children are added in call order, which gives the vertical stack:
     * divider, user row, message.
     */
    private void init(AttributeSet attrs, boolean isFullView, Boolean linkType) {
        this.isFullView = isFullView;
        createDividerView();
        createUserInfo();
        tvParentMessage = createExpandableText(linkType);
        setOrientation(LinearLayout.VERTICAL);
    }

    private void createDividerView() {
        View dividerView = new View(getContext());
        dividerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtils.getPx(R.dimen.feed_action_divider_height)));
        // The colour comes from the feedParentDividerColor theme attribute, so it follows the
        // active theme instead of a fixed colour resource.
        dividerView.setBackgroundColor(ContextCompat.getColor(getContext(),
                ThemeUtils.getResourceFromTheme(getContext(), R.attr.feedParentDividerColor)));
        addView(dividerView);
    }

    private void createUserInfo() {
        LinearLayout llUserInfo = new LinearLayout(getContext());
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llParams.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        llParams.rightMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        llParams.topMargin = ResourceUtils.getPx(R.dimen.feed_parent_info_margin_top);
        llUserInfo.setLayoutParams(llParams);
        llUserInfo.setOrientation(LinearLayout.HORIZONTAL);
        llUserInfo.setGravity(Gravity.CENTER_VERTICAL);
        // In compact view no avatar is created, leaving parentAvatarView null for the lifetime of
        // the view.
        if (isFullView) {
            parentAvatarView = createAvatar();
            llUserInfo.addView(parentAvatarView);
        }
        llUserInfo.addView(createRlUserInfo());
        addView(llUserInfo);
    }

    private AvatarView createAvatar() {
        AvatarView avatarView = new AvatarView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ResourceUtils.getPx(R.dimen.feed_parent_avatar_size),
                ResourceUtils.getPx(R.dimen.feed_parent_avatar_size));
        // The avatar-to-name gap goes on the side facing the name: the left margin in Arabic UI,
        // the right margin otherwise. Both cases use the same feed_name_margin_left dimension.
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
        rlUserInfo.setLayoutParams(new RelativeLayout.LayoutParams(
                new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)));
        rlUserInfo.setGravity(Gravity.CENTER_VERTICAL);

        tweetHeaderView = createHeaderView();
        rlUserInfo.addView(tweetHeaderView);

        tvParentDate = createTvDate();
        rlUserInfo.addView(tvParentDate);
        return rlUserInfo;
    }

    private TweetHeaderView createHeaderView() {
        TweetHeaderView headerView = new TweetHeaderView(getContext());
        // This id is what the BELOW rule in createTvDate anchors to. Without it the date would sit
        // at the top of the RelativeLayout, overlapping the header.
        headerView.setId(R.id.parentTweetHeaderView);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return headerView;
    }

    private AppCompatTextView createTvDate() {
        AppCompatTextView textView = new AppCompatTextView(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.parentTweetHeaderView);
        textView.setLayoutParams(layoutParams);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setMaxLines(1);
        // COMPLEX_UNIT_PX makes the dimension value count as raw pixels, with no further scaling
        // applied.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getFloat(R.dimen.feed_date_size));
        textView.setTextColor(ContextCompat.getColor(getContext(),
                ThemeUtils.getResourceFromTheme(getContext(), R.attr.feedDateColor)));
        // setTextDirection exists only from API 17, hence the check for an SDK version greater
        // than JELLY_BEAN (16).
        if (Utils.isArabicUi() && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            textView.setTextDirection(View.TEXT_DIRECTION_RTL);
        }
        return textView;
    }

    private ExpandableTextView createExpandableText(Boolean linkType) {
        ExpandableTextView expandableTextView = new ExpandableTextView(getContext(), isFullView, linkType, true, 4);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tvParams.leftMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        tvParams.rightMargin = ResourceUtils.getPx(R.dimen.activity_horizontal_margin);
        tvParams.topMargin = ResourceUtils.getPx(R.dimen.feed_parent_message_margin_top);
        expandableTextView.setLayoutParams(tvParams);
        // Divides the pixel dimension by the screen density to get a density-independent number,
        // e.g. 42 px at density 3.0 gives 14.
        expandableTextView.setTextSize(ResourceUtils.getFloat(R.dimen.feed_name_size) / DisplayUtils.getDisplayMetrics(getContext()).density);
        expandableTextView.setTextColor(ContextCompat.getColor(getContext(),
                ThemeUtils.getResourceFromTheme(getContext(), R.attr.feedMessageColor)));
        // Read mode is read once here from PreferenceManager, so the "more" colour set at
        // construction does not follow the isReadMode argument later passed to setParentPost.
        if (!PreferenceManager.getInstance().isReadMode()) {
            expandableTextView.setMoreColor(ContextCompat.getColor(getContext(),
                    ThemeUtils.getResourceFromTheme(getContext(), android.R.attr.textColorLink)));
        } else {
            expandableTextView.setMoreColor(ContextCompat.getColor(getContext(),
                    ThemeUtils.getResourceFromTheme(getContext(), R.attr.bookmarksTitleMoreColor)));
        }
        // Stays hidden until setParentPost supplies a non-null short message.
        expandableTextView.setVisibility(GONE);
        addView(expandableTextView);
        return expandableTextView;
    }

    /**
     * parentFeed and its user item must be non-null. isExpandable and isReadMode only reach the
     * message text, and glide is used only for the avatar.
     */
    public void setParentPost(FeedItem parentFeed, int socialType, boolean isExpandable, boolean isReadMode, RequestManager glide) {
        String parentName = parentFeed.getUserItem().getName();
        if (parentAvatarView != null) {
            // Without an avatar URL, the initials are shown on a background colour chosen from
            // socialType.
            if (parentFeed.getUserItem().isHasAvatar()) {
                parentAvatarView.setAvatar(parentFeed.getUserItem().getAvatarUrl(), parentName, socialType, glide);
            } else {
                parentAvatarView.setInitials(SocialUtils.getNameInitials(parentName), glide);
                parentAvatarView.setBackgroundColor(SocialUtils.getSocialColor(socialType, getContext()));
            }
        }
        tweetHeaderView.setName(parentFeed.getUserItem().getName());
        tweetHeaderView.setScreenName(parentFeed.getUserItem().getScreenName());
        ViewUtils.setTextFuture(parentFeed.getDate(), tvParentDate);
        // The message is shown or hidden on every call, so reusing the view for a post without a
        // short message hides the previous text. The visibility checks skip setVisibility when the
        // state already matches.
        if (parentFeed.getShortMessage() != null) {
            tvParentMessage.setText(parentFeed.getShortMessage(), PreferenceManager.getInstance().getTextSize(), isExpandable, isReadMode);
            if (tvParentMessage.getVisibility() == GONE) {
                tvParentMessage.setVisibility(VISIBLE);
            }
        } else {
            if (tvParentMessage.getVisibility() == VISIBLE) {
                tvParentMessage.setVisibility(GONE);
            }
        }
    }

    /**
     * Does nothing in compact view, because no avatar was created.
     */
    public void clearImage(RequestManager glide) {
        if (parentAvatarView != null) {
            parentAvatarView.clearImage(glide);
        }
    }
}
