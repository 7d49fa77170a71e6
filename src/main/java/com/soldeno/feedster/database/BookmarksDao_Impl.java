/*
 * Implements BookmarksDao on a Room database, where each bookmark is one twenty-column row of the
 * FeedItem table. Writes go through two adapters built once in the constructor: an
 * insert-or-replace that binds all twenty columns, and a delete that binds only id. Each write
 * runs in its own transaction. Reads run a pooled RoomSQLiteQuery and map cursor rows back into
 * FeedItem objects. Nested objects and the short message are stored as strings, and DataConverter
 * converts them in both directions. getAllBookmarks returns a factory of limit/offset data
 * sources, so a paged list can load bookmarks newest-saved first.
 */
package com.soldeno.feedster.database;

import android.arch.paging.DataSource;
import android.arch.paging.LivePagedListProvider;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.paging.LimitOffsetDataSource;
import android.database.Cursor;
import android.text.Spanned;

import com.soldeno.feedster.database.converter.DataConverter;
import com.soldeno.feedster.items.AttachmentItem;
import com.soldeno.feedster.items.CommentInfoItem;
import com.soldeno.feedster.items.DisLikeInfoItem;
import com.soldeno.feedster.items.FeedItem;
import com.soldeno.feedster.items.LikeInfoItem;
import com.soldeno.feedster.items.LinkItem;
import com.soldeno.feedster.items.ShareInfoItem;
import com.soldeno.feedster.items.SubscribeItem;
import com.soldeno.feedster.items.UserItem;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class BookmarksDao_Impl implements BookmarksDao {
  /**
   * Database that every query and transaction here runs against; both adapters are bound to it
   * too.
   */
  private final RoomDatabase __db;
  /**
   * Built once and reused by every addBookmark call; holds the insert-or-replace statement and its
   * binding logic.
   */
  private final EntityInsertionAdapter __insertionAdapterOfFeedItem;
  /**
   * Reused by every deleteBookmark call; it matches rows by id alone.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfFeedItem;

  /**
   * Builds both adapters up front, so the write methods only have to bind values and execute.
   */
  public BookmarksDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE means a new row that collides with an existing row on a unique key makes
    // SQLite delete the old row and insert this one. Saving the same post twice therefore
    // overwrites it instead of failing.
    this.__insertionAdapterOfFeedItem = new EntityInsertionAdapter<FeedItem>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the parameter positions used in bind below. Adding or
        // reordering a column means renumbering every bind call to match, and keeping the
        // placeholder count equal to the column count, which is twenty.
        return "INSERT OR REPLACE INTO `FeedItem`(`socialType`,`feedType`,`webLink`,`id`,`fullName`,`date`,`dateLong`,`userItem`,`subscribeItem`,`parentPostItem`,`title`,`message`,`shortMessage`,`attachments`,`linkItem`,`shareInfo`,`likeInfo`,`disLikeInfo`,`commentInfo`,`savedTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills the twenty placeholders from one FeedItem. Null strings and null converter outputs
      // are bound with bindNull, because bindString does not accept null. Int fields such as
      // socialType are widened to long, so a socialType of 3 is stored as the integer 3.
      @Override
      public void bind(SupportSQLiteStatement stmt, FeedItem value) {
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
        // Nested objects are stored as text. Each DataConverter from* call turns a value into a
        // string or null, and the matching to* call in the read paths must turn that string back,
        // so the two directions have to change together.
        final String _tmp;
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
        // savedTime is the sort key of getAllBookmarks, so the value the caller sets here decides
        // where the bookmark appears in the paged list.
        stmt.bindLong(20, value.getSavedTime());
      }
    };
    // Only id is bound, so a FeedItem with a matching id deletes the stored row even if its other
    // fields differ. A null id binds NULL, and id = NULL is never true in SQL, so nothing is
    // deleted.
    this.__deletionAdapterOfFeedItem = new EntityDeletionOrUpdateAdapter<FeedItem>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `FeedItem` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FeedItem value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
  }

  @Override
  public void addBookmark(FeedItem item) {
    // If insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // block rolls the write back. endTransaction has to run on every path, or the transaction
    // would stay open.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFeedItem.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteBookmark(FeedItem item) {
    // Uses the same begin, mark-successful, end pattern as addBookmark; deleting an id that has no
    // row changes nothing and does not throw here.
    __db.beginTransaction();
    try {
      __deletionAdapterOfFeedItem.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public DataSource.Factory<Integer, FeedItem> getAllBookmarks() {
    // No arguments are bound (count 0). The statement is acquired once and shared by every data
    // source that the returned factory creates.
    final String _sql = "select * from FeedItem order by savedTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new LivePagedListProvider<Integer, FeedItem>() {
      @Override
      protected LimitOffsetDataSource<FeedItem> createDataSource() {
        return new LimitOffsetDataSource<FeedItem>(__db, _statement, false, "FeedItem") {
          @Override
          protected List<FeedItem> convertRows(Cursor cursor) {
            // Column indexes are looked up by name once per page, not once per row;
            // getColumnIndexOrThrow fails immediately if the table lacks a column this mapping
            // expects.
            final int _cursorIndexOfSocialType = cursor.getColumnIndexOrThrow("socialType");
            final int _cursorIndexOfFeedType = cursor.getColumnIndexOrThrow("feedType");
            final int _cursorIndexOfWebLink = cursor.getColumnIndexOrThrow("webLink");
            final int _cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfFullName = cursor.getColumnIndexOrThrow("fullName");
            final int _cursorIndexOfDate = cursor.getColumnIndexOrThrow("date");
            final int _cursorIndexOfDateLong = cursor.getColumnIndexOrThrow("dateLong");
            final int _cursorIndexOfUserItem = cursor.getColumnIndexOrThrow("userItem");
            final int _cursorIndexOfSubscribeItem = cursor.getColumnIndexOrThrow("subscribeItem");
            final int _cursorIndexOfParentPostItem = cursor.getColumnIndexOrThrow("parentPostItem");
            final int _cursorIndexOfTitle = cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfMessage = cursor.getColumnIndexOrThrow("message");
            final int _cursorIndexOfShortMessage = cursor.getColumnIndexOrThrow("shortMessage");
            final int _cursorIndexOfAttachments = cursor.getColumnIndexOrThrow("attachments");
            final int _cursorIndexOfLinkItem = cursor.getColumnIndexOrThrow("linkItem");
            final int _cursorIndexOfShareInfo = cursor.getColumnIndexOrThrow("shareInfo");
            final int _cursorIndexOfLikeInfo = cursor.getColumnIndexOrThrow("likeInfo");
            final int _cursorIndexOfDisLikeInfo = cursor.getColumnIndexOrThrow("disLikeInfo");
            final int _cursorIndexOfCommentInfo = cursor.getColumnIndexOrThrow("commentInfo");
            final int _cursorIndexOfSavedTime = cursor.getColumnIndexOrThrow("savedTime");
            // Presized to the cursor's row count, so the list does not grow while it is being
            // filled.
            final List<FeedItem> _res = new ArrayList<FeedItem>(cursor.getCount());
            while(cursor.moveToNext()) {
              final FeedItem _item;
              // Each row becomes a new FeedItem filled through setters, so FeedItem needs a
              // no-argument constructor and a setter for every mapped column.
              _item = new FeedItem();
              final int _tmpSocialType;
              _tmpSocialType = cursor.getInt(_cursorIndexOfSocialType);
              _item.setSocialType(_tmpSocialType);
              final int _tmpFeedType;
              _tmpFeedType = cursor.getInt(_cursorIndexOfFeedType);
              _item.setFeedType(_tmpFeedType);
              final String _tmpWebLink;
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
              final UserItem _tmpUserItem;
              // A stored NULL reaches the DataConverter to* methods as null from getString, so
              // each of them must accept null input.
              _tmpUserItem = DataConverter.toUser(cursor.getString(_cursorIndexOfUserItem));
              _item.setUserItem(_tmpUserItem);
              final SubscribeItem _tmpSubscribeItem;
              _tmpSubscribeItem = DataConverter.toSubscribe(cursor.getString(_cursorIndexOfSubscribeItem));
              _item.setSubscribeItem(_tmpSubscribeItem);
              final FeedItem _tmpParentPostItem;
              _tmpParentPostItem = DataConverter.toParent(cursor.getString(_cursorIndexOfParentPostItem));
              _item.setParentPostItem(_tmpParentPostItem);
              final String _tmpTitle;
              _tmpTitle = cursor.getString(_cursorIndexOfTitle);
              _item.setTitle(_tmpTitle);
              final String _tmpMessage;
              _tmpMessage = cursor.getString(_cursorIndexOfMessage);
              _item.setMessage(_tmpMessage);
              final Spanned _tmpShortMessage;
              _tmpShortMessage = DataConverter.toShortMessage(cursor.getString(_cursorIndexOfShortMessage));
              _item.setShortMessage(_tmpShortMessage);
              final ArrayList<AttachmentItem> _tmpAttachments;
              _tmpAttachments = DataConverter.toAttachments(cursor.getString(_cursorIndexOfAttachments));
              _item.setAttachments(_tmpAttachments);
              final LinkItem _tmpLinkItem;
              _tmpLinkItem = DataConverter.toLink(cursor.getString(_cursorIndexOfLinkItem));
              _item.setLinkItem(_tmpLinkItem);
              final ShareInfoItem _tmpShareInfo;
              _tmpShareInfo = DataConverter.toShare(cursor.getString(_cursorIndexOfShareInfo));
              _item.setShareInfo(_tmpShareInfo);
              final LikeInfoItem _tmpLikeInfo;
              _tmpLikeInfo = DataConverter.toLike(cursor.getString(_cursorIndexOfLikeInfo));
              _item.setLikeInfo(_tmpLikeInfo);
              final DisLikeInfoItem _tmpDisLikeInfo;
              _tmpDisLikeInfo = DataConverter.toDisLike(cursor.getString(_cursorIndexOfDisLikeInfo));
              _item.setDisLikeInfo(_tmpDisLikeInfo);
              final CommentInfoItem _tmpCommentInfo;
              _tmpCommentInfo = DataConverter.toComment(cursor.getString(_cursorIndexOfCommentInfo));
              _item.setCommentInfo(_tmpCommentInfo);
              final long _tmpSavedTime;
              _tmpSavedTime = cursor.getLong(_cursorIndexOfSavedTime);
              _item.setSavedTime(_tmpSavedTime);
              _res.add(_item);
            }
            return _res;
          }
        };
      }
    };
  }

  @Override
  public List<FeedItem> getBookmarkById(String id) {
    // A null id is bound as NULL and yields an empty list, just as an id with no row does, because
    // id = NULL never matches.
    final String _sql = "select * from FeedItem where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // Runs synchronously, and the whole result is read before the method returns.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfSocialType = _cursor.getColumnIndexOrThrow("socialType");
      final int _cursorIndexOfFeedType = _cursor.getColumnIndexOrThrow("feedType");
      final int _cursorIndexOfWebLink = _cursor.getColumnIndexOrThrow("webLink");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfFullName = _cursor.getColumnIndexOrThrow("fullName");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfDateLong = _cursor.getColumnIndexOrThrow("dateLong");
      final int _cursorIndexOfUserItem = _cursor.getColumnIndexOrThrow("userItem");
      final int _cursorIndexOfSubscribeItem = _cursor.getColumnIndexOrThrow("subscribeItem");
      final int _cursorIndexOfParentPostItem = _cursor.getColumnIndexOrThrow("parentPostItem");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
      final int _cursorIndexOfShortMessage = _cursor.getColumnIndexOrThrow("shortMessage");
      final int _cursorIndexOfAttachments = _cursor.getColumnIndexOrThrow("attachments");
      final int _cursorIndexOfLinkItem = _cursor.getColumnIndexOrThrow("linkItem");
      final int _cursorIndexOfShareInfo = _cursor.getColumnIndexOrThrow("shareInfo");
      final int _cursorIndexOfLikeInfo = _cursor.getColumnIndexOrThrow("likeInfo");
      final int _cursorIndexOfDisLikeInfo = _cursor.getColumnIndexOrThrow("disLikeInfo");
      final int _cursorIndexOfCommentInfo = _cursor.getColumnIndexOrThrow("commentInfo");
      final int _cursorIndexOfSavedTime = _cursor.getColumnIndexOrThrow("savedTime");
      final List<FeedItem> _result = new ArrayList<FeedItem>(_cursor.getCount());
      // This row mapping must stay column-for-column identical to convertRows in getAllBookmarks;
      // a schema or converter change has to be applied in both places.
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
        final UserItem _tmpUserItem;
        _tmpUserItem = DataConverter.toUser(_cursor.getString(_cursorIndexOfUserItem));
        _item.setUserItem(_tmpUserItem);
        final SubscribeItem _tmpSubscribeItem;
        _tmpSubscribeItem = DataConverter.toSubscribe(_cursor.getString(_cursorIndexOfSubscribeItem));
        _item.setSubscribeItem(_tmpSubscribeItem);
        final FeedItem _tmpParentPostItem;
        _tmpParentPostItem = DataConverter.toParent(_cursor.getString(_cursorIndexOfParentPostItem));
        _item.setParentPostItem(_tmpParentPostItem);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _item.setMessage(_tmpMessage);
        final Spanned _tmpShortMessage;
        _tmpShortMessage = DataConverter.toShortMessage(_cursor.getString(_cursorIndexOfShortMessage));
        _item.setShortMessage(_tmpShortMessage);
        final ArrayList<AttachmentItem> _tmpAttachments;
        _tmpAttachments = DataConverter.toAttachments(_cursor.getString(_cursorIndexOfAttachments));
        _item.setAttachments(_tmpAttachments);
        final LinkItem _tmpLinkItem;
        _tmpLinkItem = DataConverter.toLink(_cursor.getString(_cursorIndexOfLinkItem));
        _item.setLinkItem(_tmpLinkItem);
        final ShareInfoItem _tmpShareInfo;
        _tmpShareInfo = DataConverter.toShare(_cursor.getString(_cursorIndexOfShareInfo));
        _item.setShareInfo(_tmpShareInfo);
        final LikeInfoItem _tmpLikeInfo;
        _tmpLikeInfo = DataConverter.toLike(_cursor.getString(_cursorIndexOfLikeInfo));
        _item.setLikeInfo(_tmpLikeInfo);
        final DisLikeInfoItem _tmpDisLikeInfo;
        _tmpDisLikeInfo = DataConverter.toDisLike(_cursor.getString(_cursorIndexOfDisLikeInfo));
        _item.setDisLikeInfo(_tmpDisLikeInfo);
        final CommentInfoItem _tmpCommentInfo;
        _tmpCommentInfo = DataConverter.toComment(_cursor.getString(_cursorIndexOfCommentInfo));
        _item.setCommentInfo(_tmpCommentInfo);
        final long _tmpSavedTime;
        _tmpSavedTime = _cursor.getLong(_cursorIndexOfSavedTime);
        _item.setSavedTime(_tmpSavedTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Long> getSavedTimeById(String id) {
    // Selects only savedTime, so no converters run and no FeedItem is built.
    final String _sql = "select savedTime from FeedItem where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // An empty list means no row has this id, or that id was null.
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item;
        // The single selected column is index 0. A NULL savedTime becomes a null element rather
        // than 0, so callers that unbox elements must handle null.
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
