/*
 * Shows a message's send state with a spinner and a red "!" stacked in the centre of one frame.
 * setChatPostMessage picks which of them is visible from the message's ChatStatus. A tap on the
 * "!" hands the last bound message back to the resend listener. getShownStatus reads the result
 * back from the two children's visibility.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnotro.atwork.chatpost.ChatPostMessageListener;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

/**
 * Beside a sent message: a spinner while it is sending, a red mark when it was not sent (a tap
 * sends it again), nothing once the server acknowledged it.
 */
public class ChatSendStatusView extends FrameLayout {

    private final ProgressBar sendingView;
    private final TextView failView;
    private ChatPostMessage message;
    private ChatPostMessageListener reSendListener;

    public ChatSendStatusView(Context context) {
        this(context, null);
    }

    public ChatSendStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sendingView = new ProgressBar(context);
        addView(sendingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        failView = new TextView(context);
        failView.setText("!");
        failView.setTextColor(Color.RED);
        failView.setGravity(Gravity.CENTER);
        addView(failView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Reads the message at tap time, so after a rebind the newly bound message is the one
        // resent.
        failView.setOnClickListener(v -> {
            if (null != message && null != reSendListener) {
                reSendListener.onPostMessage(message);
            }
        });
    }

    /**
     * Makes the frame itself visible again, which matters after the caller has hidden it. Sending
     * shows the spinner, Not_Send shows the mark, and any other status shows neither.
     */
    public void setChatPostMessage(ChatPostMessage message) {
        this.message = message;
        ChatStatus status = message.chatStatus;
        setVisibility(VISIBLE);
        sendingView.setVisibility(ChatStatus.Sending == status ? VISIBLE : GONE);
        failView.setVisibility(ChatStatus.Not_Send == status ? VISIBLE : GONE);
    }

    public void setReSendListener(ChatPostMessageListener reSendListener) {
        this.reSendListener = reSendListener;
    }

    /**
     * Hides only the two children and leaves the frame's own visibility as it is.
     */
    public void hideStatus() {
        sendingView.setVisibility(GONE);
        failView.setVisibility(GONE);
    }

    /** What the view shows: "sending", "failed" or "sent". */
    public String getShownStatus() {
        // The spinner is checked first, so if both children are visible the answer is "sending".
        if (VISIBLE == sendingView.getVisibility()) {
            return "sending";
        }
        return VISIBLE == failView.getVisibility() ? "failed" : "sent";
    }
}
