/*
 * Callbacks the chat input bar raises to its host: taps on its buttons, each stage of a voice
 * recording, sending typed text and mention changes; isRecordViewShown is the one query the host
 * answers.
 */
package com.selnotro.atwork.modules.chat.listener;

/** Events of the chat input bar (ChatDetailInputView). */
public interface ChatDetailInputListener {
    void onMoreClick();
    void onEmojiClick();
    void onInputClick();
    void onRecordSystemCancel();
    void onRecordStart();
    void onRecordEnd();
    void onRecordCancelHint();
    void onRecordCancel();
    void onRecordAbort();
    void onRecordIdle();
    void onSendText(String text);
    void onAtClick();
    void onRecordingHint();
    void onCloseInput();
    boolean isRecordViewShown();
    void onAtCleared();
}
