/*
 * Writes and removes group chat member rows through one shared instance. saveMembers replaces
 * members in a batch inside one transaction, and deleteMember drops one member of one discussion.
 */
package com.velbevan.db.service.dao;

import android.database.sqlite.SQLiteDatabase;

import com.velbevan.db.service.DatabaseUtils;
import com.velbevan.db.service.schema.DiscussionMemberMapper;
import com.selnotro.atwork.infrastructure.model.discussion.DiscussionMember;
import com.selnotro.db.Database;

import java.util.List;

/**
 * The discussion_member_ table: the members of each group chat.
 */
public class DiscussionMemberDao extends DatabaseUtils {

    private static final DiscussionMemberDao instance = new DiscussionMemberDao();

    public static DiscussionMemberDao getInstance() {
        return instance;
    }

    private DiscussionMemberDao() {
    }

    /**
     * Writes the members in one transaction; false (and nothing saved) if an insert throws.
     */
    public boolean saveMembers(List<DiscussionMember> members) {
        Database db = getWritableUserDb();
        try {
            db.beginTransaction();
            for (DiscussionMember member : members) {
                // CONFLICT_REPLACE means a member row clashing with a stored one overwrites it
                // instead of failing the batch.
                db.insertWithOnConflict(DiscussionMemberMapper.TABLE, null,
                        DiscussionMemberMapper.toContentValues(member), SQLiteDatabase.CONFLICT_REPLACE);
            }
            // The transaction commits only when it is marked successful. An exception skips this
            // line, and endTransaction in finally then drops the inserts.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    public boolean deleteMember(String discussionId, String userId) {
        // True only if a row matched both the discussion id and the user id.
        return 0 < getWritableUserDb().delete(DiscussionMemberMapper.TABLE, "discussion_id_ = ? and user_id_ = ?",
                new String[]{discussionId, userId});
    }
}
