/*
 * Fetches an access token in the background and delivers it on the main thread: doInBackground
 * calls AuthTokenFetcher.requestToken, and onPostExecute passes the result, an empty string when
 * fetching failed, to the callback.
 */
package com.selnotro.atwork.api.sdk.auth;

import android.content.Context;
import android.os.AsyncTask;

import com.velbevan.executor.ExecutorProvider;

public class AuthTokenTask {
    public interface TokenCallback {
        void onTokenReady(String token);
    }

    public static void fetchToken(final Context context, final TokenCallback callback) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return AuthTokenFetcher.requestToken(context);
            }

            @Override
            protected void onPostExecute(String token) {
                callback.onTokenReady(token);
            }
        };
        // Runs on the executor from ExecutorProvider rather than on AsyncTask's default serial
        // executor.
        task.executeOnExecutor(ExecutorProvider.getExecutor());
    }
}
