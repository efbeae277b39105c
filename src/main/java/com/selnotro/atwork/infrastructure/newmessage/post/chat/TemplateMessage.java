package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

import java.io.Serializable;
import java.util.List;

/**
 * 模板消息: a card an app sends, with a title, rows of labelled values and action buttons. Texts
 * may name data by "{{key}}", filled from the message's data list.
 */
public class TemplateMessage extends ChatPostMessage {

    @SerializedName("top_color")
    public String mTopColor;

    @SerializedName("top_title")
    public String mTopTitle;

    @SerializedName("top_avatar")
    public String mTopAvatar;

    @SerializedName("title")
    public String mTitle;

    /** Rows; a row of one item shows it alone, else in two columns. */
    @SerializedName("contents")
    public List<List<TemplateContent>> mTemplateContents;

    @SerializedName("actions")
    public List<TemplateAction> mTemplateActions;

    @SerializedName("data")
    public List<TemplateData> mDataList;

    /** text with each "{{key}}" replaced by the value of that key in datas. */
    public static String fill(String text, List<TemplateData> datas) {
        if (null == text || null == datas) {
            return text;
        }
        for (TemplateData data : datas) {
            if (null != data.mKey) {
                text = text.replace("{{" + data.mKey + "}}", null == data.mValue ? "" : data.mValue);
            }
        }
        return text;
    }

    public static class TemplateContent implements Serializable {
        @SerializedName("name")
        public String mName;

        @SerializedName("value")
        public String mValue;

        @SerializedName("color")
        public String mColor;
    }

    public static class TemplateData implements Serializable {
        @SerializedName("key")
        public String mKey;

        @SerializedName("value")
        public String mValue;
    }

    public static class TemplateAction implements Serializable {
        @SerializedName("name")
        public String mName;

        /** "url" opens mValue in the app's web view. */
        @SerializedName("type")
        public String mType;

        @SerializedName("value")
        public String mValue;
    }
}
