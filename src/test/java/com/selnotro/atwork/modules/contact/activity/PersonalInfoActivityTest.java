/*
 * Opens Bob's profile as Alice after session.loginAlice and checks what each control leads to: a
 * star stored on the server, started chat, dial, SMS, mail and preview intents, the clipboard, and
 * operations written to the phone's contacts provider. Profiles are built from a User that carries
 * only id, domain and name, so later data comes from loading. tapUntilStarted taps repeatedly
 * until an intent of a given activity is recorded. row and clickText search the profile's and
 * menu's view trees. closeDb empties ContactDataManager and deletes Alice's database so each test
 * starts from nothing.
 */
package com.selnotro.atwork.modules.contact.activity;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiEndpoints;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.fragment.ChatDetailFragment;
import com.selnotro.atwork.modules.contact.component.ContactInfoItemView;
import com.selnotro.atwork.modules.contact.manager.ContactDataManager;
import com.velbevan.db.service.UserDatabase;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

/**
 * Alice opens Bob's profile (as the contact list does): she stars him, opens the chat, uses his
 * info rows, syncs him to the phone's contacts from the more menu and previews his avatar.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest {

    @Rule
    public StandInSession session = new StandInSession();

    @After
    public void closeDb() {
        // The starred-contact manager is a singleton that outlives the test, and the star test
        // treats its contents as proof of starring.
        ContactDataManager.getInstance().clear();
        String db = "u-alice" + AppConfig2.USER_DB_SUFFIX;
        UserDatabase.getInstance(session.context, db).close();
        UserDatabase.deleteDatabase(session.context, db);
    }

    @Test
    public void aliceStarsBobFromHisProfile() throws Exception {
        session.loginAlice();
        User bob = new User();
        bob.mUserId = "u-bob";
        bob.mDomainId = "demo";
        bob.mName = "Bob";
        PersonalInfoActivity profile = Robolectric.buildActivity(PersonalInfoActivity.class,
                PersonalInfoActivity.createIntent(session.context, bob)).setup().get();

        // the star is tapped until the talk check (which needs Bob's records) lets it through
        long end = System.currentTimeMillis() + 10_000;
        while (!ContactDataManager.getInstance().containsKey("u-bob")) {
            if (System.currentTimeMillis() > end) {
                fail("Bob was not starred");
            }
            profile.findViewById(R.id.personal_info_favor).performClick();
            for (int i = 0; i < 50 && !ContactDataManager.getInstance().containsKey("u-bob"); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }

        // The server's starred list is fetched with Alice's id and access token. The response body
        // is the assertion message, so a failure shows what the server returned.
        String url = String.format(ApiEndpoints.getInstance().getStarContactsSyncUrl(), "u-alice",
                LoginUserInfo.getInstance().getLoginUserAccessToken(session.context));
        ApiResponse starred = HttpClient.getInstance().get(url);
        assertTrue(starred.result, starred.result.contains("u-bob"));
    }

    @Test
    public void sendMessageOnBobsProfileOpensTheChatWithHim() throws Exception {
        PersonalInfoActivity profile = openBob();
        Intent chat = tapUntilStarted(profile.findViewById(R.id.tv_sendMessage), ChatDetailActivity.class);
        // The chat is identified by the other user's id.
        assertEquals("u-bob", chat.getStringExtra(ChatDetailFragment.DATA_IDENTIFIER));
    }

    @Test
    public void bobsInfoRowsCallTextMailAndCopy() throws Exception {
        PersonalInfoActivity profile = openBob();
        ContactInfoItemView[] phone = new ContactInfoItemView[1];
        ContactInfoItemView[] mail = new ContactInfoItemView[1];
        // Both rows are assigned inside the poll, and && skips the mail search until the phone row
        // exists. The rows appear only after Bob's details load.
        await(() -> null != (phone[0] = row(profile.getWindow().getDecorView(), "100002"))
                && null != (mail[0] = row(profile.getWindow().getDecorView(), "bob@demo.test")));
        // Tapping the value starts a dial intent, and the SMS button starts an smsto intent, both
        // carrying the same number. tapAndGet returns only what the click started.
        assertEquals("tel:100002", tapAndGet(phone[0].findViewById(R.id.contact_info_value)).getDataString());
        assertEquals("smsto:100002", tapAndGet(phone[0].findViewById(R.id.send_sms_to)).getDataString());
        assertEquals("mailto:bob@demo.test", tapAndGet(mail[0].findViewById(R.id.contact_info_value)).getDataString());
        phone[0].findViewById(R.id.copy).performClick();
        // The copy button puts the row's value, not its label, on the clipboard.
        assertEquals("100002", ((ClipboardManager) session.context.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    }

    @Test
    public void bobsNumberIsSyncedToThePhonesContactsFromTheMoreMenu() throws Exception {
        Application app = (Application) session.context.getApplicationContext();
        // The permissions are granted before the profile opens, so the sync runs without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS);
        PersonalInfoActivity profile = openBob();
        // Waiting for the phone row makes sure Bob's details are loaded before they are synced.
        await(() -> null != row(profile.getWindow().getDecorView(), "100002"));
        profile.findViewById(R.id.title_bar_personal_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The more menu is a child fragment of the profile's first fragment, under the tag
        // "show_more".
        Fragment fragment = profile.getSupportFragmentManager().getFragments().get(0);
        DialogFragment menu = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("show_more");
        assertTrue(clickText(menu.getDialog().getWindow().getDecorView(), profile.getString(R.string.sync_contact_to_mobile)));
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow content resolver records the batch that was applied to the contacts
        // authority, and its text form is searched for Bob's data.
        List<ContentProviderOperation> ops = shadowOf(app.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
        assertTrue(ops.toString(), ops.toString().contains("100002"));
        // split with limit -1 keeps trailing empty parts, so the number of parts minus one is the
        // number of times the address occurs. For example, "a X b" splits into 2 parts, giving 1,
        // so the mail is written exactly once.
        assertEquals(ops.toString(), 1, ops.toString().split("bob@demo.test", -1).length - 1);
    }

    @Test
    public void tappingBobsAvatarOpensThePreview() throws Exception {
        // Set on the server record before the profile opens, so the loaded profile carries this
        // avatar id.
        session.standIns.store.users.get("u-bob").addProperty("avatar", "media-bob");
        PersonalInfoActivity profile = openBob();
        Intent preview = tapUntilStarted(profile.findViewById(R.id.personal_info_avatar), UserAvatarPreviewActivity.class);
        assertEquals("media-bob", preview.getStringExtra(UserAvatarPreviewActivity.DATA_AVATAR));
    }

    private PersonalInfoActivity openBob() {
        session.loginAlice();
        User bob = new User();
        bob.mUserId = "u-bob";
        bob.mDomainId = "demo";
        bob.mName = "Bob";
        return Robolectric.buildActivity(PersonalInfoActivity.class,
                PersonalInfoActivity.createIntent(session.context, bob)).setup().get();
    }

    /**
     * Clicks, then polls about half a second (50 × 10 ms) for a started intent of the given class,
     * and repeats for up to 10 seconds. Intents of other classes are taken off the queue and
     * dropped.
     */
    private Intent tapUntilStarted(View view, Class<?> type) throws Exception {
        ShadowApplication app = shadowOf((Application) session.context.getApplicationContext());
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            view.performClick();
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = app.getNextStartedActivity();
                if (null != next && null != next.getComponent() && type.getName().equals(next.getComponent().getClassName())) {
                    return next;
                }
                Thread.sleep(10);
            }
        }
        fail(type.getSimpleName() + " not started");
        // Never reached, because fail throws; the return only satisfies the compiler.
        return null;
    }

    private Intent tapAndGet(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null if the click started nothing.
        return shadowOf((Application) session.context.getApplicationContext()).getNextStartedActivity();
    }

    /**
     * Compares only a row's value text, and a ContactInfoItemView that does not match gives null
     * for its subtree without searching inside it.
     */
    private static ContactInfoItemView row(View view, String value) {
        if (view instanceof ContactInfoItemView) {
            TextView v = view.findViewById(R.id.contact_info_value);
            return value.contentEquals(v.getText()) ? (ContactInfoItemView) view : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ContactInfoItemView found = row(((ViewGroup) view).getChildAt(i), value);
            if (null != found) {
                return found;
            }
        }
        return null;
    }

    /**
     * Stops at the first matching view whose click ran a listener, since performClick returns
     * false when none is set. A match without a listener lets the search go on.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
