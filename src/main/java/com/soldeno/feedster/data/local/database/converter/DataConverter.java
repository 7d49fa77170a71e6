/*
 * Converts the nested objects of a cached feed row to and from text for the database. Most pairs
 * send a model through Gson JSON. The short message is stored as HTML through Utils instead. The
 * parent post uses a Gson set up for Spanned fields and rebuilds a missing short message on read.
 * Each to/from pair must stay the inverse of the other, because the DAO writes with the from
 * methods and reads with the to methods.
 */
package com.soldeno.feedster.data.local.database.converter;

import android.text.Spanned;

import androidx.room.TypeConverter;

import com.soldeno.feedster.SpannedInstanceCreator;
import com.soldeno.feedster.data.model.AttachmentItem;
import com.soldeno.feedster.data.model.CommentInfoItem;
import com.soldeno.feedster.data.model.DisLikeInfoItem;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.data.model.LikeInfoItem;
import com.soldeno.feedster.data.model.LinkItem;
import com.soldeno.feedster.data.model.ShareInfoItem;
import com.soldeno.feedster.data.model.SubscribeItem;
import com.soldeno.feedster.data.model.UserItem;
import com.soldeno.feedster.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class DataConverter {

    @TypeConverter
    public static UserItem toUser(String json) {
        return new Gson().fromJson(json, UserItem.class);
    }

    /**
     * Gson writes a null user as the text null rather than returning null, so the DAO stores that
     * text and toUser reads it back as null. The other plain Gson pairs below behave the same way.
     */
    @TypeConverter
    public static String fromUser(UserItem json) {
        return new Gson().toJson(json);
    }

    /**
     * Null and empty text both give null; other text goes through Utils.removeSpannedTag before
     * Utils.fromHtml turns it back into styled text.
     */
    @TypeConverter
    public static Spanned toShortMessage(String json) {
        return (json != null && !json.isEmpty()) ? Utils.fromHtml(Utils.removeSpannedTag(json)) : null;
    }

    /**
     * Stored as HTML, not JSON; null stays null so the DAO binds SQL NULL.
     */
    @TypeConverter
    public static String fromShortMessage(Spanned json) {
        return (json != null) ? Utils.toHtml(json) : null;
    }

    @TypeConverter
    public static SubscribeItem toSubscribe(String json) {
        return new Gson().fromJson(json, SubscribeItem.class);
    }

    @TypeConverter
    public static String fromSubscribe(SubscribeItem json) {
        return new Gson().toJson(json);
    }

    @TypeConverter
    public static FeedItem toParent(String json) {
        // Registering SpannedInstanceCreator for Spanned lets this Gson handle the Spanned fields
        // of the nested FeedItem; fromParent builds the same Gson so both directions agree.
        final GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Spanned.class, new SpannedInstanceCreator());
        Gson gson = gsonBuilder.create();

        FeedItem feedItem =  gson.fromJson(json, FeedItem.class);
        // A parent read back without a short message but with a non-empty message gets one parsed
        // from the message HTML; with a null or empty message it stays null.
        if (feedItem != null && feedItem.getShortMessage() == null && feedItem.getMessage() != null && !feedItem.getMessage().isEmpty()) {
            feedItem.setShortMessage(Utils.fromHtml(feedItem.getMessage()));
        }
        return feedItem;
    }

    @TypeConverter
    public static String fromParent(FeedItem json) {
        final GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Spanned.class, new SpannedInstanceCreator());
        Gson gson = gsonBuilder.create();

        return gson.toJson(json);
    }

    @TypeConverter
    public static ArrayList<AttachmentItem> toAttachments(String json) {
        // The TypeToken keeps the AttachmentItem element type, which ArrayList.class alone would
        // lose to erasure, so Gson builds AttachmentItem objects.
        Type type = new TypeToken<ArrayList<AttachmentItem>>() {}.getType();
        return new Gson().fromJson(json, type);
    }

    @TypeConverter
    public static String fromAttachments(ArrayList<AttachmentItem> json) {
        Type type = new TypeToken<ArrayList<AttachmentItem>>() {}.getType();
        return new Gson().toJson(json, type);
    }

    @TypeConverter
    public static LinkItem toLink(String json) {
        return new Gson().fromJson(json, LinkItem.class);
    }

    @TypeConverter
    public static String fromLink(LinkItem json) {
        return new Gson().toJson(json);
    }

    @TypeConverter
    public static ShareInfoItem toShare(String json) {
        return new Gson().fromJson(json, ShareInfoItem.class);
    }

    @TypeConverter
    public static String fromShare(ShareInfoItem json) {
        return new Gson().toJson(json);
    }

    @TypeConverter
    public static LikeInfoItem toLike(String json) {
        return new Gson().fromJson(json, LikeInfoItem.class);
    }

    @TypeConverter
    public static String fromLike(LikeInfoItem json) {
        return new Gson().toJson(json);
    }

    @TypeConverter
    public static DisLikeInfoItem toDisLike(String json) {
        return new Gson().fromJson(json, DisLikeInfoItem.class);
    }

    @TypeConverter
    public static String fromDisLike(DisLikeInfoItem json) {
        return new Gson().toJson(json);
    }

    @TypeConverter
    public static CommentInfoItem toComment(String json) {
        return new Gson().fromJson(json, CommentInfoItem.class);
    }

    @TypeConverter
    public static String fromComment(CommentInfoItem json) {
        return new Gson().toJson(json);
    }
}
