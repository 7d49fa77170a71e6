/*
 * Defines the app's Room database of eight entities, with DataConverter handling field types Room
 * cannot store directly and DAO getters that Room implements. getDatabase builds one shared
 * instance named "app-database" and registers three migrations that carry an older file step by
 * step up to version 4. destroyInstance drops that instance so the next call builds another.
 */
package com.soldeno.feedster.data.local.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.soldeno.feedster.data.local.database.bookmarks.BookmarksDao;
import com.soldeno.feedster.data.local.database.converter.DataConverter;
import com.soldeno.feedster.data.local.database.entities.Feedly;
import com.soldeno.feedster.data.local.database.entities.Instagram;
import com.soldeno.feedster.data.local.database.entities.Reddit;
import com.soldeno.feedster.data.local.database.entities.Twitter;
import com.soldeno.feedster.data.local.database.entities.Vk;
import com.soldeno.feedster.data.local.database.entities.YouTube;
import com.soldeno.feedster.data.local.database.news_feed.CachedPostsDao;
import com.soldeno.feedster.data.local.database.news_feed.cached_news_ids.FeedlyCachedIdsDao;
import com.soldeno.feedster.data.local.database.news_feed.cached_news_ids.InstagramCachedIdsDao;
import com.soldeno.feedster.data.local.database.news_feed.cached_news_ids.RedditCachedIdsDao;
import com.soldeno.feedster.data.local.database.news_feed.cached_news_ids.TwitterCachedIdsDao;
import com.soldeno.feedster.data.local.database.news_feed.cached_news_ids.VkCachedIdsDao;
import com.soldeno.feedster.data.local.database.news_feed.cached_news_ids.YoutubeCachedIdsDao;
import com.soldeno.feedster.data.model.CachedFeedItem;
import com.soldeno.feedster.data.model.FeedItem;

/**
 * Room checks each listed entity against the tables after migrations run; once version is raised,
 * an existing file needs a migration path up to the new number or opening it fails.
 */
@Database(entities = {Twitter.class, Reddit.class, Vk.class, Instagram.class, YouTube.class, Feedly.class,
        FeedItem.class, CachedFeedItem.class}, version = 4)
@TypeConverters({DataConverter.class})
public abstract class AppDatabase extends RoomDatabase {

    // Each DAO getter is implemented in the subclass Room generates, and callers reach every DAO
    // through the instance returned by getDatabase.
    public abstract TwitterCachedIdsDao getTwitterDao();

    public abstract RedditCachedIdsDao getRedditDao();

    public abstract VkCachedIdsDao getVkDao();

    public abstract InstagramCachedIdsDao getInstagramDao();

    public abstract YoutubeCachedIdsDao getYouTubeDao();

    public abstract FeedlyCachedIdsDao getFeedlyDao();

    public abstract CachedPostsDao getCachedPostsDao();

    public abstract BookmarksDao getBookmarksDao();

    // volatile makes both the write in getDatabase and the clear in destroyInstance, which takes
    // no lock, visible to other threads.
    private static volatile AppDatabase instance;

    // Version 1 had no FeedItem table, so this step creates it; its columns, types and NOT NULL
    // flags must match what Room expects for version 2, or validation after the migration fails.
    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE FeedItem (" +
                    "socialType INTEGER NOT NULL, " +
                    "feedType INTEGER NOT NULL, " +
                    "webLink TEXT, " +
                    "id TEXT NOT NULL, " +
                    "fullName TEXT, " +
                    "date TEXT, " +
                    "userItem TEXT, " +
                    "subscribeItem TEXT, " +
                    "parentPostItem TEXT, " +
                    "title TEXT, " +
                    "message TEXT, " +
                    "attachments TEXT, " +
                    "linkItem TEXT, " +
                    "shareInfo TEXT, " +
                    "likeInfo TEXT, " +
                    "disLikeInfo TEXT, " +
                    "commentInfo TEXT, " +
                    "savedTime INTEGER NOT NULL, " +
                    "PRIMARY KEY(id))");
        }
    };
    // Rebuilds FeedItem to add dateLong by creating a copy table, moving the rows and swapping
    // names, then creates the new CachedFeedItem table.
    private static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE FeedItemNew (" +
                    "socialType INTEGER NOT NULL, " +
                    "feedType INTEGER NOT NULL, " +
                    "webLink TEXT, " +
                    "id TEXT NOT NULL, " +
                    "fullName TEXT, " +
                    "date TEXT, " +
                    "dateLong INTEGER NOT NULL DEFAULT 0, " +
                    "userItem TEXT, " +
                    "subscribeItem TEXT, " +
                    "parentPostItem TEXT, " +
                    "title TEXT, " +
                    "message TEXT, " +
                    "attachments TEXT, " +
                    "linkItem TEXT, " +
                    "shareInfo TEXT, " +
                    "likeInfo TEXT, " +
                    "disLikeInfo TEXT, " +
                    "commentInfo TEXT, " +
                    "savedTime INTEGER NOT NULL, " +
                    "PRIMARY KEY(id))");
            // dateLong is left out of both column lists, so every copied row takes the default 0;
            // a post saved under version 2 reads dateLong 0 afterwards.
            database.execSQL("INSERT INTO FeedItemNew (socialType, feedType, webLink, id, fullName, date, userItem, subscribeItem, parentPostItem," +
                    "title, message, attachments, linkItem, shareInfo, likeInfo, disLikeInfo, commentInfo, savedTime) " +
                    "SELECT socialType, feedType, webLink, id, fullName, date, userItem, subscribeItem, parentPostItem," +
                    "title, message, attachments, linkItem, shareInfo, likeInfo, disLikeInfo, commentInfo, savedTime FROM FeedItem");
            // The old table is dropped before the rename because FeedItemNew cannot take the name
            // FeedItem while that name is still in use.
            database.execSQL("DROP TABLE FeedItem");
            database.execSQL("ALTER TABLE FeedItemNew RENAME TO FeedItem");

            // CachedFeedItem starts empty and, unlike FeedItem at this version, has a shortMessage
            // column.
            database.execSQL("CREATE TABLE CachedFeedItem (" +
                    "socialType INTEGER NOT NULL, " +
                    "feedType INTEGER NOT NULL, " +
                    "webLink TEXT, " +
                    "id TEXT NOT NULL, " +
                    "fullName TEXT, " +
                    "date TEXT, " +
                    "dateLong INTEGER NOT NULL DEFAULT 0, " +
                    "userItem TEXT, " +
                    "subscribeItem TEXT, " +
                    "parentPostItem TEXT, " +
                    "title TEXT, " +
                    "message TEXT, " +
                    "shortMessage TEXT, " +
                    "attachments TEXT, " +
                    "linkItem TEXT, " +
                    "shareInfo TEXT, " +
                    "likeInfo TEXT, " +
                    "disLikeInfo TEXT, " +
                    "commentInfo TEXT, " +
                    "savedTime INTEGER NOT NULL, " +
                    "PRIMARY KEY(id))");
        }
    };
    // Brings FeedItem up to the CachedFeedItem column set by adding shortMessage, using the same
    // copy-and-swap sequence as the step before.
    private static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE FeedItemNew (" +
                    "socialType INTEGER NOT NULL, " +
                    "feedType INTEGER NOT NULL, " +
                    "webLink TEXT, " +
                    "id TEXT NOT NULL, " +
                    "fullName TEXT, " +
                    "date TEXT, " +
                    "dateLong INTEGER NOT NULL DEFAULT 0, " +
                    "userItem TEXT, " +
                    "subscribeItem TEXT, " +
                    "parentPostItem TEXT, " +
                    "title TEXT, " +
                    "message TEXT, " +
                    "shortMessage TEXT, " +
                    "attachments TEXT, " +
                    "linkItem TEXT, " +
                    "shareInfo TEXT, " +
                    "likeInfo TEXT, " +
                    "disLikeInfo TEXT, " +
                    "commentInfo TEXT, " +
                    "savedTime INTEGER NOT NULL, " +
                    "PRIMARY KEY(id))");
            // shortMessage is not copied, so it is NULL in every existing row, while dateLong is
            // now carried over because version 3 tables already have it.
            database.execSQL("INSERT INTO FeedItemNew (socialType, feedType, webLink, id, fullName, date, dateLong, userItem, subscribeItem, parentPostItem," +
                    "title, message, attachments, linkItem, shareInfo, likeInfo, disLikeInfo, commentInfo, savedTime) " +
                    "SELECT socialType, feedType, webLink, id, fullName, date, dateLong, userItem, subscribeItem, parentPostItem," +
                    "title, message, attachments, linkItem, shareInfo, likeInfo, disLikeInfo, commentInfo, savedTime FROM FeedItem");
            database.execSQL("DROP TABLE FeedItem");
            database.execSQL("ALTER TABLE FeedItemNew RENAME TO FeedItem");
            // Only the rows of CachedFeedItem are removed; its table stays as the previous step
            // created it.
            database.execSQL("DELETE FROM CachedFeedItem");
        }
    };

    // Being synchronized on the class means concurrent first calls build a single instance, and
    // only the context passed on the first call is used to build it.
    public static synchronized AppDatabase getDatabase(Context context) {
        // build() does not open the file; migrations run on first access, and a version 1 file
        // goes through 1_2, 2_3 and 3_4 in that order.
        if (instance == null)
            instance = Room.databaseBuilder(context,
                    AppDatabase.class,
                    "app-database").addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4).build();

        return instance;
    }

    // Only clears the reference, so the next getDatabase call builds a new instance with the
    // context passed then.
    public static void destroyInstance() {
        instance = null;
    }
}
