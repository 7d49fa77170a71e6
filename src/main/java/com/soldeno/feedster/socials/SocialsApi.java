/*
 * Declares the callback interfaces that feed, detail, subscription, like and comment code reports
 * through; only declarations are shown, and implementers define the behaviour. IFeed covers
 * loading and clearing feed items, auth and permission prompts, bottom progress and ads.
 * IDetailedFeed, ISubscription and ILike carry single-item updates, subscription state and pages
 * of likes. IComment has no members of its own and only groups the comment loading, sending and
 * deleting callbacks.
 */
package com.soldeno.feedster.socials;

import android.content.Intent;

import com.soldeno.feedster.items.CommentItem;
import com.soldeno.feedster.items.FeedItem;
import com.soldeno.feedster.items.LikeItem;

import java.util.ArrayList;
import java.util.List;

public class SocialsApi {
    public interface IFeed {
        void setBottomProgressShow();

        void youtubeUserAuth(Intent authIntent);

        void youtubeCallAccountsPermission();

        void requestLocationPermission();

        void updateAds();

        void feedAdded(List<FeedItem> feedItem, boolean isLoadNew);

        void clearFeed(int socialId);

        void feedLoaded();
    }

    public interface IDetailedFeed {
        void feedUpdated();
    }

    public interface ISubscription {
        void subscribed(boolean isSubscribed);
    }

    public interface ILike {
        void likesLoaded(ArrayList<LikeItem> likeItems, boolean isLoadNew);

        void likesLoadingEnded();
    }

    public abstract static class IComment {
        public interface ICommentLoading {
            /**
             * isLoadNext tells whether the items are a further page rather than a first load.
             */
            void commentsLoaded(List<CommentItem> commentItems, boolean isLoadNext, int position, boolean isLiveVideo);

            void commentsLoadingEnded();
        }

        public interface ICommentSending {
            void errorCommentSending(String error);

            void commentSent(CommentItem commentItem, int position);

            /**
             * Overload without arguments, next to the one that carries the sent item and its
             * position.
             */
            void commentSent();
        }

        public interface ICommentDeleting {
            void errorCommentDeleting(String error);

            void commentDeleted(int socialId, String commentId);
        }
    }
}
