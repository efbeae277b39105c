package com.selnotro.atwork.cordova.plugin;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
    private WebViewActivity activity;

    @Before
    public void openPage() {
        session.loginAlice();
        activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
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

    @Test
    public void aPagesMailOpensTheComposeScreenToItsAddresses() {
        com.melletix.k9.activity.Accounts.setUp(null, new java.util.ArrayList<>(), null);
        com.selnotro.atwork.utils.K9MailHelper.openEmail(activity, false);
        com.melletix.k9.activity.Accounts accounts = com.melletix.k9.activity.MailScreens.next(activity, com.melletix.k9.activity.Accounts.class);
        com.melletix.k9.activity.MailScreens.setUp(com.melletix.k9.activity.MailScreens.openEwsForm(accounts, "alice@demo.test", "alice-secret"),
                session.standIns.ews.url(), "alice@demo.test", "alice-secret");
        bridge.exec("EmailPlugin", "writeEmail", "m1", "[{\"emails\":\"bob@demo.test,carol@demo.test\"}]");
        com.melletix.k9.activity.MessageCompose compose = com.melletix.k9.activity.MailScreens.next(activity, com.melletix.k9.activity.MessageCompose.class);
        assertEquals("bob@demo.test, carol@demo.test", ((android.widget.EditText) compose.findViewById(R.id.mail_compose_to)).getText().toString());
        com.melletix.k9.Preferences preferences = com.melletix.k9.Preferences.getPreferences(session.context);
        preferences.deleteAccount(preferences.getAccounts()[0]);
    }

    @Test
    public void userInfoTokenAndTicketComeFromTheBackend() throws Exception {
        JSONObject user = message(exec("UserAuthPlugin", "getUserInfo", "u1", "[]"));
        assertEquals("u-alice", user.getString("user_id"));
        JSONObject token = message(exec("UserAuthPlugin", "getUserToken", "u2", "[]"));
        assertEquals("OK", token.getString("result"));
        assertTrue(token.getString("user_token").length() > 0);
        JSONObject ticket = message(exec("UserAuthPlugin", "getUserTicket", "u3", "[]"));
        assertTrue(ticket.getString("user_ticket").length() > 0);
    }

    @Test
    public void anOverdueTokenEndsTheSessionAndOpensTheLoginScreen() {
        bridge.exec("UserAuthPlugin", "onAccessTokenOverdue", "t1", "[]");
        await(() -> null != shadowOf(activity).peekNextStartedActivity());
        android.content.Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(0 != (login.getFlags() & android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(android.text.TextUtils.isEmpty(com.selnotro.atwork.infrastructure.shared.LoginUserInfo.getInstance().getLoginUserAccessToken(activity)));
    }

    @Test
    public void walletSettingsAndTheRedEnvelopeDetail() throws Exception {
        com.selnotro.atwork.manager.DomainManager.getInstance().loadDomainSettings(activity, true, new com.selnotro.atwork.api.sdk.request.OrganizationSettingsLoader.DomainSettingsCallback() {
            public void onDomainSettings(com.selnotro.atwork.infrastructure.model.domain.DomainSettings settings) { }
            public void onDomainSettingsError() { }
            public void fail(int errorCode, String errorMsg) { }
        });
        await(() -> null != com.selnotro.atwork.infrastructure.BaseApplication.sDomainSettings);
        assertTrue(message(exec("WalletPlugin", "getSettings", "w1", "[]")).has("wallet_enabled"));
        bridge.exec("WalletPlugin", "routeRedEnvelopeDetail", "w2", "[{\"transaction_id\":\"re-1\"}]");
        await(() -> null != shadowOf(activity).peekNextStartedActivity());
        android.content.Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.selnotro.atwork.modules.wallet.activity.RedEnvelopeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("re-1", detail.getStringExtra("DATA_RED_ENVELOPE_ID"));
    }

    @Test
    public void aPaymentAsksThePayPasswordAndIsPaid() throws Exception {
        bridge.exec("WalletPlugin", "transactions", "p1", "[{\"display_name\":\"Lunch\",\"amount\":250}]");
        await(() -> null != activity.getSupportFragmentManager().findFragmentByTag("inputPayPassword"));
        com.selnotro.atwork.modules.wallet.ui.PayPasswordDialog dialog = (com.selnotro.atwork.modules.wallet.ui.PayPasswordDialog) activity.getSupportFragmentManager().findFragmentByTag("inputPayPassword");
        ((android.widget.EditText) dialog.getView().findViewById(R.id.v_input_pay)).setText("123456");
        await(() -> null != page.getLastEvaluatedJavascript() && page.getLastEvaluatedJavascript().contains("\"p1\""));
        JSONObject paid = message(page.getLastEvaluatedJavascript()).getJSONObject("result");
        assertEquals(250, paid.getLong("amount"));
        assertEquals(9750, paid.getLong("balance"));
    }

    @Test
    public void zebraListsScannersAndDrawsTheResetBarcode() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals("cordova.callbackFromNative(\"z2\",true,\"[]\")", exec("ZebraPlugin", "getScannerList", "z2", "[]"));
        JSONObject reset = message(exec("ZebraPlugin", "generateResetBarcode", "z3", "[]"));
        assertEquals("\u000392", reset.getString("result"));
        assertTrue(reset.getString("result_image").startsWith("base64://"));
    }

    @Test
    public void writeMailChecksTheAddressesAndOpenMailShowsTheAccounts() throws Exception {
        assertEquals(-1, message(exec("EmailPlugin", "writeEmail", "m1", "[{\"emails\":\"not-a-mail\"}]")).getInt("code"));
        assertEquals(10001, message(exec("EmailPlugin", "writeEmail", "m2", "[{\"emails\":\"bob@demo.test\"}]")).getInt("code"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        bridge.exec("EmailPlugin", "openEmail", "m3", "[]");
        await(() -> null != shadowOf(activity).peekNextStartedActivity());
        assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName().startsWith("com.melletix.k9"));
    }
}
