// Stand-in for the secure-link SDK's tunnelled socket (obfuscated name com.dravaria.link.c.a_2),
// which cannot be had. It is a plain TCP socket connected to the given address.
package com.dravaria.link.c;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public class a_2 extends Socket {

    public a_2(InetAddress address, int port) throws IOException {
        super(address, port);
    }
}
