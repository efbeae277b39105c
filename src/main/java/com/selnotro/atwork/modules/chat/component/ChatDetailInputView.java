/*
 * Builds the chat input bar in code and reports user actions to one ChatDetailInputListener. A
 * voice switch toggles between the text field with its send button and a hold-to-talk button, and
 * the two never show together. A text watcher turns a typed '@' into an onAtClick call, unless the
 * public inserting flags say the text is being inserted by code. It also reports onAtCleared when
 * the field goes from non-empty to empty. Touches on the record button become start, hint, cancel
 * and end events, chosen by whether the finger is above the button's top edge.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.modules.chat.listener.ChatDetailInputListener;

/** The chat input bar: voice/text switch, text field, emoji, more and send buttons. */
public class ChatDetailInputView extends LinearLayout {

    /**
     * Cleared by clearData, but nothing in this class reads it.
     */
    public boolean multiAt;
    public boolean inserting;
    public boolean insertingAtItem;

    private final EditText editText;
    private final Button recordButton;
    private final TextView voiceSwitch;
    private final Button sendButton;
    private ChatInputType chatInputType = ChatInputType.Text;
    private ChatDetailInputListener listener;
    private Fragment fragment;

    public ChatDetailInputView(Context context) {
        this(context, null);
    }

    public ChatDetailInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        voiceSwitch = placeholder(context, com.selnotro.atwork.R.string.chat_input_voice, com.selnotro.atwork.R.drawable.shape_chat_input_voice);
        editText = new EditText(context);
        recordButton = new Button(context);
        recordButton.setVisibility(GONE);
        recordButton.setText(com.selnotro.atwork.R.string.chat_input_hold_to_talk);
        TextView emoji = placeholder(context, com.selnotro.atwork.R.string.chat_input_emoji, com.selnotro.atwork.R.drawable.shape_chat_input_emoji);
        TextView more = placeholder(context, com.selnotro.atwork.R.string.more_item, com.selnotro.atwork.R.drawable.shape_chat_input_more);
        sendButton = new Button(context);
        sendButton.setText(com.selnotro.atwork.R.string.send);
        voiceSwitch.setId(com.selnotro.atwork.R.id.chat_detail_voice_switch);
        editText.setId(com.selnotro.atwork.R.id.chat_detail_input);
        recordButton.setId(com.selnotro.atwork.R.id.chat_detail_record);
        emoji.setId(com.selnotro.atwork.R.id.chat_detail_emoji);
        more.setId(com.selnotro.atwork.R.id.chat_detail_more);
        sendButton.setId(com.selnotro.atwork.R.id.chat_detail_send);
        addView(voiceSwitch);
        // The text field and the record button share the same weighted slot; only one of them is
        // visible at a time.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(recordButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(emoji);
        addView(more);
        addView(sendButton);
        voiceSwitch.setOnClickListener(v -> {
            if (chatInputType == ChatInputType.Text) switchToVoiceMode(); else switchToTextMode(true);
        });
        emoji.setOnClickListener(v -> { if (listener != null) listener.onEmojiClick(); });
        more.setOnClickListener(v -> { if (listener != null) listener.onMoreClick(); });
        editText.setOnClickListener(v -> { if (listener != null) listener.onInputClick(); });
        // The trimmed text only decides whether to send; the untrimmed text is what gets sent, so
        // "  " is dropped while " hi " is sent as it is. The field is not cleared here.
        sendButton.setOnClickListener(v -> {
            String text = editText.getText().toString();
            if (!TextUtils.isEmpty(text.trim()) && listener != null) listener.onSendText(text);
        });
        editText.addTextChangedListener(new TextWatcher() {
            // The text length before each change, which afterTextChanged compares with the length
            // after it.
            private int before;
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { before = s.length(); }
            @Override public void onTextChanged(CharSequence s, int start, int b, int count) {
                if (inserting || insertingAtItem || listener == null) return;
                // Only a single typed '@' counts; pasting "@bob" adds four characters at once, so
                // count is 4 and no picker opens.
                if (count == 1 && s.charAt(start) == '@') listener.onAtClick();
            }
            @Override public void afterTextChanged(Editable s) {
                // For example, deleting the last of two characters gives before = 2 and length 0,
                // which reports onAtCleared.
                if (s.length() == 0 && before > 0 && listener != null) listener.onAtCleared();
            }
        });
        // Returning true on ACTION_DOWN makes the view receive the MOVE and UP events that follow,
        // and with no listener nothing is consumed.
        recordButton.setOnTouchListener((v, event) -> {
            if (listener == null) return false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: listener.onRecordStart(); break;
                case MotionEvent.ACTION_MOVE:
                    // A negative y means the finger has slid above the button, which hints that
                    // letting go now cancels the recording.
                    if (event.getY() < 0) listener.onRecordCancelHint(); else listener.onRecordingHint();
                    break;
                case MotionEvent.ACTION_UP:
                    if (event.getY() < 0) listener.onRecordCancel(); else listener.onRecordEnd();
                    break;
                // The system took the gesture, for example when a parent view intercepted it.
                case MotionEvent.ACTION_CANCEL: listener.onRecordSystemCancel(); break;
            }
            return true;
        });
    }

    /** A button of the bar shown as a plain placeholder: its word on a solid shape. */
    private static TextView placeholder(Context context, int word, int shape) {
        TextView view = new TextView(context);
        view.setText(word);
        view.setTextColor(Color.WHITE);
        view.setBackgroundResource(shape);
        // Converts 8 dp to pixels; at density 2.0 that gives 16 px of padding on every side.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    public void setChatDetailInputListener(ChatDetailInputListener listener) {
        this.listener = listener;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public EditText getEmojiIconEditText() {
        return editText;
    }

    public ChatInputType getChatInputType() {
        return chatInputType;
    }

    public void insertSpannable(SpannableString spannable) {
        // getSelectionStart returns -1 when the field has no cursor, so the span is then inserted
        // at the start.
        int start = Math.max(editText.getSelectionStart(), 0);
        editText.getText().insert(start, spannable);
    }

    /** Ends an insertion of @ names. */
    public void clearData() {
        inserting = false;
        multiAt = false;
    }

    public void clearInput() {
        editText.setText("");
        clearData();
    }

    /**
     * Also restores the voice switch's label. The keyboard request is optional so that a panel
     * reset can return to text without opening it.
     */
    public void switchToTextMode(boolean showKeyboard) {
        chatInputType = ChatInputType.Text;
        voiceSwitch.setText(com.selnotro.atwork.R.string.chat_input_voice);
        recordButton.setVisibility(GONE);
        editText.setVisibility(VISIBLE);
        sendButton.setVisibility(VISIBLE);
        if (showKeyboard) editText.requestFocus();
    }

    /**
     * Tells the listener to close the keyboard or panel, because text input is hidden while voice
     * is active.
     */
    private void switchToVoiceMode() {
        chatInputType = ChatInputType.Voice;
        voiceSwitch.setText(com.selnotro.atwork.R.string.chat_input_keyboard);
        editText.setVisibility(GONE);
        sendButton.setVisibility(GONE);
        recordButton.setVisibility(VISIBLE);
        if (listener != null) listener.onCloseInput();
    }

    /** Back to the plain state after a panel closes. */
    public void resetInputState() {
        // Does nothing in text mode, and leaves voice mode without focusing the field.
        if (chatInputType == ChatInputType.Voice) switchToTextMode(false);
    }
}
