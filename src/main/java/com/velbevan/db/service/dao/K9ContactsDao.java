package com.velbevan.db.service.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velbevan.db.service.DatabaseUtils;
import com.velbevan.db.service.schema.ContactTable;
import com.selnotro.atwork.infrastructure.model.K9Contacts;
import com.selnotro.db.Database;

import java.util.List;

/**
 * The K9Contacts_ table: mail addresses seen in the user's mail, for completing recipients.
 */
public class K9ContactsDao extends DatabaseUtils {

    private static final String TABLE = "K9Contacts_";

    private static final K9ContactsDao instance = new K9ContactsDao();

    public static K9ContactsDao getInstance() {
        return instance;
    }

    private K9ContactsDao() {
    }

    /**
     * Writes the contacts in one transaction (an address already stored is replaced); false (and
     * nothing saved) if an insert throws.
     */
    public boolean batchInsert(List<K9Contacts> contacts) {
        Database db = getWritableUserDb();
        try {
            db.beginTransaction();
            for (K9Contacts contact : contacts) {
                db.insertWithOnConflict(TABLE, null, ContactTable.toContentValues(contact), SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * The contacts whose address or name holds constraint (all when it is empty), ordered by name.
     * The mail contacts are all of one kind, so mimeType does not narrow them.
     */
    public Cursor queryContacts(String mimeType, CharSequence constraint) {
        String sql = "select rowid as _id, contact_addr_, contact_name, mail_box_id_ from " + TABLE;
        if (null == constraint || 0 == constraint.length()) {
            return getReadableUserDb().rawQuery(sql + " order by contact_name", new String[0]);
        }
        String text = constraint.toString();
        String pattern = "%" + text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
        return getReadableUserDb().rawQuery(sql + " where contact_addr_ like ? escape '\\' or contact_name like ? escape '\\' order by contact_name",
                new String[]{pattern, pattern});
    }
}
