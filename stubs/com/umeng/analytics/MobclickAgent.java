// Stand-in for the Umeng analytics SDK's MobclickAgent (com.umeng.analytics), called by its
// obfuscated names (fq, fr, qR, qS, cE). Analytics: a plain stand-in that records nothing and
// sends nothing; it only keeps the configuration it was started with.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    private static UMAnalyticsConfig sConfig;

    private MobclickAgent() {
    }

    /**
     * The app key and channel the agent is started with.
     */
    public static class UMAnalyticsConfig {

        public final Context context;

        public final String appKey;

        public final String channel;

        public UMAnalyticsConfig(Context context, String appKey, String channel) {
            this.context = context;
            this.appKey = appKey;
            this.channel = channel;
        }
    }

    public static void startWithConfigure(UMAnalyticsConfig config) {
        sConfig = config;
    }

    /** Catching of uncaught exceptions on or off. */
    public static void fq(boolean enabled) {
    }

    /** Session recording on or off. */
    public static void fr(boolean enabled) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /** A page is shown. */
    public static void qR(String pageName) {
    }

    /** A page is left. */
    public static void qS(String pageName) {
    }

    /** An event happened. */
    public static void cE(Context context, String eventId) {
    }
}
