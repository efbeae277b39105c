// Stand-in for ics-openvpn's profile manager under its obfuscated name k: id(ctx) the instance,
// h adds a profile, d saves one, ig saves the list. Profiles live for the process only.
package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.VpnProfile;

import java.util.concurrent.ConcurrentHashMap;

public class k {

    private static final k instance = new k();

    final ConcurrentHashMap<String, VpnProfile> profiles = new ConcurrentHashMap<>();

    public static k id(Context context) {
        return instance;
    }

    public void h(VpnProfile profile) {
        profiles.put(profile.getUUID().toString(), profile);
    }

    public void d(Context context, VpnProfile profile) {
        profiles.put(profile.getUUID().toString(), profile);
    }

    public void ig(Context context) {
    }
}
