/*
 * Gates every analytics call behind a flag read from AppConfig2 when the manager is built, and
 * otherwise forwards each call to the static MobclickAgent methods. init must run first, with the
 * app key and channel, and it also passes false through setSessionRecordingEnabled. Each
 * lifecycle, page and event method returns at once when the flag is off.
 */
package com.selnotro.atwork.manager;

import android.content.Context;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;

public class AnalyticsManager {
    public static final String TAG = "as";

    /**
     * Created eagerly when the class loads, so getInstance normally returns this object and builds
     * no other.
     */
    public static AnalyticsManager sInstance = new AnalyticsManager();

    /**
     * Copied once in the constructor, so a later change to AppConfig2.analyticsEnabled does not
     * reach an existing instance.
     */
    private boolean mEnabled;

    public AnalyticsManager() {
        mEnabled = AppConfig2.analyticsEnabled;
    }

    public static AnalyticsManager getInstance() {
        synchronized (TAG) {
            if (null == sInstance) {
                sInstance = new AnalyticsManager();
            }
            return sInstance;
        }
    }

    public void init(String appkey, String channel) {
        if (!mEnabled) {
            return;
        }
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(AtworkApplication.baseContext, appkey,
                channel));
        // Goes through getInstance, so the flag checked there is the shared instance's flag, not
        // necessarily this one's.
        getInstance().setSessionRecordingEnabled(false);
        MobclickAgent.fq(true);
    }

    public void setSessionRecordingEnabled(boolean enable) {
        if (!mEnabled) {
            return;
        }
        MobclickAgent.fr(enable);
    }

    public void onResume(Context context) {
        if (!mEnabled) {
            return;
        }
        MobclickAgent.onResume(context);
        LogUtil.i("Resume", "show  " + context);

    }

    public void onPause(Context context) {
        if (!mEnabled) {
            return;
        }
        MobclickAgent.onPause(context);
    }

    public void onPageStart(String pageName) {
        if (!mEnabled) {
            return;
        }
        MobclickAgent.qR(pageName);

    }

    public void onPageEnd(String pageName) {
        if (!mEnabled) {
            return;
        }
        MobclickAgent.qS(pageName);
    }


    public void onEvent(Context context, String eventId) {
        if (!mEnabled) {
            return;
        }
        MobclickAgent.cE(context, eventId);
    }
}
