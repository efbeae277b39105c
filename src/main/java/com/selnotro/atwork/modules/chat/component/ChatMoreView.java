/*
 * Builds the grid of buttons shown under the chat input, four to a row with equal widths. Each
 * init method first clears the grid and then adds its own set, so calling one again or switching
 * between them never duplicates items. Every button forwards its click to the single
 * ChatMoreViewListener and does nothing while no listener is set. The burn item instead relabels
 * itself on or off from the listener's answer.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.GridLayout;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.modules.wallet.redenvelope.RedEnvelopeHelper;

/** The "more" panel under the chat input bar: camera, image, file, dropbox ... */
public class ChatMoreView extends GridLayout {

    /**
     * The last three methods have default bodies, so implementers that lack those features need
     * not provide them.
     */
    public interface ChatMoreViewListener {
        void onCameraClick();
        void onImageClick();
        void onFileClick();
        void onDropboxClick();
        void onShareClick();
        void onLocationClick();
        void onVoiceCallClick();
        void onVideoCallClick();
        void onTransferClick();
        void onCollectClick();
        default void onMicroVideoClick() {
        }
        default void onRedEnvelopeClick() {
        }
        /** Switches burn after reading; returns whether it is now on. */
        default boolean onBurnModeClick() {
            return false;
        }
    }

    private ChatMoreViewListener listener;

    public ChatMoreView(Context context) {
        this(context, null);
    }

    public ChatMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(4);
    }

    public void setChatMoreViewListener(ChatMoreViewListener listener) {
        this.listener = listener;
    }

    /** A bing reply offers the camera, images, files and the dropbox. */
    public void initForBing() {
        removeAllViews();
        addItem(R.string.label_camera_chat_pop, () -> listener.onCameraClick());
        addItem(R.string.image, () -> listener.onImageClick());
        addItem(R.string.select_file, () -> listener.onFileClick());
        addItem(R.string.my_dropbox, () -> listener.onDropboxClick());
    }

    /**
     * A chat offers the camera, images, micro-video, files, the disk, a red envelope (while the
     * wallet is on), voice and video calls, and burn after reading (where the domain supports it).
     */
    public void initForChat() {
        removeAllViews();
        addItem(R.string.label_camera_chat_pop, () -> listener.onCameraClick());
        addItem(R.string.label_image_chat_pop, () -> listener.onImageClick());
        addItem(R.string.chatsend_micro_video, () -> listener.onMicroVideoClick());
        addItem(R.string.label_file_chat_pop, () -> listener.onFileClick());
        addItem(R.string.my_dropbox, () -> listener.onDropboxClick());
        // The red-envelope item appears only while RedEnvelopeHelper reports the wallet as
        // enabled, so the grid's item count varies.
        if (RedEnvelopeHelper.isEnable()) {
            addItem(R.string.give_red_envelope, () -> listener.onRedEnvelopeClick());
        }
        addItem(R.string.voip_voice_meeting, () -> listener.onVoiceCallClick());
        addItem(R.string.voip_video_meeting, () -> listener.onVideoCallClick());
        if (DomainSettingsManager.getInstance().isBurnSupported()) {
            // A view keeps only one click listener, so the one set next replaces the one addItem
            // set, and the null action is never run.
            Button burn = addItem(R.string.chat_burn_mode_off, null);
            // The label follows the listener's answer, and a missing listener leaves it "off".
            burn.setOnClickListener(v -> burn.setText(null != listener && listener.onBurnModeClick() ? R.string.chat_burn_mode_on : R.string.chat_burn_mode_off));
        }
    }

    /**
     * Returns the button so that a caller can change its click handling, as the burn item does.
     */
    private Button addItem(int textRes, Runnable action) {
        Button button = new Button(getContext());
        button.setText(textRes);
        button.setOnClickListener(v -> { if (listener != null) action.run(); });
        // A column spec with weight 1 and a width of 0 make the four columns share the row width
        // equally.
        LayoutParams params = new LayoutParams(spec(UNDEFINED), spec(UNDEFINED, 1f));
        params.width = 0;
        addView(button, params);
        return button;
    }
}
