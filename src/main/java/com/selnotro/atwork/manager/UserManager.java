/*
 * Gathers user lookups, profile edits and contact actions, mostly running them on executor threads
 * through AsyncTask and reporting to callbacks on the main thread. Lookups go through queryUser,
 * which tries the UserCache memory cache, then UserDbService, and only then UserApi, saving what
 * the server returns. extractUser turns the resulting ApiResult into a User or null. Bulk loads
 * find the ids the database lacks and request them in pages of 100. Several methods simply forward
 * to the SDK's own UserManager singleton, which shares this class's simple name and so is written
 * fully qualified.
 */
package com.selnotro.atwork.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.velbevan.executor.ExecutorProvider;
import com.velbevan.executor.ExecutorProvider2;
import com.velbevan.cache.UserCache;
import com.velbevan.db.service.dao.ContactDbService;
import com.velbevan.db.service.dao.UserDbService;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.data.manager.ChatCacheManager;
import com.selnotro.atwork.manager.ContactSyncManager;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.util.ResponseDispatcher;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.api.sdk.user.request.AvatarUpdateRequest;
import com.selnotro.atwork.api.sdk.user.request.UserProfileRequest2;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.manager.model.ApiResult;
import com.selnotro.atwork.modules.chat.cache.SessionManager;
import com.selnotro.atwork.modules.chat.fragment.ChatInfoFragment;
import com.selnotro.atwork.modules.chat.helper.BurnReadHelper;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.utils.ErrorHandleUtil;

import java.util.ArrayList;
import java.util.List;

public class UserManager {

    private static final String TAG = "at";

    /**
     * Built when the class loads; with the private constructor this is the only instance.
     */
    private static UserManager sInstance = new UserManager();

    private UserManager() {

    }

    public static UserManager getInstance() {
        return sInstance;
    }

    //转移调用
    public void fetchCurrentUser(Context context, com.selnotro.atwork.api.sdk.user.UserManager.UserCallback callback) {
        // Forwards unchanged to the SDK's UserManager singleton, and the callback type also comes
        // from that class.
        com.selnotro.atwork.api.sdk.user.UserManager.getInstance().queryCurrentUser(context, callback);
    }

    //转移调用
    public void fetchUserByAccount(Context context, String account, String filed, com.selnotro.atwork.api.sdk.user.UserManager.QueryUserCallback callback) {
        com.selnotro.atwork.api.sdk.user.UserManager.getInstance().queryUserByIdentifier(context, account, filed, callback);
    }

    //转移调用
    public void updateUserDetail(Context context, String filed, String old, String newStr, @Nullable Boolean needConfirm, @Nullable Boolean needRequest, UserApi.ActionCallback callback) {
        // needConfirm and needRequest may be null and are passed through as given, so
        // updateSettings decides how a null is read.
        com.selnotro.atwork.api.sdk.user.UserManager.getInstance().updateUserSettings(context, filed, old, newStr, needConfirm, needRequest, callback);
    }

    //转移调用
    public void searchUserRemote(Context context, String account, String identicalField, String searchTypeField, UserApi.ObjectCallback callback) {
        com.selnotro.atwork.api.sdk.user.UserManager.getInstance().fetchUserInfo(context, account, identicalField, searchTypeField, callback);
    }


    /**
     * The server update runs on ExecutorProvider's executor, and the local friend list changes
     * only when it succeeds: the user is added when status is true and removed when it is false. A
     * failed request leaves the database as it was.
     */
    public void updateUserStatusAsync(final Context context, final User user, final boolean status, final com.selnotro.atwork.api.sdk.user.UserManager.SuccessCallback callback) {

        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                // Runs on the executor thread; the friend change reads user.mUserId, so user must
                // not be null.
                ApiResponse response = UserApi.getInstance().updateUser(context, user, status);

                if (response.isSuccess()) {
                    if (status) ContactDbService.getInstance().addFriend(user.mUserId);
                    else ContactDbService.getInstance().removeFriend(user.mUserId);
                }

                return response;
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                // Runs on the main thread; failures go to ResponseDispatcher together with the
                // same callback.
                if (response.isSuccess()) {
                    callback.success();
                } else {
                    ResponseDispatcher.dispatchError(response, callback);
                }
            }

        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    public void cacheUsers(Context context, List<User> users, boolean share) {

        // Both steps get the same list: first the contact sync with the value 5, then the chat
        // cache refresh, which receives the share flag as given.
        ContactSyncManager.getInstance().syncUsers(users, 5);
        ChatCacheManager.getInstance().refreshUserCache(context, users, share);
    }

    /**
     * Looks the user up by username off the main thread through queryUserByUsername, so the cache
     * and database are tried before the server.
     */
    @SuppressLint("StaticFieldLeak")
    public void fetchUserByUsername(final Context context, final String username, final String domainId, final com.selnotro.atwork.api.sdk.user.UserManager.UserCallback callback) {
        new AsyncTask<Void, Void, ApiResult<User>>() {

            @Override
            protected ApiResult<User> doInBackground(Void... params) {
                return queryUserByUsername(context, username, domainId);
            }

            @Override
            protected void onPostExecute(@Nullable ApiResult<User> userResult) {

                // extractUser gives null both for a null result (empty username or domain) and for
                // an unusable server reply. Only the latter has a response to dispatch, so a null
                // result ends with no callback call at all.
                User user = extractUser(userResult);
                if (user != null) {
                    callback.onUserLoaded(user);
                    return;
                }

                if (userResult != null) {
                    ResponseDispatcher.dispatchError(userResult.response, callback);
                }
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    /**
     * Same flow as fetchUserByUsername, but keyed by user id through queryUserById.
     */
    @SuppressLint("StaticFieldLeak")
    public void loadUserById(final Context context, final String id, final String domainId, final com.selnotro.atwork.api.sdk.user.UserManager.UserCallback callback) {
        new AsyncTask<Void, Void, ApiResult<User>>() {

            @Override
            protected ApiResult<User> doInBackground(Void... params) {
                return queryUserById(context, id, domainId);
            }

            @Override
            protected void onPostExecute(@Nullable ApiResult<User> userResult) {
                User user = extractUser(userResult);
                if (user != null) {
                    callback.onUserLoaded(user);
                    return;
                }
                if (userResult != null) {
                    ResponseDispatcher.dispatchError(userResult.response, callback);
                }
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    /**
     * Stars (favorite) or unstars the user on the server; on success the user is kept in the
     * database and the callback runs on the main thread.
     */
    public void updateFavorite(android.app.Activity activity, User user, boolean favorite, com.selnotro.atwork.api.sdk.user.UserManager.SuccessCallback callback) {
        // Only the application context is used inside the request task, so that task does not
        // reference the Activity.
        Context context = activity.getApplicationContext();
        // Results are posted through this handler because the request itself runs on the request
        // executor.
        android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        com.velbevan.executor.ExecutorProvider.getRequestExecutor().execute(() -> {
            // The star-contact URL template is filled, in order, with the login user id, the
            // target user id and the access token.
            String url = String.format(com.selnotro.atwork.api.sdk.ApiEndpoints.getInstance().getStarContactUrl(),
                    com.selnotro.atwork.infrastructure.shared.LoginUserInfo.getInstance().getLoginUserId(context), user.mUserId,
                    com.selnotro.atwork.infrastructure.shared.LoginUserInfo.getInstance().getLoginUserAccessToken(context));
            // Starring posts an empty JSON object; unstarring sends DELETE to the same URL.
            com.selnotro.atwork.api.sdk.net.ApiResponse response = favorite
                    ? com.selnotro.atwork.api.sdk.net.HttpClient.getInstance().post(url, "{}")
                    : com.selnotro.atwork.api.sdk.net.HttpClient.getInstance().delete(url);
            // Only a successful star saves the user keyed by "id"; a successful unstar leaves the
            // database unchanged.
            if (response.isSuccess() && favorite) {
                UserDbService.getInstance().saveUser(user, "id");
            }
            main.post(() -> {
                if (response.isSuccess()) {
                    callback.success();
                } else {
                    callback.fail(response.status, response.error);
                }
            });
        });
    }

    /**
     * Fetches the users the database lacks from the server and stores them; blocking, off the main
     * thread.
     */
    public void syncUsers(Context context, List<String> userIds) {
        String domainId = com.selnotro.atwork.infrastructure.shared.LoginUserInfo.getInstance().getLoginUserDomainId(context);
        // Each id returned by queryMissingUserIds is fetched one at a time through findUserById,
        // which itself tries the cache and database before the server.
        for (String userId : UserDbService.getInstance().queryMissingUserIds(userIds)) {
            User user = findUserById(context, userId, domainId);
            // Users that are not found, or that are not legal, come back null and are skipped.
            if (null != user) {
                UserDbService.getInstance().saveUser(user, "id");
            }
        }
    }

    @Nullable
    public User findUserById(Context context, String id, String domainId) {
        // Blocking, and it may reach the server through UserApi, so it must be called off the main
        // thread.
        return extractUser(queryUserById(context, id, domainId));
    }

    @Nullable
    public User extractUser(ApiResult<User> userResult) {
        if (userResult == null) {
            return null;
        }

        if (userResult.data != null) {
            return userResult.data;
        }

        if (userResult.response.isSuccess()) {
            // The cast relies on a successful response carrying a QueryUserResponseJson.
            com.selnotro.atwork.api.sdk.user.responseJson.QueryUserResponseJson json = (com.selnotro.atwork.api.sdk.user.responseJson.QueryUserResponseJson) userResult.response.resultResponse;
            User user = json.mUser;
            if (user.isLegal()) {
                return user;
            }
        }
        return null;
    }

    public ApiResult<User> queryUserById(Context context, String id, String domainId) {
        // The type string "id" also selects the database lookup and the key used for caching and
        // saving in queryUser.
        return queryUser(context, id, domainId, "id");
    }

    public ApiResult<User> queryUserByUsername(Context context, String username, String domainId) {
        return queryUser(context, username, domainId, "username");
    }

    /**
     * Returns null, with no lookup, when identify or domainId is empty. Otherwise it returns a
     * result holding either data (from cache or database) or the server response, never both.
     */
    @Nullable
    public ApiResult<User> queryUser(Context context, String identify, String domainId, String identifyType) {
        if (TextUtils.isEmpty(identify)) return null;

        if (TextUtils.isEmpty(domainId)) return null;

        ApiResult<User> result = new ApiResult<>();
        // The memory cache is keyed by the raw identifier, without the domain.
        User user = UserCache.getInstance().getUser(identify);
        if (user == null) {
            // Only "id" and "username" have a database lookup; any other type goes straight to the
            // server.
            if ("id".equals(identifyType)) {
                user = UserDbService.getInstance().getUserById(identify);
            } else if ("username".equals(identifyType)) {
                user = UserDbService.getInstance().getUserByUsername(identify);
            }
            if (user != null) {
                // A database hit is put into the memory cache under the same key type, so the next
                // call stops at the cache.
                UserCache.getInstance().putUserByKey(user, identifyType);
            }
        }

        if (user == null) {
            // The server query takes identifier@domain; for example, "u42" with domain "d1"
            // becomes "u42@d1".
            identify = identify + "@" + domainId;
            ApiResponse response = UserApi.getInstance().queryUserByField(context, identify, identifyType);

            User userAfterQuery = null;

            if (response.isSuccess()) {
                com.selnotro.atwork.api.sdk.user.responseJson.QueryUserResponseJson json = (com.selnotro.atwork.api.sdk.user.responseJson.QueryUserResponseJson) response.resultResponse;
                userAfterQuery = json.mUser;
            }

            // user is still null here, so a failed request or an illegal user saves nothing; only
            // a legal server user reaches saveUser.
            if (!response.isSuccess() || !userAfterQuery.isLegal()) {
                userAfterQuery = user;
            }

            if (userAfterQuery != null) {
                UserDbService.getInstance().saveUser(userAfterQuery, identifyType);
            }

            // The server user is not copied into data; extractUser reads it back from this
            // response.
            result.response = response;
        } else {
            result.data = user;
        }

        return result;
    }


    /**
     * The result lists cache hits first, then whatever the database returns for the remaining ids,
     * so it need not follow the order of userIds. Nothing is fetched from the server.
     */
    public List<User> getUsersByIds(List<String> userIds) {
        List<User> users = new ArrayList<>();
        List<String> noCacheIds = new ArrayList<>();
        for (String userId : userIds) {
            User user = UserCache.getInstance().getUser(userId);
            if (user != null) {
                users.add(user);
            } else {
                noCacheIds.add(userId);
            }
        }
        if (!CollectionUtil.isEmpty(noCacheIds)) {
            List<User> localUsers = UserDbService.getInstance().queryUsersByIds(noCacheIds);
            users.addAll(localUsers);
        }
        return users;
    }

    /**
     * Checks the cache, then the database, with no network call, so it may return null for an
     * unknown id.
     */
    public User getLocalUser(String userId) {
        User cacheUser = UserCache.getInstance().getUser(userId);
        if (null != cacheUser) {
            return cacheUser;
        }
        return UserDbService.getInstance().getUserById(userId);
    }

    /**
     * Puts the user, as just fetched, into the memory cache in place of the one held.
     */
    public void updateUserCache(User user) {
        UserCache.getInstance().putUser(user);
    }

    public void saveUser(User user) {
        // Saving goes through ContactSyncManager rather than straight to UserDbService.
        ContactSyncManager.getInstance().syncUser(user);
    }

    /**
     * With shouldRequest set, missing users are fetched and stored first, so the database read
     * that follows includes them; without it only local rows come back. Runs on
     * ExecutorProvider2's executor, unlike most methods here.
     */
    public void loadUsers(final Context context, final List<String> userIds, final boolean shouldRequest,
                          final com.selnotro.atwork.api.sdk.user.UserManager.QueryUserCallback callback) {
        new AsyncTask<Void, Void, List<User>>() {

            @Override
            protected List<User> doInBackground(Void... params) {

                if (shouldRequest) {
                    fetchUsersRemote(context, userIds);
                }

                return UserDbService.getInstance().queryUsersByIds(userIds);
            }

            @Override
            protected void onPostExecute(List<User> users) {

                // Called on the main thread with whatever the database returned, even when the
                // server requests failed.
                callback.onResult(users);
            }

        }.executeOnExecutor(ExecutorProvider2.getExecutor());
    }

    /**
     * Fire and forget: fetches missing users into the database and reports nothing back.
     */
    public void preloadUsers(final Context context, final List<String> userIds) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                fetchUsersRemote(context, userIds);

                return null;
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    public void fetchUsersRemote(Context context, List<String> userIds) {

        // Only the ids returned by queryMissingUserIds are requested, so users already stored are
        // not fetched again.
        List<String> remoteUserIds = UserDbService.getInstance().queryMissingUserIds(userIds);

        if (!CollectionUtil.isEmpty(remoteUserIds)) {

            // request the missing users in pages of 100
            int pageCount = remoteUserIds.size() / 100;

            // pageCount counts the full pages, and the loop runs one more time for the remainder:
            // 250 ids give pageCount 2 and the ranges 0 to 100, 100 to 200 and 200 to 250.
            for (int page = 0; page <= pageCount; page++) {

                int end = (page + 1) * 100;
                int start = page * 100;

                // Clamps the last page to the list size so that subList stays in range.
                if (end > remoteUserIds.size()) {
                    end = remoteUserIds.size();
                }

                List<String> partIds = remoteUserIds.subList(start, end);

                fetchUserBatch(context, partIds);
            }
        }
    }

    /**
     * Blocking. On success the returned users are stored with the value 5. On failure the server
     * status and message go to ErrorHandleUtil when a result body exists, and nothing is stored.
     */
    private void fetchUserBatch(Context context, List<String> userIds) {
        ApiResponse response = UserApi.getInstance().searchUsers(context, userIds);
        if (response.isSuccess()) {
            List<User> users = ((com.selnotro.atwork.api.sdk.user.responseJson.SearchUserResponseJson) response.resultResponse).data.users;
            if (!CollectionUtil.isEmpty(users)) {
                UserDbService.getInstance().saveUser(users, 5);
            }
        } else {
            if (response.resultResponse != null) {
                ErrorHandleUtil.handleError(response.resultResponse.status, response.resultResponse.message);
            }
        }
    }

    /**
     * Takes this class's SuccessCallback, whose method is onSuccess, not the SDK's success. Local
     * cleanup and onSuccess happen only when the status query succeeds with status 0; any other
     * status ends with no callback.
     */
    @SuppressLint("StaticFieldLeak")
    public void clearUserSession(final Context context, final String userId, final String domainId,
                                 final SuccessCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {

            protected ApiResponse doInBackground(Void... voids) {

                return UserApi.getInstance().queryUserStatus(context, userId, domainId);

            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if (response.isSuccess()) {

                    if (response.resultResponse.status == 0) {
                        // Relationship type "1" is the same value isFriend uses when querying
                        // contacts.
                        String type = "1";
                        // The local friend relationship with domainId is removed first, and only
                        // then is the finish broadcast sent and onSuccess called.
                        ChatCacheManager.getInstance().removeRelationship(domainId, type);
                        SessionManager.getInstance().removeSessionAsync(domainId);
                        BurnReadHelper.clearMessagesInBackground(AtworkApplication.baseContext, domainId);
                        ChatInfoFragment.sendFinishBroadcast(AtworkApplication.baseContext, domainId);

                        // With contact support enabled, the session is also removed through
                        // removeSessionInBackground with true.
                        if (AppConfig2.ContactSupport.isEnabled()) {
                            SessionManager.getInstance().removeSessionInBackground(domainId, true);
                        }
                        callback.onSuccess();
                    }
                } else {
                    ResponseDispatcher.dispatchError(response, callback);
                }
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    /**
     * Loads the login user synchronously on the executor thread. With a user, it sends only the
     * new avatar URL through setUserState; otherwise it returns the login lookup's own response so
     * that its error is dispatched.
     */
    @SuppressLint("StaticFieldLeak")
    public void updateAvatar(Context context, String picUrl, com.selnotro.atwork.api.sdk.user.UserManager.SuccessCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                ApiResult<User> userResult = AtworkApplication.getLoginUserResultSync();
                User user = extractUser(userResult);
                if (user != null) {
                    AvatarUpdateRequest userRequest = new AvatarUpdateRequest();
                    userRequest.avatar = picUrl;
                    return UserApi.getInstance().setUserState(context, user.mUserId, userRequest);
                }
                return userResult.response;
            }

            @Override
            protected void onPostExecute(final ApiResponse response) {
                if (response.isSuccess()) {
                    callback.success();
                } else {
                    ResponseDispatcher.dispatchError(response, callback);
                }
            }

        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    /**
     * Sends the whole request to the server, but copies into the local user only the field named
     * by type, matched against localized resource strings, and then writes the user to the
     * database. A type matching none of them changes nothing locally even when the server call
     * succeeds.
     */
    @SuppressLint("StaticFieldLeak")
    public void updateUserInfo(Context context, final String type, final UserProfileRequest2 userRequest,
                               final com.selnotro.atwork.api.sdk.user.UserManager.SuccessCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... params) {

                ApiResult<User> loginUserResult = AtworkApplication.getLoginUserResultSync();

                User user = extractUser(loginUserResult);

                if (user != null) {

                    ApiResponse response = UserApi.getInstance().setUserProfile(context, user.mUserId, userRequest);
                    if (response.isSuccess()) {

                        if (context.getString(R.string.nickname).equals(type)) {
                            user.mName = userRequest.name;
                        }

                        if (context.getString(R.string.tel).equals(type)) {
                            user.mTel = userRequest.tel;
                        }

                        if (context.getString(R.string.email).equals(type)) {
                            user.mEmail = userRequest.email;
                        }

                        if (context.getString(R.string.birthday).equals(type)) {
                            // String concatenation stores the string form of birthday.
                            user.mBirthday = "" + userRequest.birthday;
                        }

                        if (context.getString(R.string.sex).equals(type)) {

                            // Gender is compared, ignoring case, with the localized words for male
                            // and female and stored as "MALE" or "FEMALE"; any other value keeps
                            // the old gender.
                            if (context.getString(R.string.male).equalsIgnoreCase(userRequest.gender)) {
                                user.mGender = "MALE";
                            }

                            if (context.getString(R.string.female).equalsIgnoreCase(userRequest.gender)) {
                                user.mGender = "FEMALE";
                            }
                        }

                        // Written only after a successful server call, so a rejected call leaves
                        // the database as it was.
                        UserDbService.getInstance().updateUser(user);

                    }
                    return response;
                }
                return loginUserResult.response;
            }

            @Override
            protected void onPostExecute(final ApiResponse response) {
                if (response.isSuccess()) {
                    callback.success();
                } else {
                    ResponseDispatcher.dispatchError(response, callback);
                }
            }

        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    /**
     * Same flow as updateUserInfo, but goes through setUserPreference and copies only name into
     * the local user.
     */
    @SuppressLint("StaticFieldLeak")
    public void updateUserName(Context context, final String type, final UserProfileRequest2 userRequest,
                               final com.selnotro.atwork.api.sdk.user.UserManager.SuccessCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... params) {

                ApiResult<User> loginUserResult = AtworkApplication.getLoginUserResultSync();

                User user = extractUser(loginUserResult);

                if (user != null) {

                    ApiResponse response = UserApi.getInstance().setUserPreference(context, user.mUserId, userRequest);
                    if (response.isSuccess()) {
                            user.mName = userRequest.name;
                        UserDbService.getInstance().updateUser(user);
                    }
                    return response;
                }
                return loginUserResult.response;
            }

            @Override
            protected void onPostExecute(final ApiResponse response) {
                if (response.isSuccess()) {
                    callback.success();
                } else {
                    ResponseDispatcher.dispatchError(response, callback);
                }
            }

        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    /**
     * Runs isFriend on ExecutorProvider2's executor and hands the answer to the callback on the
     * main thread.
     */
    @SuppressLint("StaticFieldLeak")
    public void checkIsFriend(final String userId, final BooleanCallback callback) {

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return isFriend(userId);
            }

            @Override
            protected void onPostExecute(Boolean isFriend) {
                callback.onResult(isFriend);
            }
        }.executeOnExecutor(ExecutorProvider2.getExecutor());
    }

    @NonNull
    public Boolean isFriend(String userId) {
        // A user counts as a friend when a contact row exists with relationship type "1".
        return ContactDbService.getInstance().queryContact(userId, String.valueOf(1)) != null;
    }

    /**
     * Falls back to the raw id when no user is found or when either id is empty. It may reach the
     * server, so it is not for the main thread.
     */
    public String getDisplayName(Context context, String id, String domainId) {
        User user = findUserById(context, id, domainId);
        return user != null ? user.getShowName() : id;
    }

    public interface BooleanCallback {
        void onResult(boolean value);
    }
    /**
     * Extends ApiCallback so that ResponseDispatcher.dispatchError accepts it, as clearUserSession
     * relies on.
     */
    public interface SuccessCallback extends ApiCallback {
        void onSuccess();
    }
}
