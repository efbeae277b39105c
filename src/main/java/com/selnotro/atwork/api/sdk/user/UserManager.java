/*
 * Runs UserApi calls off the main thread and reports their results through callbacks. Each public
 * method, unless throttled, starts an AsyncTask on the shared request executor. Its doInBackground
 * calls runRequest, which makes one blocking UserApi call. onPostExecute then hands the
 * ApiResponse to handleResult on the main thread, which calls the callback's success method with
 * the parsed reply or handles the failure in the way each method chooses. The only state kept
 * between calls is the time of the last customizations fetch that was saved, which throttles
 * refreshCustomizations.
 */
package com.selnotro.atwork.api.sdk.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.ApiSuccessCallback;
import com.selnotro.atwork.api.sdk.ResponseCallback;
import com.selnotro.atwork.api.sdk.util.JsonFieldParser;
import com.selnotro.atwork.api.sdk.util.ResponseDispatcher;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.user.request.UserAuthRequest;
import com.selnotro.atwork.api.sdk.user.responseJson.GetCustomizationsResponse;
import com.selnotro.atwork.api.sdk.user.responseJson.ModifyPasswordResponse;
import com.selnotro.atwork.api.sdk.user.responseJson.QueryUserResponseJson;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.google.gson.Gson;
import com.velbevan.executor.ExecutorProvider;

import java.util.List;

public class UserManager {

    private static final String TAG = "com.selnotro.atwork.api.sdk.user.a";
    private static UserManager sInstance = new UserManager();

    /**
     * Time in milliseconds of the last fetch that saved customizations. It starts at -1, which
     * makes the first throttle check always pass.
     */
    private long lastCustomizationsFetch = -1;

    private UserManager() {

    }

    public static UserManager getInstance() {
        return sInstance;
    }

    /**
     * 获取当前登录用户
     */
    public void queryCurrentUser(final Context context, final UserCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... args) {
                return runRequest(args);
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                handleResult(apiResponse);
            }

            protected ApiResponse runRequest(Void... args) {

                return UserApi.getInstance().getCurrentUser(context);
            }

            protected void handleResult(ApiResponse result) {

                // The cast relies on UserApi.getCurrentUser having parsed a QueryUserResponseJson
                // into resultResponse; failures go to ResponseDispatcher together with the
                // callback.
                if(result.isRequestSuccess()){
                    QueryUserResponseJson queryUserResult = (QueryUserResponseJson)result.resultResponse;
                    callback.onUserLoaded(queryUserResult.mUser);
                }else{
                    ResponseDispatcher.dispatchError(result, callback);
                }
            }

        }.executeOnExecutor(ExecutorProvider.getRequestExecutor());
    }

    public void queryUserByIdentifier(final Context context, final String userId, final String domainId, final QueryUserCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... args) {
                return runRequest(args);
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                handleResult(apiResponse);
            }

            protected ApiResponse runRequest(Void... args) {

                // The identifier is userId@domainId, so user u1 in domain d1 is looked up as u1@d1
                // against the id field.
                return UserApi.getInstance().queryUserById(context, userId + "@" + domainId);
            }

            protected void handleResult(ApiResponse result) {
                // With no callback the request still runs, and its result is simply dropped.
                if(null == callback) {
                    return;
                }

                // The looked-up user is passed as the single argument of onResult.
                if(result.isRequestSuccess()){
                    QueryUserResponseJson queryUserResult = (QueryUserResponseJson)result.resultResponse;
                    callback.onResult(queryUserResult.mUser);
                }else{
                    ResponseDispatcher.dispatchError(result, callback);
                }
            }

        }.executeOnExecutor(ExecutorProvider.getRequestExecutor());
    }

    @SuppressLint("StaticFieldLeak")
    public void modifyPassword(final Context context, final String userId, final String oldPassword, final String newPassword, final ResponseCallback<ModifyPasswordResponse> callback) {
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... args) {
                return runRequest(args);
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                handleResult(apiResponse);
            }

            protected ApiResponse runRequest(Void... args) {

                // Runs on the background thread, with both password strings captured by the task
                // until it finishes.
                return UserApi.getInstance().modifyPassword(context, userId, oldPassword, newPassword);
            }

            protected void handleResult(ApiResponse result) {

                // On success the typed ModifyPasswordResponse goes to onSuccess; any other outcome
                // goes to ResponseDispatcher.
                if(result.isRequestSuccess()){
                    ModifyPasswordResponse queryUserResult = (ModifyPasswordResponse) result.resultResponse;
                    callback.onSuccess(queryUserResult);

                }else{
                    ResponseDispatcher.dispatchError(result, callback);
                }
            }

        }.executeOnExecutor(ExecutorProvider.getRequestExecutor());
    }

    @SuppressLint("StaticFieldLeak")
    public void updateUserSettings(final Context context, final String userId, final String domainId, final String targetId, @Nullable final Boolean isNotify, @Nullable final Boolean useBadge, final UserApi.ActionCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... args) {
                return runRequest(args);
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                handleResult(apiResponse);
            }

            protected ApiResponse runRequest(Void... args) {

                // The body names the account by user id and domain id and carries the two flags. A
                // default Gson skips null fields, so a null flag is left out of the JSON and only
                // the settings given are sent.
                UserAuthRequest request = new UserAuthRequest();

                UserAuthRequest.AccountIdentity accountIdentity = new UserAuthRequest.AccountIdentity();
                accountIdentity.mUserId = userId;
                accountIdentity.mDomainId = domainId;
                request.mAccountIdentity = accountIdentity;

                request.isNotify = isNotify;
                request.useBadge = useBadge;
                // The callback is also handed to UserApi.updateUser, but the outcome is reported
                // from handleResult below.
                return UserApi.getInstance().updateUser(context, new Gson().toJson(request), targetId, callback);
            }

            protected void handleResult(ApiResponse result) {
                if(null == callback) {
                    return;
                }

                // Success is judged by isRequestSuccess alone; the parsed basic reply is not
                // inspected.
                if(result.isRequestSuccess()){
                    callback.onActionDone();
                }else{
                    // Failures bypass ResponseDispatcher and go straight to fail with the
                    // HTTP status code and error text.
                    callback.fail(result.statusCode, result.error);
                }
            }

        }.executeOnExecutor(ExecutorProvider.getRequestExecutor());
    }

    @SuppressLint("StaticFieldLeak")
    public void fetchUserInfo(final Context context, final String targetId, final String targetScope, final String verifyCode, final UserApi.ObjectCallback callback) {
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... args) {
                return runRequest(args);
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                handleResult(apiResponse);
            }

            protected ApiResponse runRequest(Void... args) {
                // targetScope is passed as the domain id of the user being verified.
                return UserApi.getInstance().verifyUser(context, targetId, targetScope, verifyCode);
            }

            protected void handleResult(ApiResponse result) {
                if(null == callback) {
                    return;
                }

                // A failed request reaches onDataReceived with null.
                if(result.isRequestSuccess()){

                    // The raw body is read again here instead of using resultResponse. Its result
                    // part is extracted as a string and parsed into UserAuthRequest, the same
                    // shape that updateUserSettings sends.
                    String resultStr = JsonFieldParser.extractResult(result.result);
                    UserAuthRequest userAuthResult = new Gson().fromJson(resultStr, UserAuthRequest.class);
                    callback.onDataReceived(userAuthResult);
                }else{
                    callback.onDataReceived(null);
                }
            }

        }.executeOnExecutor(ExecutorProvider.getRequestExecutor());
    }

    @SuppressLint("StaticFieldLeak")
    public void refreshCustomizations(Context context, @Nullable ApiSuccessCallback callback) {

        // 五分钟内不重复拉取
        if(300000L > System.currentTimeMillis() - lastCustomizationsFetch) {
            // A call inside the window returns at once and never reaches the callback. If the
            // fetch was saved at T, a call at T+120000 gives 300000 > 120000 and stops here, while
            // a call at T+300000 goes ahead.
            return;
        }

        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... args) {
                return runRequest(args);
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                handleResult(apiResponse);
            }

            protected ApiResponse runRequest(Void... args) {


                // The fetch, the save into AppSettings and the timestamp update all happen on the
                // background thread, before handleResult runs.
                ApiResponse result = UserApi.getInstance().getCustomizations(context);
                if(result.isRequestSuccess()){
                    GetCustomizationsResponse responseJson = (GetCustomizationsResponse)result.resultResponse;
                    GetCustomizationsResponse.CustomizationInfo info = responseJson.getCustomizationInfo();

                    // The timestamp is set only when customization info was present and saved, so
                    // a failed or empty reply lets the next call fetch again at once.
                    if(null != info) {
                        AppSettings.getInstance().saveCustomizations(context, info.getCustomizations());
                        lastCustomizationsFetch = System.currentTimeMillis();
                    }
                }

                return result;
            }

            protected void handleResult(ApiResponse result) {
                if(null == callback) {
                    return;
                }

                // Success needs both a successful request and non-null customization info; a
                // successful reply without info is also sent to ResponseDispatcher.
                if(result.isRequestSuccess() && null != ((GetCustomizationsResponse)result.resultResponse).getCustomizationInfo()){
                    callback.onSuccess();
                }else{
                    ResponseDispatcher.dispatchError(result, callback);
                }
            }

        }.executeOnExecutor(ExecutorProvider.getRequestExecutor());
    }

    /**
     * Receives, on the main thread, the user parsed from the current-user reply.
     */
    public interface UserCallback extends ApiCallback {

        /**
         * 返回查询到的用户信息
         *
         * @param user 返回的User信息
         */
        void onUserLoaded(@NonNull User user);
    }

    public interface SuccessCallback extends ApiCallback {
        void success();
    }

    public interface UserIdsCallback {
        void onIdsReceived(@NonNull List<String> userIds);
    }

    /**
     * Used by queryUserByIdentifier, which passes the looked-up user as the only argument.
     */
    public interface QueryUserCallback extends ApiCallback{
        void onResult(Object... args);
    }

}
