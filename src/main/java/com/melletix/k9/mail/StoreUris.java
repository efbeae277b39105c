package com.melletix.k9.mail;

import com.melletix.k9.Account;
import com.melletix.k9.mail.store.ExchangeEwsStore;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A remote mail store of an account, and the codec of the store URIs that name one. Only Exchange
 * (EWS) stores are served: the URIs of other schemes decode to their settings but open no store.
 */
public abstract class StoreUris {

    private static final Map<String, StoreUris> sStores = new HashMap<>();

    protected final Account mAccount;

    protected StoreUris(Account account) {
        mAccount = account;
    }

    public Account getAccount() {
        return mAccount;
    }

    /**
     * The store of the account's store URI, one per URI, so a store's folder cache and message
     * index live as long as the URI does.
     */
    public static synchronized StoreUris getRemoteInstance(Account account) throws MessagingException {
        String uri = account.getStoreUri();
        if (null == uri || !uri.startsWith("exchangeEws")) {
            throw new MessagingException("Unsupported store URI " + uri);
        }
        StoreUris store = sStores.get(uri);
        if (null == store) {
            store = new ExchangeEwsStore(account);
            sStores.put(uri, store);
        }
        return store;
    }

    public static ServerSettings decodeStoreUri(String uri) {
        if (uri.startsWith("exchangeEws")) {
            return ExchangeEwsStore.parseStoreUri(uri);
        }
        return decodeGenericUri(uri);
    }

    public static String createStoreUri(ServerSettings server) {
        if ("ExchangeEws".equals(server.type)) {
            return ExchangeEwsStore.buildStoreUri(server);
        }
        throw new IllegalArgumentException("Not a valid store URI type: " + server.type);
    }

    /**
     * scheme://user:password@host:port, the user info fields URL-encoded.
     */
    static ServerSettings decodeGenericUri(String uri) {
        try {
            URI u = new URI(uri);
            String username = null;
            String password = null;
            if (null != u.getUserInfo()) {
                String[] parts = u.getUserInfo().split(":");
                username = java.net.URLDecoder.decode(parts[0], "UTF-8");
                if (parts.length > 1) {
                    password = java.net.URLDecoder.decode(parts[1], "UTF-8");
                }
            }
            return new ServerSettings(u.getScheme(), u.getHost(), u.getPort(), ConnectionSecurity.NONE, null, username, password);
        } catch (Exception e) {
            throw new IllegalArgumentException("Invalid store URI " + uri, e);
        }
    }

    public abstract Folder getFolder(String name);

    public abstract List<? extends Folder> getPersonalNamespaces(boolean forceListAll) throws MessagingException;

    public abstract void checkSettings() throws MessagingException;

    public void sendMessages(Message[] messages) throws MessagingException {
        throw new MessagingException("This store sends no mail");
    }
}
