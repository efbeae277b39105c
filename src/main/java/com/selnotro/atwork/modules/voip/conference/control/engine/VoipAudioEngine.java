/*
 * Drives the conference's audio through the owner's session by changing users' audio status codes
 * or placing and ending phone calls on it. Playback and speaker are also kept as two local flags:
 * getPropertyValue reports both, and hangUp uses the playback flag to pick a status. Methods that
 * need the session return -1 when the owner has none (or, for playback, when the session has no
 * own user) and 0 otherwise. They do not check what the session calls return.
 */
package com.selnotro.atwork.modules.voip.conference.control.engine;

import com.tang.gnettangsdk.CGNetTangSession;
import com.tang.gnettangsdk.CGNetTangVariant;
import com.tang.gnettangsdk.IGNetTangUser;
import com.tang.gnettangsdk.PhoneCallNum;
import com.tang.gnettangsdk.intArray;
import com.tang.gnettangsdk.phoneCallNumArray;

/**
 * The conference's audio: the login user's VoIP playback, mute, speaker and phone legs, kept as the
 * audio status of the conference users (1 VoIP, 2 VoIP muted, 4 phone, 5 phone muted).
 */
public class VoipAudioEngine {

    private final TangSdkSession owner;

    private boolean playing, speaker;

    VoipAudioEngine(TangSdkSession owner) {
        this.owner = owner;
    }

    public int startPlayback() {
        // The flag is set before the status call, so it stays true even when that call returns -1.
        playing = true;
        return setSelfStatus(1);
    }

    public int stopPlayback() {
        playing = false;
        return setSelfStatus(0);
    }

    public int mute(intArray userIds, int count) {
        return setMuted(userIds, count, true);
    }

    public int unmute(intArray userIds, int count) {
        return setMuted(userIds, count, false);
    }

    public int enableSpeaker() {
        // Only the local flag changes and nothing reaches the session; getPropertyValue reports it
        // as loudSpeakerStatus.
        speaker = true;
        return 0;
    }

    public int disableSpeaker() {
        speaker = false;
        return 0;
    }

    /**
     * A leg for a conference user takes that user's audio to the phone; one for user 0 calls the
     * number into the conference.
     */
    public int dialPhone(phoneCallNumArray numbers, int count) {
        CGNetTangSession session = owner.getSession();
        if (null == session) {
            return -1;
        }
        for (int i = 0; i < count; i++) {
            PhoneCallNum number = numbers.getitem(i);
            // A leg with user id 0 dials its number through the session; any other id only moves
            // that user's status to 4, phone.
            if (0 == number.getNUserID()) {
                session.dialPhone(number.getSPhoneNum());
            } else {
                session.setAudioStatus(number.getNUserID(), 4);
            }
        }
        return 0;
    }

    public int hangUp(intArray userIds, int count) {
        CGNetTangSession session = owner.getSession();
        if (null == session) {
            return -1;
        }
        for (int i = 0; i < count; i++) {
            IGNetTangUser user = owner.getUserByID(userIds.getitem(i));
            // A user of type 1 is hung up on the session, and any other user gets a VoIP status
            // back: 1 while playback is on, 0 otherwise. Ids with no user are skipped.
            if (null != user && 1 == user.getUserType()) {
                session.hangUpPhone(user.getUserID());
            } else if (null != user) {
                session.setAudioStatus(user.getUserID(), playing ? 1 : 0);
            }
        }
        return 0;
    }

    /**
     * Joins a member's app leg and phone leg into one voice; nothing to carry here.
     */
    public int bridge(long appUserId, long phoneUserId) {
        return null == owner.getSession() ? -1 : 0;
    }

    public int getPropertyValue(String name, CGNetTangVariant value) {
        if ("audioDataReady".equals(name)) {
            value.setVal(playing ? 1 : 0);
        } else if ("loudSpeakerStatus".equals(name)) {
            value.setVal(speaker ? 1 : 0);
        } else {
            // Names other than these two return -1 and leave value unset.
            return -1;
        }
        return 0;
    }

    private int setMuted(intArray userIds, int count, boolean muted) {
        CGNetTangSession session = owner.getSession();
        if (null == session) {
            return -1;
        }
        for (int i = 0; i < count; i++) {
            IGNetTangUser user = owner.getUserByID(userIds.getitem(i));
            if (null != user) {
                // Statuses of 4 and up count as phone and add 3 to the VoIP codes. A phone user at
                // 4 becomes 2 + 3 = 5 when muted and 1 + 3 = 4 when unmuted; a VoIP user moves
                // between 1 and 2.
                long phone = 4 <= user.getAudioStatus() ? 3 : 0;
                session.setAudioStatus(user.getUserID(), (muted ? 2 : 1) + phone);
            }
        }
        return 0;
    }

    private int setSelfStatus(long status) {
        CGNetTangSession session = owner.getSession();
        // A playback change needs the session's own user; without one, nothing is sent.
        if (null == session || null == session.getSelf()) {
            return -1;
        }
        session.setAudioStatus(session.getSelf().getUserID(), status);
        return 0;
    }
}
