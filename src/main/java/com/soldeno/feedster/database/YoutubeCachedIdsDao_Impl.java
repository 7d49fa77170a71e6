/*
 * Stores and reads rows of the `YouTube` table, each holding an id, a date and an unread flag,
 * through a Room database. Single-row inserts go through an insertion adapter. Updates and deletes
 * each use a reusable shared statement that is acquired, bound, run inside a transaction and then
 * released. The three queries map each cursor row back into a new `YouTube` object. The boolean
 * flag is stored as the integer 1 or 0, and any nonzero value reads back as true.
 */
package com.soldeno.feedster.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.soldeno.feedster.database.entities.YouTube;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class YoutubeCachedIdsDao_Impl implements YoutubeCachedIdsDao {
  /**
   * Database that every method uses, both for transactions and for cursor queries.
   */
  private final RoomDatabase __db;

  /**
   * Uses INSERT OR REPLACE, so adding a row that conflicts with an existing one overwrites it
   * instead of failing.
   */
  private final EntityInsertionAdapter __insertionAdapterOfYouTube;

  /**
   * Shared statements are prepared once and handed out through acquire/release, so each update or
   * delete method reuses the same compiled SQL.
   */
  private final SharedSQLiteStatement __preparedStmtOfMarkId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteIds;

  /**
   * The `_1` suffix separates the boolean `deleteIds` overload from the date one; each overload
   * needs its own statement because the SQL differs.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteIds_1;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllIds;

  public YoutubeCachedIdsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfYouTube = new EntityInsertionAdapter<YouTube>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `YouTube`(`id`,`date`,`isUnread`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, YouTube value) {
        // A null id is bound as SQL NULL instead of calling bindString with null.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        stmt.bindLong(2, value.getDate());
        final int _tmp;
        // Stored as an integer; `getAllIds`, `getIds` and `getId` turn it back into a boolean with
        // `!= 0`.
        _tmp = value.isUnread() ? 1 : 0;
        stmt.bindLong(3, _tmp);
      }
    };
    this.__preparedStmtOfMarkId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update YouTube SET isUnread = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteIds = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from YouTube where date < ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteIds_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from YouTube where isUnread = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllIds = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from YouTube";
        return _query;
      }
    };
  }

  @Override
  public void addId(final YouTube postDB) {
    // The insert runs in its own transaction and commits only if `setTransactionSuccessful` is
    // reached; an exception rolls it back in `endTransaction`.
    __db.beginTransaction();
    try {
      __insertionAdapterOfYouTube.insert(postDB);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void markId(final String id, final boolean isUnread) {
    // The statement is acquired before the transaction and released in the finally block after
    // `endTransaction`, so it is returned for reuse even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkId.acquire();
    __db.beginTransaction();
    try {
      // The bind order follows the placeholders in the SQL: slot 1 is the new flag and slot 2 is
      // the id in the WHERE clause.
      int _argIndex = 1;
      final int _tmp;
      _tmp = isUnread ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 2;
      // With a null id the WHERE clause becomes `id = NULL`, which SQL never treats as true, so no
      // row changes.
      if (id == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, id);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkId.release(_stmt);
    }
  }

  @Override
  public void deleteIds(final long date) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteIds.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // The comparison is strict: with date 100, a row dated 99 is deleted and a row dated 100 is
      // kept.
      _stmt.bindLong(_argIndex, date);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteIds.release(_stmt);
    }
  }

  @Override
  public void deleteIds(final boolean isUnread) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteIds_1.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      final int _tmp;
      // true binds 1 and deletes the unread rows; false binds 0 and deletes the read rows.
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
      // There are no placeholders, so the statement runs as it is and removes every row.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllIds.release(_stmt);
    }
  }

  @Override
  public List<YouTube> getAllIds() {
    final String _sql = "select * from YouTube";
    // The query is acquired with zero arguments and released in the finally block together with
    // the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfIsUnread = _cursor.getColumnIndexOrThrow("isUnread");
      // The list is sized from the row count, so an empty table gives an empty list, not null.
      final List<YouTube> _result = new ArrayList<YouTube>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final YouTube _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final boolean _tmpIsUnread;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsUnread);
        // Any nonzero stored value counts as unread, not just 1.
        _tmpIsUnread = _tmp != 0;
        _item = new YouTube(_tmpId,_tmpDate,_tmpIsUnread);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<YouTube> getIds(final boolean isUnread) {
    final String _sql = "select * from YouTube where isUnread = ?";
    // One argument slot is reserved for the flag, which is bound as 1 or 0 before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    _tmp = isUnread ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfIsUnread = _cursor.getColumnIndexOrThrow("isUnread");
      final List<YouTube> _result = new ArrayList<YouTube>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final YouTube _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final boolean _tmpIsUnread;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsUnread);
        _tmpIsUnread = _tmp_1 != 0;
        _item = new YouTube(_tmpId,_tmpDate,_tmpIsUnread);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<YouTube> getId(final String id) {
    // Returns a list, not a single object, so an id with no matching row gives an empty list; a
    // null id also gives an empty list, because `= NULL` matches nothing.
    final String _sql = "select * from YouTube where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfIsUnread = _cursor.getColumnIndexOrThrow("isUnread");
      final List<YouTube> _result = new ArrayList<YouTube>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final YouTube _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        final boolean _tmpIsUnread;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsUnread);
        _tmpIsUnread = _tmp != 0;
        _item = new YouTube(_tmpId,_tmpDate,_tmpIsUnread);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
