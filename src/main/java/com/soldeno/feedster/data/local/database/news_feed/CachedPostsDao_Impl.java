/*
 * Implements CachedPostsDao against a RoomDatabase by binding SQL statements directly. Writes turn
 * each CachedFeedItem into twenty bound columns, sending nested objects through the from methods
 * of DataConverter, and reads map each cursor row back through the matching to methods. Every
 * write runs in its own transaction, which is ended in a finally block. Reusable statements and
 * query objects are released there too, so an exception still leaves the database and the pools in
 * order.
 */
package com.soldeno.feedster.data.local.database.news_feed;

import android.database.Cursor;
import android.text.Spanned;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.soldeno.feedster.data.local.database.converter.DataConverter;
import com.soldeno.feedster.data.model.AttachmentItem;
import com.soldeno.feedster.data.model.CachedFeedItem;
import com.soldeno.feedster.data.model.CommentInfoItem;
import com.soldeno.feedster.data.model.DisLikeInfoItem;
import com.soldeno.feedster.data.model.FeedItem;
import com.soldeno.feedster.data.model.LikeInfoItem;
import com.soldeno.feedster.data.model.LinkItem;
import com.soldeno.feedster.data.model.ShareInfoItem;
import com.soldeno.feedster.data.model.SubscribeItem;
import com.soldeno.feedster.data.model.UserItem;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CachedPostsDao_Impl implements CachedPostsDao {
  // Database that every adapter and statement below is tied to; it is also used to open and end
  // the transactions.
  private final RoomDatabase __db;

  // Builds and binds the INSERT OR REPLACE statement for addCachedPosts.
  private final EntityInsertionAdapter __insertionAdapterOfCachedFeedItem;

  // Binds the delete-by-id statement used by remove(CachedFeedItem).
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfCachedFeedItem;

  // Reusable statement for remove(int); it is acquired before each use and released afterwards so
  // later calls can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfRemove;

  // Reusable statement for removeAll, handled the same way.
  private final SharedSQLiteStatement __preparedStmtOfRemoveAll;

  public CachedPostsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCachedFeedItem = new EntityInsertionAdapter<CachedFeedItem>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes the bind positions, from socialType at 1 to savedTime at 20. A new
        // column needs a new placeholder and a shift of every later index in bind, or values land
        // in the wrong columns.
        return "INSERT OR REPLACE INTO `CachedFeedItem`(`socialType`,`feedType`,`webLink`,`id`,`fullName`,`date`,`dateLong`,`userItem`,`subscribeItem`,`parentPostItem`,`title`,`message`,`shortMessage`,`attachments`,`linkItem`,`shareInfo`,`likeInfo`,`disLikeInfo`,`commentInfo`,`savedTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Maps one item onto the twenty placeholders. Primitive fields bind directly and String
      // fields bind NULL when null. Nested objects bind the converter's string, so the Gson-based
      // ones give JSON text even for a null object, while a null short message binds NULL. For
      // example, an item with no webLink gets NULL at position 3.
      @Override
      public void bind(SupportSQLiteStatement stmt, CachedFeedItem value) {
        stmt.bindLong(1, value.getSocialType());
        stmt.bindLong(2, value.getFeedType());
        if (value.getWebLink() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getWebLink());
        }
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
        // The null check applies to the converted string, not to the UserItem, so the conversion
        // has to happen first.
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
        // The parent post is stored as one JSON string; toParent later rebuilds its short message
        // from its message if that is missing.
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
        // Stored as HTML from Utils.toHtml, not JSON. Unlike the Gson-based converters, it returns
        // null for null input, which gives SQL NULL here.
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
        stmt.bindLong(20, value.getSavedTime());
      }
    };
    // Deletes by id, the table's key, so only the id of the passed item matters. An item with a
    // null id binds NULL, which SQL's = never matches, so nothing is deleted.
    this.__deletionAdapterOfCachedFeedItem = new EntityDeletionOrUpdateAdapter<CachedFeedItem>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `CachedFeedItem` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CachedFeedItem value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    // Shared statement behind remove(int); its single placeholder is the social type.
    this.__preparedStmtOfRemove = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from CachedFeedItem where socialType = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from CachedFeedItem";
        return _query;
      }
    };
  }

  @Override
  public void addCachedPosts(List<CachedFeedItem> items) {
    // One transaction wraps the whole batch. If any insert throws, setTransactionSuccessful is
    // skipped and endTransaction rolls back, so none of the list is kept.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCachedFeedItem.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void remove(CachedFeedItem item) {
    __db.beginTransaction();
    try {
      // handle binds the item's id and runs the delete.
      __deletionAdapterOfCachedFeedItem.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void remove(int socialType) {
    // The shared compiled statement is bound before the transaction starts. It is released in
    // finally only after endTransaction, so nothing reuses it while it is still running.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemove.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, socialType);
    __db.beginTransaction();
    try {
      // Deletes every row whose socialType equals the argument; a type with no rows deletes
      // nothing and does not fail.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemove.release(_stmt);
    }
  }

  @Override
  public void removeAll() {
    // Same acquire, run and release pattern as remove(int), but with no argument, so every row of
    // the table is deleted.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveAll.release(_stmt);
    }
  }

  @Override
  public List<CachedFeedItem> getCachedPostsByType(int type) {
    final String _sql = "select * from CachedFeedItem where socialType = ?";
    // Takes a pooled query object with room for one argument; it is released in the finally block
    // after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    // The query runs outside a transaction, and the cursor is closed in finally so it is freed
    // even if a converter throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up by name once, before the loop. A missing column throws at
      // once instead of letting rows be misread.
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
      // Sized to the row count; a type with no rows gives an empty list, never null.
      final List<CachedFeedItem> _result = new ArrayList<CachedFeedItem>(_cursor.getCount());
      // Each row builds a fresh CachedFeedItem and sets its fields in column order.
      while (_cursor.moveToNext()) {
        final CachedFeedItem _item;
        _item = new CachedFeedItem();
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
        // Nested columns are read as text and passed to the matching DataConverter to method;
        // stored text null from Gson turns back into a null object.
        _tmp = _cursor.getString(_cursorIndexOfUserItem);
        final UserItem _tmpUserItem;
        _tmpUserItem = DataConverter.toUser(_tmp);
        _item.setUserItem(_tmpUserItem);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfSubscribeItem);
        final SubscribeItem _tmpSubscribeItem;
        _tmpSubscribeItem = DataConverter.toSubscribe(_tmp_1);
        _item.setSubscribeItem(_tmpSubscribeItem);
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfParentPostItem);
        final FeedItem _tmpParentPostItem;
        // toParent may fill in the parent's short message from its message when the short message
        // was stored as null.
        _tmpParentPostItem = DataConverter.toParent(_tmp_2);
        _item.setParentPostItem(_tmpParentPostItem);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _item.setMessage(_tmpMessage);
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfShortMessage);
        final Spanned _tmpShortMessage;
        // Both SQL NULL and an empty string give a null short message.
        _tmpShortMessage = DataConverter.toShortMessage(_tmp_3);
        _item.setShortMessage(_tmpShortMessage);
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfAttachments);
        final ArrayList<AttachmentItem> _tmpAttachments;
        _tmpAttachments = DataConverter.toAttachments(_tmp_4);
        _item.setAttachments(_tmpAttachments);
        final String _tmp_5;
        _tmp_5 = _cursor.getString(_cursorIndexOfLinkItem);
        final LinkItem _tmpLinkItem;
        _tmpLinkItem = DataConverter.toLink(_tmp_5);
        _item.setLinkItem(_tmpLinkItem);
        final String _tmp_6;
        _tmp_6 = _cursor.getString(_cursorIndexOfShareInfo);
        final ShareInfoItem _tmpShareInfo;
        _tmpShareInfo = DataConverter.toShare(_tmp_6);
        _item.setShareInfo(_tmpShareInfo);
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfLikeInfo);
        final LikeInfoItem _tmpLikeInfo;
        _tmpLikeInfo = DataConverter.toLike(_tmp_7);
        _item.setLikeInfo(_tmpLikeInfo);
        final String _tmp_8;
        _tmp_8 = _cursor.getString(_cursorIndexOfDisLikeInfo);
        final DisLikeInfoItem _tmpDisLikeInfo;
        _tmpDisLikeInfo = DataConverter.toDisLike(_tmp_8);
        _item.setDisLikeInfo(_tmpDisLikeInfo);
        final String _tmp_9;
        _tmp_9 = _cursor.getString(_cursorIndexOfCommentInfo);
        final CommentInfoItem _tmpCommentInfo;
        _tmpCommentInfo = DataConverter.toComment(_tmp_9);
        _item.setCommentInfo(_tmpCommentInfo);
        final long _tmpSavedTime;
        _tmpSavedTime = _cursor.getLong(_cursorIndexOfSavedTime);
        _item.setSavedTime(_tmpSavedTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query object goes back to its pool.
      _cursor.close();
      _statement.release();
    }
  }
}
