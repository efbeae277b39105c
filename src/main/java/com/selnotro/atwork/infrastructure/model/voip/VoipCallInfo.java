/*
 * Mutable holder for one call: its id, meeting, voip type, members or group, parameters and time.
 * The status field starts at -1.
 */
package com.selnotro.atwork.infrastructure.model.voip;

public class VoipCallInfo {

    public String callId;

    public MeetingInfo mMeetingInfo;

    public VoipType mVoipType;

    public VoipMeetingMember firstMember = null;
    public VoipMeetingMember secondMember = null;
    public VoipMeetingGroup group = null;

    public CallParams callParams = null;
    public long time;


    public int status = -1;

}
