/*
 * Checks which push service the application's onCreate starts for a given device manufacturer.
 * Each test sets Build.MANUFACTURER by reflection, runs onCreate again on the Robolectric
 * application, and reads the static fields of HMSAgent and MiPushClient that record an init or a
 * registration. setUp clears those fields, and tearDown restores the manufacturer and empties the
 * MiPush id and key in AppConfig2, because all of these are static and would carry over between
 * tests.
 */
package com.velbevan.workplus.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Build;

import com.huawei.android.hms.agent.HMSAgent;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the push stand-ins recorded shows which push service the app's start (AtworkApplication)
 * reached.
 */
@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    private Application app;
    /**
     * Saved before a test changes Build.MANUFACTURER, so that tearDown can put it back.
     */
    private String manufacturerBefore;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manufacturerBefore = Build.MANUFACTURER;
        // Null in these fields means no push service was started, which is the state each test
        // begins from.
        ReflectionHelpers.setStaticField(HMSAgent.class, "application", null);
        ReflectionHelpers.setStaticField(MiPushClient.class, "appId", null);
        ReflectionHelpers.setStaticField(MiPushClient.class, "appKey", null);
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturerBefore);
        AppConfig2.MI_PUSH_APP_ID = "";
        AppConfig2.MI_PUSH_APP_KEY = "";
    }

    /**
     * Calls onCreate directly, so the manufacturer check runs again without creating a new
     * application.
     */
    private void startOn(String manufacturer) {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        app.onCreate();
    }

    private static Object hmsApp() {
        return ReflectionHelpers.getStaticField(HMSAgent.class, "application");
    }

    private static Object miAppId() {
        return ReflectionHelpers.getStaticField(MiPushClient.class, "appId");
    }

    @Test
    public void aXiaomiDeviceRegistersWithTheAppsMiPushIdAndKey() {
        AppConfig2.MI_PUSH_APP_ID = "mi-id";
        AppConfig2.MI_PUSH_APP_KEY = "mi-key";

        startOn("Xiaomi");

        assertEquals("mi-id", miAppId());
        assertEquals("mi-key", ReflectionHelpers.getStaticField(MiPushClient.class, "appKey"));
        // A "Xiaomi" start registers with MiPush using the configured id and key, and does not
        // start HMS.
        assertNull(hmsApp());
    }

    @Test
    public void huaweiAndHonorStartHmsAndOtherDevicesOrAMissingIdStartNothing() {
        AppConfig2.MI_PUSH_APP_ID = "mi-id";
        startOn("HUAWEI");
        // "HUAWEI" starts HMS with this application even though a MiPush id is set, and MiPush is
        // not registered.
        assertSame(app, hmsApp());
        assertNull(miAppId());

        // The HMS field is cleared between starts, so each assertion sees only the effect of that
        // start.
        ReflectionHelpers.setStaticField(HMSAgent.class, "application", null);
        // The lowercase "honor" value also starts HMS.
        startOn("honor");
        assertSame(app, hmsApp());

        ReflectionHelpers.setStaticField(HMSAgent.class, "application", null);
        // A manufacturer other than these starts neither service.
        startOn("Google");
        assertNull(hmsApp());
        assertNull(miAppId());

        // With an empty MiPush id, even a "Xiaomi" start leaves MiPush unregistered.
        AppConfig2.MI_PUSH_APP_ID = "";
        startOn("Xiaomi");
        assertNull(miAppId());
    }
}
