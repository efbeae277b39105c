/*
 * Builds the request body for giving one envelope into several discussions, using chainable
 * setters. setDiscussions keeps the given Discussion list and derives the serialized receivers
 * list from it, one id and domain id pair per discussion. The Discussion objects are transient, so
 * Gson sends only the receivers. The name, org and avatar getters later look a discussion up by id
 * in that kept list, so they answer only for ids passed in the last setDiscussions call.
 */
package com.selnotro.atwork.api.sdk.wallet.requestJson;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.wallet.RedEnvelopeRule;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the same envelope into several discussions: cents per discussion, the count, the rule,
 * the greeting and the pay password. The discussions themselves stay here for their names.
 */
public class GiveMultiRedEnvelopeRequest {

    @SerializedName("rule")
    public RedEnvelopeRule mRedEnvelopeRule;

    @SerializedName("amount")
    public long mMoney;

    @SerializedName("count")
    public int mCount;

    @SerializedName("pay_password")
    public String mPayPassword;

    @SerializedName("remark")
    public String mRemark;

    @SerializedName("receivers")
    public List<Receiver> mReceivers = new ArrayList<>();

    /**
     * transient keeps this list out of the JSON body; it serves only the lookups by id below.
     */
    public transient List<Discussion> mDiscussions = new ArrayList<>();

    public static class Receiver {
        @SerializedName("id")
        public String mId;

        @SerializedName("domain_id")
        public String mDomainId;
    }

    public static GiveMultiRedEnvelopeRequest newInstance() {
        return new GiveMultiRedEnvelopeRequest();
    }

    public GiveMultiRedEnvelopeRequest setRule(RedEnvelopeRule rule) {
        this.mRedEnvelopeRule = rule;
        return this;
    }

    public GiveMultiRedEnvelopeRequest setMoney(long money) {
        this.mMoney = money;
        return this;
    }

    public GiveMultiRedEnvelopeRequest setCount(int count) {
        this.mCount = count;
        return this;
    }

    public GiveMultiRedEnvelopeRequest setPayPassword(String payPassword) {
        this.mPayPassword = payPassword;
        return this;
    }

    public GiveMultiRedEnvelopeRequest setCongratulations(String congratulations) {
        this.mRemark = congratulations;
        return this;
    }

    public GiveMultiRedEnvelopeRequest setDiscussions(List<Discussion> discussions) {
        // A null list is swapped for an empty one, so the loop and later lookups never meet null,
        // and the receivers end up empty.
        mDiscussions = null == discussions ? new ArrayList<>() : discussions;
        // Clearing first makes a repeated call replace the receivers instead of appending to them.
        // For example, calling with two discussions and then with three leaves three receivers,
        // not five.
        mReceivers.clear();
        for (Discussion discussion : mDiscussions) {
            Receiver receiver = new Receiver();
            receiver.mId = discussion.mDiscussionId;
            receiver.mDomainId = discussion.mDomainId;
            mReceivers.add(receiver);
        }
        return this;
    }

    /**
     * Linear search that returns the first discussion whose id equals the given one, or null when
     * none matches or the list is empty. The match is exact, so case matters.
     */
    private Discussion findDiscussion(String id) {
        for (Discussion discussion : mDiscussions) {
            if (discussion.mDiscussionId.equals(id)) {
                return discussion;
            }
        }
        return null;
    }

    /**
     * Each getter returns null both for an unknown id and for a found discussion whose field is
     * null, so null alone does not tell the two apart.
     */
    public String getDiscussionName(String id) {
        Discussion discussion = findDiscussion(id);
        return null == discussion ? null : discussion.mName;
    }

    public String getDiscussionOrgId(String id) {
        Discussion discussion = findDiscussion(id);
        return null == discussion ? null : discussion.mOrgId;
    }

    public String getDiscussionAvatar(String id) {
        Discussion discussion = findDiscussion(id);
        return null == discussion ? null : discussion.mAvatar;
    }
}
