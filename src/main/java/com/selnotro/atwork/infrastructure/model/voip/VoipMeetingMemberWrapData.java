/*
 * Wraps a VoipMeetingMember with the per-call state the call screen tracks: conference id, video
 * surface, voice path and the mute, speaking, sharing and self flags. The user-level getters read
 * straight from the wrapped member. setUserStatus writes into that member object too, so any other
 * holder of the same member sees the change. Until set, the media state is VoiceType.NONE with
 * every flag false and confUserId 0.
 */
package com.selnotro.atwork.infrastructure.model.voip;

/**
 * A member of a conference call as the call screen shows it: the member, its id in the
 * conference (0 while not in it) and its media: voice path, mute, speaking, video, desktop.
 */
public class VoipMeetingMemberWrapData {

    /**
     * Starts as an empty member so the delegating getters work before setUserEntity is called;
     * they dereference it without a check, so it must stay non-null.
     */
    private VoipMeetingMember userEntity = new VoipMeetingMember();
    private long confUserId;
    /**
     * Kept as a plain Object and handed back unchanged; this class never looks inside it.
     */
    private Object videoSurface;
    private VoiceType voiceType = VoiceType.NONE;
    private boolean isMute, isSpeaking, isVideoShared, isDesktopShared, isMySelf;

    public VoipMeetingMember getUserEntity() {
        return userEntity;
    }

    public void setUserEntity(VoipMeetingMember userEntity) {
        this.userEntity = userEntity;
    }

    public String getUserID() {
        return userEntity.mUserId;
    }

    public String getUserDomainId() {
        return userEntity.mDomainId;
    }

    public UserType getUserType() {
        return userEntity.getUserType();
    }

    public UserStatus getUserStatus() {
        return userEntity.getUserStatus();
    }

    public void setUserStatus(UserStatus status) {
        // Changes the status on the shared member object, not on a copy.
        userEntity.setUserStatus(status);
    }

    public long getConfUserId() {
        return confUserId;
    }

    public void setConfUserId(long confUserId) {
        this.confUserId = confUserId;
    }

    public Object getVideoSurface() {
        return videoSurface;
    }

    public void setVideoSurface(Object videoSurface) {
        this.videoSurface = videoSurface;
    }

    public VoiceType getVoiceType() {
        return voiceType;
    }

    public void setVoiceType(VoiceType voiceType) {
        this.voiceType = voiceType;
    }

    public boolean isMute() {
        return isMute;
    }

    public void setIsMute(boolean mute) {
        isMute = mute;
    }

    public boolean isSpeaking() {
        return isSpeaking;
    }

    public void setIsSpeaking(boolean speaking) {
        isSpeaking = speaking;
    }

    public boolean isVideoShared() {
        return isVideoShared;
    }

    public void setIsVideoShared(boolean videoShared) {
        isVideoShared = videoShared;
    }

    public boolean isDesktopShared() {
        return isDesktopShared;
    }

    public void setIsDesktopShared(boolean desktopShared) {
        isDesktopShared = desktopShared;
    }

    public boolean isMySelf() {
        return isMySelf;
    }

    public void setIsMySelf(boolean mySelf) {
        isMySelf = mySelf;
    }
}
