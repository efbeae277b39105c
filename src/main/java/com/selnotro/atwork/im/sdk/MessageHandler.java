/*
 * Callback set for socket packets, with one method per packet type plus onError.
 * SocketManager.receiveLoop gives each raw frame and this handler to a ReadPacketTask, which it
 * runs on its executor. Implementations receive typed message objects rather than bytes.
 */
package com.selnotro.atwork.im.sdk;

import com.selnotro.atwork.infrastructure.newmessage.ConnectAckTypeMessage;
import com.selnotro.atwork.infrastructure.newmessage.PongMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.CmdPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.EventPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.NotifyPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.SystemPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.VoipPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ack.AckPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage;

/**
 * 负责消息的封包分发
 */
public interface MessageHandler {

    void onPong(PongMessage socketMessage);

    void onCmd(CmdPostMessage socketMessage);

    void onEvent(EventPostMessage socketMessage);

    void onNotify(NotifyPostMessage socketMessage);

    void onSystem(SystemPostMessage socketMessage);

    void onVoip(VoipPostMessage socketMessage);

    void onAck(AckPostMessage socketMessage);

    void onBing(BingPostMessage socketMessage);

    void onChatReceived(ChatPostMessage socketMessage);

    /**
     * Reports a failure as a reason string with a reconnect flag; it is the only callback that
     * carries no message object.
     */
    void onError(boolean reconnect, String reason);

    void onChatAck(ChatPostMessage socketMessage);

    void onConnectAck(ConnectAckTypeMessage socketMessage);

}
