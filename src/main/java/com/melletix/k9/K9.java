package com.melletix.k9;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.OrganizationSettings;

import java.util.Map;

/**
 * The mail part's process-wide state: the context it runs in, the app's main and lock screens,
 * the image folder and the organisations' mail settings.
 */
public class K9 {

    public static Context app;

    public static Context appContext;

    public static boolean DEBUG = false;

    /**
     * Whether mail shows its own launcher entry; the app embeds mail, so it is off.
     */
    public static boolean bMy = true;

    public static String mainActivityClass;

    public static String lockActivityPackage;

    public static String lockActivityClass;

    public static String imageDir;

    public static Map<String, OrganizationSettings> organizationSettings;

    /**
     * Whether mail has accounts to keep in sync; set by setServicesEnabled.
     */
    public static boolean servicesEnabled;

    private static K9 sInstance;

    private K9() {
    }

    /**
     * The mail part, bound to the application context.
     */
    public static synchronized K9 getInstance(Context context) {
        app = context.getApplicationContext();
        appContext = app;
        if (null == sInstance) {
            sInstance = new K9();
        }
        return sInstance;
    }

    /**
     * The app's main and lock screens; launchConfig is the package they are in.
     */
    public void setLaunchActivities(String mainClass, String lockClass, String launchConfig) {
        mainActivityClass = mainClass;
        lockActivityClass = lockClass;
        lockActivityPackage = launchConfig;
    }

    public static void setImageDir(String dir) {
        imageDir = dir;
    }

    public static void setOrganizationSettings(Map<String, OrganizationSettings> settings) {
        organizationSettings = settings;
    }

    public static boolean colorizeContactPictures() {
        return true;
    }

    /**
     * Mail syncs only while there are accounts.
     */
    public static void setServicesEnabled(Context context) {
        servicesEnabled = Preferences.getPreferences(context).getAccounts().length > 0;
    }
}
