package com.selnotro.atwork.cordova.plugin;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.webkit.WebView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * A page in WebViewActivity calls cordova.exec: the plug-in that config.xml registers for the
 * service runs the action, and its result comes back to the page's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class CordovaPluginsTest {

    @Rule
    public StandInSession session = new StandInSession();

    private ShadowWebView page;
    private WebViewActivity.CordovaBridge bridge;

    @Before
    public void openPage() {
        session.loginAlice();
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.web_view);
        page = shadowOf(webView);
        bridge = (WebViewActivity.CordovaBridge) page.getJavascriptInterface("cordovaNative");
    }

    /** Runs exec as the page does and waits for the callback the page gets. */
    private String exec(String service, String action, String callbackId, String args) {
        bridge.exec(service, action, callbackId, args);
        await(() -> null != page.getLastEvaluatedJavascript() && page.getLastEvaluatedJavascript().contains("\"" + callbackId + "\""));
        return page.getLastEvaluatedJavascript();
    }

    private static JSONObject message(String js) throws Exception {
        String quoted = js.substring(js.indexOf(',', js.indexOf(',') + 1) + 1, js.length() - 1);
        return new JSONObject(new org.json.JSONTokener(quoted).nextValue().toString());
    }

    @Test
    public void serverInfoAndAccessTokenReachThePage() throws Exception {
        String js = exec("UserAuthPlugin", "getServerInfo", "s1", "[]");
        assertTrue(js, js.startsWith("cordova.callbackFromNative(\"s1\",true,"));
        assertEquals(AppConfig2.apiUrl, message(js).getString("api_url"));

        js = exec("UserAuthPlugin", "getAccessToken", "s2", "[]");
        JSONObject token = message(js);
        assertEquals("OK", token.getString("result"));
        assertTrue(token.getString("access_token").length() > 0);
    }

    @Test
    public void eventLogsWithBadArgumentsGetTheCodesError() throws Exception {
        String js = exec("EventLogPlugin", "getEventLogs", "e1", "[{\"from\":1}]");
        assertTrue(js, js.startsWith("cordova.callbackFromNative(\"e1\",false,"));
        assertEquals(-1, message(js).getInt("code"));

        js = exec("EventLogPlugin", "getTodayUseDuration", "e2", "[]");
        assertEquals(0, message(js).getLong("duration"));
    }

    @Test
    public void doorLockAnswersThroughTheLockPlugin() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        String js = exec("CedarPlugin", "openDoor", "d1", "[{\"key_info\":[],\"mode\":1,\"user_id\":\"u-alice\"}]");
        assertTrue(js, js.startsWith("cordova.callbackFromNative(\"d1\",false,"));
        assertEquals(404, message(js).getInt("code"));

        js = exec("CedarPlugin", "getDeviceIds", "d2", "[]");
        assertTrue(js, js.startsWith("cordova.callbackFromNative(\"d2\",true,\"[]\")"));
    }

    @Test
    public void anUnknownActionIsReportedAsInvalid() {
        String js = exec("ZebraPlugin", "noSuchAction", "z1", "[]");
        assertEquals("cordova.callbackFromNative(\"z1\",false,null)", js);
    }
}
