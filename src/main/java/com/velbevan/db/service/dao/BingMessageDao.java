/*
 * Reads and writes messages of the "bing_message" category through inherited ChatMessageDao
 * helpers, and builds per-contact message counts for search. getBingSearchResults takes contacts
 * matching a keyword from UserDbService. For each contact it counts rows sent from them in the
 * bing_message table and sent replies of selected body types in the bing_reply table. It keeps
 * only contacts whose combined count is nonzero. Physical table names come from
 * Message.getMessageTableName.
 */
package com.velbevan.db.service.dao;

import android.content.Context;
import android.database.Cursor;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.bing.BingWithContactSearch;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.Message;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage;
import com.selnotro.atwork.infrastructure.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class BingMessageDao extends ChatMessageDao {

    private static final BingMessageDao instance = new BingMessageDao();

    public static BingMessageDao getInstance() {
        return instance;
    }

    public List<BingPostMessage> getBingMessages(Context context) {

        return (List<BingPostMessage>)getMessages(context, "bing_message", null);
    }

    public void saveBingMessage(Context context, BingPostMessage postBingMessage) {
        saveMessage(context, "bing_message", postBingMessage);

    }

    /**
     * Goes through the shared ChatMessageDao instance, with bingId as the conversation key for the
     * "bing_message" category.
     */
    public List<ChatPostMessage> getBingChatMessages(Context context, String bingId) {
        return ChatMessageDao.getInstance().getChatMessages(context, "bing_message", bingId);
    }

    public boolean updateReadStatus(String msgId, ReadStatus readStatus) {
        String tableName = Message.getMessageTableName("bing_message");
        ensureTable("bing_message");

        String sql = "update " + tableName + " set read_ = ? where msg_id_ = ?";
        // The read status is bound as its int value in string form, and true is returned whether
        // or not any row matched msgId.
        getWritableUserDb().execSQL(sql, new String[] { "" + readStatus.intValue(), msgId });
        return true;
    }


    public List<ChatPostMessage> getBingReplies(Context context, String msgId) {

        // Replies are looked up under the "bing_message" category with the parent msgId as key.
        return ChatMessageDao.getInstance().getReplyMessages(context, "bing_message", msgId);
    }


    public List<BingWithContactSearch> getBingSearchResults(Context context, String keyword) {
        List<BingWithContactSearch> list = new ArrayList<>();

        // 所有Bing 消息的人
        List<ShowListItem> resultList = new ArrayList<>();

        List<ShowListItem> contactList = UserDbService.getInstance().search(keyword, -1);

        resultList.addAll(contactList);

        Cursor cursor = null;
        // 获取每个人的message 消息的条数
        try {
            for (ShowListItem showListItem : resultList) {
                int totalCount = 0;

                // 非回执消息
                String messageSql = "select count(*) as count from " + Message.getMessageTableName("bing_message") + " where from_ = ?";
                // The cursor left over from the previous contact's reply count is closed before it
                // is reused, so at most one cursor is open at a time; the finally block closes the
                // last one.
                if (cursor != null) {
                    cursor.close();
                }
                cursor = getReadableUserDb().rawQuery(messageSql, new String[] { showListItem.getId()});
                int independentMessageCount = 0;
                // count(*) without GROUP BY yields one row, so this branch normally reads the
                // count; if no row came back the count stays 0.
                if (cursor.moveToNext()) {
                    independentMessageCount = cursor.getInt(cursor.getColumnIndex("count"));
                }
                totalCount += independentMessageCount;

                //回执消息
                String replySql = "select count(*) as count from " + Message.getMessageTableName("bing_reply") + " where from_ = ? "
                        +" and status_ = " + ChatStatus.Sended.intValue()
                        + " and body_type_ not in ('Bing_Confirm', 'VOICE', 'FILE', 'IMAGE')";

                // The reply count keeps only rows with status Sended and excludes body types
                // Bing_Confirm, VOICE, FILE and IMAGE.
                cursor.close();
                cursor = getReadableUserDb().rawQuery(replySql, new String[] { showListItem.getId() });
                if (cursor.moveToNext()) {
                    totalCount += cursor.getInt(cursor.getColumnIndex("count"));
                }

                // A contact with, say, 3 messages and 2 qualifying replies is added with mCount 5;
                // a contact with 0 of both is dropped.
                if (0 != totalCount) {

                    BingWithContactSearch bingWithContactSearch = new BingWithContactSearch();

                    bingWithContactSearch.item = showListItem;
                    bingWithContactSearch.mCount = totalCount;

                    LogUtil.logError(showListItem.getTitle() + " : " + totalCount);

                    list.add(bingWithContactSearch);
                }

            }
        } catch (Exception e) {
            // An exception ends the loop early, and the contacts gathered up to that point are
            // still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

}
