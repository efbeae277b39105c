package com.velbevan.db.service.dao;

import com.velbevan.db.service.DatabaseUtils;
import com.velbevan.db.service.schema.CustomerMessageNoticeTable;

/**
 * Customer chat rooms the user has shut (customer_message_notice_): their messages are no longer
 * shown until the room is marked read again.
 */
public class MutedDao extends DatabaseUtils {

    private static final MutedDao instance = new MutedDao();

    private static final String TABLE = "customer_message_notice_";

    public static MutedDao getInstance() {
        return instance;
    }

    private MutedDao() {
    }

    private boolean mute(String customerId) {
        // shield_id_ is not unique, so an old row for the customer is dropped first.
        getWritableUserDb().delete(TABLE, "shield_id_ = ?", new String[]{customerId});
        return -1 != getWritableUserDb().insert(TABLE, null, CustomerMessageNoticeTable.shieldIdToContentValues(customerId));
    }

    /**
     * Shuts the room (do-not-disturb); its session and messages stay.
     */
    public boolean muteChatRoom(String customerId) {
        return mute(customerId);
    }

    /**
     * 清空该客户的聊天记录: the messages go, the session stays, and the room is shut.
     */
    public boolean clearChatRoom(String customerId) {
        SessionDao.getInstance().clearSession(customerId, true);
        return mute(customerId);
    }

    /**
     * Opens the room again (do-not-disturb off).
     */
    public boolean unmuteChatRoom(String customerId) {
        getWritableUserDb().delete(TABLE, "shield_id_ = ?", new String[]{customerId});
        return true;
    }
}
