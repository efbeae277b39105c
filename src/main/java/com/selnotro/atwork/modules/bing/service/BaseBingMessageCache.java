/*
 * Collects incoming chat messages that concern the user in Bing rooms, keyed by deliveryId, and
 * later writes the Bing ones to the unread table and fires refresh broadcasts in one flush.
 * Subclasses supply the map. cacheMessage filters and stores, removeMessage drops one entry, and
 * flushMessages drains everything, so the map holds only what arrived since the last flush.
 */
package com.selnotro.atwork.modules.bing.service;

import android.content.Context;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.MapUtil;
import com.selnotro.atwork.manager.BingRoomManager;
import com.selnotro.atwork.modules.bing.fragment.BingFragmentHelper;
import com.selnotro.atwork.modules.bing.model.BingRoom;
import com.selnotro.atwork.modules.bing.util.BingBroadcastSender;
import com.selnotro.atwork.modules.bing.util.BingMessageUtil;
import com.velbevan.db.service.dao.BingUnreadDao;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class BaseBingMessageCache {


    /**
     * A message with the same deliveryId replaces the stored one but keeps its original position
     * in the LinkedHashMap.
     */
    public void cacheMessage(ChatPostMessage chatPostMessage){
        if(shouldCacheMessage(chatPostMessage)){
            getMessageMap().put(chatPostMessage.deliveryId, chatPostMessage);
        }
    }

    private boolean shouldCacheMessage(ChatPostMessage chatPostMessage) {
        Context context = AtworkApplication.baseContext;
        // A Bing post in whose group the user is checked first, so it is cached even if the user
        // sent it, it was undone or it is already read.
        if (chatPostMessage instanceof BingPostMessage
                && ((BingPostMessage) chatPostMessage).isSelfInGroup(AtworkApplication.baseContext)) {
            return true;
        }

        // The remaining cases need an unread message from someone else that was not undone.
        if (User.isLoginUser(context, chatPostMessage.from)) {
            return false;
        }
        if (chatPostMessage.isUndo()) {
            return false;
        }

        if (ReadStatus.Unread != chatPostMessage.read) {
            return false;
        }
        if (chatPostMessage instanceof TextChatMessage) {
            if (((TextChatMessage) chatPostMessage).isAtMe(context)) {
                return true;
            }
        }
        // Otherwise the message counts only if its target room, looked up by chatPostMessage.to,
        // exists and isFromSelf reports true.
        BingRoom bingRoom = BingRoomManager.getInstance().findRoomById(context, chatPostMessage.to);
        if (bingRoom == null) {
            return false;
        }
        if (bingRoom.isFromSelf(context)) {
            return true;
        }
        return false;
    }

    public void removeMessage(String deliveryId){
        getMessageMap().remove(deliveryId);
    }

    public void flushMessages(boolean isCurSession){
        if(MapUtil.isEmpty(getMessageMap())){
            return;
        }
        List<BingPostMessage> bings = new ArrayList<>();
        for (ChatPostMessage chatPostMessage : getMessageMap().values()){
            if(chatPostMessage instanceof BingPostMessage){
                bings.add((BingPostMessage) chatPostMessage);
            }
        }
        if(!CollectionUtil.isEmpty(bings)){
            // Only Bing posts get unread rows; other cached messages, such as text that mentions
            // the user, only trigger the refreshes below.
            BingUnreadDao.getInstance().insertUnreadIds(BingMessageUtil.extractBingIds(bings));
        }

        List<ChatPostMessage> chatPostMessages = new ArrayList<>(getMessageMap().values());
        if(isCurSession){
            // The map is non-empty here, so size is at least 1; with three entries this passes
            // index 2, the first-inserted position of the latest key.
            BingRoomManager.getInstance().handleNewBingMessage(chatPostMessages.get(chatPostMessages.size() - 1));
        }

        BingBroadcastSender.sendTotalRefresh();
        BingBroadcastSender.sendBingCountRefresh();
        BingFragmentHelper.refreshBingList();

        // Cleared last, after the broadcasts, so a later flush starts from an empty map.
        getMessageMap().clear();
    }


    protected abstract LinkedHashMap<String, ChatPostMessage> getMessageMap();
}
