/*
 * Blocking discussion API calls. Each method formats an endpoint from ApiEndpoints with the
 * logged-in user's access token and sends it through the shared HttpClient. Only when the network
 * call succeeded does it parse the body into a reply model, stored as the ApiResponse's
 * resultResponse. The finished ApiResponse is returned directly either way, so these methods are
 * called from background work such as DiscussionAsyncNetService's doInBackground. createDiscussion
 * also builds its request body from the chosen participants.
 */
package com.selnotro.atwork.api.sdk.discussion;

import android.content.Context;
import android.support.annotation.Nullable;

import com.selnotro.atwork.api.sdk.ApiEndpoints;
import com.selnotro.atwork.api.sdk.discussion.requestJson.CreateDiscussionRequest;
import com.selnotro.atwork.api.sdk.discussion.requestJson.DismissDiscussionRequest;
import com.selnotro.atwork.api.sdk.discussion.responseJson.CreateDiscussionResponseJson;
import com.selnotro.atwork.api.sdk.discussion.responseJson.QueryDiscussionResponseJson;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.api.sdk.util.GsonHelper;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Discussion相关Api管理
 */
public class DiscussionService {

    private static final String TAG = DiscussionService.class.getName();
    /**
     * Eager singleton with no state of its own; every method reads login info from the Context it
     * is given.
     */
    private static DiscussionService instance = new DiscussionService();

    public static DiscussionService getInstance() {
        return instance;
    }

    private DiscussionService() {

    }





    /**
     * 获取单个讨论组信息
     *
     * @param discussionId 讨论组id
     */
    public ApiResponse queryDiscussion(Context context, final String discussionId) {
        // Placeholders are filled with the discussion id and then the access token. fromJsonOrNull
        // yields null on a parse error, so resultResponse can be null even after a network
        // success.
        String url = String.format(ApiEndpoints.getInstance().getQueryDiscussionUrl(), discussionId, LoginUserInfo.getInstance().getLoginUserAccessToken(context));
        ApiResponse response = HttpClient.getInstance().get(url);
        if (response.isNetSuccess()) {
            QueryDiscussionResponseJson detail = GsonHelper.fromJsonOrNull(response.result, QueryDiscussionResponseJson.class);
            response.setResultResponse(detail);
        }
        return response;
    }


    /**
     * 获取单个讨论组信息
     *
     * @param discussionId 讨论组id
     */
    public ApiResponse queryDiscussionDetail(Context context, final String discussionId) {
        // Same flow and reply model as queryDiscussion, but against the discussion detail
        // endpoint.
        String url = String.format(ApiEndpoints.getInstance().getQueryDiscussionDetailUrl(), discussionId, LoginUserInfo.getInstance().getLoginUserAccessToken(context));
        ApiResponse response = HttpClient.getInstance().get(url);
        if (response.isNetSuccess()) {
            QueryDiscussionResponseJson detail = GsonHelper.fromJsonOrNull(response.result, QueryDiscussionResponseJson.class);
            response.setResultResponse(detail);
        }
        return response;
    }

    /**
     * 修改讨论组信息
     */
    public ApiResponse updateDiscussion(Context context, final String discussionId, final String json) {
        String url = String.format(ApiEndpoints.getInstance().getUpdateDiscussionUrl(), discussionId, LoginUserInfo.getInstance().getLoginUserAccessToken(context));
        // The JSON body is sent exactly as the caller built it, and the reply is parsed only as a
        // basic status model.
        ApiResponse response = HttpClient.getInstance().post(url, json);

        if (response.isNetSuccess()) {
            BasicResponseJSON detail = GsonHelper.fromJsonOrNull(response.result, BasicResponseJSON.class);
            response.setResultResponse(detail);
        }
        return response;
    }

    public ApiResponse updateDiscussionMembers(Context context, final String discussionId, final String json) {
        // Member changes post the caller's JSON unchanged to the member-update endpoint, with the
        // discussion id and then the token in the URL.
        String url = String.format(ApiEndpoints.getInstance().getUpdateDiscussionMembersUrl(), discussionId, LoginUserInfo.getInstance().getLoginUserAccessToken(context));
        ApiResponse response = HttpClient.getInstance().post(url, json);

        if (response.isNetSuccess()) {
            BasicResponseJSON detail = GsonHelper.fromJsonOrNull(response.result, BasicResponseJSON.class);
            response.setResultResponse(detail);
            return response;
        }
        return response;
    }

    public ApiResponse removeDiscussionMembers(Context context, final String discussionId, final String json) {
        // Member removal uses its own endpoint but the same unchanged body and basic status reply
        // as updateDiscussionMembers.
        String url = String.format(ApiEndpoints.getInstance().getRemoveDiscussionMembersUrl(), discussionId, LoginUserInfo.getInstance().getLoginUserAccessToken(context));
        ApiResponse response = HttpClient.getInstance().post(url, json);
        if (response.isNetSuccess()) {
            BasicResponseJSON detail = GsonHelper.fromJsonOrNull(response.result, BasicResponseJSON.class);
            response.setResultResponse(detail);
            return response;
        }

        return response;
    }


    public ApiResponse inviteDiscussionMembers(Context context, final String discussionId, final String json) {
        // Posts to the discussion-settings update URL; DiscussionAsyncNetService.updateSettings
        // sends its settings through here.
        String url = String.format(ApiEndpoints.getInstance().getUpdateDiscussionSettingsUrl(), discussionId, LoginUserInfo.getInstance().getLoginUserAccessToken(context));
        ApiResponse response = HttpClient.getInstance().post(url, json);
        if (response.isNetSuccess()) {
            BasicResponseJSON detail = GsonHelper.fromJsonOrNull(response.result, BasicResponseJSON.class);
            response.setResultResponse(detail);
            return response;
        }
        return response;
    }


    /**
     * 获得讨论组设置
     * @param discussionId
     * @return
     */
    public ApiResponse queryDiscussionSettings(Context context, final String discussionId) {
        // GET with the discussion id and the token; the settings are read from the raw result text
        // by the caller, not from this basic model.
        String url = String.format(ApiEndpoints.getInstance().getQueryDiscussionSettingsUrl(), discussionId, LoginUserInfo.getInstance().getLoginUserAccessToken(context));
        ApiResponse response = HttpClient.getInstance().get(url);
        if (response.isNetSuccess()) {
            BasicResponseJSON detail = GsonHelper.fromJsonOrNull(response.result, BasicResponseJSON.class);
            response.setResultResponse(detail);
            return response;
        }
        return response;
    }



    /**
     * 创建讨论组
     */
    public ApiResponse createDiscussion(Context context, @Nullable User createBy, final List<ShowListItem> discussion) {

        // Creation needs only the access token in its URL, because the discussion id comes back in
        // the reply.
        String url = String.format(ApiEndpoints.getInstance().getCreateDiscussionUrl(), LoginUserInfo.getInstance().getLoginUserAccessToken(context));

        CreateDiscussionRequest data = new CreateDiscussionRequest();
        //建群信息
        String groupNames = null;

        List<UserHandleInfo> members = new ArrayList<>();

        int i = 0;
        StringBuilder tmp = new StringBuilder();
        // Each participant adds its title to the comma-joined name and becomes one member entry
        // with its id, domain id, title, avatar and status copied over. An empty list gives an
        // empty name and no members.
        for (ShowListItem participant : discussion) {
            if (i != 0) {
                tmp.append(",");
            }
            tmp.append(participant.getParticipantTitle());

            UserHandleInfo member = new UserHandleInfo();
            member.mUserId = participant.getId();
            member.mDomainId = participant.getDomainId();
            member.mShowName = participant.getParticipantTitle();
            member.mAvatar = participant.getAvatar();
            member.mStatus = participant.getStatus();
            members.add(member);

            i++;
        }
        groupNames = tmp.toString();
        // Names longer than 15 characters are cut to their first 14. For example,
        // "Sales,Support,Finance" has 21 characters and becomes "Sales,Support,", trailing comma
        // included.
        if (groupNames.length() > 15) {
            groupNames = groupNames.substring(0, 14);
        }


        data.mName = groupNames;
        data.mMembers = members;


        // The creator field is set only when createBy is given; otherwise it is left as the
        // request object holds it.
        if (null != createBy) {
            data.mCreator = createBy.toUserHandleInfo();
        }

        Gson g = new Gson();
        String json = g.toJson(data);
        // The request is serialized with a plain Gson and the reply parsed as
        // CreateDiscussionResponseJson.
        ApiResponse response = HttpClient.getInstance().post(url, json);
        if (response.isNetSuccess()) {
            CreateDiscussionResponseJson detail = GsonHelper.fromJsonOrNull(response.result, CreateDiscussionResponseJson.class);
            response.setResultResponse(detail);
        }
        return response;
    }



    /**
     * 退出讨论组
     *
     * @param discussionId 讨论组id
     */
    public ApiResponse quitDiscussion(Context context, final String discussionId,final String userId) {
        // The URL takes the discussion id, the user id and the token in that order, and the call
        // is an HTTP DELETE with no body.
        String url = String.format(ApiEndpoints.getInstance().getQuitDiscussionUrl(), discussionId, userId, LoginUserInfo.getInstance().getLoginUserAccessToken(context));
        ApiResponse response = HttpClient.getInstance().delete(url);
        if (response.isNetSuccess()) {
            BasicResponseJSON detail = GsonHelper.fromJsonOrNull(response.result, BasicResponseJSON.class);
            response.setResultResponse(detail);
            return response;
        }
        return response;
    }

    /**
     * 销毁讨论组
     *
     * @param discussionId 讨论组id
     */
    public ApiResponse dismissDiscussion(Context context, final String discussionId) {
        // AppConfig2.DOMAIN_ID goes between the discussion id and the token in the URL, and the
        // body is a freshly constructed DismissDiscussionRequest serialized by JsonUtil.
        String url = String.format(ApiEndpoints.getInstance().getDismissDiscussionUrl(), discussionId, AppConfig2.DOMAIN_ID, LoginUserInfo.getInstance().getLoginUserAccessToken(context));

        DismissDiscussionRequest request = new DismissDiscussionRequest();

        ApiResponse response = HttpClient.getInstance().post(url, JsonUtil.toJson(request));
        if (response.isNetSuccess()) {
            BasicResponseJSON detail = GsonHelper.fromJsonOrNull(response.result, BasicResponseJSON.class);
            response.setResultResponse(detail);
            return response;
        }
        return response;
    }







}
