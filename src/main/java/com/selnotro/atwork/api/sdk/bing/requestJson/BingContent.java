/*
 * Holds the body of a bing, nested in BingRequest as body. Fields marked @Expose are written under
 * the snake_case keys in their @SerializedName when BingApi.sendBingBody serializes with its
 * expose-only Gson. Each setter assigns one field and returns this, so a body can be built in one
 * chained expression.
 */
package com.selnotro.atwork.api.sdk.bing.requestJson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BingContent {

    @Expose
    @SerializedName("content")
    public String content;


    @Expose
    @SerializedName("media_id")
    public String mediaId;


    public String mediaPath;

    /**
     * A primitive int is always written, as 0 if never set.
     */
    @Expose
    @SerializedName("duration")
    public int duration;


    @Expose
    @SerializedName("display_name")
    public String mDisplayName;

    @Expose
    @SerializedName("display_avatar")
    public String mDisplayAvatar;

    @Expose
    @SerializedName("my_name")
    public String mMyName;
    @Expose
    @SerializedName("my_avatar")
    public String mMyAvatar;

    /**
     * Defaults to an empty string rather than null, so Gson, which drops null fields by default,
     * still writes this key when no setter is called; the same holds for the avatar field below.
     */
    @Expose
    @SerializedName("my_name_in_discussion")
    public String mMyNameInDiscussion = "";
    @Expose
    @SerializedName("my_avatar_in_discussion")
    public String mMyAvatarInDiscussion = "";


    @Expose
    @SerializedName("org_id")
    public String mOrgCode;


    public BingContent() {
        // do nothing.
    }

    public static BingContent create() {
        return new BingContent();
    }

    public BingContent setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
        return this;
    }

    public BingContent setContent(String content) {
        this.content = content;
        return this;
    }

    public BingContent  setDuration(int duration) {
        this.duration = duration;
        return this;
    }


    public BingContent setMediaId(String mediaId) {
        this.mediaId = mediaId;
        return this;
    }

    public BingContent setMyAvatar(String mMyAvatar) {
        this.mMyAvatar = mMyAvatar;
        return this;
    }

    public BingContent setMyName(String mMyName) {
        this.mMyName = mMyName;
        return this;
    }


    public BingContent setDisplayName(String mDisplayName) {
        this.mDisplayName = mDisplayName;
        return this;
    }

    public BingContent setDisplayAvatar(String mDisplayAvatar) {
        this.mDisplayAvatar = mDisplayAvatar;
        return this;
    }


    public BingContent setMyNameInDiscussion(String mMyNameInDiscussion) {
        this.mMyNameInDiscussion = mMyNameInDiscussion;
        return this;
    }

    public BingContent setOrgCode(String orgCode) {
        this.mOrgCode = orgCode;
        return this;
    }
}
