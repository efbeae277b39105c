package com.selnotro.atwork.modules.meeting.helper;

import android.widget.ImageView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Session;

/**
 * The avatar of a meeting session: the meeting icon.
 */
public class MeetingAvatarHelper {

    public static void setMeetingAvatar(Session session, ImageView avatarView) {
        avatarView.setImageResource(R.mipmap.icon_meeting_session);
    }
}
