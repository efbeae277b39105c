package com.selnotro.atwork.infrastructure.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.InstanceCreator;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.CmdPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.EventPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.NotifyPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.SystemPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.VoipPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ack.AckPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class JsonUtil {

    public  static  String toJson(Object object) {
        return  new Gson().toJson(object) ;
    }


    /**
     * 转换Json时对属性进行 Expose 注解修饰过滤
     */
    public  static  String toJsonExposedOnly(Object object) {

       GsonBuilder gsonBuilder = new GsonBuilder();
       gsonBuilder.excludeFieldsWithoutExposeAnnotation();


       return gsonBuilder.create().toJson(object);
    }

    /**
     * Returns null on any parse failure, and also for null or empty json, so callers cannot tell
     * these cases apart.
     */
    public static <T> T fromJson(String json,Class<T> clazz) {
        T t = null ;
        try {
            t =  new Gson().fromJson(json,clazz) ;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return t ;
    }

    /**
     * The raw List type makes Gson serialize each element by its runtime class.
     */
    public static String toJsonList(List list) {
        return new Gson().toJson(list, new TypeToken<List>(){}.getType()) ;
    }

    /**
     * Fills the given message with the JSON fields of the UTF-8 bytes and returns it; null when
     * the bytes are not JSON of that message.
     */
    public static <T> T fromJson(byte[] json, final T message) {
        try {
            Class<?> clazz = message.getClass();
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(clazz, (InstanceCreator<T>) type -> message)
                    .create();
            return (T) gson.fromJson(new String(json, Charset.forName("UTF-8")), clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Post messages by the value of their "type" field.
     */
    private static final Map<String, Class<? extends PostTypeMessage>> POST_TYPES = new HashMap<>();

    static {
        POST_TYPES.put("CHAT", ChatPostMessage.class);
        POST_TYPES.put("CMD", CmdPostMessage.class);
        POST_TYPES.put("EVENT", EventPostMessage.class);
        POST_TYPES.put("NOTIFY", NotifyPostMessage.class);
        POST_TYPES.put("SYSTEM", SystemPostMessage.class);
        POST_TYPES.put("VOIP", VoipPostMessage.class);
        POST_TYPES.put("ACK", AckPostMessage.class);
        POST_TYPES.put("BING", BingPostMessage.class);
    }

    /**
     * The "type" a post message of the class goes with (e.g. "CHAT" for a ChatPostMessage and its
     * kinds), as parsePostTypeMessage reads it back; null for other classes.
     */
    public static String getPostType(Class<?> clazz) {
        for (Class<?> c = clazz; null != c; c = c.getSuperclass()) {
            for (Map.Entry<String, Class<? extends PostTypeMessage>> entry : POST_TYPES.entrySet()) {
                if (entry.getValue() == c) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    /**
     * A received post message as the class its "type" field names (e.g. "CHAT" gives a
     * ChatPostMessage); null for other types and for text that is not such JSON.
     */
    public static PostTypeMessage parsePostTypeMessage(String json) {
        try {
            String type = new JSONObject(json).optString("type", "");
            Class<? extends PostTypeMessage> clazz = POST_TYPES.get(type.toUpperCase(Locale.US));
            if (null == clazz) {
                return null;
            }
            PostTypeMessage message = new Gson().fromJson(json, JsonUtils.postClass(clazz, JsonParser.parseString(json).getAsJsonObject()));
            if (message instanceof ChatPostMessage) {
                com.selnotro.atwork.infrastructure.utils.chat.ChatMessageHelper.setSendType((ChatPostMessage) message);
            }
            return message;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
