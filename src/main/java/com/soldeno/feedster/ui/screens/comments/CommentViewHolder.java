/*
 * Holds the views for one comment row in a list. The base holder binds the message text and date.
 * The abstract extended holder also binds the author's avatar and the first attachment. The
 * attachment views are looked up only when an attachments listener is given, so binding checks
 * them for null.
 */
package com.soldeno.feedster.ui.screens.comments;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.local.preferences.PreferenceManager;
import com.soldeno.feedster.data.model.CommentItem;
import com.soldeno.feedster.ui.views.AttachmentView;
import com.soldeno.feedster.ui.views.AvatarView;
import com.soldeno.feedster.ui.views.ReplyTextView;
import com.soldeno.feedster.ui.views.attachments_layout.IAttachmentsView;
import com.soldeno.feedster.utils.SocialUtils;
import com.soldeno.feedster.utils.ViewUtils;

public class CommentViewHolder extends RecyclerView.ViewHolder {

    private ReplyTextView tvMessage;
    private AppCompatTextView tvDate;

    public CommentViewHolder(View itemView) {
        super(itemView);
        tvMessage = itemView.findViewById(R.id.tvCommentMessage);
        tvDate = itemView.findViewById(R.id.tvCommentDate);
    }

    /**
     * Colours the message with the social network's colour and sizes it from the user's text-size
     * preference.
     */
    public void bindHolder(int socialType, String userId, int position, CommentItem commentItem, RequestManager requestManager) {
        int socialColor = SocialUtils.getSocialColor(socialType, tvMessage.getContext());
        // The message is hidden only when there is no parsed message and both the raw message and
        // the replier are empty; getMessage and getReplier must not return null.
        if (commentItem.getParsedMessage() == null && commentItem.getMessage().isEmpty() && commentItem.getReplier().isEmpty()) {
            tvMessage.setVisibility(View.GONE);
        } else {
            int textSize = PreferenceManager.getInstance().getTextSize();
            tvMessage.setText(commentItem, socialColor, textSize, true);
            tvMessage.setVisibility(View.VISIBLE);
        }
        ViewUtils.setTextFuture(commentItem.getDate(), tvDate);
    }

    /**
     * Adds an avatar and attachment area on top of the base text binding.
     */
    public static abstract class CommentExtendedViewHolder extends CommentViewHolder {

        private AvatarView ivAvatar;
        private CardView cardAttachment;
        private AttachmentView firstAttachmentView;
        private AttachmentView secondAttachmentView;

        public CommentExtendedViewHolder(View itemView, IAttachmentsView attachmentsClick) {
            super(itemView);

            ivAvatar = itemView.findViewById(R.id.ivCommentAvatar);
            // Without a listener the attachment views stay null and the card is never looked up.
            if (attachmentsClick != null) {
                cardAttachment = itemView.findViewById(R.id.cardAttachment);
                firstAttachmentView = itemView.findViewById(R.id.firstAttachmentView);
                firstAttachmentView.setIAttachments(attachmentsClick);
                secondAttachmentView = itemView.findViewById(R.id.secondAttachmentView);
                // The second attachment view is optional in the layout, so it is wired only if it
                // is found.
                if (secondAttachmentView != null) {
                    secondAttachmentView.setIAttachments(attachmentsClick);
                }
            }
        }

        @Override
        public void bindHolder(int socialType, String userId, int position, CommentItem commentItem, RequestManager requestManager) {
            super.bindHolder(socialType, userId, position, commentItem, requestManager);
            int socialColor = SocialUtils.getSocialColor(socialType, ivAvatar.getContext());

            // Initials on the social colour act as the placeholder, and a real avatar is loaded
            // over them only when the user has one.
            ivAvatar.setInitials(SocialUtils.getNameInitials(commentItem.getUserItem().getName()), requestManager);
            ivAvatar.setBackgroundColor(socialColor);
            if (commentItem.getUserItem().isHasAvatar()) {
                ivAvatar.setAvatar(commentItem.getUserItem().getAvatarUrl(), commentItem.getUserItem().getName(), socialType, requestManager);
            }
            // attachment views exist only when the holder was built with an attachments listener
            if (!commentItem.getAttachmentItems().isEmpty() && firstAttachmentView != null) {
                // Only the first attachment item is bound, and the total attachment count is
                // passed along with it.
                firstAttachmentView.setAttachment(commentItem.getAttachmentItems().get(0),
                        2, position, 0,
                        commentItem.getAttachmentItems().size(), requestManager);
                cardAttachment.setVisibility(View.VISIBLE);
            } else {
                // The card is null when the holder was built without an attachments listener.
                if (cardAttachment != null) {
                    cardAttachment.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Returns null when the layout has no second attachment view or no listener was given.
         */
        public AttachmentView getSecondAttachmentView() {
            return secondAttachmentView;
        }
    }
}
