/*
 * Runs the AuthApi calls off the main thread and reports their outcome through callbacks. Each
 * public method wraps one blocking AuthApi request in an AsyncTask on the shared thread pool.
 * doInBackground performs the HTTP call, and onPostExecute, on the main thread, either hands a
 * typed result to the callback or passes the ApiResponse to ResponseDispatcher.dispatchError. Only
 * the application context is kept, so an instance can outlive the screen that created it.
 */
package com.selnotro.atwork.api.sdk.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.ResponseCallback;
import com.selnotro.atwork.api.sdk.auth.model.AuthResponseJson;
import com.selnotro.atwork.api.sdk.auth.model.LoginEndpointPostJson;
import com.selnotro.atwork.api.sdk.auth.model.LoginEndpointResponseJSON;
import com.selnotro.atwork.api.sdk.discussion.responseJson.DiscussionListResponseJson;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.user.responseJson.ContactSyncResponse;
import com.selnotro.atwork.api.sdk.util.ResponseDispatcher;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;

import java.util.List;

public class AuthService {
    private static final String TAG = "a";
    private Context context;

    public AuthService(Context context) {
        // Taking the application context keeps the background tasks from holding an Activity;
        // every method except checkAuthorization uses this field.
        this.context = context.getApplicationContext();
    }

    public interface LoginCallback extends ApiCallback {
        void onLoggedIn();
    }
    /**
     * Login counts as successful only when a body was parsed, its endpointResult is present and
     * isValid() holds. The result is saved through save(context) before onLoggedIn fires, so the
     * callback can rely on the stored login data.
     */
    @SuppressLint("StaticFieldLeak")
    public void login(final LoginEndpointPostJson loginJson, final LoginCallback callback) {
        AsyncTask<String, Void, ApiResponse> task = new AsyncTask<String, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(String... params) {
                return AuthApi.requestLogin(context, loginJson);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                LoginEndpointResponseJSON responseJson = (LoginEndpointResponseJSON) response.resultResponse;
                if (responseJson != null && responseJson.endpointResult != null && responseJson.isValid()) {
                    responseJson.save(context);
                    callback.onLoggedIn();
                } else {
                    ResponseDispatcher.dispatchError(response, callback);
                }
            }
        };
        // THREAD_POOL_EXECUTOR lets these tasks run in parallel instead of queuing behind other
        // AsyncTasks on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    public interface BooleanCallback extends ApiCallback {
        void onChecked(boolean authorized);
    }

    /**
     * The context parameter shadows the field, so the background call uses the caller's context
     * rather than the application context.
     */
    @SuppressLint("StaticFieldLeak")
    public void checkAuthorization(final Context context, final String clientSecret, final BooleanCallback callback) {
        AsyncTask<String, Void, ApiResponse> task = new AsyncTask<String, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(String... params) {
                return AuthApi.requestAuthToken(context, clientSecret);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if (response.isRequestSuccess()) {
                    // The cast relies on a request-level success carrying a parsed
                    // AuthResponseJson; the callback then receives its authorized flag.
                    callback.onChecked(((AuthResponseJson) response.resultResponse).authorized);
                } else {
                    ResponseDispatcher.dispatchError(response, callback);
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    public void loadDiscussions(final ResponseCallback<List<Discussion>> callback) {
        AsyncTask<String, Void, ApiResponse> task = new AsyncTask<String, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(String... params) {
                return AuthApi.requestDiscussions(context);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if (response.isRequestSuccess()) {
                    DiscussionListResponseJson discussionListResponseJson = (DiscussionListResponseJson) response.resultResponse;
                    // Only the discussions list is handed to the callback, not the wrapper
                    // response.
                    callback.onSuccess(discussionListResponseJson.discussions);
                } else {
                    ResponseDispatcher.dispatchError(response, callback);
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    public void loadContacts(final ResponseCallback<ContactSyncResponse> callback) {
        AsyncTask<String, Void, ApiResponse> task = new AsyncTask<String, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(String... params) {
                return AuthApi.requestContacts(context);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if (response.isRequestSuccess()) {
                    ContactSyncResponse contactSyncResponse = (ContactSyncResponse) response.resultResponse;
                    // Contacts are delivered as the whole ContactSyncResponse, unlike
                    // loadDiscussions, which unwraps its list.
                    callback.onSuccess(contactSyncResponse);
                } else {
                    ResponseDispatcher.dispatchError(response, callback);
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
