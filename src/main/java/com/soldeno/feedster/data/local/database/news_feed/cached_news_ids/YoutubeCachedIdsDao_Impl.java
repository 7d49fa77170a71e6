/*
 * Stores and queries rows of the YouTube table, whose columns are id, date and isUnread, through a
 * Room database. The constructor builds one insertion adapter and four reusable shared statements,
 * all bound to the same database. Each write method acquires its statement, binds the arguments,
 * runs it inside a transaction and releases it in a finally block. Each read method builds a
 * one-off RoomSQLiteQuery, walks the cursor and turns every row into a new YouTube object.
 * Booleans go into the table as 1 or 0 and come back as true for any nonzero value.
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

import com.soldeno.feedster.data.local.database.entities.YouTube;

import java.util.ArrayList;
import java.util.List;

public final class YoutubeCachedIdsDao_Impl implements YoutubeCachedIdsDao {
    private final RoomDatabase __db;
    /**
     * Writes whole YouTube rows with INSERT OR REPLACE, so an insert that conflicts with an
     * existing row replaces that row instead of failing.
     */
    private final EntityInsertionAdapter __insertionAdapterOfYouTube;
    /**
     * Deletes by date; the _1 suffix on the later field only tells apart the statement behind the
     * boolean overload of deleteIds.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteIds;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllIds;
    private final SharedSQLiteStatement __preparedStmtOfDeleteIds_1;
    /**
     * Sets isUnread on rows matched by id; shared across calls and handed out through acquire and
     * release.
     */
    private final SharedSQLiteStatement __preparedStmtOfMarkId;
    public YoutubeCachedIdsDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfYouTube = new EntityInsertionAdapter<YouTube>(__db) {
            public String createQuery() {
                return "INSERT OR REPLACE INTO `YouTube`(`id`,`date`,`isUnread`) VALUES (?,?,?)";
            }

            // Parameter positions 1 to 3 follow the column order in the INSERT text, so reordering
            // either side alone would store values in the wrong columns.
            public void bind(SupportSQLiteStatement stmt, YouTube value) {
                // A null id is bound as SQL NULL rather than passed to bindString.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                stmt.bindLong(2, value.getDate());
                final int _tmp;
                // isUnread is stored as an integer: true becomes 1 and false becomes 0.
                _tmp = value.isUnread() ? 1 : 0;
                stmt.bindLong(3, _tmp);
            }
        };
        this.__preparedStmtOfDeleteIds = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                // The comparison is strict: with timeExpired 1000, a row dated 999 is deleted and
                // a row dated 1000 is kept.
                final String _query = "delete from YouTube where date < ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAllIds = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                final String _query = "delete from YouTube";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteIds_1 = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                // The boolean argument is bound unchanged as 1 or 0 against isUnread, so passing
                // true deletes the rows whose isUnread is 1.
                final String _query = "delete from YouTube where isUnread = ?";
                return _query;
            }
        };
        this.__preparedStmtOfMarkId = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                // The first parameter is the new isUnread value and the second the id, matching
                // the binding order in markId.
                final String _query = "update YouTube SET isUnread = ? WHERE id = ?";
                return _query;
            }
        };
    }

    @Override
    public void addId(final YouTube id) {
        // The insert runs in its own transaction and is committed only if setTransactionSuccessful
        // is reached; an exception ends the transaction without it.
        __db.beginTransaction();
        try {
            __insertionAdapterOfYouTube.insert(id);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteIds(final long timeExpired) {
        // The statement is acquired before the transaction begins and released after it ends, in
        // the finally block, so it goes back to the shared slot even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteIds.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, timeExpired);
            // The count of deleted rows is not used.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteIds.release(_stmt);
        }
    }

    @Override
    public void deleteAllIds() {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllIds.acquire();
        __db.beginTransaction();
        try {
            // With no WHERE clause every row in the table is removed.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllIds.release(_stmt);
        }
    }

    @Override
    public void deleteIds(final boolean isSeen) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteIds_1.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            final int _tmp;
            // true binds 1 and false binds 0; deleteIds(true) therefore removes rows with isUnread
            // equal to 1.
            _tmp = isSeen ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteIds_1.release(_stmt);
        }
    }

    @Override
    public void markId(final String id, final boolean seen) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkId.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            final int _tmp;
            // seen is written straight into isUnread, so markId(id, true) stores 1 in that column.
            _tmp = seen ? 1 : 0;
            _stmt.bindLong(_argIndex, _tmp);
            _argIndex = 2;
            // A null id binds NULL, and id = NULL never holds in SQL, so a null id updates no row.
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
    public List<YouTube> getIds(final boolean unread) {
        final String _sql = "select * from YouTube where isUnread = ?";
        // The second argument is the number of placeholders the query expects; it must match the
        // one bind below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        final int _tmp;
        _tmp = unread ? 1 : 0;
        _statement.bindLong(_argIndex, _tmp);
        // The query runs outside any transaction opened here; the cursor is closed and the query
        // object released in the finally block.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // Column indexes are looked up once before the loop; a missing column throws instead
            // of returning -1.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfIsUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnread");
            // The list is presized to the cursor row count and is empty, not null, when no row
            // matches.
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
                // Any nonzero stored value reads as true, so 1 gives true and 0 gives false.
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
    public List<YouTube> getAllIds() {
        final String _sql = "select * from YouTube";
        // No placeholders, so the argument count is 0 and nothing is bound.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfIsUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnread");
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
            // Closing the cursor before releasing the query frees the query object only after its
            // results are no longer read.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<YouTube> getId(final String id) {
        // Returns a list even though one id is expected; it is empty when nothing matches, and a
        // null id also yields an empty list because id = NULL never holds.
        final String _sql = "select * from YouTube where id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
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

    @Override
    public List<YouTube> getId(final String id, final boolean unread) {
        // Both conditions must hold; for example id "a" with unread true returns only rows with
        // that id whose isUnread is 1.
        final String _sql = "select * from YouTube where id = ? and isUnread = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        // The index moves to 2 because the boolean is the second placeholder in the SQL text.
        _argIndex = 2;
        final int _tmp;
        _tmp = unread ? 1 : 0;
        _statement.bindLong(_argIndex, _tmp);
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
            final int _cursorIndexOfIsUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnread");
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
}
