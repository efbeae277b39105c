/*
 * Wraps one CGNetTangSession that startConference creates for the login user and joins with a
 * conference key; leave, end and reconnect pass through to it and give -1 when there is none. It
 * owns one audio, one video and one desktop-share engine, made once and kept across conferences,
 * and looks users up in the session's user list. As the SDK's sink it starts audio playback on a
 * successful join and posts each event through a main-looper Handler, so events reach the manager
 * in the order they arrived.
 */
package com.selnotro.atwork.modules.voip.conference.control.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selnotro.atwork.modules.voip.conference.control.ConferenceCallManager;
import com.tang.gnettangsdk.CGNetTangSession;
import com.tang.gnettangsdk.IGNetTangUser;
import com.tang.gnettangsdk.TANG_JOINCONF_STATUS;

import java.util.List;

/**
 * The app's hold on one Tang (QSY) conference session: starts, leaves and ends the conference,
 * gives its users and engines, and hands the SDK's events to ConferenceCallManager on the main thread.
 */
public class TangSdkSession implements CGNetTangSession.Sink {

    /**
     * Set only by init.
     */
    private static String sWorkPath;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Null before startConference and after release; each accessor checks for that.
     */
    private CGNetTangSession session;

    private final VoipAudioEngine audioEngine = new VoipAudioEngine(this);

    private final VoipVideoEngine videoEngine = new VoipVideoEngine(this);

    private final DesktopShareEngine desktopShareEngine = new DesktopShareEngine(this);

    /**
     * The folder the SDK keeps its files in.
     */
    public static void init(Context context, String workPath) {
        sWorkPath = workPath;
    }

    CGNetTangSession getSession() {
        return session;
    }

    /**
     * A conference is started and not yet left.
     */
    public boolean isValid() {
        // False before any start, after release, or while the session is not joined.
        return null != session && session.isJoined();
    }

    public int startConference(String conferenceKey) {
        // the login user takes part under the user id
        session = new CGNetTangSession(com.selnotro.atwork.infrastructure.shared.LoginUserInfo.getInstance().getLoginUserId(com.selnotro.atwork.AtworkApplication.baseContext), this);
        // Returns the SDK's immediate result; the join's outcome arrives later in onJoinConf.
        return session.joinConf(conferenceKey);
    }

    public int leaveConf() {
        return null == session ? -1 : session.leaveConf();
    }

    public int endConf() {
        return null == session ? -1 : session.endConf();
    }

    public int reconnectConf() {
        return null == session ? -1 : session.reconnectConf();
    }

    public void release() {
        // Drops the session so accessors act as if none was started; it does not leave or end the
        // conference.
        session = null;
    }

    public VoipAudioEngine getAudioEngine() {
        return audioEngine;
    }

    public VoipVideoEngine getVideoEngine() {
        return videoEngine;
    }

    public DesktopShareEngine getDesktopShareEngine() {
        return desktopShareEngine;
    }

    public long getUserCount() {
        // 0 when there is no session.
        return null == session ? 0 : session.getUsers().size();
    }

    public IGNetTangUser getUserByIndex(int index) {
        List<IGNetTangUser> users = null == session ? null : session.getUsers();
        // Null for an index past the end or when there is no session.
        return null == users || index >= users.size() ? null : users.get(index);
    }

    public IGNetTangUser getUserByID(long userId) {
        if (null != session) {
            // Linear scan; the first user with the id wins, null if none matches.
            for (IGNetTangUser user : session.getUsers()) {
                if (user.getUserID() == userId) {
                    return user;
                }
            }
        }
        return null;
    }

    public IGNetTangUser findUserByName(String name) {
        if (null != session && null != name) {
            for (IGNetTangUser user : session.getUsers()) {
                // Exact name match; a null name or no session gives null.
                if (name.equals(user.getUserName())) {
                    return user;
                }
            }
        }
        return null;
    }

    @Override
    public void onJoinConf(int status) {
        // Playback starts here, on the SDK's calling thread, before the event is posted; other
        // statuses are only posted.
        if (TANG_JOINCONF_STATUS.JOINCONFSTATUS_SUCCEEDED.swigValue() == status) {
            audioEngine.startPlayback(); // the SDK opens the VoIP audio on joining; its audioDataReady reads it
        }
        // Every status is forwarded, so the manager sees failed joins as well as successful ones.
        handler.post(() -> ConferenceCallManager.getInstance().onConfJoined(status));
    }

    @Override
    public void onLeftConf(int reason) {
        handler.post(() -> ConferenceCallManager.getInstance().onConfLeft(reason));
    }

    @Override
    public void onUserAdded(IGNetTangUser user) {
        // Adds and removals pass only the user's name, while property changes pass the whole user
        // object.
        handler.post(() -> ConferenceCallManager.getInstance().onConfUserJoined(user.getUserName()));
    }

    @Override
    public void onUserRemoved(IGNetTangUser user) {
        handler.post(() -> ConferenceCallManager.getInstance().onConfUserLeft(user.getUserName()));
    }

    @Override
    public void onUserPropertyChanged(IGNetTangUser user) {
        handler.post(() -> ConferenceCallManager.getInstance().onUserUpdated(user));
    }

    @Override
    public void onDesktopShareStarted() {
        handler.post(() -> ConferenceCallManager.getInstance().onDesktopShared());
    }

    @Override
    public void onDesktopShareStopped() {
        handler.post(() -> ConferenceCallManager.getInstance().onDesktopShareStopped());
    }
}
