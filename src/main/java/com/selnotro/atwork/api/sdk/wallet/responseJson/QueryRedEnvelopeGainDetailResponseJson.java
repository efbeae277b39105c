/*
 * Gson fills the detail response of WalletApi.queryRedEnvelopeGainDetail. The result object
 * implements RedEnvelopeInfo, so it can be read through that interface. Most getters return a
 * field as read. The grab getters find the login user's entry among the grabs by passing each
 * grab's user id to User.isLoginUser. The receiver type is read straight into the ParticipantType
 * enum, which isFromDiscussionChat compares against.
 */
package com.selnotro.atwork.api.sdk.wallet.responseJson;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.wallet.RedEnvelopeGrabInfo;
import com.selnotro.atwork.infrastructure.model.wallet.RedEnvelopeInfo;
import com.selnotro.atwork.infrastructure.model.wallet.RedEnvelopeRule;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;

import java.util.ArrayList;
import java.util.List;

/**
 * An envelope's detail: its sender, chat, rule, count and the grabs so far.
 */
public class QueryRedEnvelopeGainDetailResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public GainDetailItem result;

    public static class GainDetailItem implements RedEnvelopeInfo {

        @SerializedName("id")
        public String mTransactionId;

        @SerializedName("sender_id")
        public String mSenderId;

        @SerializedName("sender_domain_id")
        public String mSenderDomainId;

        @SerializedName("receiver_id")
        public String mReceiverId;

        /**
         * Gson maps the JSON value onto a ParticipantType constant; a missing key or an unknown
         * value leaves this null.
         */
        @SerializedName("receiver_type")
        public ParticipantType mReceiverType;

        @SerializedName("remark")
        public String mRemark;

        @SerializedName("rule")
        public RedEnvelopeRule mRule;

        @SerializedName("amount")
        public long mMoney;

        @SerializedName("count")
        public int mCount;

        /**
         * Cents grabbed so far, by everyone.
         */
        @SerializedName("grabbed_amount")
        public long grabbedMoney;

        @SerializedName("expired")
        public boolean mExpired;

        /**
         * Starts as an empty list, and a response with no grabs key keeps it empty, so the search
         * below simply returns null.
         */
        @SerializedName("grabs")
        public List<RedEnvelopeGrabInfo> grabbedInfos = new ArrayList<>();

        public boolean isExpired() {
            return mExpired;
        }

        /**
         * The login user's grab, or null.
         */
        public RedEnvelopeGrabInfo getGrabInfo(Context context) {
            // Returns the first matching grab, so any later entry for the same login user is never
            // reached.
            for (RedEnvelopeGrabInfo info : grabbedInfos) {
                if (User.isLoginUser(context, info.mUserId)) {
                    return info;
                }
            }
            return null;
        }

        @Override
        public String getSenderId() {
            return mSenderId;
        }

        @Override
        public String getSenderDomainId() {
            return mSenderDomainId;
        }

        @Override
        public String getReceiverId() {
            return mReceiverId;
        }

        @Override
        public String getRemark() {
            return mRemark;
        }

        @Override
        public RedEnvelopeRule getRedEnvelopeRule() {
            return mRule;
        }

        @Override
        public long getGrabbedMoney(Context context) {
            RedEnvelopeGrabInfo info = getGrabInfo(context);
            // With no grab by the login user the result is 0, so this value alone does not tell
            // "not grabbed" apart from a grab of zero.
            return null == info ? 0 : info.mMoney;
        }

        @Override
        public boolean isFromDiscussionChat() {
            // An enum identity check: a null receiver type, or any type other than Discussion,
            // gives false.
            return ParticipantType.Discussion == mReceiverType;
        }
    }
}
