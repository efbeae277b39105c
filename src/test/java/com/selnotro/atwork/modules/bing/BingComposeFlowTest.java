package com.selnotro.atwork.modules.bing;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static com.selnotro.atwork.api.sdk.StandInSession.loginOnLoginScreen;
import static com.selnotro.atwork.api.sdk.StandInSession.tapShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.api.sdk.bing.BingApi;
import com.selnotro.atwork.api.sdk.message.model.OfflineMessageResult;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingTextMessage;
import com.selnotro.atwork.manager.BingRoomManager;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.modules.bing.activity.BingDetailActivity;
import com.selnotro.atwork.modules.bing.activity.BingListActivity;
import com.selnotro.atwork.modules.bing.activity.NewBingActivity;
import com.selnotro.atwork.modules.chat.component.PopLinkTranslatingView;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.modules.file.activity.FileSelectActivityTest;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Writing a bing as a user does: the bing list from the Chats tab's title bar, its compose screen,
 * the text, the receivers picked and the send button, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BingComposeFlowTest {

    @Rule
    public StandInSession session = new StandInSession();

    /**
     * Controllers of the screens built through open, so that close can end each one's lifecycle.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void close() throws Exception {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        // The manager is a singleton, so its state would carry into the next test without this
        // clear.
        BingRoomManager.getInstance().clear();
        session.closeImAndDeleteDatabase("u-alice");
    }

    /** A tap on the bing list's first row (the list's item touch listener reads touches). */
    static void tapFirstRow(RecyclerView rows) {
        // Touches land 20 pixels into the first row, at x 20, with the up 50 ms after the down.
        // The row must already be laid out, or getChildAt(0) is null.
        int y = rows.getChildAt(0).getTop() + 20;
        long now = android.os.SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 20, y, 0));
        rows.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 20, y, 0));
    }

    /** The screen from started next, built and kept in opened, so the test's end closes it (and its receivers). */
    static <T extends Activity> T open(List<ActivityController<?>> opened, Activity from, Class<T> type) {
        // Polls with peek, which leaves the intent queued, and then takes it, so each start is
        // consumed once and a later open waits for the next one.
        await(() -> null != shadowOf(from).peekNextStartedActivity());
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the returned screen is live; its controller is
        // kept for teardown.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    static void layout(View view) {
        // Robolectric does not lay views out itself; a fixed 720 by 1280 pass gives the children
        // positions before they are read.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
    }

    /** Alice logs in; her Chats tab's title bar opens the bing list. */
    static BingListActivity openBingList(List<ActivityController<?>> opened) throws Exception {
        MainActivity main = loginOnLoginScreen("alice", "alice-secret");
        main.getBottomBar().findViewWithTag(MainActivity.TAB_CHAT).performClick();
        // The bing entry appears only after the Chats tab's views are built, so the test polls for
        // it before tapping.
        await(() -> null != main.findViewById(R.id.session_list_bing));
        main.findViewById(R.id.session_list_bing).performClick();
        return open(opened, main, BingListActivity.class);
    }

    /** From the bing list's start button: compose, with the receivers picked by their ids. */
    private NewBingActivity openCompose(String... receivers) throws Exception {
        BingListActivity list = openBingList(opened);
        list.findViewById(R.id.iv_bing_start).performClick();
        NewBingActivity compose = open(opened, list, NewBingActivity.class);
        // With no ids given, compose is returned with no receivers, which the refusal test relies
        // on.
        if (0 < receivers.length) {
            tapShown(compose.findViewById(R.id.rl_receiver));
            // Takes the picker's for-result start, then also drains the plain started queue, so a
            // later open waits for a new start.
            ShadowActivity.IntentForResult pick = shadowOf(compose).getNextStartedActivityForResult();
            shadowOf(compose).getNextStartedActivity();
            UserSelectActivity select = Robolectric.buildActivity(UserSelectActivity.class, pick.intent).setup().get();
            ListView picked = select.findViewById(R.id.user_select_list);
            for (int i = 0; i < receivers.length; i++) {
                ((EditText) select.findViewById(R.id.user_select_input)).setText(receivers[i]);
                select.findViewById(R.id.user_select_add).performClick();
                // count copies i + 1 into a final local for the lambda: after the first id the
                // wait is for one picked row, after the second for two, so each add lands before
                // the next id is typed.
                int count = i + 1;
                await(() -> count == picked.getAdapter().getCount());
            }
            select.findViewById(R.id.title_bar_common_right_text).performClick();
            // Only RESULT_OK is delivered back, with no data intent.
            shadowOf(compose).receiveResult(pick.intent, Activity.RESULT_OK, null);
        }
        return compose;
    }

    private static NewBingActivity send(NewBingActivity compose, String text) {
        ((EditText) compose.findViewById(R.id.et_input)).setText(text);
        tapShown(compose.findViewById(R.id.title_bar_common_right_text));
        return compose;
    }

    /**
     * Depth-first, pre-order search that includes view itself and returns the first match, or null
     * when nothing in the tree has the type.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (null != found) {
                return found;
            }
        }
        return null;
    }

    private static int rows(Activity list) {
        RecyclerView rows = list.findViewById(R.id.rv_bing_list);
        layout(rows);
        // Returns -1 while no adapter is set, so waits such as 1 == rows(list) keep polling
        // instead of failing on null.
        return null == rows.getAdapter() ? -1 : rows.getAdapter().getItemCount();
    }

    @Test
    public void aBingWithNoReceiverIsRefusedWithTheCodesMessage() throws Exception {
        send(openCompose(), "urgent: call me");
        // The refusal shows as a toast with a custom view, and its toast_desc text is compared
        // with the fixed message string.
        await(() -> ShadowToast.shownToastCount() > 0);
        TextView shown = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_desc);
        assertEquals("成员不能为空", shown.getText().toString());
    }

    @Test
    public void aBingToBobAndCarolReachesEachAndIsListedUnderAllAndSend() throws Exception {
        NewBingActivity compose = send(openCompose("u-bob", "u-carol"), "urgent: call me");
        // Sending starts the bing list again and finishes compose; open consumes that start.
        BingListActivity list = open(opened, compose, BingListActivity.class);
        await(compose::isFinishing);
        await(() -> 1 == rows(list));
        // The filter popup's send item switches the filter: the label must then read from_sending,
        // and the one bing must still be listed.
        list.findViewById(R.id.rl_filter).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.rl_send_item).performClick();
        assertEquals(list.getString(R.string.from_sending), ((TextView) list.findViewById(R.id.tv_filter)).getText().toString());
        await(() -> 1 == rows(list));

        for (String receiver : new String[]{"bob", "carol"}) {
            // Logs the session in as each receiver in turn and fetches that receiver's offline
            // messages through BingApi. The first post-type message must be this text from
            // u-alice, with both receivers as members.
            session.login(receiver, receiver + "-secret", "u-" + receiver);
            OfflineMessageResult offline = BingApi.fetchOfflineMessages(session.context, -1, 100);
            assertTrue(offline.success);
            BingTextMessage bing = (BingTextMessage) offline.postTypeMessages.get(0);
            assertEquals("urgent: call me", bing.mContent);
            assertEquals("u-alice", bing.from);
            assertEquals(2, bing.mMemberList.size());
        }
    }

    /** With two receivers picked, the receivers line names the first and counts them all. */
    @Test
    public void theReceiversLineNamesTheFirstAndCountsAll() throws Exception {
        TextView line = openCompose("u-bob", "u-carol").findViewById(R.id.tv_receiver_label);
        await(() -> "Bob, 2 receivers".equals(line.getText().toString()));
    }

    /** Bob and Carol confirm her bing through the route their apps call, and her detail's count of those who have not falls. */
    @Test
    public void eachReceiversConfirmLowersHerDetailsNotConfirmedCount() throws Exception {
        NewBingActivity compose = send(openCompose("u-bob", "u-carol"), "urgent: call me");
        BingListActivity list = open(opened, compose, BingListActivity.class);
        await(() -> 1 == rows(list) && session.standIns.im.isConnected("u-alice"));
        tapFirstRow(list.findViewById(R.id.rv_bing_list));
        BingDetailActivity detail = open(opened, list, BingDetailActivity.class);
        RecyclerView header = detail.findViewById(R.id.rv_reply);
        // Only one bing is in the store in this test, so its first key is the sent bing's id.
        String bingId = session.standIns.store.bings.keySet().iterator().next();
        // Expected header text after each confirm: one not confirmed after the first, then the
        // all-confirmed text after the second. Before any confirm, the count is two.
        String[] counts = {detail.getString(R.string.bing_not_confirm_sum, 1), detail.getString(R.string.bing_all_confirm)};
        String[] receivers = {"u-bob", "u-carol"};
        // Laying the header out on each poll lets tv_unread exist with its current text; null is
        // tolerated until it is bound.
        await(() -> {
            layout(header);
            TextView unread = header.findViewById(R.id.tv_unread);
            return null != unread && detail.getString(R.string.bing_not_confirm_sum, 2).equals(unread.getText().toString());
        });
        for (int i = 0; i < receivers.length; i++) {
            // his app's BingApi.handleBing: the bing's handle route, his token, ops "completed"
            String token = session.standIns.store.issueToken(receivers[i], 3_600_000).accessToken;
            HttpURLConnection post = (HttpURLConnection) new URL(String.format(AppConfig2.apiUrl + "bings/%s/handle?access_token=%s", bingId, token)).openConnection();
            post.setDoOutput(true);
            post.setRequestMethod("POST");
            try (OutputStream out = post.getOutputStream()) {
                out.write(("{\"ops\":\"completed\",\"bing_id\":\"" + bingId + "\",\"bing_domain_id\":\"demo\"}").getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(200, post.getResponseCode());
            // counts[i] is copied to a local because the lambda cannot capture the changing index.
            String count = counts[i];
            await(() -> {
                layout(header);
                return count.equals(((TextView) header.findViewById(R.id.tv_unread)).getText().toString());
            });
        }
    }

    /** The link button's dialog reads the page at the link into its card, and a tap on the card puts the link under the bing. */
    @Test
    public void aLinkIsTranslatedToItsPagesCardAndGoesWithTheBing() throws Exception {
        // Port 0 lets the system pick a free port, read back later through getAddress. The page's
        // title and description meta are what the card and the stored link must carry.
        HttpServer pages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pages.createContext("/runbook", exchange -> {
            byte[] page = "<html><head><title>Server room runbook</title><meta name=\"description\" content=\"What to do\"></head></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        pages.start();
        try {
            NewBingActivity compose = openCompose("u-bob");
            tapShown(compose.findViewById(R.id.iv_link));
            // Runs pending main-thread work, so the dialog is showing before it is read as the
            // latest dialog.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            EditText url = find(dialog.getWindow().getDecorView(), EditText.class);
            PopLinkTranslatingView card = find(dialog.getWindow().getDecorView(), PopLinkTranslatingView.class);

            url.setText("no link here");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(card.findViewById(R.id.not_match_view).isShown());

            url.setText("http://127.0.0.1:" + pages.getAddress().getPort() + "/runbook");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The page is read asynchronously, so the test waits for the card. A tap on the card
            // then closes the dialog and adds one item under the bing.
            await(() -> card.findViewById(R.id.rl_url_card).isShown());
            assertEquals("Server room runbook", ((TextView) card.findViewById(R.id.tv_title)).getText().toString());
            card.performClick();
            assertTrue(!dialog.isShowing());
            RecyclerView parts = compose.findViewById(R.id.rv_media);
            await(() -> 1 == parts.getAdapter().getItemCount());

            send(compose, "see the runbook");
            await(compose::isFinishing);
            // The stored bing's first hyperlink keeps the page's title, with its description meta
            // as the summary.
            JsonObject link = session.standIns.store.bings.values().iterator().next().getAsJsonArray("hyperlinks").get(0).getAsJsonObject();
            assertEquals("Server room runbook", link.get("title").getAsString());
            assertEquals("What to do", link.get("summary").getAsString());
        } finally {
            // Stops the server with no delay, even when an assertion has failed.
            pages.stop(0);
        }
    }

    /** The attachment button's sheet opens the file picker; the picked file is uploaded, shows under the bing with its delete button and goes with it. */
    @Test
    public void aFileAttachedFromThePickerIsUploadedAndGoesWithTheBing() throws Exception {
        // The file is written to the external storage root, which the picker's storage view lists.
        java.io.File file = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "plan.txt");
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), "the plan".getBytes(StandardCharsets.UTF_8));
        NewBingActivity compose = openCompose("u-bob");
        tapShown(compose.findViewById(R.id.iv_attachment));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The attachment sheet is a dialog fragment tagged TEXT_POP_DIALOG, held by the first
        // fragment's child manager rather than the activity's.
        android.support.v4.app.DialogFragment sheet = (android.support.v4.app.DialogFragment) compose.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag("TEXT_POP_DIALOG");
        ViewGroup items = sheet.getDialog().findViewById(R.id.action_sheet_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            // Items are matched by label text, not by position, and every item is read as a
            // TextView.
            if (compose.getString(R.string.label_file_chat_pop).equals(((TextView) items.getChildAt(i)).getText().toString())) {
                tapShown(items.getChildAt(i));
            }
        }
        ShadowActivity.IntentForResult pick = shadowOf(compose).getNextStartedActivityForResult();
        FileSelectActivity picker = Robolectric.buildActivity(FileSelectActivity.class, pick.intent).setup().get();
        ListView files = FileSelectActivityTest.openStorage(picker);
        FileSelectActivityTest.tapRow(files, FileSelectActivityTest.position(files, "plan.txt"));
        tapShown(picker.findViewById(R.id.title_bar_common_right_text));
        // The picker's result code and data intent are handed back to compose, as the framework
        // would deliver them.
        shadowOf(compose).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        RecyclerView parts = compose.findViewById(R.id.rv_media);
        // Laying the window out on each poll keeps the item views current. The wait ends when the
        // one item has finished uploading, with its progress hidden, and shows its delete button.
        await(() -> {
            layout(compose.getWindow().getDecorView());
            return 1 == parts.getChildCount() && !parts.getChildAt(0).findViewById(R.id.pb_progress).isShown() && StandInSession.shows(parts.getChildAt(0).findViewById(R.id.iv_delete));
        });
        send(compose, "the plan is attached");
        await(compose::isFinishing);
        JsonObject attachment = session.standIns.store.bings.values().iterator().next().getAsJsonArray("attachments").get(0).getAsJsonObject();
        assertEquals("plan.txt", attachment.get("name").getAsString());
        // The stored attachment carries the file name, and the media under its media_id holds the
        // file's bytes.
        assertEquals("the plan", new String(session.standIns.store.medias.get(attachment.get("media_id").getAsString()).data, StandardCharsets.UTF_8));
    }
}
