/*
 * Exposes logged-in user data to Cordova JavaScript by mapping action names to handlers that
 * answer through the CallbackContext. User info, temporary token and ticket are fetched on
 * Cordova's thread pool and answered later. Access token and server info are answered at once, and
 * token expiry is turned into a local broadcast plus a MessageUtil notice. Most replies are
 * serialized by a Gson that keeps only @Expose fields and writes nulls, so the annotated fields of
 * the result classes define the JSON keys.
 */
package com.selnotro.atwork.cordova.plugin;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.cordova.AccessTicketFetcher;
import com.selnotro.atwork.cordova.plugin.model.PluginErrorResult;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.utils.MessageUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONException;

public class UserAuthPlugin_Old extends CordovaPlugin {

    /**
     * The data string is never read by any branch. Returning true marks the action as handled, and
     * Cordova treats false as an unrecognized action.
     */
    @Override
    public boolean execute(String action, String data, CallbackContext callbackContext) throws JSONException {
        if ("getUserInfo".equals(action)) {
            // The three fetch actions run on Cordova's thread pool, so the user lookup and ticket
            // requests stay off the thread that called execute.
            cordova.getThreadPool().execute(()->fetchUserInfo(callbackContext));
            return true;
        } else if ("getUserToken".equals(action)) {
            //异步获取用户token
            cordova.getThreadPool().execute(()->fetchUserToken(callbackContext));
            return true;
        } else if ("getUserTicket".equals(action)) {
            //异步获取授权ticket
            cordova.getThreadPool().execute(()->fetchUserTicket(callbackContext));
            return true;
        } else if ("onAccessTokenOverdue".equals(action)) {
            //本地广播通知其他模块
            LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(new Intent("TOKEN_EXPIRE"));
            MessageUtil.onTokenOverdue(AtworkApplication.baseContext, "token error came from old cordova, then clear, action = onAccessTokenOverdue");
            return true;
        } else if ("getAccessToken".equals(action)) {
            // The token is read synchronously. With serializeNulls a missing token still yields a
            // key, e.g. {"result":"OK","access_token":null}.
            AccessTokenResult result = new AccessTokenResult(LoginUserInfo.getInstance().getLoginUserAccessToken(cordova.getActivity()));
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().create();
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, gson.toJson(result)));
            callbackContext.success();
            return true;
        }

        // This check sits outside the chain above and is reached only when none of those actions
        // matched.
        if ("getServerInfo".equals(action)) {
            ServerInfoResult result = new ServerInfoResult();
            // The static AppConfig2.apiUrl is read at call time, so the reply holds whatever value
            // is set then, e.g. {"api_url":"..."}.
            result.apiUrl = AppConfig2.apiUrl;
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().create();
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, gson.toJson(result)));
            callbackContext.success();
            return true;
        }
        return false;
    }

    private void fetchUserToken(final CallbackContext callbackContext) {

        final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().create();

        AccessTicketFetcher fetcher = new AccessTicketFetcher(AtworkApplication.baseContext);
        // Success replies {"result":"OK","user_token":token}. Failure sends a PluginErrorResult
        // whose data joins code and message, so code 401 with "expired" becomes "401:expired".
        fetcher.requestTemporaryToken(new AccessTicketFetcher.TokenCallback() {
            @Override
            public void onTokenReceived(String token) {
                TokenResult result = new TokenResult(token);
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, gson.toJson(result));
                callbackContext.sendPluginResult(pluginResult);
                callbackContext.success();
            }

            @Override
            public void fail(int errorCode, String errorMessage) {
                PluginErrorResult errorData = PluginErrorResult.ofData(errorCode + ":" + errorMessage);
                callbackContext.error(gson.toJson(errorData));
            }
        });

    }

    private void fetchUserInfo(final CallbackContext callbackContext) {

        // The user is looked up by the logged-in id and domain id. A null result makes the next
        // dereference throw, and the catch below reports that as an error.
        User user = UserManager.getInstance().findUserById(AtworkApplication.baseContext, LoginUserInfo.getInstance().getLoginUserId(AtworkApplication.baseContext), LoginUserInfo.getInstance().getLoginUserDomainId(AtworkApplication.baseContext));
        // A plain Gson is used here, so every non-transient User field is serialized, not just
        // @Expose ones.
        final Gson gson=new Gson();
        try {
            // The legacy field is filled from mUsername before serialization so both keys carry
            // the same name.
            user.mLegacyUsername = user.mUsername;
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, gson.toJson(user)));
            callbackContext.success();
        } catch (Exception e) {
            LogUtil.e("error!", e.getMessage());
            //获取用户信息失败处理逻辑
            PluginErrorResult errorData = PluginErrorResult.ofData(e.getLocalizedMessage());
            callbackContext.error(gson.toJson(errorData));
        }

    }


    private void fetchUserTicket(final CallbackContext callbackContext) {

        final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().create();

        AccessTicketFetcher fetcher = new AccessTicketFetcher(AtworkApplication.baseContext);
        // Same flow as fetchUserToken but the key is "user_ticket". An exception while building
        // the reply is only printed, and the callback is not answered.
        fetcher.requestTicket(new AccessTicketFetcher.TicketCallback() {
            @Override
            public void onTicketReceived(String ticket) {
                try {
                    TicketResult result = new TicketResult(ticket);
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, gson.toJson(result));
                    callbackContext.sendPluginResult(pluginResult);
                    callbackContext.success();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(int errorCode, String errorMessage) {
                PluginErrorResult errorData = PluginErrorResult.ofData(errorCode + ":" + errorMessage);
                callbackContext.error(gson.toJson(errorData));
            }
        });

    }

    public class TicketResult {
        @Expose
        private String result = "OK";

        @SerializedName("user_ticket")
        @Expose
        public String ticket;

        public TicketResult(String ticket) {
            this.ticket = ticket;
        }
    }

    public class TokenResult {
        @Expose
        private String result = "OK";

        @SerializedName("user_token")
        @Expose
        public String token;

        public TokenResult(String token) {
            this.token = token;
        }
    }

    public class AccessTokenResult {
        @Expose
        private String result = "OK";

        @SerializedName("access_token")
        @Expose
        public String accessToken;

        public AccessTokenResult(String token) {
            this.accessToken = token;
        }
    }

    /**
     * Unlike the other results it has no "result" field, only "api_url".
     */
    public class ServerInfoResult {

        @SerializedName("api_url")
        @Expose
        public String apiUrl;
    }
}
