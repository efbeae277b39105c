package com.selnotro.atwork.infrastructure.model.organizationSetting;

import com.google.gson.annotations.SerializedName;

/**
 * An organisation's mail server settings for the addresses of one domain.
 */
public class EmailSettings {

    @SerializedName("domain")
    public String mDomain;

    /**
     * The EWS endpoint of an Exchange server.
     */
    @SerializedName("server_url")
    public String serverUrl;

    @SerializedName("exchange_host")
    public String mExchangeHost;

    /**
     * Whether the whole address, not only its local part, is the user name.
     */
    @SerializedName("full_email_as_username")
    public boolean fullEmailAsUsername;

    @SerializedName("imap")
    public ServerSettings mImapSettings;

    @SerializedName("pop")
    public ServerSettings mPopSettings;

    @SerializedName("smtp")
    public ServerSettings mSmtpSettings;

    public static class ServerSettings {

        @SerializedName("host")
        public String mHost;

        @SerializedName("port")
        public int mPort;

        @SerializedName("ssl")
        public boolean mUseSsl;
    }
}
