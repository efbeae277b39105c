// Stand-in for Agora's RtcEngine: no media. Engines of one process that join the same channel
// learn of each other as a real engine would (onJoinChannelSuccess, onUserJoined, onUserOffline,
// onUserMuteAudio, onUserEnableVideo); every call that the real engine answers with 0 on success
// does so here.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.internal.RtcEngineImpl;
import io.agora.rtc.video.VideoCanvas;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class RtcEngine {

    static final Map<String, Map<Integer, RtcEngine>> channels = new ConcurrentHashMap<>();

    protected final IRtcEngineEventHandler handler;
    protected String channel;
    protected int uid;
    protected boolean speakerphone, localAudioMuted, videoEnabled;

    protected RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngineImpl(handler);
    }

    /**
     * A fixed text, not a version as Agora gives.
     */
    public static String getSdkVersion() {
        return "stand-in";
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int setLogFile(String path) {
        return 0;
    }

    public int enableAudioVolumeIndication(int interval, int smooth) {
        return 0;
    }

    public int setEncryptionSecret(String secret) {
        return 0;
    }

    public synchronized int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (null != channel) {
            return -17;
        }
        channel = channelName;
        uid = optionalUid;
        Map<Integer, RtcEngine> members = channels.computeIfAbsent(channelName, k -> new ConcurrentHashMap<>());
        // Callbacks run here on the caller's thread under the engine lock; Agora delivers them
        // later on its own thread.
        handler.onJoinChannelSuccess(channelName, uid, 0);
        for (RtcEngine other : members.values()) {
            handler.onUserJoined(other.uid, 0);
            other.handler.onUserJoined(uid, 0);
        }
        members.put(uid, this);
        return 0;
    }

    public synchronized int leaveChannel() {
        if (null == channel) {
            return 0;
        }
        Map<Integer, RtcEngine> members = channels.get(channel);
        if (null != members) {
            members.remove(uid);
            for (RtcEngine other : members.values()) {
                other.handler.onUserOffline(uid, 0);
            }
        }
        channel = null;
        handler.onLeaveChannel();
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return 0;
    }

    public boolean isSpeakerphoneEnabled() {
        return speakerphone;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        for (RtcEngine other : others()) {
            other.handler.onUserMuteAudio(uid, muted);
        }
        return 0;
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        // Only returns 0; Agora would stop playing every remote user's audio.
        return 0;
    }

    public int enableVideo() {
        return setVideo(true);
    }

    public int disableVideo() {
        return setVideo(false);
    }

    private int setVideo(boolean enabled) {
        videoEnabled = enabled;
        for (RtcEngine other : others()) {
            other.handler.onUserEnableVideo(uid, enabled);
        }
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        // The canvas is ignored and nothing is drawn, unlike Agora, which renders into its view.
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return 0;
    }

    public int switchCamera() {
        return 0;
    }

    private Iterable<RtcEngine> others() {
        Map<Integer, RtcEngine> members = null == channel ? null : channels.get(channel);
        java.util.List<RtcEngine> list = new java.util.ArrayList<>();
        if (null != members) {
            for (RtcEngine other : members.values()) {
                if (other != this) {
                    list.add(other);
                }
            }
        }
        return list;
    }
}
