// Stand-in for ics-openvpn's ConfigParser under its obfuscated names: b(reader) parses an .ovpn
// file, aAC() gives the profile, aAB() the auth-user-pass file, a(profile, data) embeds the account.
// Reads the options the app and the stand-in engine use: remote, ca, cert, key, tls-auth, pkcs12,
// crl-verify, auth-user-pass, and their inline <tag> blocks.
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

public class ConfigParser {

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String msg) {
            super(msg);
        }
    }

    private final Map<String, String> options = new HashMap<>();

    public void b(Reader reader) throws IOException, ConfigParseError {
        BufferedReader in = new BufferedReader(reader);
        String line;
        while (null != (line = in.readLine())) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            if (line.startsWith("<") && line.endsWith(">") && !line.startsWith("</")) {
                String tag = line.substring(1, line.length() - 1);
                StringBuilder body = new StringBuilder();
                String inner;
                while (!("</" + tag + ">").equals(inner = in.readLine())) {
                    if (null == inner) {
                        throw new ConfigParseError("No closing tag for <" + tag + ">");
                    }
                    body.append(inner).append('\n');
                }
                options.put(tag, VpnProfile.INLINE_TAG + body);
                continue;
            }
            String[] parts = line.split("\\s+", 2);
            options.put(parts[0], 1 < parts.length ? parts[1] : "");
        }
    }

    public VpnProfile aAC() throws ConfigParseError {
        String remote = options.get("remote");
        if (null == remote || remote.isEmpty()) {
            throw new ConfigParseError("No remote in the profile");
        }
        VpnProfile profile = new VpnProfile();
        String[] parts = remote.split("\\s+");
        profile.mServerName = parts[0];
        if (1 < parts.length) {
            profile.mServerPort = Integer.parseInt(parts[1]);
        }
        profile.mCaFilename = options.get("ca");
        profile.mClientCertFilename = options.get("cert");
        profile.mClientKeyFilename = options.get("key");
        profile.mTLSAuthFilename = options.get("tls-auth");
        profile.mPKCS12Filename = options.get("pkcs12");
        profile.mCrlFilename = options.get("crl-verify");
        return profile;
    }

    public String aAB() {
        String file = options.get("auth-user-pass");
        return null == file || file.isEmpty() ? null : file;
    }

    /**
     * data holds the user name on its first line and the password on its second, after any
     * [[NAME]]...[[INLINE]] head.
     */
    public static void a(VpnProfile profile, String data) {
        int inline = data.indexOf(VpnProfile.INLINE_TAG);
        String[] lines = (0 <= inline ? data.substring(inline + VpnProfile.INLINE_TAG.length()) : data).split("\n");
        profile.mUsername = lines[0].trim();
        if (1 < lines.length) {
            profile.mPassword = lines[1].trim();
        }
    }
}
