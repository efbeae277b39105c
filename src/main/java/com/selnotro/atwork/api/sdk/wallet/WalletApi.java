/*
 * Wraps wallet endpoints as static blocking calls built on three helpers. url builds the full
 * address with the login user's access token as a query parameter. post turns a body into JSON,
 * sends it and parses the answer. parse turns a successful network answer's body into the given
 * response class. The GET calls (account and envelope detail) skip post and call parse directly,
 * and each public method only picks the path, the body and the class to parse into.
 */
package com.selnotro.atwork.api.sdk.wallet;

import android.content.Context;

import com.google.gson.Gson;
import com.selnotro.atwork.api.sdk.config.ApiUrlConfig;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.api.sdk.util.GsonHelper;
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
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;

/**
 * The login user's wallet on the backend: account, mobile and pay password, red envelopes and
 * payments. Blocking calls; each returns the answer with its parsed body.
 */
public class WalletApi {

    /**
     * The token is appended after '?' as the only query parameter, so a path passed here must not
     * carry its own query string. The token is fetched from LoginUserInfo on each call.
     */
    private static String url(Context context, String path) {
        return ApiUrlConfig.getInstance().buildUrl(path) + "?access_token=" + LoginUserInfo.getInstance().getLoginUserAccessToken(context);
    }

    private static <T extends BasicResponseJSON> ApiResponse post(Context context, String path, Object body, Class<T> clazz) {
        // A String body is sent as it is, so JSON text built elsewhere (postTransaction) is not
        // quoted again by Gson. Any other object goes through a default Gson, which writes its
        // fields under their SerializedName keys, leaves out transient fields and omits null ones.
        String json = body instanceof String ? (String) body : new Gson().toJson(body);
        return parse(HttpClient.getInstance().post(url(context, path), json), clazz);
    }

    private static <T extends BasicResponseJSON> ApiResponse parse(ApiResponse response, Class<T> clazz) {
        // Only a network success gets a parsed body. On a network failure the response comes back
        // as the client returned it, so callers must check isNetSuccess before reading the result
        // response.
        if (response.isNetSuccess()) {
            response.setResultResponse(GsonHelper.fromJsonOrNull(response.result, clazz));
        }
        return response;
    }

    public static ApiResponse queryWalletAccount(Context context) {
        return parse(HttpClient.getInstance().get(url(context, "wallet/account")), QueryWalletAccountResponse.class);
    }

    /**
     * Sends an SMS code to the mobile given, to bind it in place of the current one.
     */
    public static ApiResponse unbindAccount(Context context, UnbindAccountRequest request) {
        // Parsed into the base BasicResponseJSON, so the caller gets only the shared fields and no
        // subclass payload.
        return post(context, "wallet/account/unbind", request, BasicResponseJSON.class);
    }

    public static ApiResponse verifyMobileSecureCode(Context context, SecureCodeRequest request) {
        return post(context, "wallet/secure-codes/verify", request, VerifyWalletMobileSecureCodeResponseJson.class);
    }

    public static ApiResponse bindAccount(Context context, BindAccountRequest request) {
        return post(context, "wallet/account/bind", request, BasicResponseJSON.class);
    }

    public static ApiResponse resetPassword(Context context, WalletPasswordRequest request) {
        return post(context, "wallet/pay-password/reset", request, BasicResponseJSON.class);
    }

    public static ApiResponse modifyPayPassword(Context context, ModifyPayPasswordRequest request) {
        return post(context, "wallet/pay-password", request, BasicResponseJSON.class);
    }

    public static ApiResponse giveRedEnvelope(Context context, GiveRedEnvelopeRequest request) {
        return post(context, "wallet/red-envelopes", request, GiveRedEnvelopeResponseJson.class);
    }

    public static ApiResponse giveMultiDiscussionRedEnvelope(Context context, GiveMultiRedEnvelopeRequest request) {
        return post(context, "wallet/red-envelopes/discussions", request, GiveMultiDiscussionRedEnvelopeResponseJson.class);
    }

    public static ApiResponse grabRedEnvelope(Context context, GrabRedEnvelopeRequest request) {
        // The transaction id goes into the path, and because it is transient in
        // GrabRedEnvelopeRequest the JSON body carries only to and to_type. A null id becomes the
        // text "null" in the path through string concatenation.
        return post(context, "wallet/red-envelopes/" + request.mTransactionId + "/grab", request, GrabRedEnvelopeResponseJson.class);
    }

    public static ApiResponse queryRedEnvelopeGainDetail(Context context, GainDetailRequest request) {
        // A GET with no body: only the request's transaction id is read, and it goes into the
        // path.
        return parse(HttpClient.getInstance().get(url(context, "wallet/red-envelopes/" + request.mTransactionId)), QueryRedEnvelopeGainDetailResponseJson.class);
    }

    /**
     * A web app's payment, its JSON as the page gave it with the pay password added.
     */
    public static ApiResponse postTransaction(Context context, String payload) {
        // The payload String goes to post unchanged, where the instanceof check sends it without
        // serializing it again.
        return post(context, "wallet/transactions", payload, BasicResponseJSON.class);
    }
}
