package com.selnotro.atwork.infrastructure.newmessage;

/**
 * 连接应答: the server's reply to the connect message; its JSON body is read into it.
 */
public class ConnectAckTypeMessage extends HasBodyMessage {
}
