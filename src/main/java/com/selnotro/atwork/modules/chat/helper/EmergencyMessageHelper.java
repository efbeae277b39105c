/*
 * Confirms emergency messages and moves a session back from the emergency display type once no
 * emergency messages remain for it. A confirmation marks the message, records the change, removes
 * its emergency entry, then resets the burn-after-reading lock for that delivery and triggers burn
 * processing. confirmEmergency does its storage work on the calling thread, while
 * confirmEmergencyMessage hands deletion and the session reset to asynchronous paths. The class
 * also loads a session's messages from ChatDao off the main thread.
 */
package com.selnotro.atwork.modules.chat.helper;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.velbevan.cache.ChatMessageCache;
import com.velbevan.db.service.dao.ChatDao;
import com.velbevan.db.service.dao.ChatMessageDao;
import com.velbevan.db.service.dao.SessionDao;
import com.velbevan.executor.ExecutorProvider;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.modules.chat.async.ChatAsyncStore;
import com.selnotro.atwork.modules.chat.cache.SessionManager;

import java.util.List;

/**
 * 处理紧急消息
 */
public class EmergencyMessageHelper {


    /**
     * 确认将该条紧急消息 确认掉
     */
    @SuppressLint("StaticFieldLeak")
    public static void confirmEmergency(String sessionId, String deliveryId) {
        //将该条紧急消息进行 Confirm 确认操作
        ChatPostMessage message = ChatMessageCache.getInstance().findMessageByDeliveryId(sessionId, deliveryId);
        // Marks the in-memory copy only if it is cached; the stored copy is looked up, marked and
        // saved separately below.
        if(null != message) {
            message.setEmergencyConfirm();
        }


        ChatPostMessage dbMessage = ChatMessageDao.getInstance().queryMessage(AtworkApplication.baseContext, sessionId, deliveryId);
        if(null != dbMessage) {
            dbMessage.setEmergencyConfirm();

            ChatMessageDao.getInstance().updateMessage(dbMessage);
        }

        // Removes the delivery id from ChatDao before resetEmergencySession runs, because that
        // method consults hasEmergencyMessages and the just-confirmed entry must no longer count.
        ChatDao.getInstance().deleteByIds(CollectionUtil.wrapAsList(deliveryId));


        //尝试重置该会话的 emergencyType
        resetEmergencySession(sessionId);

        //重置阅后即焚的销毁锁
        BurnReadHelper.resetBurnLock(deliveryId);

        //尝试销毁阅后即焚消息
        BurnReadHelper.tryBurnMessages();
    }



    /**
     * Runs resetEmergencySession on the shared executor so its session and database work stays off
     * the calling thread.
     */
    @SuppressLint("StaticFieldLeak")
    private static void resetEmergencyAsync(String sessionId) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                resetEmergencySession(sessionId);
                return null;
            }

        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }


    /**
     * 尝试将对应会话置为非正常类型
     */
    private static void resetEmergencySession(String sessionId) {
        //重置 emergencyType
        SessionManager sessionManager = SessionManager.getInstance();


        Session session = sessionManager.getSession(sessionId, null);

        //会话不存在, 或者会话的类型已经是普通类型的, 直接退出
        if(null == session || Session.ShowType.Emergency != session.showType) {
            return;
        }

        //db 中仍存在紧急消息, 不进行状态更新
        if(ChatDao.getInstance().hasEmergencyMessages(sessionId)) {
            return;
        }

        // Reverts the session to the plain text display type, persists it, and refreshes the
        // session lists so the change appears.
        session.showType = Session.ShowType.Text;

        SessionDao.getInstance().updateSession(session);

        ChatHelper.refreshSessions();
    }



    /**
     * Confirms a message object already in hand. Unlike confirmEmergency, it saves the given
     * message instead of querying storage, and it takes the session id from message.from.
     */
    public static void confirmEmergencyMessage(TextChatMessage message){
        message.setEmergencyConfirm();
        ChatAsyncStore.getInstance().saveMessage(AtworkApplication.baseContext, message);


        //从 db 中将对应的紧急消息删除
        ChatAsyncStore.getInstance().deleteEmergencyByIds(CollectionUtil.wrapAsList(message.deliveryId));

        //重置该会话的 ShowType
        resetEmergencyAsync(message.from);


        //重置阅后即焚的销毁锁
        BurnReadHelper.resetBurnLock(message.deliveryId);

        //尝试销毁阅后即焚消息
        BurnReadHelper.tryBurnMessages();
    }

    /**
     * Queries ChatDao for the session's messages on the executor and passes the list to
     * callback.onMessagesLoaded in onPostExecute, which AsyncTask runs on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    public static void loadMessagesAsync(String sessionId, MessagesCallback callback){
        new AsyncTask<Void, Void, List<ChatPostMessage>>(){

            @Override
            protected List<ChatPostMessage> doInBackground(Void... params) {
                return loadMessages();
            }

            @Override
            protected void onPostExecute(List<ChatPostMessage> messages) {
                deliverResult(messages);
            }

            protected List<ChatPostMessage> loadMessages() {
                return ChatDao.getInstance().queryMessages(AtworkApplication.baseContext, sessionId);
            }

            protected void deliverResult(List<ChatPostMessage> messages) {
                callback.onMessagesLoaded(messages);
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    /**
     * Receives the list loaded by loadMessagesAsync.
     */
    public interface MessagesCallback{
        void onMessagesLoaded(List<ChatPostMessage> messages);
    }

}
