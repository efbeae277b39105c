/*
 * Logs Alice in through the shared StandInSession helper, switches the main screen to its second
 * bottom-bar tab, finds the ContactFragment among the fragment manager's fragments and clicks the
 * row held in its friendHead field. The activity that click starts is built from the recorded
 * intent. The test waits until that activity's list has an adapter, then checks that it holds
 * exactly one entry, Carol. The @After step closes the IM connection and deletes the database for
 * u-alice.
 */
package com.selnotro.atwork.modules.friend;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.modules.contact.fragment.ContactFragment;
import com.selnotro.atwork.modules.friend.activity.MyFriendsActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The domain has friends on: Alice's friends, synced at login, open from the Contact tab's friends row. */
@RunWith(RobolectricTestRunner.class)
public class MyFriendsTest {

    @Rule
    public StandInSession session = new StandInSession();

    @After
    public void close() throws Exception {
        session.closeImAndDeleteDatabase("u-alice");
    }

    @Test
    public void aliceOpensHerFriendsFromTheContactTab() throws Exception {
        MainActivity main = StandInSession.loginOnLoginScreen("alice", "alice-secret");
        main.getBottomBar().getChildAt(1).performClick();
        // Runs the tasks posted on the main looper so the fragment switch from the tab click has
        // happened before the fragments are searched.
        shadowOf(Looper.getMainLooper()).idle();
        ContactFragment contacts = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactFragment) {
                contacts = (ContactFragment) f;
            }
        }
        // friendHead is read by reflection, and the assertion checks that its direct parent is the
        // contact list view itself.
        View friendsRow = ReflectionHelpers.getField(contacts, "friendHead");
        assertEquals(contacts.getView().findViewById(R.id.contact_list_view), friendsRow.getParent());
        friendsRow.performClick();
        // Under Robolectric the click only records an intent, so the friends activity is built and
        // set up here from that intent.
        MyFriendsActivity friends = Robolectric.buildActivity(MyFriendsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = friends.findViewById(R.id.contact_simple_list);
        await(() -> null != list.getAdapter());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Carol", list.getAdapter().getItem(0));
    }
}
