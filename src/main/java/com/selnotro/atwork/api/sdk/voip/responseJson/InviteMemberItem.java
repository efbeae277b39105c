/*
 * Gson reads one entry of an invite response's result list, which wraps the invited member under
 * its user key.
 */
package com.selnotro.atwork.api.sdk.voip.responseJson;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;

/**
 * One member an invitation reached.
 */
public class InviteMemberItem {

    @SerializedName("user")
    public VoipMeetingMember user;
}
