/*
 * Drives the demo org's tree through the UI: browsing it and opening a profile, paging a large
 * unit, searching, quitting it, and picking users in the picker's select mode. Each test logs in
 * through openMain, which records the user id that the teardown uses to delete that user's
 * database, and most tests reach the tree through openDemoOrg. The helpers poll with await, lay
 * lists out so their rows exist, find views by type or text, and read row names from the adapter's
 * ContactModel items.
 */
package com.selnotro.atwork.modules.contact;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AppLauncher;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.im.sdk.SocketManager;
import com.selnotro.atwork.infrastructure.model.ContactModel;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsManager;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.modules.contact.activity.EmployeeTreeActivity;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.contact.component.ContactHeadView;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.module.UserSelectControlAction;
import com.selnotro.atwork.modules.login.LoginFlowTest;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.velbevan.db.service.UserDatabase;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The organisation tree from the Contact tab (browse, search, quit) and from the user picker
 * (select mode), against the backend stand-in's demo-org: Alice at the top, Bob and Carol in
 * Development.
 */
@RunWith(RobolectricTestRunner.class)
public class OrganizationTreeTest {

    @Rule
    public StandInSession session = new StandInSession();

    /**
     * Set by openMain before login, and used by closeSession to find the database to close and
     * delete.
     */
    private String user;

    @After
    public void closeSession() throws Exception {
        if (SocketManager.getInstance().isConnected()) {
            SocketManager.getInstance().close();
        }
        String db = user + AppConfig2.USER_DB_SUFFIX;
        UserDatabase.getInstance(session.context, db).close();
        UserDatabase.deleteDatabase(session.context, db);
        // The picker's selection store is static, so it is cleared here or the next test would
        // start with this test's picks.
        UserSelectActivity.SelectResultStore.clear();
    }

    @Test
    public void aliceOpensHerOrgFromTheContactTabAndAnEmployeesProfile() throws Exception {
        EmployeeTreeActivity tree = openDemoOrg("alice");
        ListView list = tree.findViewById(R.id.contact_tree_view);
        // names lists ContactModel items only, so header rows do not appear. Expanding Development
        // inserts its employees right after its own row.
        assertEquals(Arrays.asList("Demo Org", "Development", "Alice"), names(list));

        tap(list, "Development");
        await(() -> names(list).contains("Carol"));
        assertEquals(Arrays.asList("Demo Org", "Development", "Bob", "Carol", "Alice"), names(list));

        tap(list, "Bob");
        Intent profile = awaitStarted(tree, PersonalInfoActivity.class);
        // A tap on an employee opens the profile, and the User in the intent identifies who was
        // tapped.
        assertEquals("u-bob", ((User) profile.getParcelableExtra(PersonalInfoActivity.DATA_USER)).mUserId);
    }

    @Test
    public void aUnitOfMoreThanAPageLoadsTheRestFromItsLastRow() throws Exception {
        // The employees array of the first child unit of the tree is the Development unit. Each
        // added id also gets a user record, so the tree can show a name for it.
        com.google.gson.JsonArray dev = session.standIns.store.organizations.get("demo-org").getAsJsonObject("tree")
                .getAsJsonArray("children").get(0).getAsJsonObject().getAsJsonArray("employees");
        for (int i = 0; i < 100; i++) {
            com.google.gson.JsonObject extra = new com.google.gson.JsonObject();
            extra.addProperty("user_id", "u-x" + i);
            extra.addProperty("domain_id", "demo");
            extra.addProperty("username", "x" + i);
            extra.addProperty("name", "X" + i);
            session.standIns.store.users.put("u-x" + i, extra);
            dev.add("u-x" + i);
        }
        EmployeeTreeActivity tree = openDemoOrg("alice");
        ListView list = tree.findViewById(R.id.contact_tree_view);
        tap(list, "Development");
        // The first page stops at X97, and X98 and X99 stay out until the load-more control on the
        // last row is used.
        await(() -> names(list).contains("X97"));
        assertFalse(names(list).contains("X98"));

        // The ListView's adapter counts header rows first, and names skips them. So the header
        // count plus the index among names gives the adapter position. This holds only while every
        // non-header item is a ContactModel.
        int last = list.getHeaderViewsCount() + names(list).indexOf("X97");
        // getView with a null convertView builds a fresh row, so the row does not need to be on
        // screen.
        View row = list.getAdapter().getView(last, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.load_more).getVisibility());
        row.findViewById(R.id.load_more).performClick();
        await(() -> names(list).contains("X99"));
    }

    @Test
    public void aliceSearchesInHerOrg() throws Exception {
        EmployeeTreeActivity tree = openDemoOrg("alice");
        ListView list = tree.findViewById(R.id.contact_tree_view);
        // The search box lives in a list header, which exists only after a layout pass.
        layout(list);
        EditText searchBox = find(list, EditText.class);
        // Giving the box focus makes the tree show the search dialog fragment that the next lines
        // look up by tag. Idling the main looper lets that fragment be added.
        searchBox.requestFocus();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        DialogFragment search = (DialogFragment) tree.getSupportFragmentManager().findFragmentByTag("Contact_Search");
        find(search.getView(), EditText.class).setText("car");
        ListView results = find(search.getView(), ListView.class);
        // "car" matches only Carol, and her row's info line shows her unit's name.
        await(() -> 1 == results.getAdapter().getCount());
        View row = results.getAdapter().getView(0, null, results);
        assertEquals("Carol", ((TextView) row.findViewById(R.id.contact_list_item_title)).getText().toString());
        assertEquals("Development", ((TextView) row.findViewById(R.id.contact_list_item_info)).getText().toString());
    }

    @Test
    public void inSelectModeAlicePicksBobAndCarolFromTheOrgAndTheyComeBack() throws Exception {
        // openMain is used rather than openDemoOrg, because the tree is reached from the picker's
        // own contact list, not from the Contact tab.
        openMain("alice");
        UserSelectControlAction action = new UserSelectControlAction();
        action.setSelectMode(UserSelectActivity.SelectMode.SELECT);
        UserSelectActivity picker = Robolectric.buildActivity(UserSelectActivity.class,
                UserSelectActivity.createIntent(session.context, action)).setup().get();

        awaitOrgHead(picker.findViewById(R.id.contact_list_view)).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // In the picker the tree opens inside the same activity, so its list is looked up on the
        // picker itself.
        ListView list = picker.findViewById(R.id.contact_tree_view);
        await(() -> names(list).contains("Development"));
        tap(list, "Development");
        await(() -> names(list).contains("Carol"));
        // In select mode a row tap toggles the user's selection rather than opening a profile. The
        // picks are read back in tap order.
        tap(list, "Bob");
        tap(list, "Carol");
        picker.findViewById(R.id.title_bar_common_right_text).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        List<String> picked = new ArrayList<>();
        // The picker returns its picks through the static SelectResultStore, not through the
        // result intent.
        for (ShowListItem item : UserSelectActivity.SelectResultStore.getSelectedList()) {
            picked.add(item.getTitle());
        }
        assertEquals(Arrays.asList("Bob", "Carol"), picked);
    }

    @Test
    public void bobQuitsTheOrgFromTheMoreMenu() throws Exception {
        EmployeeTreeActivity tree = openDemoOrg("bob");
        tree.findViewById(R.id.title_bar_contact_tree_search_more).performClick();
        Fragment treeFragment = tree.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // The more menu is a dialog fragment added to the tree fragment's child manager, and it
        // may not exist right after the click.
        await(() -> null != treeFragment.getChildFragmentManager().findFragmentByTag("show_more_employee_tree"));
        Dialog menu = ((DialogFragment) treeFragment.getChildFragmentManager().findFragmentByTag("show_more_employee_tree")).getDialog();
        clickText(menu.getWindow().getDecorView(), tree.getString(R.string.exit_organization));
        // Quitting asks for confirmation in a second dialog, and the latest shown dialog is that
        // one.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_confirm).performClick();

        await(tree::isFinishing);
        // The whole org JSON is searched as a string, so Bob must be gone from every unit and list
        // in it.
        assertFalse(session.standIns.store.organizations.get("demo-org").toString().contains("u-bob"));
    }

    private MainActivity openMain(String name) throws Exception {
        // Assigned before login so the teardown can still find the database if a later step fails.
        user = "u-" + name;
        Activity login = AppLauncher.launch();
        LoginFlowTest.typeAndTapLogin(login, name, name + "-secret");
        await(login::isFinishing);
        // the org's settings (which orgs the contact page may show) come after the login
        await(() -> null != OrganizationSettingsManager.getInstance().getOrgSettings("demo-org"));
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    private EmployeeTreeActivity openDemoOrg(String name) throws Exception {
        MainActivity main = openMain(name);
        // Bottom bar child 1 is the Contact tab.
        main.getBottomBar().getChildAt(1).performClick();
        awaitOrgHead(main.findViewById(R.id.contact_list_view)).performClick();
        Intent next = awaitStarted(main, EmployeeTreeActivity.class);
        // Robolectric only records the started intent, so the tree activity is built from it here.
        // The method returns once the Development row is listed.
        EmployeeTreeActivity tree = Robolectric.buildActivity(EmployeeTreeActivity.class, next).setup().get();
        ListView list = tree.findViewById(R.id.contact_tree_view);
        await(() -> names(list).contains("Development"));
        return tree;
    }

    private static ContactHeadView awaitOrgHead(ListView contacts) {
        // A one-element array lets the polling lambda hand back the view it found, since a lambda
        // can only capture effectively final locals.
        ContactHeadView[] head = new ContactHeadView[1];
        await(() -> {
            layout(contacts);
            head[0] = findOrgHead(contacts, "Demo Org");
            return null != head[0];
        });
        return head[0];
    }

    /**
     * Unlike hasOrgHead, this also looks inside a ContactHeadView whose text does not match. It
     * returns the first match depth-first, or null.
     */
    private static ContactHeadView findOrgHead(View view, String name) {
        if (view instanceof ContactHeadView && hasText(view, name)) {
            return (ContactHeadView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ContactHeadView found = findOrgHead(((ViewGroup) view).getChildAt(i), name);
                if (null != found) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each poll takes one recorded intent off the queue, so intents that start other activities
     * are dropped on the way. A match is kept across later polls.
     */
    private static Intent awaitStarted(FragmentActivity activity, Class<?> type) {
        Intent[] started = new Intent[1];
        await(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (null != next && type.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return null != started[0];
        });
        return started[0];
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A null adapter gives an empty list, so awaits can poll before the list has been filled.
        for (int i = 0; null != adapter && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ContactModel) {
                names.add(((ContactModel) adapter.getItem(i)).name);
            }
        }
        return names;
    }

    private static void tap(ListView list, String name) {
        int position = list.getHeaderViewsCount() + names(list).indexOf(name);
        // Idling the main looper runs the work that the click posts before the caller checks the
        // list.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first view of the type, checking the view itself before its children in
     * depth-first order, or null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (null != found) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Clicks every TextView whose text matches, not just the first one. The main looper is idled
     * after each visited view, so work posted by a click runs before the walk goes on.
     */
    private static void clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
