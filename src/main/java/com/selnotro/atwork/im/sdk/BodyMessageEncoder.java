/*
 * Turns a message body into bytes; implementations decide the encoding.
 */
package com.selnotro.atwork.im.sdk;

import com.selnotro.atwork.infrastructure.newmessage.HasBodyMessage;

public interface BodyMessageEncoder {

    byte[] encodeBody(HasBodyMessage bodyMessage);

}
