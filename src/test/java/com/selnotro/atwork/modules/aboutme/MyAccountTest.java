/*
 * Checks carol's account page. The me tab's header row starts MyAccountActivity, whose view pager
 * holds one page, with a matching tab, per employee record. The test waits for the login user's
 * name and the first page, then reads each tab title, org and positions into one list that is
 * compared in order.
 */
package com.selnotro.atwork.modules.aboutme;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static com.selnotro.atwork.api.sdk.StandInSession.loginOnLoginScreen;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.component.viewPager.EmployeeViewPager;
import com.selnotro.atwork.modules.aboutme.activity.MyAccountActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Me tab's header row opens the login user's account page, a tab and page per employee record.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {

    @Rule
    public StandInSession session = new StandInSession();

    @After
    public void closeSession() throws Exception {
        session.closeImAndDeleteDatabase("u-carol");
    }

    @Test
    public void carolSeesAPagePerOrgOfHerRecords() throws Exception {
        MainActivity main = loginOnLoginScreen("carol", "carol-secret");
        main.getBottomBar().findViewWithTag(MainActivity.TAB_ME).performClick();
        TextView name = main.findViewById(R.id.me_account_name);
        // The header name fills in asynchronously; it is awaited before the header is clicked and
        // becomes the first entry of the list below.
        await(() -> 0 < name.getText().length());
        main.findViewById(R.id.me_account_header).performClick();
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        EmployeeViewPager pager = account.findViewById(R.id.my_account_view_pager);
        TabLayout tabs = account.findViewById(R.id.my_account_tab_layout);
        // Pages are tagged TAG plus their index; once page 0 exists, the pager has created its
        // page views.
        await(() -> null != pager.getAdapter() && null != pager.findViewWithTag(EmployeeViewPager.TAG + 0));

        // each page as "tab: org, positions"
        List<String> pages = new ArrayList<>();
        pages.add(name.getText().toString());
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            View page = pager.findViewWithTag(EmployeeViewPager.TAG + i);
            pages.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_custom)).getText() + ": "
                    + ((TextView) page.findViewById(R.id.tv_employee_org)).getText() + ", "
                    + ((TextView) page.findViewById(R.id.tv_employee_positions)).getText());
        }
        // Expected: the name, then one entry per record as "tab: org, positions", where each tab
        // title equals its org name, e.g. Demo Org with /demo-org/dev/ and Other Org with
        // /other-org/.
        assertEquals(Arrays.asList("Carol", "Demo Org: Demo Org, /demo-org/dev/", "Other Org: Other Org, /other-org/"), pages);
    }
}
