package com.selnotro.atwork.modules.file.service;

import android.text.TextUtils;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;

/**
 * The file transfer chat: the chat a user has with themselves to move files between devices.
 */
public class FileManager {

    public static final FileManager INSTANCE = new FileManager();

    private FileManager() {
    }

    /**
     * Whether the chat with this identifier is the login user's own file transfer chat.
     */
    public boolean isFileTransfer(String chatIdentifier) {
        if (TextUtils.isEmpty(chatIdentifier)) {
            return false;
        }
        return chatIdentifier.equals(LoginUserInfo.getInstance().getLoginUserId(AtworkApplication.baseContext));
    }
}
