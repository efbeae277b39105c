package com.selnotro.atwork.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.velbevan.db.service.dao.K9AccountDao;
import com.velbevan.db.service.dao.K9ContactsDao;
import com.velbevan.db.service.dao.SessionDao;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsManager;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.K9Account;
import com.selnotro.atwork.infrastructure.model.K9Contacts;
import com.selnotro.atwork.infrastructure.model.OrganizationSettings;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.LocalApp;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.CommonUtils;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.infrastructure.utils.storage.CacheDownloader;
import com.selnotro.atwork.manager.LocalContactsManager;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.modules.app.manager.AppSearchManager;
import com.selnotro.atwork.modules.behavior.manager.BehaviorManager;
import com.selnotro.atwork.modules.chat.async.AccountLoader;
import com.selnotro.atwork.modules.chat.cache.SessionManager;
import com.selnotro.atwork.modules.dropbox.component.OrgSwitchDialog;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeLockActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.melletix.k9.Account;
import com.melletix.k9.K9;
import com.melletix.k9.Preferences;
import com.melletix.k9.activity.Accounts;
import com.melletix.k9.activity.MessageCompose;
import com.melletix.k9.activity.MessageList;
import com.melletix.k9.activity.MessageReference;
import com.melletix.k9.activity.setup.AccountSetupBasics;
import com.melletix.k9.b.AppCallback;
import com.melletix.k9.mail.Flag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Static helpers that bridge the app's login user and sessions to the embedded K9 mail screens and
 * its account store.
 */
public class K9MailHelper {

    public static boolean emailLaunching = false;

    public enum Route {
        ROUTE_MESSAGE,
        ROUTE_MESSAGE_LIST,
        ROUTE_ACCOUNTS_LIST,
    }


    /**
     * One shared instance; every call to getLocalEmailApp overwrites its id and name, so all
     * callers hold the same object.
     */
    private static LocalApp localEmailApp = new LocalApp();

    public static LocalApp getLocalEmailApp(Context context) {
        localEmailApp.mAppId = "workplus_email_id";
        // Read from resources on every call, so the name follows the current locale.
        localEmailApp.mAppName = context.getString(R.string.my_email);
        return localEmailApp;
    }

    public static void openEmailChat(Activity activity, boolean loadToken, LocalApp localEmailApp) {

        if (null == activity) {
            return;
        }

        // Always opens the accounts list; the session unread is cleared afterwards, and only if a
        // session exists for the app id.
        openEmail(activity, false);

        //clear unread of session for email
        Session session = SessionManager.getInstance().getSession(localEmailApp.mAppId, null);

        if (null == session) {
            return;
        }

        SessionManager.getInstance().clearSessionUnread(activity, session);
    }


    public static void openEmail(Activity activity, boolean toUnread) {
        if (null == activity) {
            return;
        }

        // Set to true here and nothing in this class sets it back.
        emailLaunching = true;
        BehaviorManager.getInstance().saveBehaviors();
        BehaviorManager.getInstance().uploadBehaviors();
        List<K9Account> accounts = syncK9Accounts(activity);

        Intent intent = new Intent();

        // This path returns before clearUnreadCounts, so stored unread counts stay as they are.
        if (!toUnread) {
            openAccountsList(activity, intent);
            return;
        }

        /**
         * 解析这个用户account中，未读信息的情况， 然后做出处理：
         * 1. 若有未读的账户：
         *      1.1 若只有一个未读的情况：直接打开未读的这条email
         *      1.2 若有超过2个未读的消息：直接打开未读账户的邮箱列表
         *      1.3 若存在多个未读的账户，跳转到本地账户列表
         * 2. 若没有未读的账户：
         *      跳转到本地账户列表
         */
        Route route = Route.ROUTE_ACCOUNTS_LIST;
        String uuid = "";
        String latestemailid = "";
        int k9AccountUnreadsum = 0;
        int index = 0;
        // The first account's count is never added to the sum, so any later account with unread
        // above zero switches the route back to the accounts list. Unread [3, 0] opens the first
        // account's list; [0, 3] and [1, 1] open the accounts list.
        for (K9Account k9account : accounts) {
            int k9AccountUnread = k9account.unread;
            // Exactly one unread opens that account's latest email; more than two opens its inbox
            // list. A count of 2 leaves route and target as they were.
            if (k9AccountUnread == 1) {
                route = Route.ROUTE_MESSAGE;
                uuid = k9account.accountuuid;
                latestemailid = k9account.latestemailid;
            }
            if (k9AccountUnread > 2) {
                route = Route.ROUTE_MESSAGE_LIST;
                uuid = k9account.accountuuid;
                latestemailid = k9account.latestemailid;
            }
            int tempk9AccountUnreadsum = k9AccountUnread + k9AccountUnreadsum;
            if (tempk9AccountUnreadsum > k9AccountUnreadsum && index != 0) {
                route = Route.ROUTE_ACCOUNTS_LIST;
                k9AccountUnreadsum = tempk9AccountUnreadsum;
            }
            index++;
        }

        switch (route) {
            case ROUTE_MESSAGE:
                openMessageReference(activity, intent, uuid, latestemailid);
                break;
            case ROUTE_MESSAGE_LIST:
                openAccountMessages(activity, intent, uuid);
                break;
            case ROUTE_ACCOUNTS_LIST:
                openAccountsList(activity, intent);
                break;
        }

        // Runs after the target screen is started, so the routing above reads the counts from
        // before they are reset.
        clearUnreadCounts(activity, accounts);
    }

    /**
     * Returns one entry per K9 account that has a row for the logged-in user with a non-empty
     * identifier. Entries follow K9's account order and carry unread and latestemailid from the
     * database. Returns an empty list when K9 has no accounts. Each call also hands the matched
     * accounts, the self user and a new callback object to Accounts.setUp.
     */
    public static List<K9Account> syncK9Accounts(Context context) {
        Account[] accounts = Preferences.getPreferences(context).getAccounts();
        ArrayList<Account> k9accountsUse = new ArrayList<>();
        List<K9Account> dbK9accounts = new ArrayList<>();
        if (null != accounts && 0 != accounts.length) {

            List<K9Account> k9Accounts = K9AccountDao.getInstance().queryByIdentifier(LoginUserInfo.getInstance().getLoginUserId(context));
            for (int i = 0; i < accounts.length; i++) {
                for (K9Account ka : k9Accounts) {
                    String identifier = ka.identifier;
                    String accountuuid = ka.accountuuid;
                    int unread = ka.unread;
                    String latestemailid = ka.latestemailid;
                    if (!TextUtils.isEmpty(identifier) && accounts[i] != null && accounts[i].getUuid().equals(accountuuid)) {
                        k9accountsUse.add(accounts[i]);
                        K9Account dbK9account = new K9Account();
                        dbK9account.accountuuid = accountuuid;
                        dbK9account.identifier = identifier;
                        dbK9account.latestemailid = latestemailid;
                        dbK9account.unread = unread;
                        dbK9accounts.add(dbK9account);
                        // Stops at the first matching row, so each K9 account is added at most
                        // once.
                        break;
                    }
                }
            }
        }

        User selfUser = UserManager.getInstance().findUserById(AtworkApplication.sApp, LoginUserInfo.getInstance().getLoginUserId(AtworkApplication.sApp), AppConfig2.DOMAIN_ID);

        Accounts.setUp(new AppCallback() {
            @Override
            public void onAccountAdded(Account account) {
                // Inserts a row tying this account uuid to the logged-in user, which is what lets
                // later syncs match it.
                K9Account k9Account = new K9Account();
                k9Account.accountuuid = account.getUuid();
                k9Account.identifier = LoginUserInfo.getInstance().getLoginUserId(context);
                K9AccountDao.getInstance().insert(k9Account);
            }

            @Override
            public void onAccountRemoved(Account account) {
                K9AccountDao.getInstance().deleteByUuid(account.getUuid());
            }

            @Override
            public void saveContacts(List<K9Contacts> contactsList) {
                if (contactsList == null || contactsList.isEmpty()) {
                    return;
                }
                K9ContactsDao.getInstance().batchInsert(contactsList);
            }

            @Override
            public Cursor queryContacts(String mimeType, CharSequence constraint) {
                return K9ContactsDao.getInstance().queryContacts(mimeType, constraint);
            }

            @Override
            public void saveExchangeContacts(final String username, final String identifier, final List<microsoft.exchange.webservices.data.core.c.b.f> emailExchangeContacts) {
                if (CollectionUtil.isEmpty(emailExchangeContacts)) {
                    return;
                }

                // Runs on the serial executor, so overlapping saves complete one at a time. A
                // username of "user" is saved under the name "user_iWork".
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        StringBuilder nameBuilder = new StringBuilder(username).append("_iWork");
                        LocalContactsManager.saveContacts(context, nameBuilder.toString(), "LOCAL", emailExchangeContacts);
                        return null;
                    }
                }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }

            @Override
            public void openMailSession(String uuid) {
                AppSearchManager.getInstance().queryEmailApp(app -> {
                    if (null == app) {
                        return;
                    }
                    openEmailSessionForApp(uuid, app);
                });
            }
        }, k9accountsUse, selfUser);

        return dbK9accounts;
    }


    public static void composeTo(Context context, List<String> addresses) {
        MessageCompose.composeTo(context, addresses);
    }

    public static void sendDropboxByEmail(final Activity activity, Fragment fragment, Dropbox dropbox) {
        // With no local path nothing is fetched or composed; only a toast matching the file type
        // is shown.
        if (TextUtils.isEmpty(dropbox.mLocalPath)) {
            if (Dropbox.DropboxFileType.Image.equals(dropbox.mFileType)) {
                ToastUtil.showToastById(R.string.image_not_exist_when_send_email);
            } else {
                ToastUtil.showToast(activity.getString(R.string.file_not_exist_when_send_email));
            }
            return;
        }

        CacheDownloader.CacheDownloaderCallback callback = (path) -> {
            ArrayList<String> pathList = new ArrayList();
            pathList.add(path);
            pickAccountAndCompose(activity, fragment, pathList);
        };

        // The compose flow starts from the callback, with the path handed back by the cache fetch.
        CacheDownloader.getInstance().loadFile(dropbox.mLocalPath, false, callback);
    }

    private static void pickAccountAndCompose(final Activity activity, Fragment fragment, ArrayList<String> pathList) {
        List<K9Account> accounts = syncK9Accounts(activity);

        // No synced account: the setup screen opens and receives the attachment paths.
        if (accounts.isEmpty()) {
            AccountSetupBasics.actionNewAccountWithAttachments(activity, pathList);
            return;
        }

        // The fragment is used only here, for its fragment manager to show the account picker.
        if (accounts.size() > 1) {
            final OrgSwitchDialog dialog = new OrgSwitchDialog();
            dialog.setArguments(dialog.createArguments(accounts));

            dialog.setOnAccountSelectListener(account -> {
                composeEmail(activity, account, pathList);
                dialog.dismiss();
            });

            dialog.show(fragment.getFragmentManager(), "k9account_select");
        } else {
            // Exactly one account: composes directly with the K9 account looked up by its uuid.
            Account account = Preferences.getPreferences(activity).getAccount(accounts.get(0).accountuuid);
            composeEmail(activity, account, pathList);
        }

    }

    public static void composeEmail(final Activity activity, Account account, List<String> pathList) {
        MessageCompose.compose(activity, account, pathList);
    }

    private static void openAccountsList(Activity activity, Intent intent) {
        intent.setClass(activity, Accounts.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }


    private static void openMessageReference(Activity activity, Intent intent, String uuid, String uid) {
        MessageReference messageReference = new MessageReference();
        messageReference.accountUuid = uuid;
        messageReference.folderName = "INBOX";
        messageReference.uid = uid;
        messageReference.flag = Flag.SEEN;
        intent.putExtra("message_reference", messageReference);
        intent.setClass(activity, MessageList.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    private static void openAccountMessages(Activity activity, Intent intent, String uuid) {
        intent.putExtra("account", uuid);
        intent.putExtra("folder", "INBOX");
        intent.setClass(activity, MessageList.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public static void clearUnreadCounts(Context context, List<K9Account> k9Accounts) {
        if (null == k9Accounts) {
            return;
        }
        // Each account's unread is reset to 0 in the database, and one clear broadcast is sent per
        // account. The broadcast is limited to this app's package.
        for (K9Account k9Account : k9Accounts) {
            if (null == k9Account) {
                continue;
            }
            k9Account.unread = 0;
            K9AccountDao.getInstance().update(k9Account);
            Intent intentBroadCast = new Intent(BaseApplication.ACTION_CLEAR_EMAIL_UNREAD);
            intentBroadCast.setPackage(context.getPackageName());
            context.sendBroadcast(intentBroadCast);
        }
    }

    private static void openEmailSessionForApp(String accountUuid, App app) {
        // Ends without any change if the account is not found, or if no K9 email session exists.
        AccountLoader.getInstance().loadAccount(accountUuid, new AccountLoader.AccountCallback() {
            @Override
            public void onAccountLoaded(K9Account k9Account) {
                if (null == k9Account) {
                    return;
                }

                //clear unread of session for k9 email
                Session session = SessionDao.getInstance().queryByEntryType(Session.EntryType.To_K9Email);
                if (null == session) {
                    return;
                }

                SessionManager.getInstance().clearSessionUnread(AtworkApplication.baseContext, session);
            }

            @Override
            public void onAccountNotFound() {

            }
        });
    }

    public static void initK9Mail(Context context) {
        K9.bMy = false;
        K9 k9App = K9.getInstance(AtworkApplication.sApp);

        k9App.setLaunchActivities(MainActivity.class.getName(), GestureCodeLockActivity.class.getName(), CommonUtils.getK9LaunchConfig(context));

        K9.setImageDir(FileUtils.getInstance().getImageCacheDir(context));

        // Organization settings are applied last, after K9 has its launch config and image
        // directory.
        applyOrganizationSettings(k9App);
    }

    /**
     * 给k9Mail应用一些设置
     *
     * @param k9App
     */
    public static void applyOrganizationSettings(K9 k9App) {
        Map<String, OrganizationSettings> organizationSettings = OrganizationSettingsManager.getInstance().orgSettingsMap;

        // A null map leaves whatever settings K9 already has.
        if (null == organizationSettings) {
            return;
        }

        K9.setOrganizationSettings(organizationSettings);

    }

    public static boolean hasK9Accounts(Context context) {
        // Runs a full sync, including handing a new callback object to Accounts.setUp, just to test
        // for an empty result.
        List<K9Account> k9Accounts = syncK9Accounts(context);

        if (CollectionUtil.isEmpty(k9Accounts)) {
            return false;
        }

        return true;
    }

}
