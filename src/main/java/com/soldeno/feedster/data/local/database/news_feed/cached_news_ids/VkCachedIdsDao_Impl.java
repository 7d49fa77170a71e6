/*
 * Executes each Vk id operation as SQL on the RoomDatabase, using the id, date and isUnread
 * columns. Write methods take one of the statements prepared in the constructor, bind it and run
 * it in a transaction. In finally they end the transaction and return the statement. Read methods
 * bind a pooled RoomSQLiteQuery, convert each cursor row into a new Vk in a fresh list, and close
 * the cursor and release the query in finally. The flag is held as 1 or 0 and read as true when
 * non-zero.
 */
package com.soldeno.feedster.data.local.database.news_feed.cached_news_ids;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.soldeno.feedster.data.local.database.entities.Vk;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public class VkCachedIdsDao_Impl implements VkCachedIdsDao {
  // Database handle used by the adapter, every statement and every query; writes each run their
  // own transaction on it.
  private final RoomDatabase __db;

  // Binds a Vk to the INSERT OR REPLACE below; addId is its only user.
  private final EntityInsertionAdapter __insertionAdapterOfVk;

  private final SharedSQLiteStatement __preparedStmtOfMarkId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteIds;

  // The _1 suffix marks the flag-based deleteIds statement, distinct from the date-based one
  // above.
  private final SharedSQLiteStatement __preparedStmtOfDeleteIds_1;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllIds;

  // Creates the adapter and the four write statements; their createQuery strings must agree with
  // the annotations on VkCachedIdsDao.
  public VkCachedIdsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVk = new EntityInsertionAdapter<Vk>(__db) {
      @Override
      public String createQuery() {
        // Bind positions come from this column order: id 1, date 2, isUnread 3.
        return "INSERT OR REPLACE INTO `Vk`(`id`,`date`,`isUnread`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Vk value) {
        // A null id is bound as SQL NULL rather than handed to bindString.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        stmt.bindLong(2, value.getDate());
        final int _tmp;
        // Flag written as 1 for true and 0 for false; reads below decode it with a non-zero test.
        _tmp = value.isUnread() ? 1 : 0;
        stmt.bindLong(3, _tmp);
      }
    };
    this.__preparedStmtOfMarkId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update Vk SET isUnread = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteIds = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from Vk where date < ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteIds_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from Vk where isUnread = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllIds = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from Vk";
        return _query;
      }
    };
  }

  @Override
  public void addId(Vk postDB) {
    // If insert throws, the transaction is never marked successful and endTransaction in finally
    // rolls it back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfVk.insert(postDB);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void markId(String id, boolean isUnread) {
    // Acquired ahead of the transaction and released in finally after it ends, so the shared
    // statement comes back even on failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkId.acquire();
    __db.beginTransaction();
    try {
      // Position 1 is the SET value and position 2 the WHERE id. Example: markId("v9", false)
      // writes isUnread = 0 to row v9; a missing id changes no row.
      int _argIndex = 1;
      final int _tmp;
      _tmp = isUnread ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 2;
      // A NULL id matches no row in SQL, so nothing is updated.
      if (id == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, id);
      }
      // The changed-row count is not returned, so callers cannot tell a missing id from a hit.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkId.release(_stmt);
    }
  }

  @Override
  public void deleteIds(long date) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteIds.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Removes rows strictly older than the cutoff: with dates 1, 2 and 3, deleteIds(2L) removes
      // only the row dated 1. An int literal widens to long and lands on this overload.
      _stmt.bindLong(_argIndex, date);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteIds.release(_stmt);
    }
  }

  @Override
  public void deleteIds(boolean isUnread) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteIds_1.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final int _tmp;
      // Same 1/0 encoding as the writes, so deleteIds(true) removes the rows stored with isUnread
      // = 1.
      _tmp = isUnread ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteIds_1.release(_stmt);
    }
  }

  @Override
  public void deleteAllIds() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllIds.acquire();
    __db.beginTransaction();
    try {
      // Nothing bound; every row is deleted in one transaction.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllIds.release(_stmt);
    }
  }

  @Override
  public List<Vk> getAllIds() {
    final String _sql = "select * from Vk";
    // Takes a pooled query with no arguments and returns it in finally once the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Looks up each column position by name once before the loop; a missing column throws here.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfIsUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnread");
      // Presized to the row count; an empty table still yields an empty list.
      final List<Vk> _result = new ArrayList<Vk>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Vk _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final boolean _tmpIsUnread;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsUnread);
        // Non-zero means true, matching the 1 the adapter and markId store for true.
        _tmpIsUnread = _tmp != 0;
        _item = new Vk(_tmpId,_tmpDate,_tmpIsUnread);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Executes even if building a Vk throws, so the cursor and the pooled query are not left
      // open.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Vk> getIds(boolean isUnread) {
    final String _sql = "select * from Vk where isUnread = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    _tmp = isUnread ? 1 : 0;
    // Binds 1 or 0, so getIds(false) returns the rows whose stored flag is 0.
    _statement.bindLong(_argIndex, _tmp);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfIsUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnread");
      final List<Vk> _result = new ArrayList<Vk>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Vk _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final boolean _tmpIsUnread;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsUnread);
        _tmpIsUnread = _tmp_1 != 0;
        _item = new Vk(_tmpId,_tmpDate,_tmpIsUnread);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Vk> getId(String id) {
    final String _sql = "select * from Vk where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // NULL never compares equal, so a null id gives an empty list.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfIsUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnread");
      final List<Vk> _result = new ArrayList<Vk>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Vk _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final boolean _tmpIsUnread;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsUnread);
        _tmpIsUnread = _tmp != 0;
        _item = new Vk(_tmpId,_tmpDate,_tmpIsUnread);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Vk> getId(String id, boolean isUnread) {
    // Both filters apply: getId("v9", true) is empty if row v9 exists but holds isUnread = 0.
    final String _sql = "select * from Vk where id = ? and isUnread = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    _argIndex = 2;
    final int _tmp;
    _tmp = isUnread ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfIsUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnread");
      final List<Vk> _result = new ArrayList<Vk>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Vk _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final boolean _tmpIsUnread;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsUnread);
        _tmpIsUnread = _tmp_1 != 0;
        _item = new Vk(_tmpId,_tmpDate,_tmpIsUnread);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
