// Stand-in for ics-openvpn's VpnProfile: the fields and calls the app uses, plus the remote and the
// embedded account the stand-in engine logs in with.
package de.blinkt.openvpn;

import java.io.Serializable;
import java.util.HashSet;
import java.util.UUID;

public class VpnProfile implements Serializable {

    public static final String INLINE_TAG = "[[INLINE]]";

    public boolean mAllowedAppsVpnAreDisallowed = true;
    public HashSet<String> mAllowedAppsVpn = new HashSet<>();
    public String mCaFilename, mClientCertFilename, mClientKeyFilename, mTLSAuthFilename, mPKCS12Filename, mCrlFilename;
    public String mServerName, mUsername, mPassword;
    public int mServerPort = 1194;
    private UUID mUuid = UUID.randomUUID();

    public UUID getUUID() {
        return mUuid;
    }

    public void setUuid(String uuid) {
        mUuid = UUID.nameUUIDFromBytes(uuid.getBytes());
    }

    public static boolean isEmbedded(String data) {
        return null != data && (data.startsWith(INLINE_TAG) || data.startsWith("[[NAME]]"));
    }
}
