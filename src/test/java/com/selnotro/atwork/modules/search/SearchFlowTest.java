/*
 * Tests the search screen that opens from the contact tab. openSearchFromTheContactTab logs Alice
 * in, builds MainActivity, clicks the second tab and then the search icon, and builds
 * NewSearchActivity from the recorded intent. awaitWithClock polls a condition while moving the
 * main looper's clock forward in 100 ms steps, and fails after ten seconds of real time. Each test
 * types a keyword, then checks the pager adapter's results and which of the result, no-result and
 * welcome panels is visible. Two tests lay out a result page by hand and click a row, which must
 * open a profile or a chat.
 */
package com.selnotro.atwork.modules.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selnotro.atwork.AppLauncher;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.im.sdk.SocketManager;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.search.activity.NewSearchActivity;
import com.selnotro.atwork.modules.search.adapter.SearchResultPagerAdapter;
import com.selnotro.atwork.modules.search.model.SearchContent;
import com.selnotro.atwork.modules.search.util.SearchItemHandler;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.velbevan.db.service.UserDatabase;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Alice logs in, opens the search from the contact tab of the main screen and types a keyword.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFlowTest {

    @Rule
    public StandInSession session = new StandInSession();

    @After
    public void closeSession() throws Exception {
        session.closeImAndDeleteDatabase("u-alice");
    }

    /** Runs the main looper with its clock moving (the search waits 800 ms after typing) until done holds. */
    private static void awaitWithClock(BooleanSupplier done) {
        // The deadline is measured in real time, so it limits the actual wait however far the
        // looper's clock has been moved.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Each pass moves the looper 100 ms forward, so an 800 ms delay has passed after about
            // eight passes; the 5 ms sleep gives work outside the main looper real time between
            // passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // The interrupt flag is restored rather than dropped, and the loop goes on
                // polling.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * The login steps are written out here so that the wait uses awaitWithClock and moves the
     * looper's clock while the login completes.
     */
    private NewSearchActivity openSearchFromTheContactTab() throws Exception {
        Activity login = AppLauncher.launch();
        ((EditText) login.findViewById(R.id.et_login_username_EditText)).setText("alice");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("alice-secret");
        login.findViewById(R.id.login_login_button).performClick();
        awaitWithClock(login::isFinishing);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // The second bottom-bar child is the contact tab, and its iv_search icon starts the search
        // activity.
        main.getBottomBar().getChildAt(1).performClick();
        main.findViewById(R.id.iv_search).performClick();
        Intent searchIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(NewSearchActivity.class.getName(), searchIntent.getComponent().getClassName());
        return Robolectric.buildActivity(NewSearchActivity.class, searchIntent).setup().get();
    }

    /**
     * Collects each item's getTitle in order so that contains checks can run against the adapter's
     * results.
     */
    private static List<String> titles(List<ShowListItem> items) {
        List<String> titles = new ArrayList<>();
        for (ShowListItem item : items) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    @Test
    public void aSearchForBoListsBobAmongUsersAndATapOpensHisProfile() throws Exception {
        NewSearchActivity search = openSearchFromTheContactTab();
        ((EditText) search.findViewById(R.id.title_bar_chat_search_key)).setText("bo");

        ViewPager pager = search.findViewById(R.id.vp_search_result);
        SearchResultPagerAdapter results = (SearchResultPagerAdapter) pager.getAdapter();
        // The wait needs both Bob among the user results and the result panel shown, so the
        // assertions below run only once both hold.
        awaitWithClock(() -> titles(results.getResults(SearchContent.SEARCH_USER)).contains("Bob")
                && View.VISIBLE == search.findViewById(R.id.rl_search_result).getVisibility());
        // "bo" matches Bob but not Alice, so she must not be among the user results.
        assertFalse(titles(results.getResults(SearchContent.SEARCH_USER)).contains("Alice"));

        // the "all" page lists the user title, then Bob; tapping his row opens his profile
        RecyclerView page = pager.findViewById(R.id.rv_item_pager_search_result);
        // The page is measured and laid out by hand at 480x800 so that its rows exist as child
        // views that can be searched.
        page.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 480, 800);
        View bobRow = null;
        // Rows without a contact_list_item_title view give null and are skipped; if more than one
        // row is titled Bob, the last one wins.
        for (int i = 0; i < page.getChildCount(); i++) {
            TextView title = page.getChildAt(i).findViewById(R.id.contact_list_item_title);
            if (null != title && "Bob".equals(title.getText().toString())) {
                bobRow = page.getChildAt(i);
            }
        }
        assertTrue(null != bobRow);
        bobRow.performClick();
        // Clicking Bob's row records an intent for his profile screen.
        Intent profile = shadowOf(search).getNextStartedActivity();
        assertEquals(PersonalInfoActivity.class.getName(), profile.getComponent().getClassName());
    }

    @Test
    public void aSearchThatFindsNothingShowsNoResults() throws Exception {
        NewSearchActivity search = openSearchFromTheContactTab();
        EditText key = search.findViewById(R.id.title_bar_chat_search_key);
        // "zzz" finds no user, so after the delay the no-result panel shows and the result panel
        // stays hidden.
        key.setText("zzz");

        awaitWithClock(() -> View.VISIBLE == search.findViewById(R.id.ll_no_result).getVisibility());
        SearchResultPagerAdapter results = (SearchResultPagerAdapter) ((ViewPager) search.findViewById(R.id.vp_search_result)).getAdapter();
        assertTrue(results.getResults(SearchContent.SEARCH_USER).isEmpty());
        assertEquals(View.GONE, search.findViewById(R.id.rl_search_result).getVisibility());

        // clearing the keyword brings the welcome page back
        key.setText("");
        awaitWithClock(() -> View.VISIBLE == search.findViewById(R.id.rl_search_welcome).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.rl_search_result).getVisibility());
    }

    @Test
    public void aDiscussionFoundShowsUnderItsTabAndATapOpensItsChat() throws Exception {
        JsonObject team = new JsonObject();
        team.addProperty("discussion_id", "d-team");
        team.addProperty("domain_id", "demo");
        team.addProperty("name", "Team");
        JsonObject owner = new JsonObject();
        owner.addProperty("user_id", "u-alice");
        owner.addProperty("domain_id", "demo");
        team.add("owner", owner);
        JsonArray members = new JsonArray();
        // Each member entry repeats the discussion id and domain id beside its user id.
        for (String id : new String[]{"u-alice", "u-bob"}) {
            JsonObject member = new JsonObject();
            member.addProperty("discussion_id", "d-team");
            member.addProperty("user_id", id);
            member.addProperty("domain_id", "demo");
            members.add(member);
        }
        team.add("members", members);
        session.standIns.store.discussions.put("d-team", team);
        NewSearchActivity search = openSearchFromTheContactTab();
        ((EditText) search.findViewById(R.id.title_bar_chat_search_key)).setText("tea");

        ViewPager pager = search.findViewById(R.id.vp_search_result);
        SearchResultPagerAdapter results = (SearchResultPagerAdapter) pager.getAdapter();
        // "tea" is a prefix of Team; the wait ends once the discussion results hold it and the
        // result panel is visible.
        awaitWithClock(() -> titles(results.getResults(SearchContent.SEARCH_DISCUSSION)).contains("Team")
                && View.VISIBLE == search.findViewById(R.id.rl_search_result).getVisibility());

        // the discussions' tab shows its page, holding the one discussion; a tap opens its chat
        TabLayout tabs = search.findViewById(R.id.tabLayout_search);
        // Picks the tab whose pager title equals the discussion content's title; if several match,
        // the last one wins, and index stays -1 if none does.
        int index = -1;
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (SearchItemHandler.getSearchContentTitle(SearchContent.SEARCH_DISCUSSION).equals(String.valueOf(results.getPageTitle(i)))) {
                index = i;
            }
        }
        tabs.getTabAt(index).select();
        // Idling the looper lets the tab selection move the pager before its current item is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(index, pager.getCurrentItem());
        RecyclerView page = null;
        // Among the pager's child pages, the one whose adapter holds exactly one item is taken as
        // the discussion page, and the last such page wins.
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = pager.getChildAt(i).findViewById(R.id.rv_item_pager_search_result);
            if (1 == list.getAdapter().getItemCount()) {
                page = list;
            }
        }
        // The page is laid out by hand so that its first row exists as a child view that can be
        // clicked.
        page.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 480, 800);
        page.getChildAt(0).performClick();
        // The tap records an intent for ChatDetailActivity.
        Intent chat = shadowOf(search).getNextStartedActivity();
        assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
    }
}
