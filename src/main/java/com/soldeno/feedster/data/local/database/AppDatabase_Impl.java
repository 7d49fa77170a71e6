/*
 * Defines and manages the app's SQLite database through Room: eight tables (six identical
 * id/date/isUnread tables, one per named service, plus the two 20-column FeedItem and
 * CachedFeedItem tables), a check that a migrated schema still matches them, and lazily built DAO
 * objects. createOpenHelper hands a RoomOpenHelper delegate to the configured helper factory. The
 * delegate creates, drops and validates the tables and records the schema identity hash.
 * createInvalidationTracker registers the same eight table names so change observers cover them,
 * and clearAllTables empties them together. Every DAO getter passes this instance to its DAO and
 * builds that DAO at most once.
 */
package com.soldeno.feedster.data.local.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.soldeno.feedster.data.local.database.bookmarks.BookmarksDao;
import com.soldeno.feedster.data.local.database.bookmarks.BookmarksDao_Impl;
import com.soldeno.feedster.data.local.database.news_feed.CachedPostsDao;
import com.soldeno.feedster.data.local.database.news_feed.CachedPostsDao_Impl;
import com.soldeno.feedster.data.local.database.news_feed.cached_news_ids.FeedlyCachedIdsDao;
import com.soldeno.feedster.data.local.database.news_feed.cached_news_ids.FeedlyCachedIdsDao_Impl;
import com.soldeno.feedster.data.local.database.news_feed.cached_news_ids.InstagramCachedIdsDao;
import com.soldeno.feedster.data.local.database.news_feed.cached_news_ids.InstagramCachedIdsDao_Impl;
import com.soldeno.feedster.data.local.database.news_feed.cached_news_ids.RedditCachedIdsDao;
import com.soldeno.feedster.data.local.database.news_feed.cached_news_ids.RedditCachedIdsDao_Impl;
import com.soldeno.feedster.data.local.database.news_feed.cached_news_ids.TwitterCachedIdsDao;
import com.soldeno.feedster.data.local.database.news_feed.cached_news_ids.TwitterCachedIdsDao_Impl;
import com.soldeno.feedster.data.local.database.news_feed.cached_news_ids.VkCachedIdsDao;
import com.soldeno.feedster.data.local.database.news_feed.cached_news_ids.VkCachedIdsDao_Impl;
import com.soldeno.feedster.data.local.database.news_feed.cached_news_ids.YoutubeCachedIdsDao;
import com.soldeno.feedster.data.local.database.news_feed.cached_news_ids.YoutubeCachedIdsDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Implements what AppDatabase leaves open: the open helper, the invalidation tracker, table
 * clearing and one getter per DAO.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each DAO field stays null until its getter first runs. It is volatile so that the unlocked
  // null check in the getter sees a fully constructed DAO once another thread has stored it.
  private volatile TwitterCachedIdsDao _twitterCachedIdsDao;

  private volatile RedditCachedIdsDao _redditCachedIdsDao;

  private volatile YoutubeCachedIdsDao _youtubeCachedIdsDao;

  private volatile VkCachedIdsDao _vkCachedIdsDao;

  private volatile InstagramCachedIdsDao _instagramCachedIdsDao;

  private volatile FeedlyCachedIdsDao _feedlyCachedIdsDao;

  private volatile BookmarksDao _bookmarksDao;

  private volatile CachedPostsDao _cachedPostsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 4 is the schema version that RoomOpenHelper compares with the version
    // stored in the file to choose between create, migrate and plain open. The first hash string
    // passed after the delegate is the one compared with the value kept in room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      // Called when the database file is first created, and again after dropAllTables during a
      // destructive migration. Every statement uses IF NOT EXISTS, so a table that is already
      // present is left as it is instead of raising an error.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each per-service table keys rows by a non-null text id, so it holds at most one row per
        // id. Whether a repeated id replaces the row or fails depends on the conflict strategy of
        // the DAO statement that writes it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Twitter` (`id` TEXT NOT NULL, `date` INTEGER NOT NULL, `isUnread` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Reddit` (`id` TEXT NOT NULL, `date` INTEGER NOT NULL, `isUnread` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Vk` (`id` TEXT NOT NULL, `date` INTEGER NOT NULL, `isUnread` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Instagram` (`id` TEXT NOT NULL, `date` INTEGER NOT NULL, `isUnread` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `YouTube` (`id` TEXT NOT NULL, `date` INTEGER NOT NULL, `isUnread` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Feedly` (`id` TEXT NOT NULL, `date` INTEGER NOT NULL, `isUnread` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // FeedItem and CachedFeedItem declare the same 20 columns with id as the only key. Nested
        // values such as userItem, attachments and likeInfo are kept as nullable TEXT. Only
        // socialType, feedType, id, dateLong and savedTime are NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FeedItem` (`socialType` INTEGER NOT NULL, `feedType` INTEGER NOT NULL, `webLink` TEXT, `id` TEXT NOT NULL, `fullName` TEXT, `date` TEXT, `dateLong` INTEGER NOT NULL, `userItem` TEXT, `subscribeItem` TEXT, `parentPostItem` TEXT, `title` TEXT, `message` TEXT, `shortMessage` TEXT, `attachments` TEXT, `linkItem` TEXT, `shareInfo` TEXT, `likeInfo` TEXT, `disLikeInfo` TEXT, `commentInfo` TEXT, `savedTime` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CachedFeedItem` (`socialType` INTEGER NOT NULL, `feedType` INTEGER NOT NULL, `webLink` TEXT, `id` TEXT NOT NULL, `fullName` TEXT, `date` TEXT, `dateLong` INTEGER NOT NULL, `userItem` TEXT, `subscribeItem` TEXT, `parentPostItem` TEXT, `title` TEXT, `message` TEXT, `shortMessage` TEXT, `attachments` TEXT, `linkItem` TEXT, `shareInfo` TEXT, `likeInfo` TEXT, `disLikeInfo` TEXT, `commentInfo` TEXT, `savedTime` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // room_master_table records, in a single row, which schema the file was built with.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps that table at one row even if this runs again. The hash written
        // here must equal the first hash string given to RoomOpenHelper below, or the identity
        // check fails when the database is opened.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"b9a30f831bb3a0d16817711f377f453c\")");
      }

      // Drops only the eight app tables and leaves room_master_table alone. createAllTables then
      // rebuilds them and rewrites the stored hash.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Twitter`");
        _db.execSQL("DROP TABLE IF EXISTS `Reddit`");
        _db.execSQL("DROP TABLE IF EXISTS `Vk`");
        _db.execSQL("DROP TABLE IF EXISTS `Instagram`");
        _db.execSQL("DROP TABLE IF EXISTS `YouTube`");
        _db.execSQL("DROP TABLE IF EXISTS `Feedly`");
        _db.execSQL("DROP TABLE IF EXISTS `FeedItem`");
        _db.execSQL("DROP TABLE IF EXISTS `CachedFeedItem`");
      }

      // Passes the creation event on to each callback registered on the database builder, in list
      // order. mCallbacks can be null when none were registered, so it is checked before looping.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Order matters here: mDatabase is set and the invalidation tracker is set up on this
      // connection before any user callback runs. A callback that reads the database or registers
      // an observer therefore finds both ready.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Before migrations run, this removes any FTS content-sync triggers. None of the tables
      // defined here is an FTS table.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Left empty because there are no FTS tables whose sync triggers would need recreating after
      // migration.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Runs after migrations and checks the eight tables one after another. It throws
      // IllegalStateException, showing the expected and the found layout, at the first table whose
      // live schema differs, which stops the database from opening. For example, a migrated
      // Twitter table whose isUnread column allows NULL reads back with notNull false, which
      // differs from the expected true.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The initial capacity of 3 matches the three columns put into the map below.
        final HashMap<String, TableInfo.Column> _columnsTwitter = new HashMap<String, TableInfo.Column>(3);
        // The last Column argument is the primary-key position: 1 marks id as the first and only
        // key column, and 0 means the column is not in the key. The boolean argument is the NOT
        // NULL flag.
        _columnsTwitter.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsTwitter.put("date", new TableInfo.Column("date", "INTEGER", true, 0));
        _columnsTwitter.put("isUnread", new TableInfo.Column("isUnread", "INTEGER", true, 0));
        // Empty foreign-key and index sets mean the expected table declares neither.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTwitter = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTwitter = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTwitter = new TableInfo("Twitter", _columnsTwitter, _foreignKeysTwitter, _indicesTwitter);
        final TableInfo _existingTwitter = TableInfo.read(_db, "Twitter");
        // Equality compares the table name, each column's name, type affinity, nullability and key
        // position, and the foreign keys.
        if (!_infoTwitter.equals(_existingTwitter)) {
          throw new IllegalStateException("Migration didn't properly handle Twitter(com.soldeno.feedster.data.local.database.entities.Twitter).\n"
                  + " Expected:\n" + _infoTwitter + "\n"
                  + " Found:\n" + _existingTwitter);
        }
        final HashMap<String, TableInfo.Column> _columnsReddit = new HashMap<String, TableInfo.Column>(3);
        _columnsReddit.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsReddit.put("date", new TableInfo.Column("date", "INTEGER", true, 0));
        _columnsReddit.put("isUnread", new TableInfo.Column("isUnread", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReddit = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReddit = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReddit = new TableInfo("Reddit", _columnsReddit, _foreignKeysReddit, _indicesReddit);
        final TableInfo _existingReddit = TableInfo.read(_db, "Reddit");
        if (!_infoReddit.equals(_existingReddit)) {
          throw new IllegalStateException("Migration didn't properly handle Reddit(com.soldeno.feedster.data.local.database.entities.Reddit).\n"
                  + " Expected:\n" + _infoReddit + "\n"
                  + " Found:\n" + _existingReddit);
        }
        final HashMap<String, TableInfo.Column> _columnsVk = new HashMap<String, TableInfo.Column>(3);
        _columnsVk.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsVk.put("date", new TableInfo.Column("date", "INTEGER", true, 0));
        _columnsVk.put("isUnread", new TableInfo.Column("isUnread", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVk = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVk = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVk = new TableInfo("Vk", _columnsVk, _foreignKeysVk, _indicesVk);
        final TableInfo _existingVk = TableInfo.read(_db, "Vk");
        if (!_infoVk.equals(_existingVk)) {
          throw new IllegalStateException("Migration didn't properly handle Vk(com.soldeno.feedster.data.local.database.entities.Vk).\n"
                  + " Expected:\n" + _infoVk + "\n"
                  + " Found:\n" + _existingVk);
        }
        final HashMap<String, TableInfo.Column> _columnsInstagram = new HashMap<String, TableInfo.Column>(3);
        _columnsInstagram.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsInstagram.put("date", new TableInfo.Column("date", "INTEGER", true, 0));
        _columnsInstagram.put("isUnread", new TableInfo.Column("isUnread", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInstagram = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInstagram = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInstagram = new TableInfo("Instagram", _columnsInstagram, _foreignKeysInstagram, _indicesInstagram);
        final TableInfo _existingInstagram = TableInfo.read(_db, "Instagram");
        if (!_infoInstagram.equals(_existingInstagram)) {
          throw new IllegalStateException("Migration didn't properly handle Instagram(com.soldeno.feedster.data.local.database.entities.Instagram).\n"
                  + " Expected:\n" + _infoInstagram + "\n"
                  + " Found:\n" + _existingInstagram);
        }
        final HashMap<String, TableInfo.Column> _columnsYoutube = new HashMap<String, TableInfo.Column>(3);
        _columnsYoutube.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsYoutube.put("date", new TableInfo.Column("date", "INTEGER", true, 0));
        _columnsYoutube.put("isUnread", new TableInfo.Column("isUnread", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysYoutube = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesYoutube = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoYoutube = new TableInfo("YouTube", _columnsYoutube, _foreignKeysYoutube, _indicesYoutube);
        final TableInfo _existingYoutube = TableInfo.read(_db, "YouTube");
        if (!_infoYoutube.equals(_existingYoutube)) {
          throw new IllegalStateException("Migration didn't properly handle YouTube(com.soldeno.feedster.data.local.database.entities.YouTube).\n"
                  + " Expected:\n" + _infoYoutube + "\n"
                  + " Found:\n" + _existingYoutube);
        }
        final HashMap<String, TableInfo.Column> _columnsFeedly = new HashMap<String, TableInfo.Column>(3);
        _columnsFeedly.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsFeedly.put("date", new TableInfo.Column("date", "INTEGER", true, 0));
        _columnsFeedly.put("isUnread", new TableInfo.Column("isUnread", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFeedly = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFeedly = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFeedly = new TableInfo("Feedly", _columnsFeedly, _foreignKeysFeedly, _indicesFeedly);
        final TableInfo _existingFeedly = TableInfo.read(_db, "Feedly");
        if (!_infoFeedly.equals(_existingFeedly)) {
          throw new IllegalStateException("Migration didn't properly handle Feedly(com.soldeno.feedster.data.local.database.entities.Feedly).\n"
                  + " Expected:\n" + _infoFeedly + "\n"
                  + " Found:\n" + _existingFeedly);
        }
        // The capacity of 20 matches the 20 columns put below. These entries must mirror the
        // FeedItem CREATE statement in createAllTables exactly, or every migrated database is
        // rejected.
        final HashMap<String, TableInfo.Column> _columnsFeedItem = new HashMap<String, TableInfo.Column>(20);
        _columnsFeedItem.put("socialType", new TableInfo.Column("socialType", "INTEGER", true, 0));
        _columnsFeedItem.put("feedType", new TableInfo.Column("feedType", "INTEGER", true, 0));
        _columnsFeedItem.put("webLink", new TableInfo.Column("webLink", "TEXT", false, 0));
        _columnsFeedItem.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsFeedItem.put("fullName", new TableInfo.Column("fullName", "TEXT", false, 0));
        _columnsFeedItem.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        _columnsFeedItem.put("dateLong", new TableInfo.Column("dateLong", "INTEGER", true, 0));
        _columnsFeedItem.put("userItem", new TableInfo.Column("userItem", "TEXT", false, 0));
        _columnsFeedItem.put("subscribeItem", new TableInfo.Column("subscribeItem", "TEXT", false, 0));
        _columnsFeedItem.put("parentPostItem", new TableInfo.Column("parentPostItem", "TEXT", false, 0));
        _columnsFeedItem.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsFeedItem.put("message", new TableInfo.Column("message", "TEXT", false, 0));
        _columnsFeedItem.put("shortMessage", new TableInfo.Column("shortMessage", "TEXT", false, 0));
        _columnsFeedItem.put("attachments", new TableInfo.Column("attachments", "TEXT", false, 0));
        _columnsFeedItem.put("linkItem", new TableInfo.Column("linkItem", "TEXT", false, 0));
        _columnsFeedItem.put("shareInfo", new TableInfo.Column("shareInfo", "TEXT", false, 0));
        _columnsFeedItem.put("likeInfo", new TableInfo.Column("likeInfo", "TEXT", false, 0));
        _columnsFeedItem.put("disLikeInfo", new TableInfo.Column("disLikeInfo", "TEXT", false, 0));
        _columnsFeedItem.put("commentInfo", new TableInfo.Column("commentInfo", "TEXT", false, 0));
        _columnsFeedItem.put("savedTime", new TableInfo.Column("savedTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFeedItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFeedItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFeedItem = new TableInfo("FeedItem", _columnsFeedItem, _foreignKeysFeedItem, _indicesFeedItem);
        final TableInfo _existingFeedItem = TableInfo.read(_db, "FeedItem");
        if (!_infoFeedItem.equals(_existingFeedItem)) {
          throw new IllegalStateException("Migration didn't properly handle FeedItem(com.soldeno.feedster.data.model.FeedItem).\n"
                  + " Expected:\n" + _infoFeedItem + "\n"
                  + " Found:\n" + _existingFeedItem);
        }
        // CachedFeedItem is checked against its own copy of the FeedItem column list. A change
        // made to one table's columns here does not carry over to the other.
        final HashMap<String, TableInfo.Column> _columnsCachedFeedItem = new HashMap<String, TableInfo.Column>(20);
        _columnsCachedFeedItem.put("socialType", new TableInfo.Column("socialType", "INTEGER", true, 0));
        _columnsCachedFeedItem.put("feedType", new TableInfo.Column("feedType", "INTEGER", true, 0));
        _columnsCachedFeedItem.put("webLink", new TableInfo.Column("webLink", "TEXT", false, 0));
        _columnsCachedFeedItem.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsCachedFeedItem.put("fullName", new TableInfo.Column("fullName", "TEXT", false, 0));
        _columnsCachedFeedItem.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        _columnsCachedFeedItem.put("dateLong", new TableInfo.Column("dateLong", "INTEGER", true, 0));
        _columnsCachedFeedItem.put("userItem", new TableInfo.Column("userItem", "TEXT", false, 0));
        _columnsCachedFeedItem.put("subscribeItem", new TableInfo.Column("subscribeItem", "TEXT", false, 0));
        _columnsCachedFeedItem.put("parentPostItem", new TableInfo.Column("parentPostItem", "TEXT", false, 0));
        _columnsCachedFeedItem.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsCachedFeedItem.put("message", new TableInfo.Column("message", "TEXT", false, 0));
        _columnsCachedFeedItem.put("shortMessage", new TableInfo.Column("shortMessage", "TEXT", false, 0));
        _columnsCachedFeedItem.put("attachments", new TableInfo.Column("attachments", "TEXT", false, 0));
        _columnsCachedFeedItem.put("linkItem", new TableInfo.Column("linkItem", "TEXT", false, 0));
        _columnsCachedFeedItem.put("shareInfo", new TableInfo.Column("shareInfo", "TEXT", false, 0));
        _columnsCachedFeedItem.put("likeInfo", new TableInfo.Column("likeInfo", "TEXT", false, 0));
        _columnsCachedFeedItem.put("disLikeInfo", new TableInfo.Column("disLikeInfo", "TEXT", false, 0));
        _columnsCachedFeedItem.put("commentInfo", new TableInfo.Column("commentInfo", "TEXT", false, 0));
        _columnsCachedFeedItem.put("savedTime", new TableInfo.Column("savedTime", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCachedFeedItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCachedFeedItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCachedFeedItem = new TableInfo("CachedFeedItem", _columnsCachedFeedItem, _foreignKeysCachedFeedItem, _indicesCachedFeedItem);
        final TableInfo _existingCachedFeedItem = TableInfo.read(_db, "CachedFeedItem");
        if (!_infoCachedFeedItem.equals(_existingCachedFeedItem)) {
          throw new IllegalStateException("Migration didn't properly handle CachedFeedItem(com.soldeno.feedster.data.model.CachedFeedItem).\n"
                  + " Expected:\n" + _infoCachedFeedItem + "\n"
                  + " Found:\n" + _existingCachedFeedItem);
        }
      }
    }, "b9a30f831bb3a0d16817711f377f453c", "d277b39ce1c151b30d2fad586c2f623d");
    // Builds the helper configuration from the builder's context and database name. A null name
    // gives an in-memory database under the SupportSQLiteOpenHelper contract. The RoomOpenHelper
    // above is the callback, so create, upgrade and open events reach the delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory taken from the configuration supplies the concrete open helper that is returned.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // The shadow-table and view maps are empty because this schema has no FTS tables and no views.
  // The eight names listed are the tables whose writes observers can be told about, so a table
  // added to the schema must also be added here before it can be observed.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Twitter","Reddit","Vk","Instagram","YouTube","Feedly","FeedItem","CachedFeedItem");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    // Fetching the writable database opens the file if it is not open yet, which can trigger
    // creation or migration first.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All eight DELETE statements share one transaction, so if any one of them throws, none of
      // the deletions is committed.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Twitter`");
      _db.execSQL("DELETE FROM `Reddit`");
      _db.execSQL("DELETE FROM `Vk`");
      _db.execSQL("DELETE FROM `Instagram`");
      _db.execSQL("DELETE FROM `YouTube`");
      _db.execSQL("DELETE FROM `Feedly`");
      _db.execSQL("DELETE FROM `FeedItem`");
      _db.execSQL("DELETE FROM `CachedFeedItem`");
      // Marking success as the last step of the try block lets endTransaction commit. An exception
      // before this point leaves the transaction unmarked, and the deletes roll back.
      super.setTransactionSuccessful();
    } finally {
      // The finally steps run even when a DELETE threw. The original exception then propagates,
      // unless one of these steps throws as well.
      super.endTransaction();
      // A FULL checkpoint moves the write-ahead log's contents into the main database file. The
      // returned cursor is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. It is skipped when the caller still holds an outer
      // transaction and endTransaction above only closed a nested level.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked lazy creation: once the field is set, the fast path returns it without locking.
  // Otherwise the null check is repeated while holding this database's lock, so threads that race
  // here end up sharing a single instance. Each getter below follows the same pattern with its own
  // field.
  @Override
  public TwitterCachedIdsDao getTwitterDao() {
    if (_twitterCachedIdsDao != null) {
      return _twitterCachedIdsDao;
    } else {
      synchronized(this) {
        if(_twitterCachedIdsDao == null) {
          _twitterCachedIdsDao = new TwitterCachedIdsDao_Impl(this);
        }
        return _twitterCachedIdsDao;
      }
    }
  }

  @Override
  public RedditCachedIdsDao getRedditDao() {
    if (_redditCachedIdsDao != null) {
      return _redditCachedIdsDao;
    } else {
      synchronized(this) {
        if(_redditCachedIdsDao == null) {
          _redditCachedIdsDao = new RedditCachedIdsDao_Impl(this);
        }
        return _redditCachedIdsDao;
      }
    }
  }

  @Override
  public YoutubeCachedIdsDao getYouTubeDao() {
    if (_youtubeCachedIdsDao != null) {
      return _youtubeCachedIdsDao;
    } else {
      synchronized(this) {
        if(_youtubeCachedIdsDao == null) {
          _youtubeCachedIdsDao = new YoutubeCachedIdsDao_Impl(this);
        }
        return _youtubeCachedIdsDao;
      }
    }
  }

  @Override
  public VkCachedIdsDao getVkDao() {
    if (_vkCachedIdsDao != null) {
      return _vkCachedIdsDao;
    } else {
      synchronized(this) {
        if(_vkCachedIdsDao == null) {
          _vkCachedIdsDao = new VkCachedIdsDao_Impl(this);
        }
        return _vkCachedIdsDao;
      }
    }
  }

  @Override
  public InstagramCachedIdsDao getInstagramDao() {
    if (_instagramCachedIdsDao != null) {
      return _instagramCachedIdsDao;
    } else {
      synchronized(this) {
        if(_instagramCachedIdsDao == null) {
          _instagramCachedIdsDao = new InstagramCachedIdsDao_Impl(this);
        }
        return _instagramCachedIdsDao;
      }
    }
  }

  @Override
  public FeedlyCachedIdsDao getFeedlyDao() {
    if (_feedlyCachedIdsDao != null) {
      return _feedlyCachedIdsDao;
    } else {
      synchronized(this) {
        if(_feedlyCachedIdsDao == null) {
          _feedlyCachedIdsDao = new FeedlyCachedIdsDao_Impl(this);
        }
        return _feedlyCachedIdsDao;
      }
    }
  }

  // The same once-only construction applies here; the DAO receives this database as its owner.
  @Override
  public BookmarksDao getBookmarksDao() {
    if (_bookmarksDao != null) {
      return _bookmarksDao;
    } else {
      synchronized(this) {
        if(_bookmarksDao == null) {
          _bookmarksDao = new BookmarksDao_Impl(this);
        }
        return _bookmarksDao;
      }
    }
  }

  // As with the other getters, the DAO built here is created at most once for the lifetime of this
  // database instance.
  @Override
  public CachedPostsDao getCachedPostsDao() {
    if (_cachedPostsDao != null) {
      return _cachedPostsDao;
    } else {
      synchronized(this) {
        if(_cachedPostsDao == null) {
          _cachedPostsDao = new CachedPostsDao_Impl(this);
        }
        return _cachedPostsDao;
      }
    }
  }
}
