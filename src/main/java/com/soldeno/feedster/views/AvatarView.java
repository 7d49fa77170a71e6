/*
 * Shows a user's avatar as a circle-cropped image stacked over an initials placeholder in a
 * FrameLayout. The initials view is added first and the image second, so the image draws on top.
 * setBackgroundColor and setInitials show the placeholder and hide the image. setAvatar loads the
 * image with Glide, makes it visible when ready and hides the initials 300 ms later, while
 * clearImage cancels the load when the row is recycled.
 */
package com.soldeno.feedster.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.soldeno.feedster.R;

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

    private void init(AttributeSet attrs) {   
        this.initialsView = createInitialsView();
        this.ivAvatar = createIvAvatar();
    }
    
    private ImageView createIvAvatar() {
        ImageView ivAvatar = new ImageView(getContext());
        ivAvatar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ivAvatar.setId(R.id.ivAvatar);
        addView(ivAvatar);
        
        return ivAvatar;
    }

    private InitialsView createInitialsView() {
        InitialsView initialsView = new InitialsView(getContext());
        initialsView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initialsView.setId(R.id.viewInitials);
        initialsView.setTextColor(Color.WHITE);
        addView(initialsView);

        return initialsView;
    }

    /**
     * The colour goes to the initials view rather than this layout, and the image is hidden, so a
     * coloured placeholder shows until an avatar load succeeds.
     */
    @Override
    public void setBackgroundColor(int color) {
        if(initialsView != null) {
            initialsView.setVisibility(VISIBLE);
            initialsView.setBackgroundColor(color);
        }

        if(ivAvatar != null)
            ivAvatar.setVisibility(INVISIBLE);
    }

    public void setInitials(String initials, RequestManager requestManager) {

        if(initialsView != null) {
            initialsView.setVisibility(VISIBLE);
            initialsView.setText(initials);
        }

        if(ivAvatar != null) {
            ivAvatar.setVisibility(INVISIBLE);
            // Clearing the request cancels any pending avatar load, so its ready callback cannot
            // make the image visible over the new initials.
            requestManager.clear(ivAvatar);
        }
    }

    public void setAvatar(String avatarUrl, RequestManager requestManager) {

        // An empty URL leaves whichever placeholder is showing; a null URL throws on isEmpty.
        if(ivAvatar != null && !avatarUrl.isEmpty()) {
            requestManager.load(avatarUrl)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(new RequestOptions()
                    .circleCrop()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false keeps Glide's default failure handling; visibility
                            // is untouched, so a hidden image stays hidden and the initials
                            // remain.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false below still lets Glide set the drawable with its
                            // cross-fade; the initials are hidden only after 300 ms, once the fade
                            // has begun.
                            ivAvatar.setVisibility(VISIBLE);
                            //hide initials after a short delay
                            postDelayed(() -> { initViewsWithAvatar(); },300);

                            return false;
                        }
                    })
                    .into(ivAvatar);
        }
    }

    private void initViewsWithAvatar() {
        // The check skips hiding the initials if setInitials or setBackgroundColor hid the image
        // during the 300 ms delay.
        if(ivAvatar.getVisibility() == VISIBLE)
            initialsView.setVisibility(INVISIBLE);
    }

    /**
     * Cancels any pending load and frees the image so a recycled row does not show the previous
     * avatar; visibility is not reset here.
     */
    public void clearImage(RequestManager requestManager) {
        requestManager.clear(ivAvatar);
    }
}
