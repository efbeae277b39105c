/*
 * Applies a server contact notification to the local contact store. For ADDED it deletes the
 * cached row and fetches the user again. On success it syncs the user, sets read-status tracking
 * from their online state, and broadcasts a contact-change event. For REMOVED it deletes the row
 * and broadcasts right away. Any other operation does nothing.
 */
package com.selnotro.atwork.manager;

import android.content.Context;

import com.velbevan.db.service.dao.ContactDbService;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.ContactNotifyMessage;
import com.selnotro.atwork.modules.contact.fragment.ContactFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;

public class ContactNotifyHandler {
    public static void handleContactNotify(ContactNotifyMessage contactNotifyMessage, boolean errorIgnored) {
        final Context context = AtworkApplication.baseContext;
        // Comparing constant-first means a null mOperation matches neither branch and is ignored
        // instead of throwing.
        if(ContactNotifyMessage.Operation.ADDED.equals(contactNotifyMessage.mOperation)){
            //添加本地缓存

            ContactDbService.getInstance().deleteByUserId(contactNotifyMessage.mContact.mUserId);

            // The cached row is already gone at this point, so until this fetch succeeds the
            // contact is absent locally.
            UserManager.getInstance().fetchUserByAccount(context, contactNotifyMessage.mContact.mUserId, contactNotifyMessage.mContact.mDomainId, new com.selnotro.atwork.api.sdk.user.UserManager.QueryUserCallback() {

                @Override
                public void onResult(Object... objects) {
                    // A null user skips the sync and the broadcast, leaving the contact deleted.
                    User user = (User)objects[0];
                    if (user != null) {
                        ContactSyncManager.getInstance().syncUser(user);
                        ReadStatusManager.getInstance().setEnabled(user.mUserId, user.isOnline());

                        // The change event goes out only after syncing, so listeners reload data
                        // that already holds the user.
                        ContactFragment.sendContactDataChanged(context);
                    }
                }



                @Override
                public void fail(int errorCode, String errorMsg) {
                    // On failure, only the shared error handler runs; no change event is sent.
                    ErrorHandleUtil.handleError(errorCode, errorMsg);
                }
            });

        } else if(ContactNotifyMessage.Operation.REMOVED.equals(contactNotifyMessage.mOperation)){

            //删除本地缓存

            ContactDbService.getInstance().deleteByUserId(contactNotifyMessage.mContact.mUserId);


            // Removal needs no fetch, so listeners are told immediately after the delete.
            ContactFragment.sendContactDataChanged(context);
        }
    }
}
