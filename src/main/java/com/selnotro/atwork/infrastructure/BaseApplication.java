package com.selnotro.atwork.infrastructure;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;
import com.selnotro.atwork.infrastructure.shared.DomainSettingsManager2;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.Logger;

import java.io.File;

/**
 * The app's base Application: holds the process-wide context and state the lower layer reads,
 * and loads the app config before anything else runs.
 */
public class BaseApplication extends Application {

    /**
     * The application context, set in onCreate.
     */
    public static Context baseContext;

    /**
     * Broadcast (to this package) when the mail unread counts are cleared.
     */
    public static final String ACTION_CLEAR_EMAIL_UNREAD = "ACTION_CLEAR_EMAIL_UNREAD";

    /**
     * The app is in the background (home pressed).
     */
    public static boolean sIsHomeStatus = false;

    /**
     * True when the app is built debuggable.
     */
    public static boolean sIsDebug = false;

    /**
     * The organization the app works in at the moment, when one is chosen; null otherwise.
     */
    public static String sOrgId;

    /**
     * The current domain's settings, as last saved; null until loaded.
     */
    public static DomainSettings sDomainSettings;

    @Override
    public void onCreate() {
        super.onCreate();
        baseContext = getApplicationContext();
        sIsDebug = 0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);

        Logger.setLogDirectory(new File(getFilesDir(), "log").getAbsolutePath());

        AppConfig2.init(this);
        sDomainSettings = DomainSettingsManager2.getInstance().getDomainSettings(this);
    }
}
