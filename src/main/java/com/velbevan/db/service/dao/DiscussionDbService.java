package com.velbevan.db.service.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velbevan.db.service.DatabaseUtils;
import com.velbevan.db.service.schema.DiscussionTable;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.discussion.DiscussionOwner;
import com.selnotro.db.Database;

import java.util.List;

/**
 * The discussion_ table: the group chats the user is in.
 */
public class DiscussionDbService extends DatabaseUtils {

    private static final DiscussionDbService instance = new DiscussionDbService();

    public static DiscussionDbService getInstance() {
        return instance;
    }

    private DiscussionDbService() {
    }

    private List<Discussion> query(String sql, String[] args) {
        return queryList(sql, args, DiscussionTable::fromCursor);
    }

    public List<Discussion> queryAllDiscussions() {
        return query("select * from " + DiscussionTable.TABLE, new String[0]);
    }

    public Discussion queryDiscussion(String discussionId) {
        List<Discussion> discussions = query("select * from " + DiscussionTable.TABLE + " where discussion_id_ = ?", new String[]{discussionId});
        return discussions.isEmpty() ? null : discussions.get(0);
    }

    public boolean insertOrUpdateDiscussion(Discussion discussion) {
        long row = getWritableUserDb().insertWithOnConflict(DiscussionTable.TABLE, null,
                DiscussionTable.toContentValues(discussion), SQLiteDatabase.CONFLICT_REPLACE);
        return -1 != row;
    }

    /**
     * Writes the discussion's new name, avatar and other details over the stored row.
     */
    public boolean updateDiscussionInfo(Discussion discussion) {
        return insertOrUpdateDiscussion(discussion);
    }

    /**
     * Sets the owner of a stored discussion. False when the discussion is not stored.
     */
    public boolean updateOwner(String discussionId, DiscussionOwner owner) {
        Discussion discussion = queryDiscussion(discussionId);
        if (null == discussion) {
            return false;
        }
        discussion.mOwner = owner;
        return insertOrUpdateDiscussion(discussion);
    }

    /**
     * Sets the avatar (media id) of a stored discussion. False when it is not stored.
     */
    public boolean updateAvatar(String discussionId, String avatar) {
        Discussion discussion = queryDiscussion(discussionId);
        if (null == discussion) {
            return false;
        }
        discussion.mAvatar = avatar;
        return insertOrUpdateDiscussion(discussion);
    }

    /**
     * Sets the name of a stored discussion. False when it is not stored.
     */
    public boolean updateName(String discussionId, String name) {
        Discussion discussion = queryDiscussion(discussionId);
        if (null == discussion) {
            return false;
        }
        discussion.mName = name;
        return insertOrUpdateDiscussion(discussion);
    }

    public boolean deleteDiscussion(String discussionId) {
        return 0 < getWritableUserDb().delete(DiscussionTable.TABLE, "discussion_id_ = ?", new String[]{discussionId});
    }

    public boolean clearDiscussions() {
        getWritableUserDb().delete(DiscussionTable.TABLE, null, null);
        return true;
    }

    /**
     * Writes the discussions in one transaction; false (and nothing saved) if an insert throws.
     */
    public boolean batchInsertDiscussions(List<Discussion> discussions) {
        Database db = getWritableUserDb();
        try {
            db.beginTransaction();
            for (Discussion discussion : discussions) {
                insertOrUpdateDiscussion(discussion);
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
}
