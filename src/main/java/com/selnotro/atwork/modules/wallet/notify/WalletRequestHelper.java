/*
 * Runs the wallet's server calls off the main thread and reports each result through a callback:
 * account query, pay password reset and change, account bind and unbind, secure code checks, and
 * giving, grabbing and querying red envelopes. Each static entry point starts an AsyncTask on the
 * shared request executor and makes the WalletApi call in doInBackground. In onPostExecute it
 * casts the response body to the expected JSON type on success, or hands the response to
 * ResponseDispatcher on failure. Reset and bind chain two calls, where a secure code check yields
 * the captchaKey used by the second request. Giving red envelopes also builds and sends one chat
 * message per transaction and stores its send time in the singleton's per-transaction map, which
 * isRequestIntervalExpired reads later. Account queries cache the fetched account in AppSettings,
 * which checkWalletAccount consults first.
 */
package com.selnotro.atwork.modules.wallet.notify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.velbevan.executor.ExecutorProvider;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.ApiSuccessCallback;
import com.selnotro.atwork.api.sdk.ResponseCallback;
import com.selnotro.atwork.api.sdk.util.ResponseDispatcher;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.wallet.WalletApi;
import com.selnotro.atwork.api.sdk.wallet.requestJson.BindAccountRequest;
import com.selnotro.atwork.api.sdk.wallet.requestJson.GainDetailRequest;
import com.selnotro.atwork.api.sdk.wallet.requestJson.GiveMultiRedEnvelopeRequest;
import com.selnotro.atwork.api.sdk.wallet.requestJson.GiveRedEnvelopeRequest;
import com.selnotro.atwork.api.sdk.wallet.requestJson.GrabRedEnvelopeRequest;
import com.selnotro.atwork.api.sdk.wallet.requestJson.ModifyPayPasswordRequest;
import com.selnotro.atwork.api.sdk.wallet.requestJson.SecureCodeRequest;
import com.selnotro.atwork.api.sdk.wallet.requestJson.UnbindAccountRequest;
import com.selnotro.atwork.api.sdk.wallet.requestJson.WalletPasswordRequest;
import com.selnotro.atwork.api.sdk.wallet.responseJson.GiveMultiDiscussionRedEnvelopeResponseJson;
import com.selnotro.atwork.api.sdk.wallet.responseJson.GiveRedEnvelopeResponseJson;
import com.selnotro.atwork.api.sdk.wallet.responseJson.GrabRedEnvelopeResponseJson;
import com.selnotro.atwork.api.sdk.wallet.responseJson.QueryRedEnvelopeGainDetailResponseJson;
import com.selnotro.atwork.api.sdk.wallet.responseJson.QueryWalletAccountResponse;
import com.selnotro.atwork.api.sdk.wallet.responseJson.VerifyWalletMobileSecureCodeResponseJson;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.wallet.WalletAccount;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeChatMessage;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.manager.model.ApiResult;
import com.selnotro.atwork.modules.chat.cache.SessionManager;
import com.selnotro.atwork.modules.chat.model.SessionBuilder;
import com.selnotro.atwork.modules.chat.send.BurnMessageHelper;
import com.selnotro.atwork.utils.AvatarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WalletRequestHelper {

    /**
     * Monitor that guards the one-time creation of instance; in this class only getInstance locks
     * on it.
     */
    private static Object sLock = new Object();

    /**
     * Volatile so that the unsynchronized first read in getInstance sees either null or a fully
     * built helper, which double-checked locking relies on.
     */
    public static volatile WalletRequestHelper instance;

    // last record time (ms) per transaction id
    public HashMap<String, Long> lastRequestTimes = new HashMap<>();

    /**
     * Creates the single helper lazily with double-checked locking. The outer null test skips the
     * lock once the instance exists, and the inner test stops two threads that both passed the
     * outer test from each creating one. The static methods reach lastRequestTimes only through
     * this instance.
     */
    public static WalletRequestHelper getInstance() {
        if (instance == null) {
            synchronized (sLock) {
                if (instance == null) {
                    instance = new WalletRequestHelper();
                }
            }
        }
        return instance;
    }

    // true when more than ten minutes have passed since the key was last recorded
    public boolean isRequestIntervalExpired(String key) {
        // A key that was never recorded is treated as recorded at -1 ms, so the difference is
        // roughly the current epoch time and the result is true.
        Long lastRequestTime = lastRequestTimes.get(key);
        lastRequestTime = null == lastRequestTime ? -1L : lastRequestTime;
        // Suppose a record at 1,000,000 ms and a call at 1,500,000 ms: the gap is 500,000 ms,
        // which is not above 600,000 (10 * 60 * 1000), so the result is false. At 1,600,001 ms it
        // becomes true. The comparison is strict, so exactly ten minutes still counts as not
        // expired.
        return 10 * 60 * 1000 < System.currentTimeMillis() - lastRequestTime;
    }

    /**
     * Overwrites any earlier time for the key, so the interval always counts from the latest
     * record. It is called after each red envelope message is sent, keyed by that message's
     * transaction id, and keys are never removed here.
     */
    public void recordRequestTime(String key) {
        lastRequestTimes.put(key, System.currentTimeMillis());
    }

    /**
     * Reports through the callback whether the user's wallet has a pay password. A cached account
     * in AppSettings that already has one answers at once, with no showLoading and no request. A
     * missing cache, or a cached account without a password, triggers a fresh server query, so a
     * password set elsewhere is picked up.
     */
    @SuppressLint("StaticFieldLeak")
    public static void checkWalletAccount(AccountCheckCallback callback) {
        Context context = AtworkApplication.baseContext;
        WalletAccount walletAccount = AppSettings.getInstance().getWalletAccount(context);
        if (null != walletAccount && walletAccount.hasPayPassword()) {
            callback.onAccountChecked(true);
            return;
        }

        // showLoading comes before the request so the caller can show progress. On this path
        // onAccountChecked arrives later from queryWalletAccount's callback, and that query also
        // refreshes the cached account through fetchWalletAccount.
        callback.showLoading();
        WalletRequestHelper.queryWalletAccount(new ResponseCallback<WalletAccount>() {

            @Override
            public void onSuccess(WalletAccount account) {
                boolean isPwdValid = account.hasPayPassword();
                callback.onAccountChecked(isPwdValid);
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                // Any query failure is reported as false rather than as an error, so the caller
                // gets the same answer as for a wallet without a pay password.
                callback.onAccountChecked(false);
            }
        });
    }

    /**
     * Resets the pay password with two server calls on one worker thread. It first checks the
     * mobile secure code, then sends the new password together with the captchaKey returned by
     * that check.
     */
    @SuppressLint("StaticFieldLeak")
    public static void resetWalletPassword(final String password, final SecureCodeRequest secureCodeRequest, final ApiSuccessCallback successCallback){
        new AsyncTask<Void, Void, ApiResponse>(){

            @Override
            protected ApiResponse doInBackground(Void... params) {
                final Context context = AtworkApplication.baseContext;
                final ApiResponse response = WalletApi.verifyMobileSecureCode(context, secureCodeRequest);

                if (response.isSuccess()) {
                    VerifyWalletMobileSecureCodeResponseJson respJ = (VerifyWalletMobileSecureCodeResponseJson) response.resultResponse;
                    final WalletPasswordRequest modifyPayPasswordRequest = WalletPasswordRequest.newInstance()
                            .setPassword(password)
                            .setSecureCode(respJ.result.captchaKey);

                    // The reset response replaces the verification response, so onPostExecute
                    // judges success by the reset alone.
                    return WalletApi.resetPassword(context, modifyPayPasswordRequest);

                }else {
                   // A failed check is returned unchanged, so no reset request is made and the
                   // callback receives the verification error.
                   return response;
                }

            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if (response.isSuccess()) {
                    // onPostExecute runs on the main thread, so callbacks from every task in this
                    // class may touch the UI directly.
                    successCallback.onSuccess();

                } else {
                    ResponseDispatcher.dispatchError(response, successCallback);
                }
            }
        }.executeOnExecutor(ExecutorProvider.getRequestExecutor());
    }

    /**
     * Fetches the gain detail for the given request and passes the response body's result field,
     * not the whole body, to the callback.
     */
    @SuppressLint("StaticFieldLeak")
    public static void queryRedEnvelopeGainDetail(final GainDetailRequest gainDetailRequest, final ResponseCallback<QueryRedEnvelopeGainDetailResponseJson.GainDetailItem> responseCallback){
        new AsyncTask<Void, Void, ApiResponse>(){

            @Override
            protected ApiResponse doInBackground(Void... params) {
                final Context context = AtworkApplication.baseContext;
                return WalletApi.queryRedEnvelopeGainDetail(context, gainDetailRequest);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if (response.isSuccess()) {
                    final QueryRedEnvelopeGainDetailResponseJson json = (QueryRedEnvelopeGainDetailResponseJson) response.resultResponse;
                    responseCallback.onSuccess(json.result);

                } else {
                    ResponseDispatcher.dispatchError(response, responseCallback);
                }
            }
        }.executeOnExecutor(ExecutorProvider.getRequestExecutor());
    }


    /**
     * Sends the grab request and, on success, passes the whole response body to the callback;
     * failures go through ResponseDispatcher like the other calls.
     */
    @SuppressLint("StaticFieldLeak")
    public static void grabRedEnvelope(final GrabRedEnvelopeRequest grabRedEnvelopeRequest, final ResponseCallback<GrabRedEnvelopeResponseJson> responseCallback){
        new AsyncTask<Void, Void, ApiResponse>(){

            @Override
            protected ApiResponse doInBackground(Void... arg0) {
                final Context context = AtworkApplication.baseContext;
                return WalletApi.grabRedEnvelope(context, grabRedEnvelopeRequest);
            }

            @Override
            protected void onPostExecute(ApiResponse result) {
                if (result.isSuccess()) {
                    final GrabRedEnvelopeResponseJson json = (GrabRedEnvelopeResponseJson) result.resultResponse;
                    responseCallback.onSuccess(json);
                } else {
                    ResponseDispatcher.dispatchError(result, responseCallback);
                }
            }
        }.executeOnExecutor(ExecutorProvider.getRequestExecutor());
    }

    /**
     * Gives a red envelope to one receiver. On success the background step also builds and sends
     * the matching chat message. By the time onPostExecute runs, that message has already been
     * handed to BurnMessageHelper and is held in result.data.
     */
    @SuppressLint("StaticFieldLeak")
    public static void giveRedEnvelope(final GiveRedEnvelopeRequest giveRedEnvelopeRequest, final ResponseCallback<RedEnvelopeChatMessage> responseCallback) {

        new AsyncTask<Void, Void, ApiResult<RedEnvelopeChatMessage>>() {

            @Override
            protected ApiResult<RedEnvelopeChatMessage> doInBackground(Void... arg0) {
                final Context context = AtworkApplication.baseContext;
                ApiResult<RedEnvelopeChatMessage> result = new ApiResult<>();
                result.response = WalletApi.giveRedEnvelope(context, giveRedEnvelopeRequest);

                // result.data is filled only here; on failure it stays unset and the callback gets
                // the error instead.
                if (result.response.isSuccess()) {
                    deliverRedEnvelopeMessage(result, giveRedEnvelopeRequest);
                }
                return result;
            }

            @Override
            protected void onPostExecute(ApiResult<RedEnvelopeChatMessage> result) {
                if (result.response.isSuccess()) {
                    responseCallback.onSuccess(result.data);

                } else {
                    ResponseDispatcher.dispatchError(result.response, responseCallback);
                }
            }
        }.executeOnExecutor(ExecutorProvider.getRequestExecutor());

    }

    /**
     * Follows the same flow as giveRedEnvelope, but one server call covers several discussions and
     * yields a list with one chat message per returned item.
     */
    @SuppressLint("StaticFieldLeak")
    public static void giveMultiDiscussionRedEnvelope(final GiveMultiRedEnvelopeRequest giveMultiRequest, final ResponseCallback<List<RedEnvelopeChatMessage>> responseCallback) {

        new AsyncTask<Void, Void, ApiResult<List<RedEnvelopeChatMessage>>>() {

            @Override
            protected ApiResult<List<RedEnvelopeChatMessage>> doInBackground(Void... arg0) {
                final Context context = AtworkApplication.baseContext;
                ApiResult<List<RedEnvelopeChatMessage>> result = new ApiResult<>();
                result.response = WalletApi.giveMultiDiscussionRedEnvelope(context, giveMultiRequest);

                if (result.response.isSuccess()) {
                    deliverMultiRedEnvelopeMessages(result, giveMultiRequest);
                }
                return result;
            }

            @Override
            protected void onPostExecute(ApiResult<List<RedEnvelopeChatMessage>> result) {
                // This path also checks for a null response before reading success, and a null
                // response is passed to dispatchError as it is.
                if (null != result.response && result.response.isSuccess()) {
                    responseCallback.onSuccess(result.data);

                } else {
                    ResponseDispatcher.dispatchError(result.response, responseCallback);
                }
            }
        }.executeOnExecutor(ExecutorProvider.getRequestExecutor());

    }

    /**
     * Turns a successful single give response into a chat message on the worker thread. Receiver,
     * domain, participant type, remark and rule come from the request, and the transaction id
     * comes from the response.
     */
    private static void deliverRedEnvelopeMessage(ApiResult<RedEnvelopeChatMessage> result, GiveRedEnvelopeRequest giveRedEnvelopeRequest) {
        GiveRedEnvelopeResponseJson respJ = (GiveRedEnvelopeResponseJson) result.response.resultResponse;

        RedEnvelopeChatMessage.RedEnvelopeChatMessageBuilder builder = new RedEnvelopeChatMessage.RedEnvelopeChatMessageBuilder();
        final Context context = AtworkApplication.baseContext;
        builder.setContext(context)
                .setToId(giveRedEnvelopeRequest.mReceiverId)
                .setToDomainId(giveRedEnvelopeRequest.mReceiverDomainId)
                .setParticipantType(ParticipantType.toParticipantType(giveRedEnvelopeRequest.mReceiverType))
                .setRemark(giveRedEnvelopeRequest.mRemark)
                .setRedEnvelopeRule(giveRedEnvelopeRequest.mRedEnvelopeRule)
                .setTransactionId(respJ.result.mTransactionId);

        // Looks up an existing session by receiver id. If there is none, a User-type session is
        // created for the receiver, with name and avatar from the local user lookup when the user
        // is found and without them otherwise.
        Session session = SessionManager.getInstance().getSession(giveRedEnvelopeRequest.mReceiverId, null);
        if (null == session) {
            final SessionBuilder sessionBuilder = SessionBuilder.newBuilder()
                    .setType(SessionType.User)
                    .setIdentifier(giveRedEnvelopeRequest.mReceiverId)
                    .setDomainId(giveRedEnvelopeRequest.mReceiverDomainId);

            User user = UserManager.getInstance().findUserById(AtworkApplication.baseContext, giveRedEnvelopeRequest.mReceiverId, giveRedEnvelopeRequest.mReceiverDomainId);
            if (null != user) {
                sessionBuilder.setName(user.getShowName()).setAvatar(user.getAvatar());
            }

            session = SessionManager.getInstance().getOrCreateSession(sessionBuilder);
        }

        // Display name, avatar and org id come from the resolved session, whether it was found or
        // just created.
        RedEnvelopeChatMessage chatMessage = builder.setDisplayName(session.name)
                .setDisplayAvatar(AvatarUtil.getSessionAvatarUrl(session))
                .setOrgId(session.orgId)
                .build();

        result.data = chatMessage;

        // The message is sent first, then its time is recorded under the transaction id the
        // builder got from the response, which gives isRequestIntervalExpired a start point for
        // this envelope.
        BurnMessageHelper.sendMessage(session, chatMessage);
        WalletRequestHelper.getInstance().recordRequestTime(chatMessage.mTransactionId);
    }

    /**
     * Builds one Discussion chat message per item in the response, each with its own receiver and
     * transaction id and with the remark and rule shared from the request. An empty results list
     * leaves result.data as an empty list and sends nothing.
     */
    private static void deliverMultiRedEnvelopeMessages(ApiResult<List<RedEnvelopeChatMessage>> result, GiveMultiRedEnvelopeRequest giveMultiRequest) {
        GiveMultiDiscussionRedEnvelopeResponseJson respJ = (GiveMultiDiscussionRedEnvelopeResponseJson) result.response.resultResponse;

        result.data = new ArrayList<>();
        for (GiveMultiDiscussionRedEnvelopeResponseJson.RedEnvelopeItem giveMultiRedEnvelopeItem : respJ.results) {
            final GiveMultiDiscussionRedEnvelopeResponseJson.ReceiverInfo receiverInfo = giveMultiRedEnvelopeItem.receiver;

            RedEnvelopeChatMessage.RedEnvelopeChatMessageBuilder builder = new RedEnvelopeChatMessage.RedEnvelopeChatMessageBuilder();
            final Context context = AtworkApplication.baseContext;
            builder.setContext(context)
                    .setToId(receiverInfo.mReceiverId)
                    .setToDomainId(receiverInfo.mDomainId)
                    .setParticipantType(ParticipantType.Discussion)
                    .setRemark(giveMultiRequest.mRemark)
                    .setRedEnvelopeRule(giveMultiRequest.mRedEnvelopeRule)
                    .setTransactionId(giveMultiRedEnvelopeItem.mTransactionId);

            // A missing session is created as a Discussion, with name, org id and avatar taken
            // from the request's per-discussion lookups keyed by receiver id.
            Session session = SessionManager.getInstance().getSession(receiverInfo.mReceiverId, null);
            if (null == session) {
                final SessionBuilder sessionBuilder = SessionBuilder.newBuilder()
                        .setType(SessionType.Discussion)
                        .setIdentifier(receiverInfo.mReceiverId)
                        .setDomainId(receiverInfo.mDomainId)
                        .setName(giveMultiRequest.getDiscussionName(receiverInfo.mReceiverId))
                        .setOrgId(giveMultiRequest.getDiscussionOrgId(receiverInfo.mReceiverId))
                        .setAvatar(giveMultiRequest.getDiscussionAvatar(receiverInfo.mReceiverId));
                session = SessionManager.getInstance().getOrCreateSession(sessionBuilder);
            }

            RedEnvelopeChatMessage chatMessage = builder.setDisplayName(session.name)
                    .setDisplayAvatar(AvatarUtil.getSessionAvatarUrl(session))
                    .setOrgId(session.orgId)
                    .build();

            result.data.add(chatMessage);

            // Each message is sent and its time recorded as soon as it is built, before the next
            // item is handled.
            BurnMessageHelper.sendMessage(session, chatMessage);
            WalletRequestHelper.getInstance().recordRequestTime(chatMessage.mTransactionId);
        }
    }

    /**
     * Changes the pay password with a ModifyPayPasswordRequest the caller has already filled in;
     * no secure code step is added here.
     */
    @SuppressLint("StaticFieldLeak")
    public static void submitWalletRequest(final ModifyPayPasswordRequest mModifyPasswordRequest, final ApiSuccessCallback callback) {

        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... arg0) {
                final Context context = AtworkApplication.baseContext;
                return WalletApi.modifyPayPassword(context, mModifyPasswordRequest);
            }

            @Override
            protected void onPostExecute(ApiResponse result) {
                if (result.isSuccess()) {
                    callback.onSuccess();

                } else {
                    ResponseDispatcher.dispatchError(result, callback);
                }
            }
        }.executeOnExecutor(ExecutorProvider.getRequestExecutor());
    }

    /**
     * Binds an account with a request the caller has built, with no secure code check. By
     * contrast, bindWalletSecureCode builds its bind request itself after a check.
     */
    @SuppressLint("StaticFieldLeak")
    public static void submitWalletOperation(final BindAccountRequest mBindAccountRequest, final ApiSuccessCallback callback) {

        new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... arg0) {
                return WalletApi.bindAccount(AtworkApplication.baseContext, mBindAccountRequest);
            }

            @Override
            protected void onPostExecute(ApiResponse result) {
                if (result.isSuccess()) {
                    callback.onSuccess();

                } else {
                    ResponseDispatcher.dispatchError(result, callback);
                }
            }
        }.executeOnExecutor(ExecutorProvider.getRequestExecutor());
    }

    /**
     * Binds the wallet after a secure code check. The captchaKey from a successful check and the
     * given pay password form the bind request, which is sent on the same worker thread.
     */
    @SuppressLint("StaticFieldLeak")
    public static void bindWalletSecureCode(final String payPassword, final SecureCodeRequest secureCodeRequest, final ApiSuccessCallback callback) {

        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... arg0) {
                final Context context = AtworkApplication.baseContext;
                ApiResponse response = WalletApi.verifyMobileSecureCode(context, secureCodeRequest);

                if (response.isSuccess()) {
                    VerifyWalletMobileSecureCodeResponseJson respJ = (VerifyWalletMobileSecureCodeResponseJson) response.resultResponse;
                    final BindAccountRequest mBindAccountRequest = BindAccountRequest.newInstance()
                            .setSecureCode(respJ.result.captchaKey)
                            .setPayPassword(payPassword);

                    return WalletApi.bindAccount(context, mBindAccountRequest);
                }

                // On a failed check the verification response is returned, so no bind is sent and
                // the callback gets that error.
                return response;
            }

            @Override
            protected void onPostExecute(ApiResponse result) {
                if (result.isSuccess()) {
                    callback.onSuccess();

                } else {
                    ResponseDispatcher.dispatchError(result, callback);
                }
            }
        }.executeOnExecutor(ExecutorProvider.getRequestExecutor());
    }

    /**
     * Unbinds the account identified by tpAccountId; the request object is built on the worker
     * thread just before the call.
     */
    @SuppressLint("StaticFieldLeak")
    public static void unbindWalletAccount(final String tpAccountId, final ApiSuccessCallback callback) {

        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... arg0) {
                final Context context = AtworkApplication.baseContext;
                final UnbindAccountRequest mUnbindAccountRequest = UnbindAccountRequest.newInstance()
                        .setTpAccountId(tpAccountId);

                return WalletApi.unbindAccount(context, mUnbindAccountRequest);

            }

            @Override
            protected void onPostExecute(ApiResponse result) {
                if (result.isSuccess()) {
                    callback.onSuccess();
                } else {
                    ResponseDispatcher.dispatchError(result, callback);
                }
            }
        }.executeOnExecutor(ExecutorProvider.getRequestExecutor());
    }

    /**
     * Checks a mobile secure code on its own and hands the whole response body, including the
     * captchaKey, to the callback, so the caller can use the key in a later request.
     */
    @SuppressLint("StaticFieldLeak")
    public static void verifyWalletMobileSecureCode(final SecureCodeRequest secureCodeRequest, final ResponseCallback<VerifyWalletMobileSecureCodeResponseJson> callback) {

        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... arg0) {
                final Context context = AtworkApplication.baseContext;
                return WalletApi.verifyMobileSecureCode(context, secureCodeRequest);
            }

            @Override
            protected void onPostExecute(ApiResponse result) {
                if (result.isSuccess()) {
                    VerifyWalletMobileSecureCodeResponseJson respJ = (VerifyWalletMobileSecureCodeResponseJson) result.resultResponse;
                    callback.onSuccess(respJ);

                } else {
                    ResponseDispatcher.dispatchError(result, callback);
                }
            }
        }.executeOnExecutor(ExecutorProvider.getRequestExecutor());
    }

    /**
     * Queries the wallet account. The background step also caches the account in AppSettings, and
     * the callback receives it from the same response.
     */
    @SuppressLint("StaticFieldLeak")
    public static void queryWalletAccount(final ResponseCallback<WalletAccount> responseCallback) {

        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void... voids) {
                return fetchWalletAccount();
            }

            @Override
            protected void onPostExecute(ApiResponse result) {
                if (result.isSuccess()) {
                    QueryWalletAccountResponse respJ = (QueryWalletAccountResponse) result.resultResponse;
                    responseCallback.onSuccess(respJ.account);

                } else {
                    ResponseDispatcher.dispatchError(result, responseCallback);
                }
            }
        }.executeOnExecutor(ExecutorProvider.getRequestExecutor());
    }

    /**
     * Used by queryWalletAccount to run the query. On success it stores the account through
     * AppSettings, so later checkWalletAccount calls can answer from the cache. The response is
     * returned unchanged whether or not it succeeded.
     */
    @NonNull
    private static ApiResponse fetchWalletAccount() {
        final Context context = AtworkApplication.baseContext;
        ApiResponse response = WalletApi.queryWalletAccount(context);

        if (response.isSuccess()) {
            QueryWalletAccountResponse respJ = (QueryWalletAccountResponse) response.resultResponse;
            AppSettings.getInstance().setWalletAccount(context, respJ.account);

        }
        return response;
    }

    /**
     * Callback for checkWalletAccount. showLoading is called only when a server query is needed,
     * and on that path it comes before onAccountChecked. isPwdValid is true when the account has a
     * pay password.
     */
    public interface AccountCheckCallback {
        void onAccountChecked(boolean isPwdValid);

        void showLoading();
    }
}
