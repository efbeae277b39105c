package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selnotro.atwork.R;

/** The "more" panel under the chat input bar: camera, image, file, dropbox ... */
public class ChatMoreView extends LinearLayout {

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
    }

    private ChatMoreViewListener listener;

    public ChatMoreView(Context context) {
        this(context, null);
    }

    public ChatMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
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

    /** A chat offers the camera, images, micro-video and files. */
    public void initForChat() {
        removeAllViews();
        addItem(R.string.label_camera_chat_pop, () -> listener.onCameraClick());
        addItem(R.string.label_image_chat_pop, () -> listener.onImageClick());
        addItem(R.string.chatsend_micro_video, () -> listener.onMicroVideoClick());
        addItem(R.string.label_file_chat_pop, () -> listener.onFileClick());
    }

    private void addItem(int textRes, Runnable action) {
        Button button = new Button(getContext());
        button.setText(textRes);
        button.setOnClickListener(v -> { if (listener != null) action.run(); });
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }
}
