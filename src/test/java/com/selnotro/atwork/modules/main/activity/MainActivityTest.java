package com.selnotro.atwork.modules.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.appEnum.AppKind;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.modules.app.fragment.AppListFragment;
import com.selnotro.atwork.modules.contact.fragment.ContactFragment;
import com.velbevan.db.service.UserDbRule;
import com.velbevan.db.service.dao.AppDao;
import com.velbevan.db.service.dao.UserDbService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The main screen shows its tabs at the bottom, each with its fragment above it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MainActivityTest {

    @Rule
    public UserDbRule userDb = new UserDbRule();

    private static App app(String id, String name, String orgId, AppKind kind) {
        App app = new App();
        app.mAppId = id;
        app.mAppName = name;
        app.mOrgId = orgId;
        app.mAppKind = kind;
        return app;
    }

    @Test
    public void theAppTabShowsTheCurrentOrgsServiceAccounts() throws Exception {
        AppSettings.getInstance().setCurrentOrgCode(userDb.context, "org-1");
        AppDao.getInstance().saveApp(app("a1", "Helpdesk", "org-1", AppKind.ServeNo));
        AppDao.getInstance().saveApp(app("a2", "Calendar", "org-1", AppKind.LightApp));
        AppDao.getInstance().saveApp(app("a3", "Payroll", "org-2", AppKind.ServeNo));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // the app tab first and selected, with the app list fragment shown above it
        assertEquals(2, main.getBottomBar().getChildCount());
        TextView tab = (TextView) main.getBottomBar().getChildAt(0);
        assertEquals(main.getString(R.string.item_app), tab.getText().toString());
        assertTrue(tab.isSelected());
        assertTrue(main.selectedFragment instanceof AppListFragment);
        assertTrue(main.selectedFragment.isVisible());

        // the list loads off the main thread and keeps only the current org's service accounts
        RecyclerView list = main.findViewById(R.id.rw_app);
        long end = System.currentTimeMillis() + 5000;
        while (list.getAdapter().getItemCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        TextView title = list.getChildAt(0).findViewById(R.id.tv_title);
        assertEquals("Helpdesk", title.getText().toString());
    }

    @Test
    public void theContactTabListsTheLoggedInUsersContacts() throws Exception {
        for (String[] person : new String[][]{{"bob", "Bob"}, {"carol", "Carol"}}) {
            User user = new User();
            user.mUserId = person[0];
            user.mDomainId = "domain";
            user.mName = person[1];
            UserDbService.getInstance().saveUser(user, "id");
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView tab = (TextView) main.getBottomBar().getChildAt(1);
        assertEquals(main.getString(R.string.item_contact), tab.getText().toString());
        tab.performClick();

        assertTrue(tab.isSelected());
        assertTrue(main.selectedFragment instanceof ContactFragment);
        assertTrue(main.selectedFragment.isVisible());
        TextView title = main.findViewById(R.id.title_bar_main_title);
        assertEquals(main.getString(R.string.item_contact), title.getText().toString());

        // the contacts load from the user's database off the main thread, listed below the heads
        ListView list = main.findViewById(R.id.contact_list_view);
        long end = System.currentTimeMillis() + 5000;
        while (contactNames(list).size() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        List<String> names = contactNames(list);
        assertEquals(2, names.size());
        assertTrue(names.contains("Bob"));
        assertTrue(names.contains("Carol"));
    }

    private static List<String> contactNames(ListView list) {
        List<String> names = new ArrayList<>();
        if (null == list.getAdapter()) {
            return names;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof User) {
                names.add(((User) item).getTitle());
            }
        }
        return names;
    }
}
