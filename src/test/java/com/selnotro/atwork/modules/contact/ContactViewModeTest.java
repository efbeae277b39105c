/*
 * Checks the contact list's simple view against a logged-in Alice. The first test switches the
 * mode through the contact page's pop-up, waits for the letter side bar and Carol's row, touches a
 * letter and expects the list selection to land on Carol. The second test opens a user picker in
 * simple mode, destroys it, then changes the contact manager's users and expects the closed
 * picker's list to be left as it was. Each test logs in through the login screen; close clears the
 * contact manager's data and Alice's IM and database.
 */
package com.selnotro.atwork.modules.contact;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.modules.contact.component.SimpleModeSideBar;
import com.selnotro.atwork.modules.contact.fragment.ContactFragment;
import com.selnotro.atwork.modules.contact.manager.ContactDataManager;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.module.UserSelectControlAction;
import com.selnotro.atwork.modules.main.activity.MainActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Alice switches her contact list to the simple view and jumps to a letter with the index. */
@RunWith(RobolectricTestRunner.class)
public class ContactViewModeTest {

    @Rule
    public StandInSession session = new StandInSession();

    @After
    public void close() throws Exception {
        ContactDataManager.getInstance().clear();
        session.closeImAndDeleteDatabase("u-alice");
    }

    @Test
    public void aliceSwitchesToTheSimpleViewAndJumpsToCWithTheLetterIndex() throws Exception {
        MainActivity main = StandInSession.loginOnLoginScreen("alice", "alice-secret");
        // Bottom-bar child 1 opens the contacts page. The fragment is then found by type among the
        // manager's fragments, and the last match wins.
        main.getBottomBar().getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ContactFragment contacts = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactFragment) {
                contacts = (ContactFragment) f;
            }
        }
        View page = contacts.getView();
        // This button opens the pop-up tagged popSelectWithTitle, where the simple version is
        // chosen by its text.
        page.findViewById(R.id.unread_imageview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment pop = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("popSelectWithTitle");
        assertTrue(clickText(pop.getView(), main.getString(R.string.simple_version)));
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing the simple version stores view mode 1.
        assertEquals(1, AppSettings.getInstance().getContactViewMode(session.context));

        SimpleModeSideBar sideBar = page.findViewById(R.id.sidebar);
        ListView list = page.findViewById(R.id.contact_list_view);
        await(() -> View.VISIBLE == sideBar.getVisibility() && titles(list).contains("Carol"));

        // The bar is given a 40 by 540 box and drawn once before it is touched.
        sideBar.layout(0, 0, 40, 540);
        sideBar.draw(new Canvas(Bitmap.createBitmap(40, 540, Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        // letters B and C, cells of 20 centred: C is the cell from 270 to 290
        sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 280, 0));
        shadowOf(Looper.getMainLooper()).idle();
        layout(list);
        // The expected position adds the list's header views to Carol's index among the titled
        // items.
        int carol = list.getHeaderViewsCount() + titles(list).indexOf("Carol");
        assertEquals(carol, list.getSelectedItemPosition());
    }

    @Test
    public void aClosedPickerInTheSimpleViewIsToldNoMoreContacts() throws Exception {
        StandInSession.loginOnLoginScreen("alice", "alice-secret");
        AppSettings.getInstance().setContactViewMode(session.context, 1);
        UserSelectControlAction action = new UserSelectControlAction();
        action.setSelectMode(UserSelectActivity.SelectMode.SELECT);
        ActivityController<UserSelectActivity> picker = Robolectric.buildActivity(UserSelectActivity.class,
                UserSelectActivity.createIntent(session.context, action)).setup();
        ListView list = picker.get().findViewById(R.id.contact_list_view);
        await(() -> titles(list).contains("Carol"));
        // Takes the picker through pause, stop and destroy.
        picker.pause().stop().destroy();

        // Replacing the manager's users with an empty list after the destroy must leave the
        // destroyed picker's rows as they were.
        ContactDataManager.getInstance().setUsers(new java.util.ArrayList<>());
        assertTrue(titles(list).contains("Carol"));
    }

    private static java.util.List<String> titles(ListView list) {
        java.util.List<String> names = new java.util.ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A null adapter gives an empty list, and items that are not ShowListItem are skipped.
        for (int i = 0; null != adapter && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ShowListItem) {
                names.add(((ShowListItem) adapter.getItem(i)).getTitle());
            }
        }
        return names;
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // Climbs from the matching text to the nearest ancestor with a click listener,
            // stopping at the root, and returns performClick's result.
            while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            return view.performClick();
        }
        // Otherwise searches the children depth-first and stops at the first successful click.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
