/*
 * Runs two jobs for the chat message store on the shared executor. One multiplies a list of
 * messages into a large batch and inserts it, and the other counts a chat's stored messages. Both
 * do their database work off the main thread and hand back completion or the count through
 * AtworkApplication.runOnMainThread.
 */
package com.selnotro.atwork.modules.chatbatch

import com.velbevan.db.service.dao.ChatMessageDao
import com.velbevan.executor.ExecutorProvider
import com.selnotro.atwork.AtworkApplication
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage
import com.selnotro.atwork.infrastructure.utils.LogUtil
import com.selnotro.atwork.infrastructure.utils.MessageCloner
import java.util.UUID

object ChatMessageBatcher {

    fun cloneMessages(messageList: List<ChatPostMessage>, finishDb: () -> Unit) {
        ExecutorProvider.getExecutor().execute {
            val totalList = mutableListOf<ChatPostMessage>()
            val current = System.currentTimeMillis()
            var i = 1

            // clone the given messages round after round until at least 10000 exist
            while (10000 > totalList.size) {

                // Each round adds one clone of every message. Round i gives each clone a fresh
                // UUID delivery id and moves its delivery time back by i ms. With 3 messages this
                // takes 3334 rounds and yields 10002 clones.
                messageList.forEach {
                    val cloneMsg = MessageCloner.deepClone(it)
                    cloneMsg.deliveryId = UUID.randomUUID().toString()
                    cloneMsg.deliveryTime = cloneMsg.deliveryTime - i
                    totalList.add(cloneMsg)
                }
                i++
            }

            LogUtil.e("cloneMessageBatch clone time ->>>>> ${System.currentTimeMillis() - current}")
            ChatMessageDao.getInstance().batchInsertMessages(totalList)
            AtworkApplication.runOnMainThread {
                finishDb()
            }

        }
    }

    fun countMessages(chatId: String, getCount: (total: Int) -> Unit) {
        ExecutorProvider.getExecutor().execute {
            val count = ChatMessageDao.getInstance().queryMessageCount(chatId)
            AtworkApplication.runOnMainThread {
                getCount(count)
            }
        }
    }
}
