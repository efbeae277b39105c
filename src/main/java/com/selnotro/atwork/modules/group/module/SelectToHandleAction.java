package com.selnotro.atwork.modules.group.module;

import java.io.Serializable;

/**
 * What is done with the users and chats picked in a picker, travelling with the picker's
 * parameters.
 */
public interface SelectToHandleAction extends Serializable {
}
