package com.selnotro.atwork.modules.chat.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;

/**
 * Shows the name and size of a file sent in a chat.
 */
public class FileTransferDialog extends DialogFragment {

    private String mSenderId;
    private FileTransferChatMessage mFileMessage;
    private Session mSession;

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
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (null != mFileMessage) {
            builder.setTitle(mFileMessage.name);
            builder.setMessage(getString(R.string.file_transfer_size, Formatter.formatFileSize(getActivity(), mFileMessage.size)));
        }
        builder.setPositiveButton(R.string.done, null);
        return builder.create();
    }
}
