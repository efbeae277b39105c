/*
 * Runs login and the post-login data sync on AsyncTask thread-pool threads, then hands their
 * results to callbacks on the main thread. Login first makes sure domain settings are loaded, then
 * requests a token. On success it wipes and rewrites the stored login user info before reading the
 * agreement status. The sync fills one shared SyncResult with discussions, star contacts, friends,
 * organizations and apps, in that order, and the apps step depends on the organizations found just
 * before it. Authenticated URLs are built from the stored user id and access token, so syncData
 * and reportLoginStatus rely on a login having saved them.
 */
package com.selnotro.atwork.modules.login.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.ApiEndpoints;
import com.selnotro.atwork.api.sdk.app.AppApi2;
import com.selnotro.atwork.api.sdk.app.responseJson.AppListResponseJson;
import com.selnotro.atwork.api.sdk.auth.AuthApi;
import com.selnotro.atwork.api.sdk.auth.model.LoginTokenResponseJSON;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.api.sdk.request.OrganizationSettingsLoader;
import com.selnotro.atwork.api.sdk.user.responseJson.ContactSyncItemJson;
import com.selnotro.atwork.api.sdk.user.responseJson.ContactSyncResponse;
import com.selnotro.atwork.api.sdk.user.responseJson.FriendSyncItemJson;
import com.selnotro.atwork.api.sdk.user.responseJson.FriendSyncResponse;
import com.selnotro.atwork.api.sdk.util.JsonFieldParser;
import com.selnotro.atwork.api.sdk.util.ResponseDispatcher;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.user.LoginToken;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.AppUtils;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.manager.AgreementManager;
import com.selnotro.atwork.manager.OrgSettingsManager;
import com.selnotro.atwork.manager.OrganizationManager;
import com.selnotro.atwork.manager.DomainManager;
import com.selnotro.atwork.modules.chat.helper.ChatAppHelper;
import com.selnotro.atwork.modules.login.callback.LoginTokenCallback;
import com.selnotro.atwork.modules.login.view.LoginResult;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.LoginHistoryUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoginManager {

    private ApiEndpoints apiUrls;

    private Context context;

    public LoginManager(Context context) {
        this.apiUrls = ApiEndpoints.getInstance();
        // The application context is kept because the background tasks below can outlive the
        // calling screen.
        this.context = context.getApplicationContext();
    }

    public void login(final String username, final String password, final String employeeNumber, final String deviceInfo, final LoginTokenCallback callback) {
        // Domain settings are loaded first only when missing. All three outcomes of the load
        // (settings, settings error, failure) still go on to requestLogin, so a failed load delays
        // the login but does not stop it.
        if(null == BaseApplication.sDomainSettings || null == BaseApplication.sDomainSettings.getLoginConfig()) {
            DomainManager.getInstance().loadDomainSettings(AtworkApplication.baseContext, true,new OrganizationSettingsLoader.DomainSettingsCallback() {

                @Override
                public void onDomainSettings(DomainSettings ds) {
                    requestLogin(username, password, employeeNumber, deviceInfo, callback);
                }

                @Override
                public void onDomainSettingsError() {
                    requestLogin(username, password, employeeNumber, deviceInfo, callback);
                }

                @Override
                public void fail(int errorCode, String errorMessage) {
                    requestLogin(username, password, employeeNumber, deviceInfo, callback);
                }
            });
        }else {
            requestLogin(username, password, employeeNumber, deviceInfo, callback);
        }

    }

    @SuppressLint("StaticFieldLeak")
    private void requestLogin(final String username, final String password, final String employeeNumber, final String deviceInfo, final LoginTokenCallback callback) {
        // Runs on the thread-pool executor rather than the serial default, so it does not wait
        // behind other AsyncTasks. The request runs in doInBackground and the callback in
        // onPostExecute on the main thread.
        new AsyncTask<String, Void, LoginResult>() {
            protected LoginResult loginInBackground(String... params) {
                // The username is recorded before the request is sent, so it is kept even when the
                // login fails.
                if (!LoginHistoryUtil.isRecordedUsername(context, username)) {
                    AppSettings.getInstance().recordUsername(context, username);
                }
                ApiResponse response = AuthApi.requestLoginToken(context, username,  password, employeeNumber, deviceInfo);
                LoginResult result = new LoginResult();
                result.result = response;
                // Login info is saved, and the agreement status read, only on success; on failure
                // agreementStatus stays null and only the response travels back.
                if (response.isRequestSuccess()) {
                    saveLoginInfo(response, username, password);
                    result.agreementStatus = AgreementManager.getLoginAgreementStatus(context);
                }
                return result;
            }

            protected void handleLoginResult(LoginResult result) {
                ApiResponse loginResultResponse = result.result;
                if (loginResultResponse.isRequestSuccess()) {
                    LoginTokenResponseJSON resultJson = (LoginTokenResponseJSON) loginResultResponse.resultResponse;
                    // The callback gets the user id, or an empty string when the response has
                    // none, but never null.
                    String mTokenOfLoginUser = "";
                    if(!TextUtils.isEmpty(resultJson.mLoginToken.mUserId)){
                        mTokenOfLoginUser = resultJson.mLoginToken.mUserId;
                    }
                    callback.onTokenReceived(mTokenOfLoginUser, resultJson.mLoginToken.mIsFirstLogin, result.agreementStatus);
                } else {
                    ResponseDispatcher.dispatchError(loginResultResponse, callback);
                }
            }


            @Override
            protected LoginResult doInBackground(String... params) {
                return loginInBackground(params);
            }

            @Override
            protected void onPostExecute(LoginResult result) {
                handleLoginResult(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Stored login user info and app settings are cleared before anything is written. After that,
     * the token, basic user info, optional password, login time and logged-in mark are written in
     * that order.
     */
    private void saveLoginInfo(ApiResponse response, String identifyCode, String pw) {
        LoginTokenResponseJSON resultJson = (LoginTokenResponseJSON) response.resultResponse;
        LoginUserInfo.getInstance().clear(context);
        AppSettings.getInstance().clear();

        String loginToken = "";
        if(!TextUtils.isEmpty(resultJson.mLoginToken.mUserId)){
            loginToken = resultJson.mLoginToken.mUserId;
        }
        resultJson.saveLoginToken(context);
        LoginUserInfo.getInstance().setLoginUserBasic(context, loginToken, AppConfig2.DOMAIN_ID, identifyCode, identifyCode, "", "");

        if (AppConfig2.SAVE_LOGIN_PASSWORD) {
            LoginUserInfo.getInstance().setLoginUserPw(context, pw);
        }
        LoginUserInfo.getInstance().setLoginTime(context, DateUtils.getCurrentTimeMillis());
        AppSettings.getInstance().markLoggedIn(context);
    }

    /**
     * Fire-and-forget: the URL is built on the calling thread from the stored token, the request
     * is sent on a pool thread, and its response is discarded.
     */
    public void reportLoginStatus() {
        LoginToken loginToken = LoginUserInfo.getInstance().getLoginToken(context);
        String url = String.format(apiUrls.getReportLoginUrl(), loginToken.mUserId, loginToken.mAccessToken);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                HttpClient.getInstance().sendRequest(url);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    public void syncData(final SyncCallback callback) {
        new AsyncTask<String, Void, SyncResult>() {
            // Each step writes into the same SyncResult on success but returns a separate failure
            // result on error, and that result is ignored here. A failed step therefore leaves its
            // list null, and the later steps still run.
            protected SyncResult syncInBackground(String... params) {
                SyncResult result = new SyncResult();
                syncDiscussions(result);
                syncContacts(result);
                syncFriends(result);
                // Organizations must come before apps, because syncApps walks
                // syncResult.organizations.
                syncOrganizations(result);
                syncApps(result);
                return result;
            }

            protected void onSyncResult(SyncResult result) {
                // Only the five lists reach the callback; the success and error fields are not
                // passed on.
                callback.onSyncFinished(result.friends, result.contacts, result.discussions, result.organizations, result.apps);
            }

            @Override
            protected SyncResult doInBackground(String... params) {
                return syncInBackground(params);
            }

            @Override
            protected void onPostExecute(SyncResult result) {
                onSyncResult(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private SyncResult syncFriends(SyncResult syncResult) {
        // Friends are fetched once, without the three-attempt retry used for contacts and
        // discussions.
        ApiResponse response = requestWithToken(apiUrls.getFriendsSyncUrl());
        SyncResult errorResult = checkResponse(response);
        if (null != errorResult) {
            return errorResult;
        }
        FriendSyncResponse friendSyncResponse = new Gson().fromJson(response.result, FriendSyncResponse.class);
        List<User> friends = new ArrayList();
        friends.addAll(FriendSyncItemJson.toUsers(friendSyncResponse.mItems));
        syncResult.friends = friends;
        syncResult.success = true;
        return syncResult;
    }

    private SyncResult syncContacts(SyncResult syncResult) {
        ApiResponse response = null;
        SyncResult errorResult = null;
        int i = 0;

        // Up to three attempts, stopping at the first good response. For example, if attempts one
        // and two fail and the third succeeds, the loop breaks with i at 2 and errorResult null.
        // After three failures, the last attempt's error is returned.
        while (3 > i) {
            response = requestWithToken(apiUrls.getStarContactsSyncUrl());
            errorResult = checkResponse(response);
            if (null == errorResult) {
                break;
            }
            i++;
        }

        if (null != errorResult) {
            return errorResult;
        }

        ContactSyncResponse contactSyncResponse = new Gson().fromJson(response.result, ContactSyncResponse.class);

        List<User> contacts = new ArrayList();

        contacts.addAll(ContactSyncItemJson.toUsers(contactSyncResponse.mItems));
        syncResult.contacts = contacts;
        syncResult.success = true;
        // The star contact sync flag is set only after the response has been parsed into users.
        LoginUserInfo.getInstance().setStarContactSyncStatus(BaseApplication.baseContext, true);
        return syncResult;
    }

    private SyncResult syncDiscussions(SyncResult syncResult) {
        ApiResponse response = null;
        SyncResult errorResult = null;
        int i = 0;

        while (3 > i) {
            response = requestWithToken(apiUrls.getDiscussionsSyncUrl());
            errorResult = checkResponse(response);
            if (null == errorResult) {
                break;
            }
            i++;
        }

        if (null != errorResult) {
            return errorResult;
        }

        // The result field is pulled out of the body first, and the TypeToken gives Gson the
        // generic List<Discussion> type that a plain class literal cannot carry.
        List<Discussion> discussions = new Gson().fromJson(JsonFieldParser.extractResult(response.result), new TypeToken<List<Discussion>>() {
        }.getType());

        syncResult.discussions = discussions;
        syncResult.success = true;
        LoginUserInfo.getInstance().setDiscussionSyncStatus(BaseApplication.baseContext, true);
        return syncResult;
    }

    private SyncResult syncOrganizations(SyncResult syncResult) {
        List<Organization> organizationList = OrganizationManager.getInstance().fetchOrganizations(context);
        // A null list means the fetch failed and becomes error -1; an empty list is a success with
        // nothing to switch to.
        if(organizationList == null) {
            return failureResult(-1, "parse organizations on login sync net service");
        }
        // 如果没有当前组织，自动切换为第一个组织
        if (!CollectionUtil.isEmpty(organizationList) && !Organization.getOrgCodes(organizationList).contains(AppSettings.getInstance().getCurrentOrgCode(context))) {
            // Sorting by the organizations' natural order decides which one sits at index 0 and
            // gets switched to. The list stored in the result below is this same sorted list.
            Collections.sort(organizationList);
            OrgSettingsManager.getInstance().switchOrg(context, organizationList.get(0).mOrgCode, false);
        }
        syncResult.organizations = organizationList;
        syncResult.success = true;
        LoginUserInfo.getInstance().setOrganizationSyncStatus(BaseApplication.baseContext, true);
        return syncResult;
    }

    /**
     * Builds one combined app list across all synced organizations, with one request per non-null
     * organization. With no organizations the list stays empty, yet it is still cached and success
     * is still set to true.
     */
    private SyncResult syncApps(SyncResult syncResult) {
        List<App> allApps = new ArrayList<>();
        if (!CollectionUtil.isEmpty(syncResult.organizations)) {
            for (Organization organization : syncResult.organizations) {
                if(organization == null) {
                    continue;
                }
                ApiResponse response = AppApi2.getInstance().requestAppList(context, organization.mOrgCode);
                if (response.isRequestSuccess()) {
                    AppListResponseJson resultJson = (AppListResponseJson) response.resultResponse;
                    // An organization with no access apps is skipped entirely, its admin apps
                    // included.
                    if (CollectionUtil.isEmpty(resultJson.result.accessList)) {
                        continue;
                    } else {
                        // Groups are assigned from the shortcut list before any app is processed
                        // and added.
                        AppUtils.assignGroups(resultJson.result.accessList, resultJson.result.shortcutList);
                        for (App app : resultJson.result.accessList) {
                            if (app == null) {
                                continue;
                            }
                            app.markAsApp();
                            app.refreshState();
                            allApps.add(AppUtils.processApp(app));
                        }
                        // Admin-list apps are marked as extra apps, unlike access-list apps, but
                        // go into the same combined list.
                        for (App app : resultJson.result.adminList) {
                            if (app == null) {
                                continue;
                            }
                            app.markAsExtraApp();
                            app.refreshState();
                            allApps.add(AppUtils.processApp(app));
                        }
                    }
                } else {
                    // A failed organization only reports its error through ErrorHandleUtil; the
                    // loop goes on to the remaining organizations.
                    if (response.resultResponse != null) {
                        ErrorHandleUtil.handleError(response.resultResponse.status,response.resultResponse.message);
                    }
                }
            }
        }
        // Caching happens on the background thread, before the callback sees the list.
        ChatAppHelper.cacheApps(allApps);

        syncResult.apps = allApps;
        syncResult.success = true;
        return syncResult;
    }

    /**
     * The format takes two %s values, the stored user id first and the access token second.
     */
    private ApiResponse requestWithToken(String format) {
        LoginUserInfo loginUserInfo = LoginUserInfo.getInstance();
        String token = loginUserInfo.getLoginToken(context).mAccessToken;
        String loginToken = loginUserInfo.getLoginToken(context).mUserId;
        String url = String.format(format, loginToken, token);
        return HttpClient.getInstance().getHttp(url);
    }

    /**
     * Returns null for a usable response, otherwise a failure result. Checks run in order: a
     * network error with its status code and no message, then an HTTP error, then a non-zero
     * status field in the JSON body. Status 0 is therefore the only success.
     */
    private SyncResult checkResponse(ApiResponse response) {
        if (response.isNetError()) {
            return failureResult(response.statusCode, null);
        } else if (response.isHttpError()) {
            return failureResult(response.status, response.error);
        } else {
            int status = JsonFieldParser.extractStatus(response.result);
            if (0 != status) {
                return failureResult(status, JsonFieldParser.extractMessage(response.result));
            }
        }
        return null;
    }


    /**
     * A fresh result with every list null, separate from the shared one that syncData fills.
     */
    private SyncResult failureResult(int errorCode, String errorMessage) {
        SyncResult result = new SyncResult();
        result.mErrorCode = errorCode;
        result.errorMessage = errorMessage;
        result.success = false;
        return result;
    }

    public interface SyncCallback {
        void onSyncFinished(List<User> friends, List<User> contacts, List<Discussion> discussions, List<Organization> organizations, final List<App> apps);
    }

    /**
     * An inner, non-static class, so each instance is tied to the LoginManager that created it.
     */
    public class SyncResult {

        public List<User> friends;

        public List<User> contacts;

        public List<Discussion> discussions;

        public List<Organization> organizations;

        public List<App> apps;

        /**
         * Set true by each successful step; only failureResult sets it false, and those results
         * never reach the callback.
         */
        public boolean success;

        public int mErrorCode;

        public String errorMessage;

    }
}
