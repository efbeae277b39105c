package com.velbevan.db.service.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.BingUndoEventMessage;
import com.selnotro.db.Database;
import com.velbevan.db.service.schema.ChatMessageMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The replies to bings, kept under the "bing_reply" key; a reply's to_ is its bing.
 */
public class BingReplyMessageDao extends ChatMessageDao {

    private static final String KEY = "bing_reply";

    private static final BingReplyMessageDao instance = new BingReplyMessageDao();

    public static BingReplyMessageDao getInstance() {
        return instance;
    }

    public boolean saveReply(Context context, ChatPostMessage message) {
        return saveMessage(context, KEY, message);
    }

    /** All in one transaction; false (and nothing saved) if any insert throws. */
    public boolean saveReplies(List<ChatPostMessage> messages) {
        Database db = getWritableUserDb();
        try {
            db.beginTransaction();
            for (ChatPostMessage message : messages) {
                saveMessage(null, KEY, message);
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

    /** Marks the replies the event withdraws as UnDo. */
    public void saveUndoEvent(BingUndoEventMessage undoEventMessage) {
        for (ChatPostMessage reply : loadReplies(null, undoEventMessage.to)) {
            if (undoEventMessage.isMsgUndo(reply.deliveryId)) {
                reply.chatStatus = ChatStatus.UnDo;
                getWritableUserDb().insertWithOnConflict(ensureTable(KEY), null,
                        ChatMessageMapper.toContentValues(reply.to, reply), SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
    }

    /** The replies to the bing, oldest first. */
    public List<ChatPostMessage> loadReplies(Context context, String bingId) {
        return getReplyMessages(context, KEY, bingId);
    }

    /** The replies to the bing that went out, for search. */
    public List<ChatPostMessage> searchReplies(Context context, String bingId) {
        List<ChatPostMessage> replies = new ArrayList<>();
        for (ChatPostMessage reply : loadReplies(context, bingId)) {
            if (ChatStatus.Sended == reply.chatStatus) {
                replies.add(reply);
            }
        }
        return replies;
    }

    /** The replies older than beforeTime (all of them when it is below 0). */
    public List<ChatPostMessage> loadPendingMessages(Context context, String bingId, long beforeTime) {
        List<ChatPostMessage> replies = new ArrayList<>();
        for (ChatPostMessage reply : loadReplies(context, bingId)) {
            if (0 > beforeTime || reply.deliveryTime < beforeTime) {
                replies.add(reply);
            }
        }
        return replies;
    }

    /** The ids of the replies to the bing that have not gone out (yet). */
    public List<String> loadUnsentMessageIds(String bingId) {
        List<String> ids = new ArrayList<>();
        for (ChatPostMessage reply : loadReplies(null, bingId)) {
            if (ChatStatus.Sended != reply.chatStatus && ChatStatus.UnDo != reply.chatStatus) {
                ids.add(reply.deliveryId);
            }
        }
        return ids;
    }
}
