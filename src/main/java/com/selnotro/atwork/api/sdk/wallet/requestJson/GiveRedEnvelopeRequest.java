/*
 * Holds the JSON body for giving one envelope into a single chat. Chainable setters each set one
 * field and return this. The receiver is described by four separate fields: id, domain id, type
 * and name. Gson writes every field under its SerializedName key when WalletApi.giveRedEnvelope
 * posts it.
 */
package com.selnotro.atwork.api.sdk.wallet.requestJson;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.wallet.RedEnvelopeRule;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;

/**
 * Gives one envelope into a chat: cents in total, the count, the rule, the greeting, the pay
 * password and the receiving user or discussion.
 */
public class GiveRedEnvelopeRequest {

    @SerializedName("rule")
    public RedEnvelopeRule mRedEnvelopeRule;

    @SerializedName("amount")
    public long mMoney;

    /**
     * The setters do no checks: amount, count and password are sent as set, with nothing tying the
     * amount to the count.
     */
    @SerializedName("count")
    public int mCount;

    @SerializedName("pay_password")
    public String mPayPassword;

    @SerializedName("remark")
    public String mRemark;

    @SerializedName("receiver_id")
    public String mReceiverId;

    @SerializedName("receiver_domain_id")
    public String mReceiverDomainId;

    @SerializedName("receiver_type")
    public String mReceiverType;

    @SerializedName("receiver_name")
    public String mReceiverName;

    public static GiveRedEnvelopeRequest newInstance() {
        return new GiveRedEnvelopeRequest();
    }

    public GiveRedEnvelopeRequest setRule(RedEnvelopeRule rule) {
        this.mRedEnvelopeRule = rule;
        return this;
    }

    public GiveRedEnvelopeRequest setMoney(long money) {
        this.mMoney = money;
        return this;
    }

    public GiveRedEnvelopeRequest setCount(int count) {
        this.mCount = count;
        return this;
    }

    public GiveRedEnvelopeRequest setPayPassword(String payPassword) {
        this.mPayPassword = payPassword;
        return this;
    }

    public GiveRedEnvelopeRequest setParticipantType(ParticipantType type) {
        // Stores the type's string form rather than the enum, so the body carries whatever
        // stringValue returns. A null type throws a NullPointerException here.
        this.mReceiverType = type.stringValue();
        return this;
    }

    public GiveRedEnvelopeRequest setParticipantId(String id) {
        this.mReceiverId = id;
        return this;
    }

    public GiveRedEnvelopeRequest setParticipantDomainId(String domainId) {
        this.mReceiverDomainId = domainId;
        return this;
    }

    public GiveRedEnvelopeRequest setParticipantName(String name) {
        this.mReceiverName = name;
        return this;
    }

    public GiveRedEnvelopeRequest setCongratulations(String congratulations) {
        this.mRemark = congratulations;
        return this;
    }
}
