/*
 * Shows one social row: a new or updated badge, an icon, a title, a description, an overflow
 * button shown only for authorized items, and an add button whose icon rotation and background
 * color mirror whether the item is added. bindHolder sets every view outright for a fresh bind,
 * while update animates only the add button from its current state and toggles the overflow
 * button. Clicks on the add background go to the click observer with this holder, and overflow
 * clicks report the holder's layout position. bindHolder must run before update, since the
 * animation reads the background as the ColorDrawable that setBackgroundColor installs.
 */
package com.soldeno.feedster.ui.screens.socials;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.R;
import com.soldeno.feedster.SocialResources;
import com.soldeno.feedster.data.model.SocialItem;
import com.soldeno.feedster.holder_behaviour.HolderClickObserver;
import com.soldeno.feedster.interfaces.OnItemClickListener;
import com.soldeno.feedster.utils.ViewUtils;

public class SocialViewHolder extends RecyclerView.ViewHolder {

    private AppCompatTextView tvLabel;
    private ImageView ivIcon;
    private ImageView ivMore;
    private AppCompatTextView tvTitle;
    private AppCompatTextView tvDescr;
    private ImageView ivAddIcon;
    private FrameLayout flAddBackground;

    /**
     * Icon rotation in degrees for the added state; the icon turns between this and 0 degrees, so
     * the two states can be told apart at a glance.
     */
    private final float ADDED_ROTATION_STATE = 135f;
    private final float DELETED_ROTATION_STATE = 0f;

    public SocialViewHolder(@NonNull final View itemView, final HolderClickObserver socialClick, final OnItemClickListener.Default clickMore) {
        super(itemView);
        tvLabel = itemView.findViewById(R.id.tvLabel);
        ivIcon = itemView.findViewById(R.id.ivSocialIcon);
        ivMore = itemView.findViewById(R.id.ivSocialMore);
        // The position is read when the click happens, not when the holder is built, so it stays
        // correct after the holder is recycled or items move.
        ivMore.setOnClickListener(v -> clickMore.onItemClick(getLayoutPosition(), v));
        tvTitle = itemView.findViewById(R.id.tvSocialTitle);
        tvDescr = itemView.findViewById(R.id.tvSocialDescr);
        ivAddIcon = itemView.findViewById(R.id.ivAddIcon);
        flAddBackground = itemView.findViewById(R.id.flAddBackground);
        flAddBackground.setOnClickListener(v -> socialClick.onHolderClick(this));
    }

    @SuppressLint("NewApi")
    public void bindHolder(final SocialItem item) {

        // New takes precedence over updated; if neither applies, the label may keep text from an
        // earlier bind of a recycled holder, but it is hidden just below.
        if (item.isNew())
            setNewLabel(getTvLabel());
        else if (item.isUpdated())
            setUpdatedLabel(getTvLabel());

        getTvLabel().setVisibility(item.isNew() || item.isUpdated() ? View.VISIBLE : View.GONE);
        getIvMore().setVisibility(item.isAuthorized() ? View.VISIBLE : View.GONE);
        getIvIcon().setBackgroundResource(SocialResources.getSocialIconId(item.getType()));

        ViewUtils.setTextFuture(CustomApplication.applicationContext.getString(SocialResources.getSocialTitleId(item.getType())), getTvTitle());
        ViewUtils.setTextFuture(CustomApplication.applicationContext.getString(SocialResources.getSocialDescriptionId(item.getType())), getTvDescr());

        // Set without animation so a rebound holder jumps straight to the item's state; an added
        // item gives 135 degrees and the socials_delete color, a not-added one 0 degrees and
        // socials_add.
        getIvAddIcon().setRotation(getRotationForButton(item.isAdded()));
        getFlAddBackground().setBackgroundColor(getColorForButton(item.isAdded()));
    }

    /**
     * Used for payload binds: only the add button and the overflow visibility change, while the
     * label, icon and texts stay as last bound.
     */
    public void update(final SocialItem item) {
        animateButton(getRotationForButton(item.isAdded()), getColorForButton(item.isAdded()));
        getIvMore().setVisibility(item.isAuthorized() ? View.VISIBLE : View.GONE);
    }

    private void setNewLabel(final TextView tv) {
        tv.setText(R.string.socials_new_label);
        tv.setBackgroundResource(R.drawable.new_label_background);
    }


    private void setUpdatedLabel(final TextView tv) {
        tv.setText(R.string.socials_updated_label);
        tv.setBackgroundResource(R.drawable.updated_label_background);
    }


    private float getRotationForButton(boolean isAdded) {
        return isAdded ? ADDED_ROTATION_STATE : DELETED_ROTATION_STATE;
    }

    private int getColorForButton(boolean isAdded) {
        // An added item shows the delete color and a not-added one the add color, resolved against
        // the item view's context.
        return ContextCompat.getColor(itemView.getContext(), isAdded ? R.color.socials_delete : R.color.socials_add);
    }

    /**
     *
     * @param toRotation - the ending value of the rotation property of the add button
     * @param toColor - the ending color value of the background of the add button
     */
    @SuppressLint("ObjectAnimatorBinding")
    private void animateButton(final float toRotation, final int toColor) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Both animators run together for 300 ms starting from the views' current values, so a
        // toggle during a running animation continues from where it is; ArgbEvaluator blends the
        // color per channel and sets it through the backgroundColor property.
        animatorSet.setDuration(300).playTogether(
                ObjectAnimator.ofObject(
                        getFlAddBackground(),
                        "backgroundColor",
                        new ArgbEvaluator(),
                        ((ColorDrawable)getFlAddBackground().getBackground()).getColor(),
                        toColor),
                ObjectAnimator.ofFloat(getIvAddIcon(), View.ROTATION, getIvAddIcon().getRotation(), toRotation));
        animatorSet.start();
    }

    public AppCompatTextView getTvLabel() {
        return tvLabel;
    }

    public ImageView getIvIcon() {
        return ivIcon;
    }

    public ImageView getIvMore() {
        return ivMore;
    }

    public AppCompatTextView getTvTitle() {
        return tvTitle;
    }

    public AppCompatTextView getTvDescr() {
        return tvDescr;
    }

    public ImageView getIvAddIcon() {
        return ivAddIcon;
    }

    public FrameLayout getFlAddBackground() {
        return flAddBackground;
    }
}
