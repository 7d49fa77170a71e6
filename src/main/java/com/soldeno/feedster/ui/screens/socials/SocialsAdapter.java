/*
 * Feeds a list of SocialItem objects into SocialViewHolder rows of a single layout. Holders are
 * built with the click observer and overflow listener, then passed through a SelectionHelper
 * registered with the same observer. A bind with any payload only animates the add button through
 * update, while a bind without payloads rebinds every view.
 */
package com.soldeno.feedster.ui.screens.socials;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldeno.feedster.R;
import com.soldeno.feedster.data.model.SocialItem;
import com.soldeno.feedster.holder_behaviour.HolderClickObserver;
import com.soldeno.feedster.holder_behaviour.SelectionHelper;
import com.soldeno.feedster.interfaces.OnItemClickListener;

import java.util.List;

public class SocialsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<SocialItem> socialItems;

    private final int DEFAULT = 0;
    /**
     * Payload value for button-state changes; the payload bind checks only that some payload
     * exists, not which one it is.
     */
    public static final int CHANGED_BUTTON_STATE = 0;

    private OnItemClickListener.Default clickMore;
    private HolderClickObserver socialClick;
    private SelectionHelper selectionHelper;

    public SocialsAdapter(List<SocialItem> socialItems, final HolderClickObserver holderClickObserver, final OnItemClickListener.Default clickMore) {
        // The list is kept by reference, so changes the caller makes to it appear once the adapter
        // is notified.
        this.socialItems = socialItems;
        this.clickMore = clickMore;
        socialClick = holderClickObserver;
        selectionHelper = new SelectionHelper();
        selectionHelper.registerHolderClickObserver(holderClickObserver);
    }

    @Override
    public int getItemCount() {
        return socialItems.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        SocialViewHolder holder = null;
        switch (viewType) {
            case DEFAULT: {
                view = inflater.inflate(R.layout.item_social, parent, false);
                holder = new SocialViewHolder(view, socialClick, clickMore);
                break;
            }
        }
        return selectionHelper.wrapClickable(holder);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final SocialItem item = socialItems.get(position);
        final SocialViewHolder vh = (SocialViewHolder) holder;
        vh.bindHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if(payloads.size() > 0) {
            // Positions outside the list are skipped rather than rebound.
            SocialItem item = position >= 0 && position < socialItems.size() ? socialItems.get(position) : null;
            if(item != null) {
                ((SocialViewHolder)holder).update(item);
            }
        } else
            onBindViewHolder(holder, position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever it moves.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the DEFAULT type, the only case onCreateViewHolder handles.
        return DEFAULT;
    }
}
