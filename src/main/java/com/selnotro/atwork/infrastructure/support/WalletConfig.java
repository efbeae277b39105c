package com.selnotro.atwork.infrastructure.support;

import java.util.Properties;

/**
 * The wallet's settings from config.properties: the help page, and the limits of a red envelope
 * (most money in whole units, most shares, most discussions at once).
 */
public class WalletConfig {

    private String walletHelpUrl = "";
    private int redEnvelopeMaxMoney = 200;
    private int redEnvelopeMaxCount = 100;
    private int redEnvelopeDiscussionMax = 9;

    public String getWalletHelpUrl() {
        return walletHelpUrl;
    }

    public int getRedEnvelopeMaxMoney() {
        return redEnvelopeMaxMoney;
    }

    public int getRedEnvelopeMaxCount() {
        return redEnvelopeMaxCount;
    }

    public int getRedEnvelopeDiscussionMax() {
        return redEnvelopeDiscussionMax;
    }

    public void loadProperties(Properties pro) {
        walletHelpUrl = pro.getProperty("WALLET_HELP_URL", walletHelpUrl);
        redEnvelopeMaxMoney = Integer.parseInt(pro.getProperty("RED_ENVELOPE_MAX_MONEY", String.valueOf(redEnvelopeMaxMoney)).trim());
        redEnvelopeMaxCount = Integer.parseInt(pro.getProperty("RED_ENVELOPE_MAX_COUNT", String.valueOf(redEnvelopeMaxCount)).trim());
        redEnvelopeDiscussionMax = Integer.parseInt(pro.getProperty("RED_ENVELOPE_DISCUSSION_MAX", String.valueOf(redEnvelopeDiscussionMax)).trim());
    }
}
