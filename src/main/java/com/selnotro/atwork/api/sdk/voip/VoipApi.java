/*
 * Calls the backend's meeting endpoints, blocking until each answers, and returns the ApiResponse.
 * Every call but the query builds a JSON body from the optional meeting info and voip type, adds
 * any members, and posts it to a meetings path with the login user's access token in the query.
 * The query is a GET on the same kind of URL. A net-successful reply is parsed into the response
 * class each call names and stored as the response's result response.
 */
package com.selnotro.atwork.api.sdk.voip;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selnotro.atwork.api.sdk.ApiEndpoints;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.api.sdk.util.GsonHelper;
import com.selnotro.atwork.api.sdk.voip.responseJson.CreateOrQueryMeetingResponseJson;
import com.selnotro.atwork.api.sdk.voip.responseJson.InviteMembersResponseJson;
import com.selnotro.atwork.api.sdk.voip.responseJson.JoinConfResponseJson;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.model.voip.MeetingInfo;
import com.selnotro.atwork.infrastructure.model.voip.VoipType;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;

import java.util.List;

/**
 * The backend's meeting endpoints (meetings/...); each call blocks. The backend tells the members
 * of each change by a VOIP post.
 */
public class VoipApi {

    /**
     * The body holds meeting, voip_type, creator and members, each person carrying a name taken
     * from the show name; the reply parses as a meeting with its members.
     */
    public static ApiResponse createMeeting(Context context, MeetingInfo meetingInfo, UserHandleInfo creator, VoipType voipType, List<UserHandleInfo> users) {
        JsonObject body = body(meetingInfo, voipType);
        body.add("creator", user(creator));
        body.add("members", users(users));
        return send(context, "meetings", body, CreateOrQueryMeetingResponseJson.class);
    }

    /**
     * The only GET call; meetingId and the token fill the URL's two %s slots in that order.
     */
    public static ApiResponse queryMeeting(Context context, String meetingId) {
        String url = String.format(ApiEndpoints.getInstance().buildVoipUrl("meetings/%s?access_token=%s"), meetingId, token(context));
        return parse(HttpClient.getInstance().get(url), CreateOrQueryMeetingResponseJson.class);
    }

    public static ApiResponse inviteMembers(Context context, String meetingId, MeetingInfo meetingInfo, VoipType voipType, List<UserHandleInfo> users) {
        JsonObject body = body(meetingInfo, voipType);
        body.add("members", users(users));
        return send(context, "meetings/" + meetingId + "/invite", body, InviteMembersResponseJson.class);
    }

    /**
     * The body holds the meeting info and the member; no voip_type is sent.
     */
    public static ApiResponse removeMember(Context context, String meetingId, MeetingInfo meetingInfo, UserHandleInfo member) {
        JsonObject body = body(meetingInfo, null);
        body.add("member", user(member));
        return send(context, "meetings/" + meetingId + "/remove", body, BasicResponseJSON.class);
    }

    public static ApiResponse joinMeeting(Context context, String meetingId, MeetingInfo meetingInfo, VoipType voipType) {
        return send(context, "meetings/" + meetingId + "/join", body(meetingInfo, voipType), JoinConfResponseJson.class);
    }

    public static ApiResponse leaveMeeting(Context context, String meetingId, MeetingInfo meetingInfo, UserHandleInfo member) {
        JsonObject body = body(meetingInfo, null);
        body.add("member", user(member));
        return send(context, "meetings/" + meetingId + "/leave", body, BasicResponseJSON.class);
    }

    public static ApiResponse endMeeting(Context context, String meetingId, MeetingInfo meetingInfo) {
        return send(context, "meetings/" + meetingId + "/end", body(meetingInfo, null), BasicResponseJSON.class);
    }

    /**
     * Posts an empty object, {}, so only the path and the token carry the request.
     */
    public static ApiResponse refreshMeeting(Context context, String meetingId) {
        return send(context, "meetings/" + meetingId + "/refresh", new JsonObject(), BasicResponseJSON.class);
    }

    private static String token(Context context) {
        return LoginUserInfo.getInstance().getLoginUserAccessToken(context);
    }

    /**
     * The path and ?access_token=%s go through buildVoipUrl and then format fills in the token, so
     * meetings/m1/join ends in ?access_token= followed by the token; a path holding % would be
     * read as a format specifier.
     */
    private static ApiResponse send(Context context, String path, JsonObject body, Class<? extends BasicResponseJSON> type) {
        String url = String.format(ApiEndpoints.getInstance().buildVoipUrl(path + "?access_token=%s"), token(context));
        return parse(HttpClient.getInstance().post(url, body.toString()), type);
    }

    /**
     * Only net-successful responses are parsed; others come back untouched, so callers check the
     * status before reading the result response.
     */
    private static ApiResponse parse(ApiResponse response, Class<? extends BasicResponseJSON> type) {
        if (response.isNetSuccess()) {
            response.setResultResponse(GsonHelper.fromJsonOrNull(response.result, type));
        }
        return response;
    }

    /**
     * Keys are added only for non-null arguments; voip_type carries the enum constant's name.
     */
    private static JsonObject body(MeetingInfo meetingInfo, VoipType voipType) {
        JsonObject body = new JsonObject();
        if (null != meetingInfo) {
            body.add("meeting", new com.google.gson.Gson().toJsonTree(meetingInfo));
        }
        if (null != voipType) {
            body.addProperty("voip_type", voipType.name());
        }
        return body;
    }

    /**
     * Serializes the handle with Gson, then sets name from mShowName, replacing any name the
     * serialization produced.
     */
    private static JsonObject user(UserHandleInfo user) {
        JsonObject json = new com.google.gson.Gson().toJsonTree(user, UserHandleInfo.class).getAsJsonObject();
        json.addProperty("name", user.mShowName);
        return json;
    }

    /**
     * Keeps the list's order; each entry goes through user.
     */
    private static JsonArray users(List<UserHandleInfo> users) {
        JsonArray array = new JsonArray();
        for (UserHandleInfo user : users) {
            array.add(user(user));
        }
        return array;
    }
}
