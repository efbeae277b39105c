package com.selnotro.atwork.modules.file.manager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.user.UserManager;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;

/**
 * File transfer: files are sent to one's own devices through the chat with oneself, so the
 * logged-in user is the file transfer target.
 */
public class FileManager {

    public static final FileManager instance = new FileManager();

    private FileManager() {
    }

    /**
     * Loads the logged-in user, to be picked as the file transfer target.
     */
    public void selectLoginUser(UserManager.UserCallback callback) {
        AtworkApplication.getLoginUser(callback);
    }

    /**
     * Whether the item is the logged-in user, i.e. the file transfer target.
     */
    public boolean isFileTransferTarget(ShowListItem item) {
        if (null == item || null == item.getId()) {
            return false;
        }
        return item.getId().equals(LoginUserInfo.getInstance().getLoginUserId(AtworkApplication.baseContext));
    }
}
