/*
 * Wraps the user endpoints. Each method reads the logged-in user's access token (and, for some
 * calls, the user id) and fills an ApiEndpoints URL template with String.format. It then makes one
 * blocking HttpClient call and, when the network call succeeds, parses the body with GsonHelper
 * into a typed reply attached to the ApiResponse. Write calls build their JSON body with Gson from
 * a request object or take it ready-made from the caller. Because every call blocks, UserManager
 * runs them inside AsyncTasks, and the shared instance keeps no state of its own.
 */
package com.selnotro.atwork.api.sdk.user;

import android.content.Context;

import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.ApiEndpoints;
import com.selnotro.atwork.api.sdk.util.GsonHelper;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.BaseApi;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.api.sdk.user.request.AvatarUpdateRequest;
import com.selnotro.atwork.api.sdk.user.request.PasswordChangeRequest;
import com.selnotro.atwork.api.sdk.user.request.UserIdRequest;
import com.selnotro.atwork.api.sdk.user.request.UserProfileRequest;
import com.selnotro.atwork.api.sdk.user.request.UserProfileRequest2;
import com.selnotro.atwork.api.sdk.user.responseJson.CheckSpecialViewResponse;
import com.selnotro.atwork.api.sdk.user.responseJson.GetCustomizationsResponse;
import com.selnotro.atwork.api.sdk.user.responseJson.ModifyPasswordResponse;
import com.selnotro.atwork.api.sdk.user.responseJson.QueryUserResponseJson;
import com.selnotro.atwork.api.sdk.user.responseJson.SearchUserResponseJson;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.google.gson.Gson;

import java.util.List;

public class UserApi extends BaseApi {

    private static final String TAG = "com.selnotro.atwork.api.sdk.user.b";

    /**
     * Created eagerly when the class loads and returned by getInstance; the private constructor
     * keeps other classes from creating more instances.
     */
    private static UserApi sInstance = new UserApi();

    private UserApi() {
    }

    public static UserApi getInstance() {
        return sInstance;
    }

    /**
     * 获取当前登录用户
     */
    public ApiResponse getCurrentUser(Context context) {

        String path = ApiEndpoints.getInstance().getCurrentUserUrl();
        String token = LoginUserInfo.getInstance().getLoginUserAccessToken(context);

        // This template takes only the token.
        String pathFull = String.format(path, token);
        ApiResponse apiResponse = HttpClient.getInstance().doGet(pathFull);
        // Parsing happens only on network success; on a network failure resultResponse is left as
        // it was, so callers must check the status before casting it.
        if(apiResponse.isNetSuccess()){
            apiResponse.setResultResponse(GsonHelper.fromJsonOrNull(apiResponse.result, QueryUserResponseJson.class));
        }
        return apiResponse;
    }

    /**
     * 根据 id 列表批量查询用户
     *
     */
    public ApiResponse searchUsers(Context context, List<String> ids) {
        // Each id is followed by a comma, so [a, b] becomes a,b, and an empty list becomes an
        // empty string. The ids go into the URL as they are.
        StringBuilder stringBuilder = new StringBuilder();
        for (String item : ids) {
            stringBuilder.append(item);
            stringBuilder.append(",");
        }

        String path = ApiEndpoints.getInstance().getSearchUsersUrl();

        String token = LoginUserInfo.getInstance().getLoginUserAccessToken(context);

        String pathFull = String.format(path, stringBuilder.toString(), token);

        ApiResponse apiResponse = HttpClient.getInstance().doGet(pathFull);
        if (apiResponse.isNetSuccess()) {
            apiResponse.setResultResponse(GsonHelper.fromJsonOrNull(apiResponse.result, SearchUserResponseJson.class));
        }
        return apiResponse;
    }

    /**
     * Looks a user up by the id field, passing the identifier through unchanged; UserManager
     * passes userId@domainId here.
     */
    public ApiResponse queryUserById(Context context, String identifier) {
        return queryUserByField(context, identifier, "id");
    }

    /**
     * fieldType is formatted into the URL between the identifier and the token; queryUserById
     * passes id.
     */
    public ApiResponse queryUserByField(Context context, String identifier, String fieldType) {
        String path = ApiEndpoints.getInstance().getQueryUserUrl();
        String token = LoginUserInfo.getInstance().getLoginUserAccessToken(context);

        String pathFull = String.format(path, identifier, fieldType, token);
        ApiResponse apiResponse = HttpClient.getInstance().doGet(pathFull);
        if(apiResponse.isNetSuccess()){
            apiResponse.setResultResponse(GsonHelper.fromJsonOrNull(apiResponse.result, QueryUserResponseJson.class));
        }
        return apiResponse;
    }

    /**
     * The user id from the User object goes both into the URL and into the body.
     */
    public ApiResponse updateUser(Context context, User user, boolean updateProfile) {
        String path = ApiEndpoints.getInstance().getUpdateUserUrl();
        String token = LoginUserInfo.getInstance().getLoginUserAccessToken(context);
        String pathFull = String.format(path, user.mUserId, token);

        String body;

        // A profile update sends the domain, shown name, alias, id, avatar and extra info;
        // otherwise only the domain and user id are sent. The name comes from getShowName, not
        // from a raw name field.
        if(updateProfile) {
            UserProfileRequest request = new UserProfileRequest();
            request.mDomainId = user.mDomainId;
            request.mName = user.getShowName();
            request.mAlias = user.mAlias;
            request.mUserId = user.mUserId;
            request.mAvatar = user.mAvatar;
            request.mExtInfo = user.mExtInfo;

            body = new Gson().toJson(request);
        } else {
            UserIdRequest request = new UserIdRequest();
            request.mDomainId = user.mDomainId;
            request.mUserId = user.mUserId;

            body = new Gson().toJson(request);
        }

        ApiResponse apiResponse = HttpClient.getInstance().doPost(pathFull, body);
        if(apiResponse.isNetSuccess()){
            apiResponse.setResultResponse(GsonHelper.fromJsonOrNull(apiResponse.result, BasicResponseJSON.class));
        }

        return apiResponse;
    }

    /**
     * Posts the given request as JSON to the profile endpoint for userId, and parses the reply
     * only as a basic response.
     */
    public ApiResponse setUserProfile(Context context, String userId, UserProfileRequest2 request) {
        String path = ApiEndpoints.getInstance().getUserProfileUrl();
        String token = LoginUserInfo.getInstance().getLoginUserAccessToken(context);
        String pathFull = String.format(path, userId, token);

        String body;

        body = new Gson().toJson(request);

        ApiResponse apiResponse = HttpClient.getInstance().doPost(pathFull, body);
        if(apiResponse.isNetSuccess()){
            apiResponse.setResultResponse(GsonHelper.fromJsonOrNull(apiResponse.result, BasicResponseJSON.class));
        }

        return apiResponse;
    }

    /**
     * Same flow as setUserProfile with the same request type, but sent to the preference endpoint.
     */
    public ApiResponse setUserPreference(Context context, String userId, UserProfileRequest2 request) {
        String path = ApiEndpoints.getInstance().getUserPreferenceUrl();
        String token = LoginUserInfo.getInstance().getLoginUserAccessToken(context);
        String pathFull = String.format(path, userId, token);

        String body = new Gson().toJson(request);

        ApiResponse apiResponse = HttpClient.getInstance().doPost(pathFull, body);
        if(apiResponse.isNetSuccess()){
            apiResponse.setResultResponse(GsonHelper.fromJsonOrNull(apiResponse.result, BasicResponseJSON.class));
        }

        return apiResponse;
    }


    /**
     * Posts an AvatarUpdateRequest as JSON to the state endpoint for userId.
     */
    public ApiResponse setUserState(Context context, String userId, AvatarUpdateRequest request) {
        String path = ApiEndpoints.getInstance().getUserStateUrl();
        String token = LoginUserInfo.getInstance().getLoginUserAccessToken(context);
        String pathFull = String.format(path, userId, token);

        String body = new Gson().toJson(request);

        ApiResponse apiResponse = HttpClient.getInstance().doPost(pathFull, body);
        if(apiResponse.isNetSuccess()){
            apiResponse.setResultResponse(GsonHelper.fromJsonOrNull(apiResponse.result, BasicResponseJSON.class));
        }

        return apiResponse;
    }

    public ApiResponse modifyPassword(Context context, String userId, String oldPassword, String newPassword) {

        // A non-empty MODIFY_PASSWORD_URL in AppConfig2 replaces the endpoint template; either
        // template must take the user id first and the token second.
        String path = StringUtils.isEmpty(AppConfig2.MODIFY_PASSWORD_URL) ?  ApiEndpoints.getInstance().getModifyPasswordUrl() : AppConfig2.MODIFY_PASSWORD_URL;
        String token = LoginUserInfo.getInstance().getLoginUserAccessToken(context);
        String pathFull = String.format(path, userId, token);

        // The body comes from PasswordChangeRequest.newInstance, which is given the context along
        // with both passwords.
        PasswordChangeRequest passwordChangeRequest = PasswordChangeRequest.newInstance(context, oldPassword, newPassword);
        String body = new Gson().toJson(passwordChangeRequest);

        ApiResponse apiResponse = HttpClient.getInstance().doPost(pathFull, body);
        // The reply type here is ModifyPasswordResponse, which UserManager.modifyPassword casts to
        // on success.
        if(apiResponse.isNetSuccess()){
            apiResponse.setResultResponse(GsonHelper.fromJsonOrNull(apiResponse.result, ModifyPasswordResponse.class));
        }

        return apiResponse;
    }

    public ApiResponse queryUserStatus(Context context, String userId, String domain) {
        String path = ApiEndpoints.getInstance().getUserStatusUrl();
        String currentUserId = LoginUserInfo.getInstance().getLoginUserId(context);
        String token = LoginUserInfo.getInstance().getLoginUserAccessToken(context);

        // The URL takes the logged-in user's id, the queried user, the domain and then the token,
        // in that order.
        String pathFull = String.format(path, currentUserId, userId, domain, token);

        // Unlike the other queries here, this goes through sendRequest rather than doGet.
        ApiResponse apiResponse = HttpClient.getInstance().sendRequest(pathFull);

        if(apiResponse.isNetSuccess()){
            apiResponse.setResultResponse(GsonHelper.fromJsonOrNull(apiResponse.result, BasicResponseJSON.class));
        }

        return apiResponse;
    }

    /**
     * 更新用户的相关信息
     * @param context 上下文对象
     * @param body ${@link UserAuthRequest} 中的 json 对象拼接而成
     * @param targetId 目标 user id
     * @param callback 回调
     * @return 请求的大致结果
     */
    public ApiResponse updateUser(Context context, String body, String targetId, ActionCallback callback) {
        String currentUserId = LoginUserInfo.getInstance().getLoginUserId(context);
        String token = LoginUserInfo.getInstance().getLoginUserAccessToken(context);

        // The body is posted as given; the logged-in user id, targetId and token fill the template
        // in that order, and the reply is parsed only as a basic response.
        String pathFull = String.format(ApiEndpoints.getInstance().getUpdateUserSettingsUrl(), currentUserId, targetId, token);

        ApiResponse apiResponse = HttpClient.getInstance().doPost(pathFull, body);
        if(apiResponse.isNetSuccess()){
            apiResponse.setResultResponse(GsonHelper.fromJsonOrNull(apiResponse.result, BasicResponseJSON.class));
        }
        return apiResponse;
    }

    /**
     * 携带验证码查询指定用户
     * @param context 上下文
     * @param targetId 目标用户 id
     * @param domainId 要查询 user 所指定的 domainId
     * @param verifyCode 验证码
     * @return 请求的大致结果
     */
    public ApiResponse verifyUser(Context context, String targetId, String domainId, String verifyCode) {
        String token = LoginUserInfo.getInstance().getLoginUserAccessToken(context);
        String currentUserId = LoginUserInfo.getInstance().getLoginUserId(context);

        String path = ApiEndpoints.getInstance().getVerifyUserUrl();

        // The verify code travels in the URL, between the domain id and the token.
        String pathFull = String.format(path, currentUserId, targetId, domainId, verifyCode, token);

        ApiResponse apiResponse = HttpClient.getInstance().doGet(pathFull);
        if(apiResponse.isNetSuccess()){
            apiResponse.setResultResponse(GsonHelper.fromJsonOrNull(apiResponse.result, BasicResponseJSON.class));
        }

        return apiResponse;
    }

    public ApiResponse submitFeedback(Context context, String body) {
        String token = LoginUserInfo.getInstance().getLoginUserAccessToken(context);
        // Only the token goes into the URL; the feedback content is the caller's ready-made JSON
        // body.
        String pathFull = String.format(ApiEndpoints.getInstance().getFeedbackUrl(), token);

        ApiResponse apiResponse = HttpClient.getInstance().doPost(pathFull, body);
        if(apiResponse.isNetSuccess()){
            apiResponse.setResultResponse(GsonHelper.fromJsonOrNull(apiResponse.result, BasicResponseJSON.class));
        }
        return apiResponse;
    }

    public ApiResponse getCustomizations(Context context) {
        String token = LoginUserInfo.getInstance().getLoginUserAccessToken(context);
        // The domain comes from the configured AppConfig2.DOMAIN_ID, not from the logged-in user.
        String pathFull = String.format(ApiEndpoints.getInstance().getCustomizationsUrl(), AppConfig2.DOMAIN_ID, token);

        ApiResponse apiResponse = HttpClient.getInstance().doGet(pathFull);
        if(apiResponse.isNetSuccess()){
            apiResponse.setResultResponse(GsonHelper.fromJsonOrNull(apiResponse.result, GetCustomizationsResponse.class));
        }
        return apiResponse;
    }

    public ApiResponse checkSpecialView(Context context, String userId) {
        String token = LoginUserInfo.getInstance().getLoginUserAccessToken(context);
        // Sends userId to the special-view endpoint and parses the reply as
        // CheckSpecialViewResponse.
        String pathFull = String.format(ApiEndpoints.getInstance().getCheckSpecialViewUrl(), userId, token);

        ApiResponse apiResponse = HttpClient.getInstance().doGet(pathFull);
        if(apiResponse.isNetSuccess()){
            apiResponse.setResultResponse(GsonHelper.fromJsonOrNull(apiResponse.result, CheckSpecialViewResponse.class));
        }

        return apiResponse;
    }

    /**
     * Callback for updates that return no data. UserManager.updateUserSettings calls onActionDone
     * on success, and fail with the status code and error text otherwise.
     */
    public interface ActionCallback extends ApiCallback {

        /**
         * 操作成功
         */
        void onActionDone();
    }

    /**
     * Receives an untyped result: fetchUserInfo passes a parsed UserAuthRequest, or null when the
     * request fails.
     */
    public interface ObjectCallback {

        void onDataReceived(Object authResponse);

    }



}
