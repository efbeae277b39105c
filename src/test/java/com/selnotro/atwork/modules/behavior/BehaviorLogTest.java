package com.selnotro.atwork.modules.behavior;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static com.selnotro.atwork.api.sdk.StandInSession.loginOnLoginScreen;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.modules.aboutme.MeTabTest;
import com.selnotro.atwork.modules.aboutme.model.ListItemType;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.velbevan.db.service.dao.LogDao;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** With the packaged config, Alice's visit and tab taps are logged, and a page reads them through the event-log plug-in. */
@RunWith(RobolectricTestRunner.class)
public class BehaviorLogTest {

    @Rule
    public StandInSession session = new StandInSession();

    @After
    public void close() throws Exception {
        // Removes the test login's IM connection and database after each test.
        session.closeImAndDeleteDatabase("u-alice");
    }

    @Test
    public void aPageReadsTodaysUseAndTheTabTaps() throws Exception {
        MainActivity main = loginOnLoginScreen("alice", "alice-secret");
        main.getBottomBar().findViewWithTag(MainActivity.TAB_CONTACT).performClick();
        // Logs are written asynchronously, so the test waits until both types are in LogDao before
        // the page asks for them.
        await(() -> !LogDao.getLogsByType("TAB_CLICK", 0, 0).isEmpty() && !LogDao.getLogsByType("CLIENT_VISIT", 0, 0).isEmpty());

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.web_view));
        // This is the object the web view exposes to JavaScript as cordovaNative. Calling exec
        // directly stands in for a page's plug-in call with a callback id and a JSON argument
        // array.
        WebViewActivity.CordovaBridge bridge = (WebViewActivity.CordovaBridge) web.getJavascriptInterface("cordovaNative");
        bridge.exec("EventLogPlugin", "getEventLogs", "e1", "[{\"type\":\"TAB_CLICK\"}]");
        // Each reply comes back as evaluated JavaScript that quotes the callback id, so waiting
        // for "e1" ties the check to this call's reply.
        await(() -> null != web.getLastEvaluatedJavascript() && web.getLastEvaluatedJavascript().contains("\"e1\""));
        assertTrue(web.getLastEvaluatedJavascript(), web.getLastEvaluatedJavascript().contains("TAB_CLICK"));
        bridge.exec("EventLogPlugin", "getTodayUseDuration", "e2", "[]");
        await(() -> web.getLastEvaluatedJavascript().contains("\"e2\""));
        String js = web.getLastEvaluatedJavascript();
        // Takes the text after the second comma, up to but not including the last character, which
        // is the reply's final argument. nextValue followed by toString yields object text whether
        // that argument is a JSON object or a string holding one.
        String payload = new JSONTokener(js.substring(js.indexOf(',', js.indexOf(',') + 1) + 1, js.length() - 1)).nextValue().toString();
        assertTrue(js, 0 < new JSONObject(payload).getLong("duration"));
    }

    /** After the Contacts and Me tabs, opening mail from the Me tab sends her visit and tab logs to the backend. */
    @Test
    public void openingMailSendsTheVisitAndTabLogs() throws Exception {
        MainActivity main = loginOnLoginScreen("alice", "alice-secret");
        main.getBottomBar().findViewWithTag(MainActivity.TAB_CONTACT).performClick();
        main.getBottomBar().findViewWithTag(MainActivity.TAB_ME).performClick();
        // tapRow returns a boolean, so the tap on the mail row is retried until it succeeds.
        await(() -> !LogDao.getLogsByType("TAB_CLICK", 0, 0).isEmpty() && MeTabTest.tapRow(main, ListItemType.MAIL));
        await(() -> {
            java.util.Set<String> sent = new java.util.HashSet<>();
            // Reads the store's logs under its lock and collects the type of every uploaded entry.
            synchronized (session.standIns.store) {
                session.standIns.store.logs.forEach(log -> sent.add(log.get("type").getAsString()));
            }
            return sent.contains("CLIENT_VISIT") && sent.contains("TAB_CLICK");
        });
    }
}
