package com.selnotro.atwork.api.sdk.message.model;

import android.content.Context;

import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of messages as the server sends it. The messages stay raw JSON until
 * toPostTypeMessage converts them, since each one's class depends on its "type".
 */
public class OfflineMessageResponseJson {

    public int status;

    public String message;

    public Result result;

    public static class Result {

        public JSONArray messages = new JSONArray();

        /**
         * The "identifies" object as JSON text (sender id to identity), or null.
         */
        public String identifies;
    }

    /**
     * Parses a body; null when it is not a JSON object.
     */
    public static OfflineMessageResponseJson createInstance(String json) {
        try {
            JSONObject object = new JSONObject(json);
            OfflineMessageResponseJson responseJson = new OfflineMessageResponseJson();
            responseJson.status = object.optInt("status", -1);
            responseJson.message = object.optString("message");
            responseJson.result = new Result();
            JSONObject result = object.optJSONObject("result");
            if (null != result) {
                JSONArray messages = result.optJSONArray("messages");
                if (null != messages) {
                    responseJson.result.messages = messages;
                }
                JSONObject identifies = result.optJSONObject("identifies");
                if (null != identifies) {
                    responseJson.result.identifies = identifies.toString();
                }
            }
            return responseJson;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The messages as message objects, in order; a message of an unknown type is skipped.
     */
    public List<PostTypeMessage> toPostTypeMessage(Context context) {
        List<PostTypeMessage> messages = new ArrayList<>();
        for (int i = 0; i < result.messages.length(); i++) {
            JSONObject item = result.messages.optJSONObject(i);
            if (null == item) {
                continue;
            }
            PostTypeMessage postTypeMessage = JsonUtil.parsePostTypeMessage(item.toString());
            if (null != postTypeMessage) {
                messages.add(postTypeMessage);
            }
        }
        return messages;
    }
}
