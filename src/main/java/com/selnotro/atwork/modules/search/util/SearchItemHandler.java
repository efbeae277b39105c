/*
 * Static helpers for search results: one maps each SearchContent tab to its localized title, and
 * the others act on a tapped result. handleItemClick first honors selection mode, either returning
 * the item as the activity result or passing it to SelectHandleHelper. Otherwise it dispatches on
 * the item's runtime type to open a chat, a contact, an app, a mail chat or a bing detail screen.
 * Employees are loaded as users first, and users then go to handleUserAction, which opens details
 * or starts a call depending on the SearchAction. Every click outside selection mode ends with a
 * local broadcast.
 */
package com.selnotro.atwork.modules.search.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.user.UserNetService;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.infrastructure.permission.PermissionManager;
import com.selnotro.atwork.infrastructure.permission.PermissionCallback;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.app.LightApp;
import com.selnotro.atwork.infrastructure.model.app.LocalApp;
import com.selnotro.atwork.infrastructure.model.app.NativeApp;
import com.selnotro.atwork.infrastructure.model.app.ServiceApp;
import com.selnotro.atwork.infrastructure.model.app.SystemApp;
import com.selnotro.atwork.infrastructure.model.bing.SearchBingItem;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.modules.bing.activity.BingDetailActivity;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.cache.SessionManager;
import com.selnotro.atwork.modules.chat.model.SessionBuilder;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.group.module.SelectToHandleAction;
import com.selnotro.atwork.modules.group.util.SelectHandleHelper;
import com.selnotro.atwork.modules.search.model.SearchAction;
import com.selnotro.atwork.modules.search.model.SearchContent;
import com.selnotro.atwork.modules.search.model.SearchMessageItem;
import com.selnotro.atwork.modules.voip.activity.VoipSelectModeActivity;
import com.selnotro.atwork.modules.voip.ringing.DurationFormatter;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.K9MailHelper;
import com.selnotro.atwork.utils.ContactActions;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.atwork.utils.KeyboardUtil;

import java.util.ArrayList;

public class SearchItemHandler {

    /**
     * Any SearchContent value not listed falls through to an empty string.
     */
    public static String getSearchContentTitle(final SearchContent content) {
        switch (content) {
            case SEARCH_ALL:
                return AtworkApplication.getResourceString(R.string.all);
            case SEARCH_DEVICE:
                return AtworkApplication.getResourceString(R.string.device);
            case SEARCH_APP:
                return AtworkApplication.getResourceString(R.string.search_title_app);
            case SEARCH_USER:
                return AtworkApplication.getResourceString(R.string.search_title_user);
            case SEARCH_DISCUSSION:
                return AtworkApplication.getResourceString(R.string.search_title_group);
            case SEARCH_MESSAGES:
                return AtworkApplication.getResourceString(R.string.search_title_chat);
            case SEARCH_BING:
                return AtworkApplication.getResourceString(R.string.search_title_bing);
        }

        return "";
    }

    public static void handleItemClick(Activity context, ShowListItem showListItem, SearchAction action, SelectToHandleAction selectToHandleAction) {
        // A null activity makes the whole click a no-op, including the broadcast.
        if (context == null) return;

        // 搜索用途为结果返回
        if (SearchAction.SELECT == action) {
            // Without a handling action the activity finishes with the item as its result;
            // otherwise the helper decides what to do.
            if (null == selectToHandleAction) {
                finishWithSelection(context, showListItem);
            } else {
                SelectHandleHelper.INSTANCE.handleSelect(context, selectToHandleAction, showListItem);
            }
            // Returning here skips the type dispatch and the trailing broadcast.
            return;
        }
        if (showListItem instanceof Discussion) {
            Discussion discussion = (Discussion) showListItem;
            SessionBuilder builder = SessionBuilder.create(SessionType.Discussion, discussion);
            // The session is fetched or created before the chat screen opens for the same
            // discussion id.
            SessionManager.getInstance().getOrCreateSession(builder);

            context.startActivity(ChatDetailActivity.createIntent(context, discussion.mDiscussionId));
            context.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } else if (showListItem instanceof Employee) {
            Employee employee = (Employee) showListItem;
            // The Employee is turned into a User by loading it by user id and domain id; the
            // result goes to handleUserAction and failures go to the shared error handler. The
            // broadcast below is sent without waiting for this load.
            UserManager.getInstance().loadUserById(context, employee.userId, employee.domainId, new UserNetService.UserCallback() {
                @Override
                public void onUserLoaded(@NonNull User userFinded) {
                    handleUserAction(context, userFinded, action);
                }

                @Override
                public void fail(int errorCode, String errorMsg) {
                    ErrorHandleUtil.handleError(errorCode, errorMsg);
                }
            });
        } else if (showListItem instanceof User) {
            User user = (User) showListItem;
            handleUserAction(context, user, action);
        } else if (showListItem instanceof SearchMessageItem) {
            SearchMessageItem messageItem = (SearchMessageItem) showListItem;
            context.startActivity(ChatDetailActivity.createIntent(context, messageItem.session.identifier));
            context.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } else if (showListItem instanceof LightApp) {
            LightApp lightApp = (LightApp) showListItem;
            ContactActions.openApp(context, lightApp);
        } else if (showListItem instanceof ServiceApp) {
            ServiceApp serviceApp = (ServiceApp) showListItem;
            // Service apps get a Service session tagged with their org id, and the chat opens by
            // app id.
            SessionBuilder builder = SessionBuilder.create(SessionType.Service, serviceApp).setOrgId(serviceApp.mOrgId);
            SessionManager.getInstance().getOrCreateSession(builder);

            context.startActivity(ChatDetailActivity.createIntent(context, serviceApp.mAppId));
            context.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } else if (showListItem instanceof NativeApp) {
            NativeApp nativeApp = (NativeApp) showListItem;

            // A native app launches only if its package name is in the installed apps list;
            // otherwise a toast is shown.
            if (AtworkApplication.getInstalledApps().contains(nativeApp.mPackageName)) {
                ContactActions.launchNativeApp(context, nativeApp.mPackageName, true, nativeApp);
            } else {
                ToastUtil.showFormattedToastById(R.string.tip_search_app_not_installed);
            }

        } else if (showListItem instanceof SystemApp) {
            ContactActions.openApp(context, (SystemApp) showListItem);
        } else if (showListItem instanceof LocalApp) {
            final LocalApp mail = (LocalApp) showListItem;

            // The mail chat opens once WRITE_CONTACTS is granted. On denial a permission dialog is
            // shown, and the chat opens only if the dialog's mShouldProceed flag is set when it is
            // dismissed.
            PermissionManager.getInstance().requestPermissions(context, new String[]{Manifest.permission.WRITE_CONTACTS},
                    new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            K9MailHelper.openEmailChat(context,false, mail );
                        }

                        @Override
                        public void onDenied(String permissionName) {
                            final AtworkAlertDialog alertDialog = KeyboardUtil.createPermissionDialog(context, permissionName);
                            alertDialog.setOnDismissListener(dialog -> {
                                if(alertDialog.mShouldProceed) {
                                    K9MailHelper.openEmailChat(context, false, mail);
                                }
                            });
                            alertDialog.show();
                        }
                    });

        }else if(showListItem instanceof SearchBingItem) {
            // Opens the detail screen by bing id, without the slide transition the chat branches
            // use.
            context.startActivity(BingDetailActivity.createIntent(context, ((SearchBingItem)showListItem).getBingId()));
        }

        // Sent after every click outside selection mode, even when no branch matched the item
        // type.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_handle_toast_input"));
    }

    /**
     * Only DEFAULT and VOIP do anything here; any other action leaves the user alone. SELECT never
     * arrives, since handleItemClick returns earlier for it.
     */
    private static void handleUserAction(final Activity context, User user, SearchAction action) {
        if (context == null) return;

        if (SearchAction.DEFAULT == action) {
            openUserDetail(context, user);
            return;
        }

        if (SearchAction.VOIP == action) {
            startVoipCall(context, user);
            return;
        }
    }

    private static void openUserDetail(Activity context, User user) {
        // Users that can chat get a session and a chat screen with a return_back extra; others get
        // the personal info screen.
        if (user.mCanChat) {
            SessionBuilder builder = SessionBuilder.create(SessionType.User, user);
            SessionManager.getInstance().getOrCreateSession(builder);

            Intent intent = ChatDetailActivity.createIntent(context, user.mUserId);
            intent.putExtra("return_back", true);
            context.startActivity(intent);
        } else {
            context.startActivity(PersonalInfoActivity.createIntent(context.getApplicationContext(), user));
            context.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    private static void startVoipCall(final Activity context, final User targetUser) {
        // A call is refused with a toast while a system call is active or a VoIP meeting is being
        // handled, checked in that order.
        if (KeyboardUtil.isInSystemCall()) {
            ToastUtil.showFormattedToastById(R.string.alert_is_handling_system_call);
            return;
        }

        if (DurationFormatter.isVoipMeetingHandling()) {
            ToastUtil.showFormattedToastById(R.string.alert_is_handling_voip_meeting_click_voip);
            return;
        }

        // The login user is fetched so that the call list holds both parties, the target first and
        // the current user second.
        AtworkApplication.getLoginUser(new UserNetService.UserCallback() {
            @Override
            public void onUserLoaded(@NonNull User loginUser) {
                ArrayList<ShowListItem> users = new ArrayList<>();
                users.add(targetUser);
                users.add(loginUser);
                context.startActivity(VoipSelectModeActivity.newIntent(context.getApplicationContext(), users));
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleError(errorCode, errorMsg);
            }
        });
    }

    private static void finishWithSelection(Activity context, ShowListItem showListItem) {
        if (context == null) return;

        Intent data = new Intent();
        // The cast requires items used in selection mode to be Parcelable.
        data.putExtra("DATA_SEARCH_SELECT_RESULT", (android.os.Parcelable) showListItem);
        // The caller gets RESULT_OK with the item under DATA_SEARCH_SELECT_RESULT, then this
        // activity finishes.
        context.setResult(Activity.RESULT_OK, data);
        context.finish();
    }

}
