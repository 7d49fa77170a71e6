/*
 * Base holder for every source row. Its item view is the creator's base view, and it draws the
 * avatar shared by all social types. The subclasses call bindHolder first and then fill in their
 * own header or title. viewRecycled releases the avatar image when the row is recycled.
 */
package com.soldeno.feedster.ui.screens.main.sources.view_holders;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.data.model.SourceItem;
import com.soldeno.feedster.ui.views.sources_items.BaseSourceCreator;
import com.soldeno.feedster.utils.SocialUtils;

public class SourceBaseViewHolder extends RecyclerView.ViewHolder {


    private BaseSourceCreator baseCreator;

    public SourceBaseViewHolder(BaseSourceCreator baseCreator) {
        super(baseCreator.getBaseView());
        this.baseCreator = baseCreator;
    }

    public void bindHolder(SourceItem sourceItem, RequestManager requestManager) {
        String sourceName = sourceItem.getUserItem().getName();
        int socialType = sourceItem.getSocialType();

        // An empty URL means no image, so the avatar falls back to the name's initials over the
        // social type's color. The URL must not be null here, because isEmpty is called on it.
        if(!sourceItem.getUserItem().getAvatarUrl().isEmpty()) {
            baseCreator.getAvatarView().setAvatar(sourceItem.getUserItem().getAvatarUrl(),
                    sourceName, socialType, requestManager);
        }
        else {
            baseCreator.getAvatarView().setInitials(SocialUtils.getNameInitials(sourceName), requestManager);
            baseCreator.getAvatarView().setBackgroundColor(SocialUtils.getSocialColor(socialType, itemView.getContext()));
        }
    }

    public void viewRecycled(SourceItem sourceItem, RequestManager requestManager) {
        // Releases the avatar through the same RequestManager that bindHolder used to load it.
        if (baseCreator.getAvatarView() != null) {
            baseCreator.getAvatarView().clearImage(requestManager);
        }
    }
}
