package com.selnotro.atwork.infrastructure.model.organizationSetting;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One VPN of an organization, as the org settings carry it.
 */
public class VpnSettings implements Serializable {

    @SerializedName("id")
    public String mId;

    @SerializedName("name")
    public String mName;

    /**
     * A VpnType name, in any case.
     */
    @SerializedName("type")
    public String mType;

    @SerializedName("host")
    public String mHost;

    @SerializedName("port")
    public int mPort;

    @SerializedName("default")
    public boolean mIsDefault;

    @SerializedName("routes")
    public List<String> mRoutes;

    @SerializedName("scopes")
    public List<String> mScopes;

    @SerializedName("credential")
    public Credential mCredential;

    @SerializedName("profile_file")
    public ProfileFile mProfileFile;

    /**
     * The user enters the credentials himself.
     */
    public boolean isEditable() {
        return null != mCredential && VpnCredentialType.OTHER.toString().equalsIgnoreCase(mCredential.mType);
    }

    public static class Credential implements Serializable {

        /**
         * A VpnCredentialType name, in any case.
         */
        @SerializedName("type")
        public String mType;

        @SerializedName("username")
        public String mUsername;

        @SerializedName("password")
        public String mPassword;
    }

    /**
     * The .ovpn profile, a file in the media center.
     */
    public static class ProfileFile implements Serializable {

        @SerializedName("media_id")
        public String mMediaId;

        @SerializedName("name")
        public String mName;
    }
}
