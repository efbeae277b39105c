package com.selnotro.atwork.modules.main.activity;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static com.selnotro.atwork.api.sdk.StandInSession.loginOnLoginScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AppLauncher;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.im.sdk.SocketManager;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.modules.app.fragment.AppFragment;
import com.selnotro.atwork.modules.contact.fragment.ContactFragment;
import com.selnotro.atwork.modules.login.LoginFlowTest;
import com.velbevan.db.service.UserDatabase;
import com.velbevan.db.service.dao.AppDao;
import com.velbevan.db.service.dao.OrganizationDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Bob logs in through the login screen against the stand-ins; the main screen's tabs show what the
 * backend holds for him.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public StandInSession session = new StandInSession();

    @After
    public void closeSession() throws Exception {
        session.closeImAndDeleteDatabase("u-bob");
    }

    private static MainActivity loginAsBob() throws Exception {
        return loginOnLoginScreen("bob", "bob-secret");
    }

    @Test
    public void afterLoginTheAppTabComesFirstAndTheContactTabShowsAlice() throws Exception {
        MainActivity main = loginAsBob();

        // the app tab first and selected, with the org's app grid (AppTabTest)
        assertTrue(main.getBottomBar().getChildAt(0).isSelected());
        assertTrue(main.selectedFragment instanceof AppFragment);

        TextView contactTab = (TextView) main.getBottomBar().getChildAt(1);
        // The second bottom-bar child is taken as the contact tab, and its label is checked before
        // it is clicked.
        assertEquals(main.getString(R.string.item_contact), contactTab.getText().toString());
        contactTab.performClick();
        assertTrue(main.selectedFragment instanceof ContactFragment);
        ListView contacts = main.findViewById(R.id.contact_list_view);
        await(() -> contactNames(contacts).contains("Alice"));
    }

    @Test
    public void aRefusedAppListLeavesTheOtherListsSynced() throws Exception {
        session.standIns.store.apps.remove("demo-org");
        MainActivity main = loginAsBob();

        main.getBottomBar().getChildAt(1).performClick();
        ListView contacts = main.findViewById(R.id.contact_list_view);
        await(() -> contactNames(contacts).contains("Alice"));
        // The org list is still saved with demo-org as its only code, while no apps are stored for
        // it.
        assertEquals(Collections.singletonList("demo-org"), OrganizationDao.getInstance().queryAllOrgCodes());
        assertTrue(AppDao.getInstance().getServeNoApps("demo-org").isEmpty());
    }

    private static List<String> contactNames(ListView list) {
        List<String> names = new ArrayList<>();
        // The adapter is read again on every pass and may still be null before the list is filled;
        // in that case the result is empty.
        for (int i = 0; null != list.getAdapter() && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only User items are named; items of other types are skipped.
            if (item instanceof User) {
                names.add(((User) item).getTitle());
            }
        }
        return names;
    }
}
