/*
 * Top-level payload for sending a bing: type, sender and recipient with their types and domains,
 * members, attachments, hyperlinks and a BingContent body. BingApi.sendBingBody serializes it with
 * a Gson that keeps only @Expose fields, renaming each to its @SerializedName key. Every setter
 * assigns a field and returns this, so a request is built by chaining from create().
 */
package com.selnotro.atwork.api.sdk.bing.requestJson;

import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingHyperlink;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMember;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BingRequest {

    @Expose
    @SerializedName("type")
    public String type;

    public boolean notify;


    /**
     * The lists are stored by reference, not copied, so later changes to the caller's list show up
     * in what is sent.
     */
    @Expose
    @SerializedName("members")
    public List<BingMember> members;

    @Expose
    @SerializedName("attachments")
    public List<BingAttachment> attachments;

    @Expose
    @SerializedName("hyperlinks")
    public List<BingHyperlink> hyperlinks;

    @Expose
    @SerializedName("from_type")
    public String fromType;

    @Expose
    @SerializedName("from")
    public String from;

    @Expose
    @SerializedName("from_domain")
    public String fromDomain;

    @Expose
    @SerializedName("to_type")
    public String toType;

    @Expose
    @SerializedName("to")
    public String to;

    @Expose
    @SerializedName("to_domain")
    public String toDomain;


    @Expose
    @SerializedName("body")
    public BingContent body;

    public BingRequest() {
        // do nothing.
    }

    public static BingRequest create() {
        return new BingRequest();
    }

    public BingRequest setType(String type) {
        this.type = type;
        return this;
    }

    public BingRequest setNotify(boolean notify) {
        this.notify = notify;
        return this;
    }

    public BingRequest setMembers(List<BingMember> members) {
        this.members = members;
        return this;
    }

    public BingRequest setAttachments(List<BingAttachment> attachments) {
        this.attachments = attachments;
        return this;
    }

    public BingRequest setHyperlinks(List<BingHyperlink> hyperlinks) {
        this.hyperlinks = hyperlinks;
        return this;
    }

    public BingRequest setFromType(String fromType) {
        this.fromType = fromType;
        return this;
    }

    public BingRequest setFrom(String from) {
        this.from = from;
        return this;
    }

    public BingRequest setFromDomain(String fromDomain) {
        this.fromDomain = fromDomain;
        return this;
    }

    public BingRequest setToType(String toType) {
        this.toType = toType;
        return this;
    }

    public BingRequest setTo(String to) {
        this.to = to;
        return this;
    }

    public BingRequest setToDomain(String toDomain) {
        this.toDomain = toDomain;
        return this;
    }

    public BingRequest setBody(BingContent body) {
        this.body = body;
        return this;
    }
}
