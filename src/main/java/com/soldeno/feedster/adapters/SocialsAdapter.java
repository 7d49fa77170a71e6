/*
 * Lists the social networks, using one of two row layouts depending on whether each one is added.
 * The adapter is its own HolderClickObserver: SelectionHelper wraps each holder and forwards taps
 * to onHolderClick. A tap removes the network through ISocialAction if it is added and adds it
 * otherwise. The more icon calls moreClicked through clickMore. Icons, titles and descriptions are
 * looked up by type in SocialResourcesManager, and a label marks new or updated entries.
 */
package com.soldeno.feedster.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.OnItemClickListener;
import com.soldeno.feedster.R;
import com.soldeno.feedster.holder_behaviour.HolderClickObserver;
import com.soldeno.feedster.holder_behaviour.SelectionHelper;
import com.soldeno.feedster.items.SocialItem;
import com.soldeno.feedster.managers.SocialResourcesManager;
import com.soldeno.feedster.socials.ISocialAction;
import com.soldeno.feedster.view_holders.SocialViewHolder;

import java.util.ArrayList;

public class SocialsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements HolderClickObserver {

    /**
     * View types chosen from isAdded in getItemViewType.
     */
    private final int NOT_ADDED = 0;
    private final int ADDED = 1;

    private ArrayList<SocialItem> socialItems;

    private SelectionHelper selectionHelper;
    private ISocialAction iSocialAction;

    public SocialsAdapter(ArrayList<SocialItem> socialItems, ISocialAction iSocialAction) {
        this.socialItems = socialItems;
        this.iSocialAction = iSocialAction;
        this.selectionHelper = new SelectionHelper();
        selectionHelper.registerHolderClickObserver(this);
    }

    /**
     * Returns the live list the adapter reads, not a copy.
     */
    public ArrayList<SocialItem> getItems() {
        return socialItems;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return socialItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return socialItems.get(position).isAdded() ? ADDED :NOT_ADDED;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder = null;
        View view = null;

        switch (viewType) {

            case NOT_ADDED:
                view = inflater.inflate(R.layout.item_socials_not_added, parent, false);
                // Both layouts use the same holder class, with this adapter and clickMore as
                // callbacks. clickMore is a field initializer, so it is already set before the
                // constructor body runs.
                holder = new SocialViewHolder(view, this, clickMore);
                break;

            case ADDED:
                view = inflater.inflate(R.layout.item_socials_added, parent, false);
                holder = new SocialViewHolder(view, this, clickMore);
        }
        return selectionHelper.wrapClickable(holder);
    }

    /**
     * pos indexes socialItems at click time, so the type reported is that of the item at that
     * position when tapped.
     */
    private OnItemClickListener clickMore = (pos, v) ->
            iSocialAction.moreClicked(socialItems.get(pos).getType(), v);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SocialItem item = socialItems.get(position);
        SocialViewHolder socialHolder = (SocialViewHolder) holder;

        // A new item gets the new label even if it is also updated.
        if(item.isNew())
            setNewLabel(socialHolder.getTvLabel());
        else if(item.isUpdated())
            setUpdatedLabel(socialHolder.getTvLabel());
        // Visibility is set on every bind because reused holders keep the previous row's state.
        socialHolder.getTvLabel().setVisibility(item.isNew() || item.isUpdated() ?
                View.VISIBLE : View.GONE);
        // The more icon appears only for authorized networks.
        socialHolder.getIvMore().setVisibility(item.isAuthorized() ?
                View.VISIBLE : View.GONE);
        socialHolder.getIvIcon()
                .setBackgroundResource(SocialResourcesManager.getSocialIconId(item.getType()));
        socialHolder.getTvTitle().setText(CustomApplication.applicationContext
                .getString(SocialResourcesManager.getSocialTitleId(item.getType())));
        socialHolder.getTvDescr().setText(CustomApplication.applicationContext
                .getString(SocialResourcesManager.getSocialDescriptionId(item.getType())));
    }

    private void setNewLabel(TextView tvLabel) {
        tvLabel.setText(R.string.socials_new_label);
        tvLabel.setBackgroundResource(R.drawable.new_label_background);
    }

    private void setUpdatedLabel(TextView tvLabel) {
        tvLabel.setText(R.string.socials_updated_label);
        tvLabel.setBackgroundResource(R.drawable.updated_label_background);
    }

    @Override
    public void onHolderClick(RecyclerView.ViewHolder holder) {
        // Uses the layout position at tap time to find the item, so the action matches the row as
        // currently laid out.
        SocialItem item = socialItems.get(holder.getLayoutPosition());
        clickSocial(item);
    }

    @Override
    public boolean onHolderLongClick(RecyclerView.ViewHolder holder) {
        // Long clicks are not consumed.
        return false;
    }

    private void clickSocial(SocialItem item) {
        // Acts as a toggle: an added network is deleted and any other is added, both by type.
        if(item.isAdded()) iSocialAction.deleteSocial(item.getType());
        else iSocialAction.addSocial(item.getType());
    }

}
