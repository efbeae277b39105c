package com.melletix.k9.mail;

/**
 * Transport URIs. An Exchange account sends through its store (EWS), so its transport URI is its
 * store URI.
 */
public class TransportUris {

    public static String createTransportUri(ServerSettings server) {
        return StoreUris.createStoreUri(server);
    }

    public static ServerSettings decodeTransportUri(String uri) {
        return StoreUris.decodeStoreUri(uri);
    }
}
