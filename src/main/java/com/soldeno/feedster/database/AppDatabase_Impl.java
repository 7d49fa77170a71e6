/*
 * Defines the SQLite schema for eight tables and hands out one shared data-access object per table
 * group. createOpenHelper wraps a RoomOpenHelper delegate around the factory from
 * DatabaseConfiguration. The delegate creates or drops the tables, checks the schema after a
 * migration, and records the open database before registered callbacks run.
 * createInvalidationTracker tells Room which of those tables to watch for writes. Each DAO getter
 * builds its implementation lazily under the instance lock and caches it in a volatile field, so
 * every caller shares one object.
 */
package com.soldeno.feedster.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Concrete AppDatabase whose table names, column lists and DAO getters must stay in step with each
 * other: a table added to createAllTables also needs a drop, a validation block and a tracker
 * entry.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class AppDatabase_Impl extends AppDatabase {
  // Cached DAO. It stays null until the first getTwitterDao call. volatile lets the unlocked
  // fast-path read in the getter see a fully built object once another thread has published it.
  private volatile TwitterCachedIdsDao _twitterCachedIdsDao;

  private volatile RedditCachedIdsDao _redditCachedIdsDao;

  private volatile YoutubeCachedIdsDao _youtubeCachedIdsDao;

  private volatile VkCachedIdsDao _vkCachedIdsDao;

  private volatile InstagramCachedIdsDao _instagramCachedIdsDao;

  private volatile FeedlyCachedIdsDao _feedlyCachedIdsDao;

  // Same lazy, volatile caching as the other DAO fields; it is filled only by getBookmarksDao.
  private volatile BookmarksDao _bookmarksDao;

  private volatile CachedPostsDao _cachedPostsDao;

  // Builds the helper Room uses to open the file: the delegate below supplies the schema logic,
  // and configuration supplies the context, file name and helper factory.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 4 passed to the Delegate is the schema version handed to RoomOpenHelper. The trailing
    // hash string must be the same text that createAllTables writes into room_master_table,
    // because RoomOpenHelper compares the two when it opens an existing file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      // Runs on a brand-new database file and creates every table plus the master row. IF NOT
      // EXISTS lets it also run after dropAllTables, or against a file that already holds some of
      // the tables, without failing.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Twitter, Reddit, Vk, Instagram, YouTube and Feedly share one shape: a non-null TEXT id
        // as the only primary key, plus non-null INTEGER date and isUnread. Inserting an id that
        // already exists collides on the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Twitter` (`id` TEXT NOT NULL, `date` INTEGER NOT NULL, `isUnread` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Reddit` (`id` TEXT NOT NULL, `date` INTEGER NOT NULL, `isUnread` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Vk` (`id` TEXT NOT NULL, `date` INTEGER NOT NULL, `isUnread` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Instagram` (`id` TEXT NOT NULL, `date` INTEGER NOT NULL, `isUnread` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `YouTube` (`id` TEXT NOT NULL, `date` INTEGER NOT NULL, `isUnread` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Feedly` (`id` TEXT NOT NULL, `date` INTEGER NOT NULL, `isUnread` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // FeedItem has 20 columns; id is the sole primary key. socialType, feedType, dateLong and
        // savedTime are NOT NULL integers, and every other column is nullable TEXT, so rows with
        // absent text fields are accepted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FeedItem` (`socialType` INTEGER NOT NULL, `feedType` INTEGER NOT NULL, `webLink` TEXT, `id` TEXT NOT NULL, `fullName` TEXT, `date` TEXT, `dateLong` INTEGER NOT NULL, `userItem` TEXT, `subscribeItem` TEXT, `parentPostItem` TEXT, `title` TEXT, `message` TEXT, `shortMessage` TEXT, `attachments` TEXT, `linkItem` TEXT, `shareInfo` TEXT, `likeInfo` TEXT, `disLikeInfo` TEXT, `commentInfo` TEXT, `savedTime` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // CachedFeedItem repeats the FeedItem column list exactly. A change to either statement
        // needs the matching change in its validateMigration block, or opening a migrated database
        // throws.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CachedFeedItem` (`socialType` INTEGER NOT NULL, `feedType` INTEGER NOT NULL, `webLink` TEXT, `id` TEXT NOT NULL, `fullName` TEXT, `date` TEXT, `dateLong` INTEGER NOT NULL, `userItem` TEXT, `subscribeItem` TEXT, `parentPostItem` TEXT, `title` TEXT, `message` TEXT, `shortMessage` TEXT, `attachments` TEXT, `linkItem` TEXT, `shareInfo` TEXT, `likeInfo` TEXT, `disLikeInfo` TEXT, `commentInfo` TEXT, `savedTime` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Bookkeeping table read by RoomOpenHelper. dropAllTables does not remove it, and
        // createAllTables overwrites its row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id keeps a single row, so rerunning createAllTables
        // refreshes the stored hash instead of adding a duplicate.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"d277b39ce1c151b30d2fad586c2f623d\")");
      }

      // Drops the same eight tables that createAllTables creates, so a rebuild can start from
      // empty; room_master_table is left in place. Every row in them is lost.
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

      // Forwards first-time creation to each callback registered on the database, in list order.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when none were registered, so the loop is skipped entirely rather
        // than failing.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs each time the file is opened, after any creation or migration has finished.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database reference is stored before the invalidation tracker is set up and before
        // user callbacks run, so both already find an open database when they query through this
        // class.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs after a migration. For each table it builds the expected TableInfo, reads the actual
      // one with TableInfo.read, and throws IllegalStateException at the first mismatch, listing
      // the expected and found shapes. Tables are checked in the order written, so only the first
      // bad table is reported.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Column arguments are name, SQL type, not-null flag and primary-key position. ("id",
        // "TEXT", true, 1) means a required text column that is the first key column; position 0
        // means the column is outside the key.
        final HashMap<String, TableInfo.Column> _columnsTwitter = new HashMap<String, TableInfo.Column>(3);
        _columnsTwitter.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsTwitter.put("date", new TableInfo.Column("date", "INTEGER", true, 0));
        _columnsTwitter.put("isUnread", new TableInfo.Column("isUnread", "INTEGER", true, 0));
        // Empty sets state that the expected table declares no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTwitter = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTwitter = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTwitter = new TableInfo("Twitter", _columnsTwitter, _foreignKeysTwitter, _indicesTwitter);
        // Reads the table's real columns, keys and indices from the open database so they can be
        // compared with the expected description.
        final TableInfo _existingTwitter = TableInfo.read(_db, "Twitter");
        // Any difference in a column's type, nullability or key position, or a missing or extra
        // column, fails equals and stops the open with an exception.
        if (! _infoTwitter.equals(_existingTwitter)) {
          throw new IllegalStateException("Migration didn't properly handle Twitter(com.soldeno.feedster.database.entities.Twitter).\n"
                  + " Expected:\n" + _infoTwitter + "\n"
                  + " Found:\n" + _existingTwitter);
        }
        // Same three-column check as for Twitter; only the table name differs.
        final HashMap<String, TableInfo.Column> _columnsReddit = new HashMap<String, TableInfo.Column>(3);
        _columnsReddit.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsReddit.put("date", new TableInfo.Column("date", "INTEGER", true, 0));
        _columnsReddit.put("isUnread", new TableInfo.Column("isUnread", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReddit = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReddit = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReddit = new TableInfo("Reddit", _columnsReddit, _foreignKeysReddit, _indicesReddit);
        final TableInfo _existingReddit = TableInfo.read(_db, "Reddit");
        if (! _infoReddit.equals(_existingReddit)) {
          throw new IllegalStateException("Migration didn't properly handle Reddit(com.soldeno.feedster.database.entities.Reddit).\n"
                  + " Expected:\n" + _infoReddit + "\n"
                  + " Found:\n" + _existingReddit);
        }
        // Same three-column check as the previous tables, applied to Vk.
        final HashMap<String, TableInfo.Column> _columnsVk = new HashMap<String, TableInfo.Column>(3);
        _columnsVk.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsVk.put("date", new TableInfo.Column("date", "INTEGER", true, 0));
        _columnsVk.put("isUnread", new TableInfo.Column("isUnread", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVk = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVk = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVk = new TableInfo("Vk", _columnsVk, _foreignKeysVk, _indicesVk);
        final TableInfo _existingVk = TableInfo.read(_db, "Vk");
        if (! _infoVk.equals(_existingVk)) {
          throw new IllegalStateException("Migration didn't properly handle Vk(com.soldeno.feedster.database.entities.Vk).\n"
                  + " Expected:\n" + _infoVk + "\n"
                  + " Found:\n" + _existingVk);
        }
        // Same three-column check as the previous tables, applied to Instagram.
        final HashMap<String, TableInfo.Column> _columnsInstagram = new HashMap<String, TableInfo.Column>(3);
        _columnsInstagram.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsInstagram.put("date", new TableInfo.Column("date", "INTEGER", true, 0));
        _columnsInstagram.put("isUnread", new TableInfo.Column("isUnread", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInstagram = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInstagram = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInstagram = new TableInfo("Instagram", _columnsInstagram, _foreignKeysInstagram, _indicesInstagram);
        final TableInfo _existingInstagram = TableInfo.read(_db, "Instagram");
        if (! _infoInstagram.equals(_existingInstagram)) {
          throw new IllegalStateException("Migration didn't properly handle Instagram(com.soldeno.feedster.database.entities.Instagram).\n"
                  + " Expected:\n" + _infoInstagram + "\n"
                  + " Found:\n" + _existingInstagram);
        }
        // Same three-column check, applied to the YouTube table.
        final HashMap<String, TableInfo.Column> _columnsYouTube = new HashMap<String, TableInfo.Column>(3);
        _columnsYouTube.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsYouTube.put("date", new TableInfo.Column("date", "INTEGER", true, 0));
        _columnsYouTube.put("isUnread", new TableInfo.Column("isUnread", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysYouTube = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesYouTube = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoYouTube = new TableInfo("YouTube", _columnsYouTube, _foreignKeysYouTube, _indicesYouTube);
        final TableInfo _existingYouTube = TableInfo.read(_db, "YouTube");
        if (! _infoYouTube.equals(_existingYouTube)) {
          throw new IllegalStateException("Migration didn't properly handle YouTube(com.soldeno.feedster.database.entities.YouTube).\n"
                  + " Expected:\n" + _infoYouTube + "\n"
                  + " Found:\n" + _existingYouTube);
        }
        // Last of the six identically shaped tables.
        final HashMap<String, TableInfo.Column> _columnsFeedly = new HashMap<String, TableInfo.Column>(3);
        _columnsFeedly.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsFeedly.put("date", new TableInfo.Column("date", "INTEGER", true, 0));
        _columnsFeedly.put("isUnread", new TableInfo.Column("isUnread", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFeedly = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFeedly = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFeedly = new TableInfo("Feedly", _columnsFeedly, _foreignKeysFeedly, _indicesFeedly);
        final TableInfo _existingFeedly = TableInfo.read(_db, "Feedly");
        if (! _infoFeedly.equals(_existingFeedly)) {
          throw new IllegalStateException("Migration didn't properly handle Feedly(com.soldeno.feedster.database.entities.Feedly).\n"
                  + " Expected:\n" + _infoFeedly + "\n"
                  + " Found:\n" + _existingFeedly);
        }
        // The map capacity of 20 matches the 20 columns created for FeedItem. Only id carries key
        // position 1, and the four integer columns are the only non-null ones besides id.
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
        if (! _infoFeedItem.equals(_existingFeedItem)) {
          throw new IllegalStateException("Migration didn't properly handle FeedItem(com.soldeno.feedster.items.FeedItem).\n"
                  + " Expected:\n" + _infoFeedItem + "\n"
                  + " Found:\n" + _existingFeedItem);
        }
        // Checked separately from FeedItem even though the shapes are identical, so a migration
        // that updates only one of the two tables still fails here.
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
        if (! _infoCachedFeedItem.equals(_existingCachedFeedItem)) {
          throw new IllegalStateException("Migration didn't properly handle CachedFeedItem(com.soldeno.feedster.items.CachedFeedItem).\n"
                  + " Expected:\n" + _infoCachedFeedItem + "\n"
                  + " Found:\n" + _existingCachedFeedItem);
        }
      }
    }, "d277b39ce1c151b30d2fad586c2f623d");
    // Passes the context and database name from configuration unchanged, and attaches the open
    // callback built above so schema work happens when the file is opened.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // Which helper implementation is used is decided by the factory held in configuration, not by
    // this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists every table that can change, so observers of queries on them are told when writes touch
  // those tables. A table left out here would never signal changes to its observers.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The names must match the created table names, including case such as YouTube, because the
    // tracker refers to them by name.
    return new InvalidationTracker(this, "Twitter", "Reddit", "Vk", "Instagram", "YouTube", "Feedly", "FeedItem", "CachedFeedItem");
  }

  // Double-checked locking: the unlocked check returns the cached DAO once it exists. The
  // synchronized recheck makes sure two first callers racing here still create only one
  // TwitterCachedIdsDao_Impl.
  @Override
  public TwitterCachedIdsDao getTwitterDao() {
    if (_twitterCachedIdsDao != null) {
      return _twitterCachedIdsDao;
    } else {
      synchronized(this) {
        if(_twitterCachedIdsDao == null) {
          _twitterCachedIdsDao = new TwitterCachedIdsDao_Impl(this);
        }
        // Returns inside the lock so a caller that lost the race gets the instance the winner
        // stored.
        return _twitterCachedIdsDao;
      }
    }
  }

  // Same lazy, once-only creation as getTwitterDao, applied to the Reddit DAO.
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

  // Note the type spelling YoutubeCachedIdsDao in contrast to the method name; creation follows
  // the same locked pattern.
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

  // Same lazy, once-only creation as getTwitterDao, applied to the Vk DAO.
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

  // Same lazy, once-only creation as getTwitterDao, applied to the Instagram DAO.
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

  // Same lazy, once-only creation as getTwitterDao, applied to the Feedly DAO.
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

  // Same lazy, once-only creation; every caller shares one BookmarksDao_Impl bound to this
  // database.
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

  // Same lazy, once-only creation, and the last of the eight getters; all eight lock on this same
  // instance, so first-time creation of different DAOs is serialized.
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
