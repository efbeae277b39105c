// Stand-in for ics-openvpn's StatusListener: nothing to bind to here.
package de.blinkt.openvpn.core;

import android.content.Context;

public class StatusListener {

    public void init(Context context) {
    }
}
