/*
 * Turns comment-screen actions into calls on a CommentsViewModel: posting a comment, tracking the
 * reply target, placing new replies, trimming fetched YouTube replies, and copying or sharing
 * comment text. The view model's replyCommentPos is shared state. onReplyClick sets it and writes
 * the target's name into the input, sendComment keeps it or clears it, and the position helpers
 * read it. Social type 2 addresses replies by screen name, other types by first name.
 */
package com.soldeno.feedster.helpers;

import android.app.Activity;
import android.widget.EditText;

import com.soldeno.feedster.ConnectivityReceiver;
import com.soldeno.feedster.CustomApplication;
import com.soldeno.feedster.R;
import com.soldeno.feedster.data.model.CommentItem;
import com.soldeno.feedster.data.model.CommentStatusItem;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.ui.screens.comments.CommentsViewModel;
import com.soldeno.feedster.utils.ClipboardUtils;
import com.soldeno.feedster.utils.SocialUtils;
import com.soldeno.feedster.utils.Utils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class CommentsHelper {

    public Observable<CommentStatusItem> sendComment(final String commentMessage, CommentsViewModel viewModel) {

        // Returns null instead of an Observable when offline or the message is empty, so callers
        // must check for null.
        if (ConnectivityReceiver.IsLastStateConnected() && !commentMessage.isEmpty()) {
            CommentItem replyCommentItem = null;
            String commentMessageEdited = commentMessage;

            if (viewModel.getReplyCommentPos().getValue() != null) {
                final String name;
                if (viewModel.getFeedItemData().getValue().getSocialType() != 2) {
                    name = SocialUtils.getFirstName(viewModel.getCommentItems().getValue().get(viewModel.getReplyCommentPos().getValue()).getUserItem().getName());
                } else {
                    name = viewModel.getCommentItems().getValue().get(viewModel.getReplyCommentPos().getValue()).getUserItem().getScreenName();
                }

                // The reply stands only while the message still starts with the target's name; if
                // the user erased it, the position is cleared and a top-level comment is posted.
                if (commentMessageEdited.startsWith(name)) {
                    replyCommentItem = viewModel.getCommentItems().getValue().get(viewModel.getReplyCommentPos().getValue());

                    //in case "Name, Message" that would convert to "Message"
                    final String replyTarget = name + ", ";
                    int replyTargetPos = commentMessageEdited.indexOf(replyTarget);
                    // Example: name "Anna" with message "Anna, hi" sends "hi"; "Anna hi" stays a
                    // reply but is sent unchanged.
                    if (replyTargetPos == 0) {
                        commentMessageEdited = commentMessageEdited.substring(replyTarget.length());
                    }
                } else {
                    viewModel.getReplyCommentPos().setValue(null);
                }
            }

            // The position is read after the branch above, so a cleared reply target gives -1.
            return viewModel.postComment(replyCommentItem, commentMessageEdited, getPublishCommentPosition(viewModel));
        }

        return null;
    }

    /**
     * Returns -1 with no reply target and 0 for social types 5 and 1. Type 4 gives the reply index
     * plus that comment's reply count, and other types give the index minus it. Example: index 7
     * with 3 replies gives 10 for type 4 and 4 for the others.
     */
    private int getPublishCommentPosition(CommentsViewModel viewModel) {
        if (viewModel.getReplyCommentPos().getValue() != null) {
            final int commentPosition;
            if (viewModel.getFeedItemData().getValue().getSocialType() != 5 && viewModel.getFeedItemData().getValue().getSocialType() != 1) {
                if (viewModel.getFeedItemData().getValue().getSocialType() == 4) {
                    commentPosition = viewModel.getReplyCommentPos().getValue() + viewModel.getCommentItems().getValue().get(viewModel.getReplyCommentPos().getValue()).getRepliesCount();
                } else {
                    commentPosition = viewModel.getReplyCommentPos().getValue() - viewModel.getCommentItems().getValue().get(viewModel.getReplyCommentPos().getValue()).getRepliesCount();
                }
            } else {
                commentPosition = 0;
            }

            return commentPosition;
        }

        return -1;
    }

    /**
     * Pairs that same insertion position with the replied-to comment, or null when no reply target
     * is set.
     */
    public CommentStatusItem getPostingCommentInfo(CommentsViewModel viewModel) {
        CommentStatusItem commentStatusItem = new CommentStatusItem();
        commentStatusItem.setAddAfter(getPublishCommentPosition(viewModel));

        CommentItem repliedComment;
        if (viewModel.getReplyCommentPos().getValue() != null) {
            repliedComment = viewModel.getCommentItems().getValue().get(viewModel.getReplyCommentPos().getValue());
        } else {
            repliedComment = null;
        }
        commentStatusItem.setCommentItem(repliedComment);

        return commentStatusItem;
    }

    /**
     * Position must be a valid index; the ", " suffix is the prefix that sendComment strips.
     */
    public void onReplyClick(CommentsViewModel viewModel, int position, EditText etComment) {
        final String name;
        if (viewModel.getFeedItemData().getValue().getSocialType() != 2) {
            name = SocialUtils.getFirstName(viewModel.getCommentItems().getValue().get(position).getUserItem().getName()) + ", ";
        } else {
            name = viewModel.getCommentItems().getValue().get(position).getUserItem().getScreenName() + ", ";
        }

        etComment.setText(name);
        etComment.setSelection(name.length());

        viewModel.getReplyCommentPos().setValue(position);
    }

    /**
     * A reply position must be set, because unboxing null throws. Keeps the first
     * size-minus-known-count entries, then stores the new total. Example: 5 fetched with 3 known
     * keeps 2 and sets the count to 5.
     */
    public List<CommentItem> getYouTubeReply(List<CommentItem> commentItems, CommentsViewModel viewModel) {
        int replyCommentPosition = viewModel.getReplyCommentPos().getValue();

        int commentItemPosition = commentItems.size() - viewModel.getCommentItems().getValue().get(replyCommentPosition).getRepliesCount();
        viewModel.getCommentItems().getValue().get(replyCommentPosition).setRepliesCount(commentItems.size());

        return new ArrayList<>(commentItems.subList(0, commentItemPosition));
    }

    public void copy(CommentItem item) {
        String commentText = getCommentText(item);

        new ClipboardUtils().copyText(commentText,
                CustomApplication.applicationContext.getString(R.string.comments_copied));
    }

    public void share(Activity activity, CommentItem item) {
        Utils.share(activity,
                getCommentText(item));
    }

    /**
     * Prefers the parsed message; otherwise it builds "Replier, message" and drops the prefix when
     * the replier is empty.
     */
    private String getCommentText(CommentItem item) {
        String commentName;
        if (item.getParsedMessage() != null) {
            commentName = item.getParsedMessage().toString();
        } else {
            commentName = "";
            if (!item.getReplier().isEmpty()) {
                commentName = item.getReplier() + ", ";
            }

            commentName += item.getMessage();
        }

        return commentName;
    }
}
