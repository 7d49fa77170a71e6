/*
 * Caches the message and date views of a comment row. The extended holder also caches the avatar
 * and, when an attachments handler is given, the attachment card and up to two attachment views
 * wired to that handler. The getters return these cached views, and the attachment getters return
 * null when no handler was passed.
 */
package com.soldeno.feedster.view_holders;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.soldeno.feedster.R;
import com.soldeno.feedster.views.AttachmentView;
import com.soldeno.feedster.views.AvatarView;
import com.soldeno.feedster.views.ReplyTextView;
import com.soldeno.feedster.views.attachments_layout.IAttachmentsView;

public class CommentViewHolder extends RecyclerView.ViewHolder {

    private ReplyTextView tvMessage;
    private TextView tvDate;

    public CommentViewHolder(View commentItem) {
        super(commentItem);
        tvMessage = commentItem.findViewById(R.id.tvCommentMessage);
        tvDate = commentItem.findViewById(R.id.tvCommentDate);
    }

    public ReplyTextView getTvMessage() {
        return tvMessage;
    }

    public TextView getTvDate() {
        return tvDate;
    }

    /**
     * Adds the avatar and attachment lookups on top of the base message and date lookups.
     */
    public static class CommentExtendedViewHolder extends CommentViewHolder {

        private AvatarView ivAvatar;
        private CardView cardAttachment;
        private AttachmentView firstAttachmentView, secondAttachmentView;

        public CommentExtendedViewHolder(View commentItem, IAttachmentsView iAttachment) {
            super(commentItem);
            ivAvatar = commentItem.findViewById(R.id.ivCommentAvatar);

            if (iAttachment != null) {
                cardAttachment = commentItem.findViewById(R.id.cardAttachment);
                firstAttachmentView = commentItem.findViewById(R.id.firstAttachmentView);
                // Whenever a handler is passed, the layout must contain the first attachment view,
                // since it is used here without a null check.
                firstAttachmentView.setIAttachments(iAttachment);
                secondAttachmentView = commentItem.findViewById(R.id.secondAttachmentView);
                // The second attachment view is optional in the layout; when it is absent,
                // getSecondAttachmentView returns null and nothing is wired to it.
                if (secondAttachmentView != null) {
                    secondAttachmentView.setIAttachments(iAttachment);
                }
            }
        }

        public AvatarView getIvAvatar() {
            return ivAvatar;
        }

        public CardView getCardAttachment() {
            return cardAttachment;
        }

        public AttachmentView getFirstAttachmentView() {
            return firstAttachmentView;
        }

        public AttachmentView getSecondAttachmentView() {
            return secondAttachmentView;
        }
    }

}
