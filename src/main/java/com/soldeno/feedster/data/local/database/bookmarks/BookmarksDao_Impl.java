/*
 * Implements the bookmark DAO against the FeedItem table of one shared RoomDatabase. Writes go
 * through two adapters built once in the constructor: one binds all twenty FeedItem columns into
 * an INSERT OR REPLACE, the other binds only the id into a DELETE, and each write runs inside its
 * own transaction. The two full-row reads bind an optional id, query, and rebuild each cursor row
 * as a new FeedItem, turning nested objects back from stored strings through DataConverter. The
 * paged listing defers that row mapping to a LimitOffsetDataSource, which loads pages on demand
 * and is replaced whenever the table changes.
 */
package com.soldeno.feedster.data.local.database.bookmarks;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.soldeno.feedster.data.local.database.converter.DataConverter;
import com.soldeno.feedster.data.model.FeedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance is tied to one database, and all three fields below are final, set once in the
 * constructor.
 */
public final class BookmarksDao_Impl implements BookmarksDao {
  /**
   * The database that every query, transaction and adapter of this instance runs against.
   */
  private final RoomDatabase __db;

  /**
   * Writes one full FeedItem row per insert, using the SQL and binding defined in the constructor.
   */
  private final EntityInsertionAdapter __insertionAdapterOfFeedItem;

  /**
   * Deletes a FeedItem row matched by id alone; the other fields of the item passed in play no
   * part.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfFeedItem;

  /**
   * Both adapters are created here on the same database, so writes share its connection and
   * transaction state with the reads below.
   */
  public BookmarksDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFeedItem = new EntityInsertionAdapter<FeedItem>(__db) {
      @Override
      public String createQuery() {
        // Column order fixes the placeholder numbers used in bind: the first ? is socialType and
        // the twentieth is savedTime, so adding, removing or reordering a column means renumbering
        // every bind call after it. OR REPLACE makes an insert whose id, the key the delete
        // matches on, already exists overwrite the old row instead of failing.
        return "INSERT OR REPLACE INTO `FeedItem`(`socialType`,`feedType`,`webLink`,`id`,`fullName`,`date`,`dateLong`,`userItem`,`subscribeItem`,`parentPostItem`,`title`,`message`,`shortMessage`,`attachments`,`linkItem`,`shareInfo`,`likeInfo`,`disLikeInfo`,`commentInfo`,`savedTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills the twenty placeholders from one FeedItem. Primitive fields (socialType, feedType,
      // dateLong, savedTime) are bound directly; each String, whether taken from a getter or
      // produced by a DataConverter "from" method, is checked first and bound as SQL NULL when
      // null, because bindString does not accept a null value.
      @Override
      public void bind(SupportSQLiteStatement stmt, FeedItem value) {
        stmt.bindLong(1, value.getSocialType());
        stmt.bindLong(2, value.getFeedType());
        if (value.getWebLink() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getWebLink());
        }
        // The id goes in slot 4; a null id is stored as NULL, which a later "id = ?" lookup or
        // delete can never match.
        if (value.getId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getId());
        }
        if (value.getFullName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFullName());
        }
        if (value.getDate() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDate());
        }
        stmt.bindLong(7, value.getDateLong());
        final String _tmp;
        // Each nested object is flattened to one string column; the read paths below turn it back
        // with the matching DataConverter "to" method, so each from/to pair has to stay inverse
        // for a bookmark to round-trip.
        _tmp = DataConverter.fromUser(value.getUserItem());
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = DataConverter.fromSubscribe(value.getSubscribeItem());
        if (_tmp_1 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = DataConverter.fromParent(value.getParentPostItem());
        if (_tmp_2 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_2);
        }
        if (value.getTitle() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getTitle());
        }
        if (value.getMessage() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getMessage());
        }
        final String _tmp_3;
        _tmp_3 = DataConverter.fromShortMessage(value.getShortMessage());
        if (_tmp_3 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = DataConverter.fromAttachments(value.getAttachments());
        if (_tmp_4 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_4);
        }
        final String _tmp_5;
        _tmp_5 = DataConverter.fromLink(value.getLinkItem());
        if (_tmp_5 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_5);
        }
        final String _tmp_6;
        _tmp_6 = DataConverter.fromShare(value.getShareInfo());
        if (_tmp_6 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_6);
        }
        final String _tmp_7;
        _tmp_7 = DataConverter.fromLike(value.getLikeInfo());
        if (_tmp_7 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, _tmp_7);
        }
        final String _tmp_8;
        _tmp_8 = DataConverter.fromDisLike(value.getDisLikeInfo());
        if (_tmp_8 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, _tmp_8);
        }
        final String _tmp_9;
        _tmp_9 = DataConverter.fromComment(value.getCommentInfo());
        if (_tmp_9 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, _tmp_9);
        }
        // savedTime fills the last slot and is the value getAllBookmarks sorts on, newest first.
        stmt.bindLong(20, value.getSavedTime());
      }
    };
    // The deletion query keys only on id, so any FeedItem carrying the right id removes the stored
    // row, whatever its other fields hold.
    this.__deletionAdapterOfFeedItem = new EntityDeletionOrUpdateAdapter<FeedItem>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `FeedItem` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FeedItem value) {
        // A null id binds NULL and, because NULL = NULL is not true in SQL, deletes nothing.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
  }

  /**
   * setTransactionSuccessful is reached only if insert returns normally; endTransaction in finally
   * then commits, or rolls back when insert threw, and the exception still reaches the caller.
   */
  @Override
  public void addBookmark(FeedItem item) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfFeedItem.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same transaction pattern as addBookmark; a delete that matches no row still commits and leaves
   * the table unchanged.
   */
  @Override
  public void deleteBookmark(FeedItem item) {
    __db.beginTransaction();
    try {
      // handle executes the DELETE bound by the adapter; the count of affected rows it reports is
      // not used here.
      __deletionAdapterOfFeedItem.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns a factory, not rows: no query runs here, and each create() call builds a fresh paged
   * source over the same prepared statement.
   */
  @Override
  public DataSource.Factory<Integer, FeedItem> getAllBookmarks() {
    // Newest bookmark first; rows with equal savedTime get no further ordering, so SQLite decides
    // their relative order.
    final String _sql = "select * from FeedItem order by savedTime desc";
    // The statement takes zero arguments, so nothing is bound, and every data source this factory
    // creates shares it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, FeedItem>() {
      @Override
      public LimitOffsetDataSource<FeedItem> create() {
        // Passing the "FeedItem" table name makes the source watch that table and turn invalid
        // when bookmarks are added or removed, so the paging layer asks the factory for a new
        // source; false means page loads are not wrapped in a transaction.
        return new LimitOffsetDataSource<FeedItem>(__db, _statement, false, "FeedItem") {
          // Called for each loaded page with a cursor over just that page's rows, already ordered
          // by savedTime descending, so saved times 300, 100 and 200 arrive as 300, 200, 100.
          @Override
          protected List<FeedItem> convertRows(Cursor cursor) {
            // Column positions are looked up by name once per cursor, before the loop; a missing
            // column makes the lookup throw instead of reading a wrong slot.
            final int _cursorIndexOfSocialType = CursorUtil.getColumnIndexOrThrow(cursor, "socialType");
            final int _cursorIndexOfFeedType = CursorUtil.getColumnIndexOrThrow(cursor, "feedType");
            final int _cursorIndexOfWebLink = CursorUtil.getColumnIndexOrThrow(cursor, "webLink");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfFullName = CursorUtil.getColumnIndexOrThrow(cursor, "fullName");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(cursor, "date");
            final int _cursorIndexOfDateLong = CursorUtil.getColumnIndexOrThrow(cursor, "dateLong");
            final int _cursorIndexOfUserItem = CursorUtil.getColumnIndexOrThrow(cursor, "userItem");
            final int _cursorIndexOfSubscribeItem = CursorUtil.getColumnIndexOrThrow(cursor, "subscribeItem");
            final int _cursorIndexOfParentPostItem = CursorUtil.getColumnIndexOrThrow(cursor, "parentPostItem");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(cursor, "message");
            final int _cursorIndexOfShortMessage = CursorUtil.getColumnIndexOrThrow(cursor, "shortMessage");
            final int _cursorIndexOfAttachments = CursorUtil.getColumnIndexOrThrow(cursor, "attachments");
            final int _cursorIndexOfLinkItem = CursorUtil.getColumnIndexOrThrow(cursor, "linkItem");
            final int _cursorIndexOfShareInfo = CursorUtil.getColumnIndexOrThrow(cursor, "shareInfo");
            final int _cursorIndexOfLikeInfo = CursorUtil.getColumnIndexOrThrow(cursor, "likeInfo");
            final int _cursorIndexOfDisLikeInfo = CursorUtil.getColumnIndexOrThrow(cursor, "disLikeInfo");
            final int _cursorIndexOfCommentInfo = CursorUtil.getColumnIndexOrThrow(cursor, "commentInfo");
            final int _cursorIndexOfSavedTime = CursorUtil.getColumnIndexOrThrow(cursor, "savedTime");
            // Sized from the cursor's row count so the list does not have to grow while it fills.
            final List<FeedItem> _result = new ArrayList<FeedItem>(cursor.getCount());
            // The cursor starts before its first row, so an empty page skips the loop and yields
            // an empty list.
            while(cursor.moveToNext()) {
              final FeedItem _item;
              _item = new FeedItem();
              final int _tmpSocialType;
              _tmpSocialType = cursor.getInt(_cursorIndexOfSocialType);
              _item.setSocialType(_tmpSocialType);
              final int _tmpFeedType;
              _tmpFeedType = cursor.getInt(_cursorIndexOfFeedType);
              _item.setFeedType(_tmpFeedType);
              final String _tmpWebLink;
              // getString gives null for a NULL column, so an absent web link stays null on the
              // rebuilt item.
              _tmpWebLink = cursor.getString(_cursorIndexOfWebLink);
              _item.setWebLink(_tmpWebLink);
              final String _tmpId;
              _tmpId = cursor.getString(_cursorIndexOfId);
              _item.setId(_tmpId);
              final String _tmpFullName;
              _tmpFullName = cursor.getString(_cursorIndexOfFullName);
              _item.setFullName(_tmpFullName);
              final String _tmpDate;
              _tmpDate = cursor.getString(_cursorIndexOfDate);
              _item.setDate(_tmpDate);
              final long _tmpDateLong;
              _tmpDateLong = cursor.getLong(_cursorIndexOfDateLong);
              _item.setDateLong(_tmpDateLong);
              final String _tmp;
              _tmp = cursor.getString(_cursorIndexOfUserItem);
              // Each stored string goes back through its DataConverter "to" counterpart; a NULL
              // column hands null to the converter.
              _item.setUserItem(DataConverter.toUser(_tmp));
              final String _tmp_1;
              _tmp_1 = cursor.getString(_cursorIndexOfSubscribeItem);
              _item.setSubscribeItem(DataConverter.toSubscribe(_tmp_1));
              final String _tmp_2;
              _tmp_2 = cursor.getString(_cursorIndexOfParentPostItem);
              _item.setParentPostItem(DataConverter.toParent(_tmp_2));
              final String _tmpTitle;
              _tmpTitle = cursor.getString(_cursorIndexOfTitle);
              _item.setTitle(_tmpTitle);
              final String _tmpMessage;
              _tmpMessage = cursor.getString(_cursorIndexOfMessage);
              _item.setMessage(_tmpMessage);
              final String _tmp_3;
              _tmp_3 = cursor.getString(_cursorIndexOfShortMessage);
              _item.setShortMessage(DataConverter.toShortMessage(_tmp_3));
              final String _tmp_4;
              _tmp_4 = cursor.getString(_cursorIndexOfAttachments);
              _item.setAttachments(DataConverter.toAttachments(_tmp_4));
              final String _tmp_5;
              _tmp_5 = cursor.getString(_cursorIndexOfLinkItem);
              _item.setLinkItem(DataConverter.toLink(_tmp_5));
              final String _tmp_6;
              _tmp_6 = cursor.getString(_cursorIndexOfShareInfo);
              _item.setShareInfo(DataConverter.toShare(_tmp_6));
              final String _tmp_7;
              _tmp_7 = cursor.getString(_cursorIndexOfLikeInfo);
              _item.setLikeInfo(DataConverter.toLike(_tmp_7));
              final String _tmp_8;
              _tmp_8 = cursor.getString(_cursorIndexOfDisLikeInfo);
              _item.setDisLikeInfo(DataConverter.toDisLike(_tmp_8));
              final String _tmp_9;
              _tmp_9 = cursor.getString(_cursorIndexOfCommentInfo);
              _item.setCommentInfo(DataConverter.toComment(_tmp_9));
              final long _tmpSavedTime;
              // savedTime is copied back so callers can see when each bookmark was stored.
              _tmpSavedTime = cursor.getLong(_cursorIndexOfSavedTime);
              _item.setSavedTime(_tmpSavedTime);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Runs at once on the calling thread and returns every row with the given id as a FeedItem;
   * because the id is the row key, the list holds zero or one item, and an unknown id gives an
   * empty list.
   */
  @Override
  public List<FeedItem> getBookmarkById(String id) {
    final String _sql = "select * from FeedItem where id = ?";
    // The 1 reserves one argument slot, which is filled at index 1 just below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, so the query matches no row and an empty list comes back.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // Everything after the query sits inside try, so the cursor and statement are released even
    // when a column lookup or converter throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfSocialType = CursorUtil.getColumnIndexOrThrow(_cursor, "socialType");
      final int _cursorIndexOfFeedType = CursorUtil.getColumnIndexOrThrow(_cursor, "feedType");
      final int _cursorIndexOfWebLink = CursorUtil.getColumnIndexOrThrow(_cursor, "webLink");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "fullName");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfDateLong = CursorUtil.getColumnIndexOrThrow(_cursor, "dateLong");
      final int _cursorIndexOfUserItem = CursorUtil.getColumnIndexOrThrow(_cursor, "userItem");
      final int _cursorIndexOfSubscribeItem = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribeItem");
      final int _cursorIndexOfParentPostItem = CursorUtil.getColumnIndexOrThrow(_cursor, "parentPostItem");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfShortMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "shortMessage");
      final int _cursorIndexOfAttachments = CursorUtil.getColumnIndexOrThrow(_cursor, "attachments");
      final int _cursorIndexOfLinkItem = CursorUtil.getColumnIndexOrThrow(_cursor, "linkItem");
      final int _cursorIndexOfShareInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "shareInfo");
      final int _cursorIndexOfLikeInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "likeInfo");
      final int _cursorIndexOfDisLikeInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "disLikeInfo");
      final int _cursorIndexOfCommentInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "commentInfo");
      final int _cursorIndexOfSavedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "savedTime");
      // This mapping mirrors convertRows in getAllBookmarks field for field; a column change has
      // to be made in both places and in the insertion binding.
      final List<FeedItem> _result = new ArrayList<FeedItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FeedItem _item;
        _item = new FeedItem();
        final int _tmpSocialType;
        _tmpSocialType = _cursor.getInt(_cursorIndexOfSocialType);
        _item.setSocialType(_tmpSocialType);
        final int _tmpFeedType;
        _tmpFeedType = _cursor.getInt(_cursorIndexOfFeedType);
        _item.setFeedType(_tmpFeedType);
        final String _tmpWebLink;
        _tmpWebLink = _cursor.getString(_cursorIndexOfWebLink);
        _item.setWebLink(_tmpWebLink);
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpFullName;
        _tmpFullName = _cursor.getString(_cursorIndexOfFullName);
        _item.setFullName(_tmpFullName);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        _item.setDate(_tmpDate);
        final long _tmpDateLong;
        _tmpDateLong = _cursor.getLong(_cursorIndexOfDateLong);
        _item.setDateLong(_tmpDateLong);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfUserItem);
        _item.setUserItem(DataConverter.toUser(_tmp));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfSubscribeItem);
        _item.setSubscribeItem(DataConverter.toSubscribe(_tmp_1));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfParentPostItem);
        _item.setParentPostItem(DataConverter.toParent(_tmp_2));
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _item.setMessage(_tmpMessage);
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfShortMessage);
        _item.setShortMessage(DataConverter.toShortMessage(_tmp_3));
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfAttachments);
        _item.setAttachments(DataConverter.toAttachments(_tmp_4));
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfLinkItem);
        _item.setLinkItem(DataConverter.toLink(_tmp_5));
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfShareInfo);
        _item.setShareInfo(DataConverter.toShare(_tmp_6));
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfLikeInfo);
        _item.setLikeInfo(DataConverter.toLike(_tmp_7));
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfDisLikeInfo);
        _item.setDisLikeInfo(DataConverter.toDisLike(_tmp_8));
        final String _tmp_9;
        _tmp_9 = _cursor.getString(_cursorIndexOfCommentInfo);
        _item.setCommentInfo(DataConverter.toComment(_tmp_9));
        final long _tmpSavedTime;
        _tmpSavedTime = _cursor.getLong(_cursorIndexOfSavedTime);
        _item.setSavedTime(_tmpSavedTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // release hands the statement back to RoomSQLiteQuery's shared pool, so it must not be
      // touched after this point.
      _statement.release();
    }
  }

  /**
   * Reads only the savedTime column for an id, one entry per matching row: an id with no bookmark
   * gives an empty list and a stored one gives a single-element list.
   */
  @Override
  public List<Long> getSavedTimeById(String id) {
    final String _sql = "select savedTime from FeedItem where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item;
        // Column 0 is savedTime, the only selected column. isNull is checked so a NULL saved time
        // comes back as a null Long rather than 0; a row with NULL savedTime yields a list holding
        // one null.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getLong(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
