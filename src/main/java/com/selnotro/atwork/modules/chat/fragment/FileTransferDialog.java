package com.selnotro.atwork.modules.chat.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.modules.chat.component.FileStatusView;

/**
 * A file sent in a chat, in its file view (FileStatusView).
 */
public class FileTransferDialog extends DialogFragment {

    private String mSenderId;
    private FileTransferChatMessage mFileMessage;
    private Session mSession;
    private FileStatusView mFileStatusView;

    /**
     * @param senderId    the user who sent the file
     * @param fileMessage the file's message
     * @param session     the chat the file was sent in, or null
     */
    public void setData(String senderId, FileTransferChatMessage fileMessage, @Nullable Session session) {
        mSenderId = senderId;
        mFileMessage = fileMessage;
        mSession = session;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_NoActionBar);
        mFileStatusView = new FileStatusView(getActivity());
        if (null != mFileMessage) {
            mFileStatusView.setChatMessage(null != mSession ? mSession.identifier : mSenderId, mFileMessage, null);
        }
        dialog.setContentView(mFileStatusView);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != mFileStatusView) {
            mFileStatusView.onResume();
        }
    }

    /** The file view the dialog shows: download, open, share, preview and more. */
    public FileStatusView getFileStatusView() {
        return mFileStatusView;
    }
}
