package com.selnotro.atwork.modules.voip.history;

import com.selnotro.atwork.infrastructure.model.voip.MeetingStatus;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.manager.MeetingManager;

/**
 * Keeps the call's record up to date; the history reads it when shown.
 */
public class CallReporter {

    /**
     * The call was answered: its record, saved as failed when the call came, counts as a call.
     */
    public static void onCallConnected() {
        String meetingId = MeetingManager.getInstance().getVoipSdk().getMeetingId();
        VoipMeetingGroup group = MeetingManager.getInstance().getMeetingGroup(meetingId);
        if (null != group) {
            group.mStatus = MeetingStatus.SUCCESS;
            MeetingManager.getInstance().saveMeetingGroup(group);
        }
    }
}
