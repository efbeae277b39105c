package com.selnotro.atwork.modules.app;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static com.selnotro.atwork.api.sdk.StandInSession.loginOnLoginScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnotro.atwork.AppLauncher;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.im.sdk.SocketManager;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.modules.app.activity.AppListCustomSortActivity;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.fragment.AppFragment;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Bob's App tab: the grid of his org's apps; a light app opens in the web view, and in edit mode
 * an app is removed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTabTest {

    @Rule
    public StandInSession session = new StandInSession();

    @After
    public void closeSession() throws Exception {
        // Runs after every test, so the next login starts with no open IM connection and no
        // leftover local database for this account.
        session.closeImAndDeleteDatabase("u-bob");
    }

    private static MainActivity openAppTab() throws Exception {
        return openAppTab(2);
    }

    /**
     * Logs in through the real login screen and requires the App tab to be the one selected. It
     * then polls until exactly apps cells are laid out, since the grid fills only after the app
     * list arrives.
     */
    private static MainActivity openAppTab(int apps) throws Exception {
        MainActivity main = loginOnLoginScreen("bob", "bob-secret");
        assertTrue(main.selectedFragment instanceof AppFragment);
        await(() -> cells(main).size() == apps);
        return main;
    }

    /** The grid's cells, laid out. */
    public static List<View> cells(MainActivity main) {
        // Robolectric does not lay views out by itself, so the list gets a fixed 480 by 800 pass
        // first; without it the list can have no children and no cell is found.
        ListView groups = main.findViewById(R.id.lv_app_groups);
        groups.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        groups.layout(0, 0, 480, 800);
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < groups.getChildCount(); i++) {
            View row = groups.getChildAt(i);
            // Only rows whose first child is a GridView hold cells, and other rows are skipped.
            // Cells come back in list order, then grid order, so index 0 is the first app of the
            // first group.
            if (row instanceof ViewGroup && ((ViewGroup) row).getChildAt(0) instanceof GridView) {
                GridView grid = (GridView) ((ViewGroup) row).getChildAt(0);
                for (int j = 0; j < grid.getChildCount(); j++) {
                    cells.add(grid.getChildAt(j));
                }
            }
        }
        return cells;
    }

    public static String name(View cell) {
        return ((TextView) cell.findViewById(R.id.app_name)).getText().toString();
    }

    @Test
    public void theGridShowsTheOrgsAppsAndALightAppOpensOnItsUrl() throws Exception {
        MainActivity main = openAppTab();
        List<View> cells = cells(main);
        assertEquals(Arrays.asList("Calendar", "Expenses"), Arrays.asList(name(cells.get(0)), name(cells.get(1))));

        // Runs main-looper tasks due within the next second, so work the grid posted after loading
        // has run before the click arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        cells.get(1).performClick();

        // getNextStartedActivity removes the intent it returns, so this intent is taken once.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        // The web view screen is built from the captured intent, and the shadow's last loaded URL
        // shows what the Expenses cell opens.
        assertEquals("https://apps.example/expenses", shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /** The sort screen, opened from the grid title's edit entry, once it has listed the apps. */
    private static ListView openSortScreen(MainActivity main) {
        // Laying out first makes row 0 exist; its edit entry starts the sort screen, which is then
        // built from that started intent.
        cells(main);
        ((ViewGroup) main.findViewById(R.id.lv_app_groups)).getChildAt(0).findViewById(R.id.tv_app_group_edit).performClick();
        AppListCustomSortActivity sort = Robolectric.buildActivity(AppListCustomSortActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = sort.findViewById(R.id.lv_app_sort);
        // The sort list fills asynchronously, so it is returned only once its adapter holds at
        // least one item.
        await(() -> 0 < list.getAdapter().getCount());
        return list;
    }

    private static List<String> sortScreenApps(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The sort adapter's items are the app names themselves, kept in the order shown.
            names.add((String) list.getAdapter().getItem(i));
        }
        return names;
    }

    private static List<String> names(MainActivity main) {
        List<String> names = new ArrayList<>();
        for (View cell : cells(main)) {
            names.add(name(cell));
        }
        return names;
    }

    @Test
    public void theSortScreenOrdersTheGridsAppsAndTheOrderStays() throws Exception {
        MainActivity main = openAppTab();
        ListView list = openSortScreen(main);
        // the service accounts News and Helpdesk are not in the grid, nor here
        assertEquals(Arrays.asList("Calendar", "Expenses"), sortScreenApps(list));
        // Clicks position 1, Expenses, and the title bar's right text then applies the new order.
        list.performItemClick(null, 1, 1);
        ((Activity) list.getContext()).findViewById(R.id.title_bar_common_right_text).performClick();

        await(() -> Arrays.asList("Expenses", "Calendar").equals(names(main)));
        // A fresh MainActivity must show the same order, so the order has to outlive the activity
        // that changed it.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> Arrays.asList("Expenses", "Calendar").equals(names(again)));
    }

    @Test
    public void aBundleLightAppOpensItsDownloadedPage() throws Exception {
        MainActivity main = openAppTab();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        cells(main).get(0).performClick();

        // Here the start is not immediate, so the test polls with peek, which leaves the intent
        // queued, and then takes it.
        await(() -> null != shadowOf(main).peekNextStartedActivity());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file://") && url.endsWith("/app-calendar/index.html"));
        assertTrue(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(url.substring(7)))).contains("Calendar"));
    }

    @Test
    public void inEditModeAnAppIsRemoved() throws Exception {
        MainActivity main = openAppTab();

        // A long press puts the grid into edit mode, after which the cell's remove control must be
        // visible.
        cells(main).get(1).performLongClick();
        View remove = cells(main).get(1).findViewById(R.id.app_remove);
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        // Removal asks for confirmation, and the latest dialog's confirm button carries it out.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_confirm).performClick();

        await(() -> cells(main).size() == 1);
        assertEquals("Calendar", name(cells(main).get(0)));
        assertTrue(session.standIns.store.apps.get("demo-org").getAsJsonArray("access_list").toString().indexOf("app-expenses") < 0);
        assertEquals(Collections.singletonList("Calendar"), sortScreenApps(openSortScreen(main)));
    }

    @Test
    public void aNativeAppIsDownloadedThenInstalledFromItsApk() throws Exception {
        JsonObject notes = new JsonObject();
        notes.addProperty("app_id", "app-notes");
        notes.addProperty("name", "Notes");
        notes.addProperty("domain_id", "demo");
        notes.addProperty("org_id", "demo-org");
        notes.addProperty("kind", "NATIVE_APP");
        notes.addProperty("package_name", "com.example.notes");
        notes.addProperty("download_url", session.standIns.backend.baseUrl() + "apps/app-notes/apk");
        session.standIns.store.apps.get("demo-org").getAsJsonArray("access_list").add(notes);
        MainActivity main = openAppTab(3);
        View cell = cells(main).get(2);
        assertEquals("Notes", name(cell));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The first tap downloads the apk; the status label switching to the tap-to-install text
        // marks the download as done.
        cell.performClick();
        TextView status = cell.findViewById(R.id.native_app_status);
        await(() -> main.getString(R.string.native_app_tap_to_install).equals(status.getText().toString()));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second tap hands the apk to the installer: a VIEW intent with the package-archive
        // MIME type, whose path ends in the app's name plus .apk.
        cell.performClick();
        await(() -> null != shadowOf(main).peekNextStartedActivity());
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("Notes.apk"));
    }
}
