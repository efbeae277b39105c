package com.selnotro.atwork.modules.chat.component;

/** Whether the chat input bar shows the text field or the hold-to-talk button. */
public enum ChatInputType {
    Text, Voice
}
