/*
 * Maps the conference camera onto a "videoShareStatus" property of the login user in the owner's
 * session: starting the preview sets it to 1 and stopping it sets it to 0. The camera count is
 * fixed at 2, and binding a camera only checks that a session exists. The render calls take their
 * arguments and return 0 without acting on them.
 */
package com.selnotro.atwork.modules.voip.conference.control.engine;

import com.tang.gnettangsdk.CGNetTangSession;

/**
 * The conference's video: the login user's camera (shared as "videoShareStatus") and the views
 * others' video is drawn in; no frames are carried.
 */
public class VoipVideoEngine {

    private final TangSdkSession owner;

    VoipVideoEngine(TangSdkSession owner) {
        this.owner = owner;
    }

    public long getCameraCount() {
        return 2;
    }

    public int bindCamera(long confUserId, int cameraIndex) {
        return null == owner.getSession() ? -1 : 0;
    }

    public int startPreview(int cameraIndex, Object surface, int mode) {
        // The camera index, surface and mode are not used; only the shared status changes.
        return share(1);
    }

    public int stopPreview() {
        return share(0);
    }

    public int bindRender(long confUserId, Object surface, int mode) {
        return 0;
    }

    public int unbindRender(long confUserId) {
        return 0;
    }

    public int resetRenderWindow(long confUserId, Object surface, int mode) {
        return 0;
    }

    public int setRenderSize(long confUserId, int width, int height) {
        return 0;
    }

    public int startRemoteRender(long confUserId, int cameraIndex, int width, int height) {
        return 0;
    }

    public int stopRemoteRender(long confUserId) {
        return 0;
    }

    private int share(long status) {
        CGNetTangSession session = owner.getSession();
        // Returns -1 with nothing set when either the session or its own user is missing.
        if (null == session || null == session.getSelf()) {
            return -1;
        }
        session.setProperty(session.getSelf(), "videoShareStatus", status);
        return 0;
    }
}
