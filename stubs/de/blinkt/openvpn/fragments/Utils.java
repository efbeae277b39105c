// Stand-in for ics-openvpn's fragments.Utils: the file kinds of a profile.
package de.blinkt.openvpn.fragments;

public class Utils {

    public enum FileType {
        PKCS12, CLIENT_CERTIFICATE, CA_CERTIFICATE, OVPN_CONFIG, KEYFILE, TLS_AUTH_FILE, USERPW_FILE, CRL_FILE
    }
}
