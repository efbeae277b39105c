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

    /**
     * Shows the file transfer target as "My devices" with the device icon; false, touching
     * nothing, for any other user.
     */
    public boolean trySetUserView(android.widget.ImageView avatarView, android.widget.TextView titleView, ShowListItem user) {
        if (!isFileTransferTarget(user)) {
            return false;
        }
        avatarView.setImageResource(com.selnotro.atwork.R.mipmap.icon_file_transfer);
        titleView.setText(com.selnotro.atwork.R.string.device);
        return true;
    }

    public interface FileSearchCallback {
        void onResult(String tag, ShowListItem item);
    }

    /**
     * The file transfer target (the logged-in user, under the "device" name) when that name holds
     * the keyword; null otherwise. tag comes back with it.
     */
    public void searchFiles(final String tag, final String keyword, final FileSearchCallback callback) {
        String name = AtworkApplication.getResourceString(com.selnotro.atwork.R.string.device);
        if (null == keyword || !name.toLowerCase(java.util.Locale.getDefault()).contains(keyword.toLowerCase(java.util.Locale.getDefault()))) {
            callback.onResult(tag, null);
            return;
        }
        selectLoginUser(new UserManager.UserCallback() {
            @Override
            public void onUserLoaded(@android.support.annotation.NonNull com.selnotro.atwork.infrastructure.model.user.User user) {
                callback.onResult(tag, user);
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                callback.onResult(tag, null);
            }
        });
    }

    /**
     * Shows the chat with oneself as "My devices"; false, touching nothing, for other sessions.
     */
    public boolean handleSessionAvatar(android.widget.ImageView avatarView, android.widget.TextView titleView, com.selnotro.atwork.infrastructure.model.Session session) {
        if (null == session || com.selnotro.atwork.infrastructure.model.SessionType.User != session.type || null == session.identifier
                || !session.identifier.equals(LoginUserInfo.getInstance().getLoginUserId(AtworkApplication.baseContext))) {
            return false;
        }
        avatarView.setImageResource(com.selnotro.atwork.R.mipmap.icon_file_transfer);
        titleView.setText(com.selnotro.atwork.R.string.device);
        return true;
    }
}
