package com.selnotro.atwork.modules.wallet;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.component.editText.InputInfoEditText;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.wallet.activity.ChangeWalletPayPasswordActivity;
import com.selnotro.atwork.modules.wallet.activity.MyWalletActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletBindMobileActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletForcedSetPayPasswordActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletPayManagerActivity;
import com.selnotro.atwork.modules.wallet.ui.PayPasswordDialog;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The wallet account against the backend stand-in: its home, and the mobile and pay password
 * with SMS codes the stand-in sends.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletAccountFlowTest {

    @Rule
    public StandInSession session = new StandInSession();

    @After
    public void closeDatabases() throws Exception {
        // Both users are cleaned up after every test, whichever one it logged in, so no test
        // starts with another's IM database.
        session.closeImAndDeleteDatabase("u-alice");
        session.closeImAndDeleteDatabase("u-carol");
    }

    /** The balance the wallet home's header shows, once its list is laid out. */
    static String homeText(android.app.Activity home, int id) {
        // The header TextViews live inside the RecyclerView's rows. A RecyclerView creates and
        // binds its children only during layout, so the list is measured and laid out here before
        // any findViewById can reach them.
        RecyclerView rows = home.findViewById(R.id.rv_wallet_functions);
        // Exact 480 by 800 specs give the list a concrete size, so the layout manager binds enough
        // rows to include the header.
        rows.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        TextView text = rows.findViewById(id);
        // Returns "" instead of null while the row is not bound yet, so await predicates that call
        // equals keep polling instead of throwing.
        return null == text ? "" : text.getText().toString();
    }

    private JsonObject wallet(String userId) {
        return session.standIns.store.wallets.get(userId);
    }

    /**
     * The ids used with this helper name InputInfoEditText wrappers, so the text goes into the
     * inner EditText that getEtInput returns.
     */
    private static void type(Activity activity, int id, String text) {
        ((InputInfoEditText) activity.findViewById(id)).getEtInput().setText(text);
    }

    /** Taps "send code" and types the code the stand-in sent to the mobile. */
    private void sendAndTypeCode(Activity activity, String mobile) {
        activity.findViewById(R.id.tv_send_secure_code).performClick();
        await(() -> null != session.standIns.backend.wallet.smsCodes.get(mobile));
        ((EditText) activity.findViewById(R.id.et_input_secure_code)).setText(session.standIns.backend.wallet.smsCodes.get(mobile));
    }

    @Test
    public void theWalletHomeShowsTheBalanceAndItsRows() {
        session.loginAlice();
        MyWalletActivity home = Robolectric.buildActivity(MyWalletActivity.class, MyWalletActivity.newIntent(session.context)).setup().get();
        RecyclerView rows = home.findViewById(R.id.rv_wallet_functions);
        await(() -> "100.00".equals(homeText(home, R.id.tv_coin_balance)));
        assertEquals("20", homeText(home, R.id.tv_bonus_point_balance));
        // the header, then give red envelope, my envelopes, income and expenses, pay password
        await(() -> 5 == rows.getAdapter().getItemCount());
    }

    @Test
    public void theHomesPayPasswordRowOpensTheManagerWithTheBoundMobile() {
        session.loginAlice();
        MyWalletActivity home = Robolectric.buildActivity(MyWalletActivity.class, MyWalletActivity.newIntent(session.context)).setup().get();
        // Waiting for the balance also runs homeText's layout pass, which is what makes
        // getChildAt(4) exist below. Index 4 is the pay password row: the header is 0, followed by
        // the four function rows.
        await(() -> "100.00".equals(homeText(home, R.id.tv_coin_balance)));
        ((RecyclerView) home.findViewById(R.id.rv_wallet_functions)).getChildAt(4).performClick();
        // The click may start the next activity asynchronously, so the test peeks until one is
        // recorded, then consumes it with getNextStartedActivity.
        await(() -> null != shadowOf(home).peekNextStartedActivity());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(WalletPayManagerActivity.class.getName(), next.getComponent().getClassName());
        WalletPayManagerActivity manager = Robolectric.buildActivity(WalletPayManagerActivity.class, next).setup().get();
        await(() -> "100001".equals(((TextView) manager.findViewById(R.id.tv_mobile)).getText().toString()));
    }

    @Test
    public void changingThePayPasswordNeedsTheOldOne() {
        session.loginAlice();
        ChangeWalletPayPasswordActivity change = Robolectric.buildActivity(ChangeWalletPayPasswordActivity.class,
                new Intent(session.context, ChangeWalletPayPasswordActivity.class)).setup().get();
        // The original password is typed first and the new one twice; the title bar's right text
        // submits the form.
        type(change, R.id.et_input_original_password, "123456");
        type(change, R.id.et_input_password, "112233");
        type(change, R.id.et_input_password_again, "112233");
        change.findViewById(R.id.title_bar_common_right_text).performClick();
        await(() -> "112233".equals(wallet("u-alice").get("pay_password").getAsString()));
    }

    @Test
    public void carolBindsHerMobileWithACodeAndSetsHerPayPassword() {
        session.loginCarol();
        // The INIT action opens the binding screen for a first-time bind, used here for Carol.
        WalletBindMobileActivity bind = Robolectric.buildActivity(WalletBindMobileActivity.class,
                WalletBindMobileActivity.newIntentWithAction(session.context, WalletBindMobileActivity.BindMobileAction.INIT)).setup().get();
        type(bind, R.id.et_input_mobile, "100003");
        sendAndTypeCode(bind, "100003");
        bind.findViewById(R.id.title_bar_common_right_text).performClick();
        // Binding finishes this screen. Only after that is the started intent read: it must be the
        // forced pay password screen.
        await(bind::isFinishing);

        Intent next = shadowOf(bind).getNextStartedActivity();
        assertEquals(WalletForcedSetPayPasswordActivity.class.getName(), next.getComponent().getClassName());
        WalletForcedSetPayPasswordActivity set = Robolectric.buildActivity(WalletForcedSetPayPasswordActivity.class, next).setup().get();
        type(set, R.id.et_input_password, "246810");
        type(set, R.id.et_input_password_again, "246810");
        set.findViewById(R.id.title_bar_common_right_text).performClick();
        await(set::isFinishing);
        // Both the new mobile and the new password must be in Carol's stored wallet after the
        // second screen finishes.
        assertEquals("100003", wallet("u-carol").get("mobile").getAsString());
        assertEquals("246810", wallet("u-carol").get("pay_password").getAsString());
    }

    @Test
    public void aliceFindsHerPayPasswordWithACodeToHerBoundMobile() {
        session.loginAlice();
        MyWalletActivity home = Robolectric.buildActivity(MyWalletActivity.class, MyWalletActivity.newIntent(session.context)).setup().get();
        // The home is opened and its balance awaited before the find screen is built, so Alice's
        // wallet data has been loaded by then.
        await(() -> "100.00".equals(homeText(home, R.id.tv_coin_balance)));

        // The MODIFY action with a null code opens the screen for resetting a forgotten password.
        WalletForcedSetPayPasswordActivity find = Robolectric.buildActivity(WalletForcedSetPayPasswordActivity.class,
                WalletForcedSetPayPasswordActivity.newIntentWithCode(session.context, WalletForcedSetPayPasswordActivity.ForcedSetPayPasswordAction.MODIFY, null)).setup().get();
        // the bound mobile comes filled in
        assertEquals("100001", ((InputInfoEditText) find.findViewById(R.id.et_input_mobile)).getText());
        // The code goes to the already bound mobile "100001", not to a newly typed one.
        sendAndTypeCode(find, "100001");
        type(find, R.id.et_input_password, "135790");
        type(find, R.id.et_input_password_again, "135790");
        find.findViewById(R.id.title_bar_common_right_text).performClick();
        await(find::isFinishing);
        assertEquals("135790", wallet("u-alice").get("pay_password").getAsString());
        // Resetting the password leaves the bound mobile unchanged.
        assertEquals("100001", wallet("u-alice").get("mobile").getAsString());
    }

    @Test
    public void aliceChangesHerMobileWithACodeAndHerPayPassword() {
        session.loginAlice();
        WalletBindMobileActivity change = Robolectric.buildActivity(WalletBindMobileActivity.class,
                WalletBindMobileActivity.newIntentWithAction(session.context, WalletBindMobileActivity.BindMobileAction.MODIFY)).setup().get();
        // The new mobile "100009" gets its own SMS code before the change is submitted.
        type(change, R.id.et_input_mobile, "100009");
        sendAndTypeCode(change, "100009");
        change.findViewById(R.id.title_bar_common_right_text).performClick();

        // The pay password dialog is a child fragment of the fragment in fragmentContainer, so it
        // is looked up through that fragment's child manager by its tag.
        FragmentManager children = change.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getChildFragmentManager();
        // The dialog appears only after the submit has been handled, so the test polls for it.
        await(() -> null != children.findFragmentByTag("inputPayPassword"));
        PayPasswordDialog dialog = (PayPasswordDialog) children.findFragmentByTag("inputPayPassword");
        ((EditText) dialog.getView().findViewById(R.id.v_input_pay)).setText("123456");
        await(change::isFinishing);
        assertEquals("100009", wallet("u-alice").get("mobile").getAsString());
        // The mobile is replaced, while the pay password stays the "123456" that was entered.
        assertEquals("123456", wallet("u-alice").get("pay_password").getAsString());
    }

    @Test
    public void theHomesEnvelopeAndIncomeRowsOpenTheirPagesWhoseExecGetsTheWalletSettings() throws Exception {
        // Alice logs in through the login screen with her credentials, instead of through
        // session.loginAlice.
        StandInSession.loginOnLoginScreen("alice", "alice-secret");
        MyWalletActivity home = Robolectric.buildActivity(MyWalletActivity.class, MyWalletActivity.newIntent(session.context)).setup().get();
        await(() -> "100.00".equals(homeText(home, R.id.tv_coin_balance)));
        // Paths are relative to the assets folder. The first keeps its query because the loaded
        // URL is compared in full.
        String[] pages = {"www/red-envelope/home.html?theme=red_envelope", "www/red-envelope/detail.html"};
        // Pages 0 and 1 are opened from list rows 2 and 3, the envelope and income rows.
        for (int i = 0; i < pages.length; i++) {
            ((RecyclerView) home.findViewById(R.id.rv_wallet_functions)).getChildAt(2 + i).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
            ShadowWebView page = shadowOf((WebView) web.findViewById(R.id.web_view));
            assertEquals("file:///android_asset/" + pages[i], page.getLastLoadedUrl());
            // the page's own exec call, as its script makes it once the bridge is there
            String html;
            // The query is stripped because an asset is opened by its path alone. The "\A"
            // delimiter makes Scanner read the whole stream as a single token.
            try (java.util.Scanner in = new java.util.Scanner(session.context.getAssets().open(pages[i].split("\\?")[0])).useDelimiter("\\A")) {
                html = in.next();
            }
            // Captures the first call written as a quoted word, a quoted word and a bracketed
            // array followed by ")": the service, the action and the arguments JSON. For example,
            // 'Wallet', 'get', [] would yield those three groups.
            java.util.regex.Matcher exec = java.util.regex.Pattern.compile("'(\\w+)', '(\\w+)', (\\[.*?\\])\\)").matcher(html);
            assertTrue(html, exec.find());
            // A callback id unique per page lets the await match only the reply to this page's
            // call.
            String id = "page" + i;
            ((WebViewActivity.CordovaBridge) page.getJavascriptInterface("cordovaNative")).exec(exec.group(1), exec.group(2), id, exec.group(3));
            // The bridge replies by evaluating JavaScript, possibly later, so the test waits until
            // the last evaluated script mentions this id.
            await(() -> null != page.getLastEvaluatedJavascript() && page.getLastEvaluatedJavascript().contains("\"" + id + "\""));
            String js = page.getLastEvaluatedJavascript();
            // The reply must report success (true) for this callback id.
            assertTrue(js, js.startsWith("cordova.callbackFromNative(\"" + id + "\",true,"));
            // The quote is escaped because the result JSON is embedded as a string inside the
            // script.
            assertTrue(js, js.contains("wallet_enabled\\\":true"));
        }
    }
}
