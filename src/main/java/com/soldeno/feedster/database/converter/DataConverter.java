/*
 * Converts item objects to and from strings so that Room can store them in single columns. Most
 * item types are written as JSON with a new Gson instance on each call. The short message is
 * stored as HTML and rebuilt as a Spanned on read. Feed items go through a Gson configured with a
 * Spanned adapter, and attachment lists use a TypeToken so that their element type survives.
 */
package com.soldeno.feedster.database.converter;

import android.arch.persistence.room.TypeConverter;
import android.text.Spanned;

import com.soldeno.feedster.SpannedInstanceCreator;
import com.soldeno.feedster.items.AttachmentItem;
import com.soldeno.feedster.items.CommentInfoItem;
import com.soldeno.feedster.items.DisLikeInfoItem;
import com.soldeno.feedster.items.FeedItem;
import com.soldeno.feedster.items.LikeInfoItem;
import com.soldeno.feedster.items.LinkItem;
import com.soldeno.feedster.items.ShareInfoItem;
import com.soldeno.feedster.items.SubscribeItem;
import com.soldeno.feedster.items.UserItem;
import com.soldeno.feedster.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class DataConverter {

    @TypeConverter
    public static UserItem toUser(String data) {
        return (new Gson()).fromJson(data, UserItem.class);
    }

    @TypeConverter
    public static String fromUser(UserItem userItem) {
        return (new Gson()).toJson(userItem);
    }

    @TypeConverter
    public static Spanned toShortMessage(String data) {
        // A null or empty string gives a null Spanned. Otherwise the stored HTML goes through
        // `Utils.removeSpannedTag` and `Utils.fromHtml`, the reverse of `fromShortMessage`.
        return (data != null && !data.isEmpty()) ? Utils.fromHtml(Utils.removeSpannedTag(data)) : null;
    }

    @TypeConverter
    public static String fromShortMessage(Spanned message) {
        // A null message is stored as null rather than as an HTML string.
        return (message != null) ? Utils.toHtml(message) : null;
    }

    @TypeConverter
    public static SubscribeItem toSubscribe(String data) {
        return (new Gson()).fromJson(data, SubscribeItem.class);
    }

    @TypeConverter
    public static String fromSubscribe(SubscribeItem subscribeItem) {
        return (new Gson()).toJson(subscribeItem);
    }

    @TypeConverter
    public static FeedItem toParent(String data) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // The same Spanned adapter is registered here and in `fromParent`, so feed items are
        // written and read with matching rules.
        gsonBuilder.registerTypeAdapter(Spanned.class, new SpannedInstanceCreator());

        FeedItem feedItem = gsonBuilder.create().fromJson(data, FeedItem.class);
        // When the stored JSON has no short message but has a non-empty message, the short message
        // is rebuilt from that message's HTML, so older rows still get one.
        if (feedItem != null && feedItem.getShortMessage() == null && feedItem.getMessage() != null && !feedItem.getMessage().isEmpty()) {
            feedItem.setShortMessage(Utils.fromHtml(feedItem.getMessage()));
        }
        return feedItem;
    }

    @TypeConverter
    public static String fromParent(FeedItem feedItem) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Spanned.class, new SpannedInstanceCreator());

        return (gsonBuilder.create()).toJson(feedItem);
    }

    @TypeConverter
    public static ArrayList<AttachmentItem> toAttachments(String data) {
        // The TypeToken keeps the generic element type; with a plain ArrayList class, Gson would
        // fill the list with maps instead of AttachmentItem objects.
        Type listType = (new TypeToken<ArrayList<AttachmentItem>>() {
        }).getType();
        return (new Gson()).fromJson(data, listType);
    }

    @TypeConverter
    public static String fromAttachments(ArrayList<AttachmentItem> attachmentItems) {
        Type listType = (new TypeToken<ArrayList<AttachmentItem>>() {
        }).getType();
        // The same list type is passed when writing, so the elements are serialized as
        // AttachmentItem.
        return (new Gson()).toJson(attachmentItems, listType);
    }

    @TypeConverter
    public static LinkItem toLink(String data) {
        return (new Gson()).fromJson(data, LinkItem.class);
    }

    @TypeConverter
    public static String fromLink(LinkItem linkItem) {
        return (new Gson()).toJson(linkItem);
    }


    @TypeConverter
    public static ShareInfoItem toShare(String data) {
        return (new Gson()).fromJson(data, ShareInfoItem.class);
    }

    @TypeConverter
    public static String fromShare(ShareInfoItem shareInfoItem) {
        return (new Gson()).toJson(shareInfoItem);
    }

    @TypeConverter
    public static LikeInfoItem toLike(String data) {
        return (new Gson()).fromJson(data, LikeInfoItem.class);
    }

    @TypeConverter
    public static String fromLike(LikeInfoItem likeInfoItem) {
        return (new Gson()).toJson(likeInfoItem);
    }

    @TypeConverter
    public static DisLikeInfoItem toDisLike(String data) {
        return (new Gson()).fromJson(data, DisLikeInfoItem.class);
    }

    @TypeConverter
    public static String fromDisLike(DisLikeInfoItem disLikeInfoItem) {
        return (new Gson()).toJson(disLikeInfoItem);
    }

    @TypeConverter
    public static CommentInfoItem toComment(String data) {
        return (new Gson()).fromJson(data, CommentInfoItem.class);
    }

    @TypeConverter
    public static String fromComment(CommentInfoItem commentInfoItem) {
        return (new Gson()).toJson(commentInfoItem);
    }

}
