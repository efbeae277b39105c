// Stand-in for ics-openvpn's ProfileManager.get: a saved profile by the id it was imported under.
package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.VpnProfile;

import java.util.UUID;

public class ProfileManager {

    public static VpnProfile get(Context context, String id) {
        return null == id ? null : getByUuid(UUID.nameUUIDFromBytes(id.getBytes()).toString());
    }

    public static VpnProfile getByUuid(String uuid) {
        return null == uuid ? null : k.id(null).profiles.get(uuid);
    }
}
