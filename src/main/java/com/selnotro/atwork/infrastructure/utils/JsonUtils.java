/*
 * Picks the Java class a received message is read into and reads it with Gson. A static table,
 * filled once when the class loads, maps a chat "body_type" to a ChatPostMessage subclass.
 * postClass narrows a general post kind (chat, bing, event, notify) to a subclass using
 * "body_type", "to_type" and "from". parseChatMessage and parseMessageList use the chat lookup, so
 * an unknown type still parses, as UnknownChatMessage. No other shared state is kept.
 */
package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnotro.atwork.infrastructure.model.chat.BingConfirmChatMessage;
import com.selnotro.atwork.infrastructure.model.chat.SystemChatMessage;
import com.selnotro.atwork.infrastructure.model.chat.VoipChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.EventPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.NotifyPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingTextMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingVoiceMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.BingUndoEventMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.HideEventMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.UndoEventMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.BingNotifyMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.ContactNotifyMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.DiscussionNotifyMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.FriendNotifyMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.OrgNotifyMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.UserFileDownloadNotifyMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MicroVideoChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MultipartChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ShareChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TemplateMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.UnknownChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Chat messages in JSON: each read as the class of its "body_type".
 */
public class JsonUtils {

    /**
     * Keys are stored in upper case only; the lookup upper-cases its argument, so "text", "Text"
     * and "TEXT" all find TextChatMessage.
     */
    private static final Map<String, Class<? extends ChatPostMessage>> CHAT_TYPES = new HashMap<>();

    static {
        CHAT_TYPES.put("TEXT", TextChatMessage.class);
        CHAT_TYPES.put("IMAGE", ImageChatMessage.class);
        CHAT_TYPES.put("FILE", FileTransferChatMessage.class);
        CHAT_TYPES.put("VOICE", VoiceChatMessage.class);
        CHAT_TYPES.put("MICRO_VIDEO", MicroVideoChatMessage.class);
        CHAT_TYPES.put("ARTICLE", ArticleChatMessage.class);
        CHAT_TYPES.put("SHARE", ShareChatMessage.class);
        CHAT_TYPES.put("MULTIPART", MultipartChatMessage.class);
        CHAT_TYPES.put("TEMPLATE", TemplateMessage.class);
        CHAT_TYPES.put("RED_ENVELOPE", RedEnvelopeChatMessage.class);
        CHAT_TYPES.put("SYSTEM", SystemChatMessage.class);
        CHAT_TYPES.put("VOIP", VoipChatMessage.class);
        CHAT_TYPES.put("BING_CONFIRM", BingConfirmChatMessage.class);
    }

    /** The chat message class of a body type; UnknownChatMessage for one this build lacks. */
    public static Class<? extends ChatPostMessage> chatMessageClass(String bodyType) {
        // Locale.US keeps the upper-casing independent of the device language; under a Turkish
        // locale "image" would otherwise become "İMAGE" and miss its key. A null or unlisted body
        // type leads to UnknownChatMessage, so the result is never null.
        Class<? extends ChatPostMessage> clazz = null == bodyType ? null : CHAT_TYPES.get(bodyType.toUpperCase(Locale.US));
        return null == clazz ? UnknownChatMessage.class : clazz;
    }

    /**
     * The class a received post of the kind postClass is read as: a chat message by its
     * "body_type", an event or notify post by its "body_type" (or a notice by its "from").
     */
    public static Class<? extends PostTypeMessage> postClass(Class<? extends PostTypeMessage> postClass, JsonObject json) {
        // Null when the key is missing or JSON null; the checks below call equalsIgnoreCase on a
        // constant, which is simply false for null, so a post without a body_type falls through to
        // the end.
        String bodyType = string(json, "body_type");
        // Classes are compared by identity, so only the exact kind is narrowed; passing a subclass
        // such as TextChatMessage falls through and comes back unchanged.
        if (ChatPostMessage.class == postClass) {
            return chatMessageClass(bodyType);
        }
        // Bing posts with any other body type stay BingPostMessage, through the final return.
        if (BingPostMessage.class == postClass) {
            if ("BING_TEXT".equalsIgnoreCase(bodyType)) {
                return BingTextMessage.class;
            }
            if ("BING_VOICE".equalsIgnoreCase(bodyType)) {
                return BingVoiceMessage.class;
            }
        }
        if (EventPostMessage.class == postClass) {
            if ("UNDO".equalsIgnoreCase(bodyType)) {
                // The same "UNDO" body type splits by the target: "to_type" "BING" (any case)
                // gives the bing undo, anything else, missing included, the plain undo.
                return "BING".equalsIgnoreCase(string(json, "to_type")) ? BingUndoEventMessage.class : UndoEventMessage.class;
            }
            if ("HIDE".equalsIgnoreCase(bodyType)) {
                return HideEventMessage.class;
            }
        }
        if (NotifyPostMessage.class == postClass) {
            // Body types are checked first and "from" only afterwards, so body_type "CONTACT" wins
            // even when "from" equals FriendNotifyMessage.FROM.
            String from = string(json, "from");
            if ("DISCUSSION".equalsIgnoreCase(bodyType)) {
                return DiscussionNotifyMessage.class;
            }
            if ("FILE_DOWNLOAD".equalsIgnoreCase(bodyType)) {
                return UserFileDownloadNotifyMessage.class;
            }
            if ("CONTACT".equalsIgnoreCase(bodyType)) {
                return ContactNotifyMessage.class;
            }
            if ("RED_ENVELOPE_HANDLE".equalsIgnoreCase(bodyType)) {
                return com.selnotro.atwork.infrastructure.newmessage.post.notify.wallet.RedEnvelopeHandleNotifyMessage.class;
            }
            if ("RED_ENVELOPE_ROLLBACK".equalsIgnoreCase(bodyType)) {
                return com.selnotro.atwork.infrastructure.newmessage.post.notify.wallet.RedEnvelopeRollbackNotifyMessage.class;
            }
            if (BingNotifyMessage.FROM.equalsIgnoreCase(from)) {
                return BingNotifyMessage.class;
            }
            if (FriendNotifyMessage.FROM.equalsIgnoreCase(from)) {
                return FriendNotifyMessage.class;
            }
            if (OrgNotifyMessage.FROM.equalsIgnoreCase(from)) {
                return OrgNotifyMessage.class;
            }
        }
        // No rule matched: the post is read as the kind it was asked for.
        return postClass;
    }

    private static String string(JsonObject json, String key) {
        JsonElement element = json.get(key);
        // Expects a primitive at the key; an object value there makes getAsString throw.
        return null == element || element.isJsonNull() ? null : element.getAsString();
    }

    public static ChatPostMessage parseChatMessage(JsonObject json) {
        JsonElement bodyType = json.get("body_type");
        String type = null == bodyType || bodyType.isJsonNull() ? null : bodyType.getAsString();
        // The class is chosen before parsing, so Gson fills only that subclass's fields; JSON
        // fields it lacks are ignored.
        return new Gson().fromJson(json, chatMessageClass(type));
    }

    /** A JSON array of chat messages; entries that are not objects are skipped. */
    public static List<ChatPostMessage> parseMessageList(Context context, String json) {
        List<ChatPostMessage> messages = new ArrayList<>();
        // Malformed text makes parseString throw, and a top-level value that is not an array makes
        // getAsJsonArray throw; neither is caught here. Messages keep the array's order.
        for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
            if (element.isJsonObject()) {
                messages.add(parseChatMessage(element.getAsJsonObject()));
            }
        }
        return messages;
    }

    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }
}
