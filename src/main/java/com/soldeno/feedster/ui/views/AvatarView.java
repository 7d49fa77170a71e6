/*
 * Shows a user's avatar image over an initials view of the same size. Both children fill the
 * layout; the initials view is added first, so the image is drawn above it. setInitials and the
 * overridden setBackgroundColor switch to initials mode by showing the initials and hiding the
 * image. setAvatar starts a Glide load. A failure falls back to the name's initials on the
 * social's color, and a success shows the image and hides the initials 300 ms later.
 */
package com.soldeno.feedster.ui.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.soldeno.feedster.R;
import com.soldeno.feedster.utils.SocialUtils;

/**
 * View that holds user's avatar or its initials if the avatar is absent
 */
public class AvatarView extends FrameLayout {
    private InitialsView initialsView;
    private ImageView ivAvatar;

    public AvatarView(Context context) {
        super(context);
        init(null);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * The creation order sets the drawing order, with the later-added image on top.
     */
    private void init(AttributeSet attrs) {
        initialsView = createInitialsView();
        ivAvatar = createIvAvatar();
    }

    private ImageView createIvAvatar() {
        ImageView imageView = new ImageView(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParams);
        imageView.setId(R.id.ivAvatar);
        addView(imageView);
        return imageView;
    }

    private InitialsView createInitialsView() {
        InitialsView initialsView = new InitialsView(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        initialsView.setLayoutParams(layoutParams);
        initialsView.setId(R.id.viewInitials);
        initialsView.setTextColor(Color.WHITE);
        addView(initialsView);
        return initialsView;
    }

    /**
     * The override colors only the initials view and hides the image, so the FrameLayout's own
     * background is never set. The null checks cover calls made before init has created the
     * children.
     */
    @Override
    public void setBackgroundColor(int color) {
        if (initialsView != null) {
            initialsView.setVisibility(View.VISIBLE);
            initialsView.setBackgroundColor(color);
        }
        if (ivAvatar != null) {
            ivAvatar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * glide may be null, as from the load-failure callback; then the pending image request is left
     * as is.
     */
    public void setInitials(String text, RequestManager glide) {
        if (initialsView != null) {
            initialsView.setVisibility(View.VISIBLE);
            initialsView.setText(text);
        }
        if (ivAvatar != null) {
            ivAvatar.setVisibility(View.INVISIBLE);
            if (glide != null) {
                glide.clear(ivAvatar);
            }
        }
    }

    public void setAvatar(String avatarUrl, String userName, int userSocial, RequestManager glide) {
        if (ivAvatar != null) {
            // avatarUrl must be non-null, and glide must be non-null for a non-empty URL; an empty
            // URL leaves both views as they were.
            if (!avatarUrl.isEmpty()) {
                glide.load(avatarUrl)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(new RequestOptions()
                                .circleCrop().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Falls back to initials drawn on the color of the user's social.
                                setInitials(SocialUtils.getNameInitials(userName), null);
                                setBackgroundColor(SocialUtils.getSocialColor(userSocial, getContext()));
                                // Returning false lets Glide go on with its usual failure handling
                                // for the target.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // The image becomes visible at once while the initials are hidden
                                // 300 ms later, so the crossfade runs over the initials rather
                                // than an empty frame.
                                ivAvatar.setVisibility(VISIBLE);
                                postDelayed(AvatarView.this::initViewsWithAvatar, 300);
                                return false;
                            }
                        }).into(ivAvatar);
            }
        }
    }

    private void initViewsWithAvatar() {
        // Initials set in the meantime (a rebind to a user without an avatar) stay.
        if (ivAvatar.getVisibility() == VISIBLE) {
            initialsView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Cancels or releases the avatar request; the views' visibility is left unchanged.
     */
    public void clearImage(RequestManager glide) {
        glide.clear(ivAvatar);
    }
}
