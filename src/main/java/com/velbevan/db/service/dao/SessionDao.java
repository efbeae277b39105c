package com.velbevan.db.service.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velbevan.db.service.DatabaseUtils;
import com.velbevan.db.service.schema.SessionTable;
import com.selnotro.atwork.infrastructure.model.Session;

import java.util.List;

/**
 * The session_ table: the chat list entries.
 */
public class SessionDao extends DatabaseUtils {

    private static final SessionDao instance = new SessionDao();

    public static SessionDao getInstance() {
        return instance;
    }

    private SessionDao() {
    }

    /**
     * Writes (or overwrites) the session.
     */
    public boolean updateSession(Session session) {
        long row = getWritableUserDb().insertWithOnConflict(SessionTable.TABLE, null,
                SessionTable.toContentValues(session), SQLiteDatabase.CONFLICT_REPLACE);
        return -1 != row;
    }

    /**
     * Removes the session from the list and forgets its unread messages. Its messages stay.
     */
    public boolean removeSession(Session session) {
        getWritableUserDb().delete(SessionTable.UNREAD_TABLE, "session_id_ = ?", new String[]{session.identifier});
        return 0 < getWritableUserDb().delete(SessionTable.TABLE, "identifier_ = ?", new String[]{session.identifier});
    }

    /**
     * Clears the chat history of a session: its messages and unread ids. A clear the user made on
     * this device (byLocal) keeps the session in the list; otherwise the session goes too.
     */
    public boolean clearSession(String identifier, boolean byLocal) {
        String tableName = ChatMessageDao.getInstance().ensureTable(identifier);
        getWritableUserDb().execSQL("delete from " + tableName);
        getWritableUserDb().delete(SessionTable.UNREAD_TABLE, "session_id_ = ?", new String[]{identifier});
        if (!byLocal) {
            getWritableUserDb().delete(SessionTable.TABLE, "identifier_ = ?", new String[]{identifier});
        }
        return true;
    }

    /**
     * Every stored session.
     */
    public List<Session> queryAllSessions() {
        return queryList("select * from " + SessionTable.TABLE, new String[0], SessionTable::fromCursor);
    }

    /**
     * The first session with this entry type, or null.
     */
    public Session queryByEntryType(Session.EntryType entryType) {
        Cursor cursor = null;
        try {
            cursor = getReadableUserDb().rawQuery("select * from " + SessionTable.TABLE + " where entry_type_ = ?",
                    new String[]{String.valueOf(entryType)});
            if (cursor.moveToNext()) {
                return SessionTable.fromCursor(cursor);
            }
            return null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }
}
