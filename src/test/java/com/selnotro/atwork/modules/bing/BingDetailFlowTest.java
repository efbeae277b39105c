package com.selnotro.atwork.modules.bing;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static com.selnotro.atwork.api.sdk.StandInSession.loginOnLoginScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnotro.atwork.AppLauncher;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.api.sdk.auth.AuthApi;
import com.selnotro.atwork.api.sdk.auth.model.LoginEndpointPostJson;
import com.selnotro.atwork.api.sdk.auth.model.LoginEndpointResponseJSON;
import com.selnotro.atwork.im.sdk.SocketManager;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.manager.BingRoomManager;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.im.sdk.codec.PayloadEncoder;
import com.selnotro.atwork.modules.bing.activity.BingDetailActivity;
import com.selnotro.atwork.modules.bing.activity.BingListActivity;
import com.selnotro.atwork.modules.bing.adapter.BingReplyListAdapter;
import com.velbevan.db.service.dao.BingFavorDao;
import com.velbevan.db.service.dao.BingMessageDao;
import com.selnotro.atwork.modules.bing.activity.BingReadUnreadActivity;
import com.selnotro.atwork.modules.bing.activity.ContactCommonListActivity;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.modules.bing.service.NewBingNoticeFloatPopService;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.contact.component.BingSearchListItemView;
import com.selnotro.atwork.modules.login.LoginFlowTest;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.services.ImSocketService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * A bing from Bob reaches Alice's app over the IM stand-in; she opens it from her chat with Bob and
 * works its detail screen against the backend and IM stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class BingDetailFlowTest {

    @Rule
    public StandInSession session = new StandInSession();

    /**
     * Bob's raw IM connection, set by bobsBingReachesAlice or by connectBob. It stays null in
     * tests that never connect him, which is why close checks it before closing.
     */
    private Socket bobSocket;

    /**
     * Every activity controller a test builds and wants torn down is appended here, and close
     * later destroys each one in the order it was opened.
     */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> opened = new java.util.ArrayList<>();

    /**
     * Runs after each test: pauses, stops and destroys each recorded activity, closes Bob's socket
     * if one was opened, then resets the shared room cache and Alice's IM connection and database
     * so rooms from one test cannot satisfy the awaits of the next.
     */
    @After
    public void close() throws Exception {
        for (org.robolectric.android.controller.ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        if (null != bobSocket) {
            bobSocket.close();
        }
        BingRoomManager.getInstance().clear();
        session.closeImAndDeleteDatabase("u-alice");
    }

    /** The next post on Bob's connection whose body has the field. */
    private static JsonObject nextPostWith(DataInputStream in, String field) throws Exception {
        // Reads one frame per pass and loops until a frame matches, so any frame without the field
        // is consumed and lost to later calls on the same stream.
        while (true) {
            // Polls until at least one byte is buffered, so the blocking reads below only start
            // once a frame has begun to arrive.
            await(() -> {
                try {
                    return in.available() > 0;
                } catch (java.io.IOException e) {
                    throw new AssertionError(e);
                }
            });
            // Frame layout as read here: one discarded byte, then a one-byte count of further
            // bytes that are skipped, then a two-byte unsigned body length followed by the body
            // itself.
            in.readUnsignedByte();
            in.skipBytes(in.readUnsignedByte());
            byte[] body = new byte[in.readUnsignedShort()];
            in.readFully(body);
            String text = new String(body, StandardCharsets.UTF_8);
            // Only bodies that start with "{" are parsed, so non-JSON payloads are skipped without
            // a parse error. A JSON object lacking the field, such as a confirm when "content" is
            // wanted, is also skipped.
            if (text.startsWith("{") && JsonParser.parseString(text).getAsJsonObject().has(field)) {
                return JsonParser.parseString(text).getAsJsonObject();
            }
        }
    }

    /** Bob online on his own IM connection, Alice logged in with hers, and Bob's bing to her. */
    private DataInputStream bobsBingReachesAlice(String... to) throws Exception {
        String bobEndpoint = session.loginBobForIm();
        session.loginAlice();
        ImSocketService.connect(session.context);
        await(() -> session.standIns.im.isConnected("u-alice"));
        bobSocket = StandInSession.connectIm(bobEndpoint);
        DataInputStream in = new DataInputStream(bobSocket.getInputStream());
        await(() -> session.standIns.im.isConnected("u-bob"));

        // The bing is posted only after both users are connected, so Alice receives it live rather
        // than through offline sync.
        bobSendsABing(to);
        return in;
    }

    /** Bob's app sends Alice (and any others) a bing. */
    private void bobSendsABing(String... to) throws Exception {
        JsonArray members = new JsonArray();
        // With no arguments the bing goes to Alice alone. For example ("u-alice", "u-carol")
        // yields two member entries. The "to" field below is Alice in every case.
        for (String userId : 0 == to.length ? new String[]{"u-alice"} : to) {
            JsonObject member = new JsonObject();
            member.addProperty("user_id", userId);
            member.addProperty("domain_id", "demo");
            members.add(member);
        }
        JsonObject content = new JsonObject();
        content.addProperty("content", "server room is down");
        JsonObject bing = new JsonObject();
        bing.addProperty("type", "BING_TEXT");
        bing.addProperty("from", "u-bob");
        bing.addProperty("from_domain", "demo");
        bing.addProperty("from_type", "USER");
        bing.addProperty("to_type", "USER");
        bing.addProperty("to", "u-alice");
        bing.addProperty("to_domain", "demo");
        bing.add("members", members);
        bing.add("body", content);
        bobPosts("bings", bing.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A POST of Bob's app to the backend, with his token. */
    private void bobPosts(String path, byte[] body) throws Exception {
        // A fresh token for Bob is issued on every call rather than reused, so no state is kept
        // between posts.
        String token = session.standIns.store.issueToken("u-bob", 3_600_000).accessToken;
        // The token is appended with "&" when the path already has a query, and with "?"
        // otherwise. For example "medias/m-reply?offset=0" becomes
        // "medias/m-reply?offset=0&access_token=…".
        HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig2.apiUrl + path + (path.contains("?") ? "&" : "?") + "access_token=" + token).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        // The response body is read in full with the "\A" delimiter and then discarded.
        // getInputStream throws for an error status, so a rejected post fails the test here.
        try (InputStream response = connection.getInputStream()) {
            new Scanner(response, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /**
     * Measures and lays out a detached view at an exact 480x800, because list views only create
     * their child rows during layout. Callers repeat it inside await so that adapter changes
     * arriving later turn into children.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** The bing puts Bob's chat, with its text, in her chat list, which opens it; the chat shows the bing as Bob's, and a tap on its jump link opens its detail. */
    private BingDetailActivity openFromHerChat() {
        // The first key of the store's bing map is taken as the bing. The wait lasts until Alice's
        // local room cache holds it, meaning her app has processed the push.
        await(() -> null != BingRoomManager.getInstance().findRoomById(session.context, session.standIns.store.bings.keySet().iterator().next()));
        String bingId = session.standIns.store.bings.keySet().iterator().next();
        opened.add(Robolectric.buildActivity(MainActivity.class).setup());
        MainActivity main = (MainActivity) opened.get(opened.size() - 1).get();
        // The chat tab is found by its tag on the bottom bar. The sessions list exists only after
        // the tab's fragment is shown, hence the wait that follows.
        main.getBottomBar().findViewWithTag(MainActivity.TAB_CHAT).performClick();
        await(() -> null != main.findViewById(R.id.lv_sessions));
        ListView sessions = main.findViewById(R.id.lv_sessions);
        await(() -> {
            layout(sessions);
            // Waits until the top session row shows the bing's text, proving that the bing
            // produced Bob's chat entry with that preview.
            return sessions.getChildCount() > 0 && "server room is down".equals(((com.selnotro.atwork.modules.chat.component.SessionItemView) sessions.getChildAt(0)).getShownContent());
        });
        sessions.performItemClick(sessions.getChildAt(0), 0, 0);
        // getNextStartedActivity consumes the recorded start, so the intent is read once and
        // checked to target Bob's chat.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("u-bob", open.getStringExtra(com.selnotro.atwork.modules.chat.fragment.ChatDetailFragment.DATA_IDENTIFIER));
        Activity chat = Robolectric.buildActivity(ChatDetailActivity.class, open).setup().get();
        ListView rows = chat.findViewById(R.id.chat_detail_message_list);
        await(() -> {
            layout(rows);
            return rows.getChildCount() > 0;
        });
        // The last row is taken as the newest message, which is the bing that was just received.
        View row = rows.getChildAt(rows.getChildCount() - 1);
        assertEquals("server room is down", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        // Polled, unlike the content check above, until the row's title starts with Bob's name.
        await(() -> ((TextView) row.findViewById(R.id.tv_title)).getText().toString().startsWith("Bob"));
        StandInSession.tapShown(row.findViewById(R.id.tv_click_jump));
        Intent detail = shadowOf(chat).getNextStartedActivity();
        assertEquals(BingDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(bingId, detail.getStringExtra("DATA_BING_ROOM_ID"));
        // Recorded in opened so close destroys the detail; the caller receives the activity
        // itself.
        opened.add(Robolectric.buildActivity(BingDetailActivity.class, detail).setup());
        return (BingDetailActivity) opened.get(opened.size() - 1).get();
    }

    @Test
    public void aBingFromBobOpensFromHerChatIsConfirmedAndLeadsToItsReadAndReceiverLists() throws Exception {
        DataInputStream bob = bobsBingReachesAlice();
        BingDetailActivity detail = openFromHerChat();
        String bingId = session.standIns.store.bings.keySet().iterator().next();

        // opening it confirms it: Bob is told, and her header, drawn on the 720x1280 screen, follows
        JsonObject confirm = nextPostWith(bob, "operator");
        assertEquals("u-alice", confirm.get("operator").getAsString());
        assertEquals(bingId, confirm.get("bing_id").getAsString());

        RecyclerView header = detail.findViewById(R.id.rv_reply);
        View screen = detail.getWindow().getDecorView();
        // The whole window is laid out each poll until the unread line shows the all-confirmed
        // string, which only happens once her confirm has been applied to the header.
        await(() -> {
            screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 720, 1280);
            TextView unread = header.findViewById(R.id.tv_unread);
            return null != unread && detail.getString(R.string.bing_all_confirm).equals(unread.getText().toString());
        });
        TextView text = header.findViewById(R.id.tv_bing_text);
        int[] at = new int[2];
        text.getLocationInWindow(at);
        assertEquals("server room is down", text.getText().toString());
        // The text must be visible, span the full 720-pixel width and lie wholly inside the
        // 1280-pixel window, with its top below 0 and its bottom above 1280.
        assertTrue(text.isShown() && 720 == text.getWidth() && at[1] > 0 && at[1] + text.getHeight() < 1280);
        header.findViewById(R.id.tv_unread).performClick();
        Intent readUnread = shadowOf(detail).getNextStartedActivity();
        assertEquals(BingReadUnreadActivity.class.getName(), readUnread.getComponent().getClassName());
        header.findViewById(R.id.rl_receiver).performClick();
        Intent receivers = shadowOf(detail).getNextStartedActivity();
        assertEquals(ContactCommonListActivity.class.getName(), receivers.getComponent().getClassName());
    }

    /** Her tap on the receivers line opens them with a back that shows, and none of the @ picker's OK or "@All". */
    @Test
    public void theReceiversLineOpensTheReceiversAlone() throws Exception {
        // With the default recipients Alice is the bing's only receiver, so the receivers list
        // should hold exactly one row, hers.
        bobsBingReachesAlice();
        BingDetailActivity detail = openFromHerChat();
        RecyclerView header = detail.findViewById(R.id.rv_reply);
        await(() -> {
            layout(header);
            TextView label = header.findViewById(R.id.tv_receiver_label);
            return null != label && label.getText().length() > 0;
        });
        StandInSession.tapShown(header.findViewById(R.id.rl_receiver)); // the receivers line
        ContactCommonListActivity receivers = BingComposeFlowTest.open(opened, detail, ContactCommonListActivity.class);
        RecyclerView list = receivers.findViewById(R.id.rv_contact_list);
        await(() -> {
            BingComposeFlowTest.layout(receivers.getWindow().getDecorView());
            // Exactly one row, titled Alice, since she is the bing's only member.
            return 1 == list.getChildCount() && ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString().startsWith("Alice");
        });
        // The back button must show while the @ picker's OK and "@All" controls stay hidden,
        // telling this read-only use of the list apart from the picker.
        assertTrue(StandInSession.shows(receivers.findViewById(R.id.title_bar_common_back)));
        assertFalse(StandInSession.shows(receivers.findViewById(R.id.group_at_ok)));
        assertFalse(StandInSession.shows(receivers.findViewById(R.id.at_all_group_members_text)));
    }

    /** "@" in her reply opens the bing's @ picker: its search and "@All" show; Bob picked and OK put the mention in her text, and "@All" answers too. */
    @Test
    public void theAtPickerOfTheDetailShowsItsSearchAtAllAndOk() throws Exception {
        bobsBingReachesAlice();
        BingDetailActivity detail = openFromHerChat();
        EditText input = detail.findViewById(R.id.chat_detail_input);
        // Typing "@" with the cursor after it makes the detail start the @ picker for a result,
        // which is taken next from the shadow.
        input.setText("@");
        input.setSelection(1);
        ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
        ContactCommonListActivity picker = Robolectric.buildActivity(ContactCommonListActivity.class, pick.intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.rv_contact_list);
        await(() -> {
            BingComposeFlowTest.layout(picker.getWindow().getDecorView());
            // One row, since the bing's only other party is Bob.
            return 1 == list.getChildCount();
        });
        assertTrue(StandInSession.shows(picker.findViewById(R.id.search_bar)));
        assertTrue(StandInSession.shows(picker.findViewById(R.id.at_all_members_layout)));
        StandInSession.tapShown(list.getChildAt(0));
        StandInSession.tapShown(picker.findViewById(R.id.group_at_ok));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The detail is handed the picker's result code together with an empty Intent, and the
        // text asserted next is "@" plus the @All string plus a space.
        shadowOf(detail).receiveResult(pick.intent, shadowOf(picker).getResultCode(), new Intent());
        assertEquals("@" + detail.getString(R.string.at_all_group) + " ", input.getText().toString());

        // A second picker built from the same intent checks that tapping "@All" alone finishes it
        // with RESULT_OK.
        ContactCommonListActivity again = Robolectric.buildActivity(ContactCommonListActivity.class, pick.intent).setup().get();
        StandInSession.tapShown(again.findViewById(R.id.at_all_members_layout));
        assertTrue(again.isFinishing() && Activity.RESULT_OK == shadowOf(again).getResultCode());
    }

    /** Once Bob's bing has reached her app, she opens it from her bing list (a bing to more than her is not in her chat list). */
    private BingDetailActivity openFromHerBingList() {
        // Needed for bings with more than one receiver, which do not appear in her chat list. The
        // wait is for her local room before the list is built, so the list has the bing to show.
        await(() -> null != BingRoomManager.getInstance().findRoomById(session.context, session.standIns.store.bings.keySet().iterator().next()));
        opened.add(Robolectric.buildActivity(BingListActivity.class, BingListActivity.createIntent(session.context, false)).setup());
        Activity bings = opened.get(opened.size() - 1).get();
        RecyclerView rows = bings.findViewById(R.id.rv_bing_list);
        await(() -> {
            layout(rows);
            // Exactly one row, because a single bing was sent.
            return 1 == rows.getChildCount();
        });
        BingComposeFlowTest.tapFirstRow(rows);
        return BingComposeFlowTest.open(opened, bings, BingDetailActivity.class);
    }

    /** The start of the @ picker that a typed "@" makes; the list's start of the detail is recorded with the starts for a result. */
    private static ShadowActivity.IntentForResult atPickerStart(BingDetailActivity detail) {
        // Discards recorded for-result starts until one targets the contact list activity. This
        // skips the start made when the detail was opened from the list, as the doc comment notes.
        ShadowActivity.IntentForResult pick;
        do {
            pick = shadowOf(detail).getNextStartedActivityForResult();
        } while (!ContactCommonListActivity.class.getName().equals(pick.intent.getComponent().getClassName()));
        return pick;
    }

    /** The @ picker, once it lists the bing's two other members. */
    private static ContactCommonListActivity atPickerListingTwo(ShadowActivity.IntentForResult pick) {
        ContactCommonListActivity picker = Robolectric.buildActivity(ContactCommonListActivity.class, pick.intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.rv_contact_list);
        await(() -> {
            BingComposeFlowTest.layout(picker.getWindow().getDecorView());
            // Two rows are expected: for a bing to Alice and Carol, the picker lists Bob the
            // sender and Carol, leaving Alice out.
            return 2 == list.getChildCount();
        });
        return picker;
    }

    /** In the @ picker of her reply to Bob's bing for her and Carol, a typo in the search finds no one, and taking it back finds Carol again. */
    @Test
    public void theAtPickersSearchFindsCarolAgainAfterATypoIsTakenBack() throws Exception {
        bobsBingReachesAlice("u-alice", "u-carol");
        BingDetailActivity detail = openFromHerBingList();
        EditText input = detail.findViewById(R.id.chat_detail_input);
        // Inserting "@" at the front of the input acts as typing, which starts the picker.
        input.getText().insert(0, "@");
        ShadowActivity.IntentForResult pick = atPickerStart(detail);
        ContactCommonListActivity picker = atPickerListingTwo(pick);
        RecyclerView list = picker.findViewById(R.id.rv_contact_list);
        EditText search = picker.findViewById(R.id.search_edit_text);
        // The search filters at once: after one layout, "carolx" yields 0 rows and "carol" yields
        // 1, with no await in between.
        search.setText("carolx");
        BingComposeFlowTest.layout(picker.getWindow().getDecorView());
        assertEquals(0, list.getChildCount());
        search.setText("carol");
        BingComposeFlowTest.layout(picker.getWindow().getDecorView());
        assertEquals(1, list.getChildCount());
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString().startsWith("Carol"));
    }

    /** Bob picked in the @ picker of her reply to his bing for her and Carol: the reply reaches him naming him. */
    @Test
    public void herReplyThatNamesBobReachesHimWithHimAmongItsAtUsers() throws Exception {
        DataInputStream bob = bobsBingReachesAlice("u-alice", "u-carol");
        BingDetailActivity detail = openFromHerBingList();
        EditText input = detail.findViewById(R.id.chat_detail_input);
        input.setText("Thanks ");
        input.setSelection(7);
        // The text becomes "Thanks @" with the cursor at 7. After Bob is picked the mention
        // replaces the "@", giving "Thanks @Bob ".
        input.getText().insert(7, "@"); // typed
        ShadowActivity.IntentForResult pick = atPickerStart(detail);
        ContactCommonListActivity picker = atPickerListingTwo(pick);
        RecyclerView list = picker.findViewById(R.id.rv_contact_list);
        // Row order is not assumed: whichever of the two rows is titled Bob is tapped.
        View bobsRow = ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString().startsWith("Bob") ? list.getChildAt(0) : list.getChildAt(1);
        StandInSession.tapShown(bobsRow);
        StandInSession.tapShown(picker.findViewById(R.id.group_at_ok));
        // The picker's result code goes back to the detail, which inserts the chosen member as a
        // mention.
        shadowOf(detail).receiveResult(pick.intent, shadowOf(picker).getResultCode(), new Intent());
        assertEquals("Thanks @Bob ", input.getText().toString());
        StandInSession.tapShown(detail.findViewById(R.id.chat_detail_send));

        JsonObject reply = nextPostWith(bob, "content");
        // Content posts from Alice that do not start with "Thanks" are skipped until her reply
        // arrives.
        while (!reply.get("content").getAsString().startsWith("Thanks")) {
            reply = nextPostWith(bob, "content");
        }
        // Checks the reply's text_type and that its at_users list names Bob first, meaning the
        // mention was sent as structured data as well as text.
        assertEquals(1, reply.get("text_type").getAsInt());
        assertEquals("u-bob", reply.getAsJsonArray("at_users").get(0).getAsJsonObject().get("user_id").getAsString());
    }

    @Test
    public void herReplyFromTheDetailReachesBob() throws Exception {
        DataInputStream bob = bobsBingReachesAlice();
        BingDetailActivity detail = openFromHerChat();
        EditText input = detail.findViewById(R.id.chat_detail_input);
        input.setText("on my way");
        // The send click goes through performClick directly, whereas other tests use tapShown.
        detail.findViewById(R.id.chat_detail_send).performClick();

        JsonObject reply = nextPostWith(bob, "content");
        // Other content posts are skipped until the one with her exact text arrives, and its
        // sender is then checked.
        while (!"on my way".equals(reply.get("content").getAsString())) {
            reply = nextPostWith(bob, "content");
        }
        assertEquals("u-alice", reply.get("from").getAsString());

    }

    @Test
    public void bobsReplyWhileHerDetailIsOpenShowsThere() throws Exception {
        bobsBingReachesAlice();
        BingDetailActivity detail = openFromHerChat();
        // Bob's reply is built as a text message addressed to the bing itself, with participant
        // type Bing. It is then encoded and written as a frame on his IM socket, so it reaches
        // Alice as a live push.
        com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage reply = new com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage();
        reply.deliveryId = "reply-online";
        reply.mBodyType = "TEXT";
        reply.mContent = "restarting it now";
        reply.to = session.standIns.store.bings.keySet().iterator().next();
        reply.mToType = ParticipantType.Bing;
        reply.mToDomain = "demo";
        reply.deliveryTime = System.currentTimeMillis();
        bobSocket.getOutputStream().write(StandInSession.frame(6, new PayloadEncoder().encodeBody(reply)));

        BingReplyListAdapter adapter = (BingReplyListAdapter) ((RecyclerView) detail.findViewById(R.id.rv_reply)).getAdapter();
        // The reply counts as shown once the detail's reply adapter holds a message with its
        // delivery id.
        await(() -> adapter.getData().stream().anyMatch(m -> "reply-online".equals(m.deliveryId)));
    }

    /**
     * Logs Alice in through the login screen itself, as a fresh app start would, and returns the
     * main screen it opens.
     */
    private MainActivity aliceStartsHerApp() throws Exception {
        return loginOnLoginScreen("alice", "alice-secret");
    }

    @Test
    public void aBingSentWhileSheWasAwayIsSyncedWhenHerAppStarts() throws Exception {
        // The bing is posted before Alice has any connection, so her app can only learn of it
        // through the sync on start.
        bobSendsABing();
        String bingId = session.standIns.store.bings.keySet().iterator().next();
        aliceStartsHerApp();
        // Her app is checked to record the offline bing sync as done, and only then to hold the
        // room, with Bob as its sender.
        await(() -> AppSettings.getInstance().isBingOfflineSynced(session.context));
        await(() -> null != BingRoomManager.getInstance().findRoomById(session.context, bingId));
        assertEquals("u-bob", BingRoomManager.getInstance().findRoomById(session.context, bingId).mFromUserId);
    }

    @Test
    public void theBingListsSearchShowsHerBingAsASearchRowThatOpensIt() throws Exception {
        bobSendsABing();
        String bingId = session.standIns.store.bings.keySet().iterator().next();
        BingListActivity list = BingComposeFlowTest.openBingList(opened);
        await(() -> null != BingRoomManager.getInstance().findRoomById(session.context, bingId));
        list.findViewById(R.id.iv_bing_search).performClick();
        // Idling the main looper lets the search dialog fragment attach before it is looked up by
        // its "bingSearch" tag in the child fragment manager.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.support.v4.app.DialogFragment search = (android.support.v4.app.DialogFragment) list.getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer).getChildFragmentManager().findFragmentByTag("bingSearch");
        android.view.ViewGroup root = (android.view.ViewGroup) search.getView();
        ((EditText) root.getChildAt(0)).setText("room");
        ListView hits = (ListView) root.getChildAt(1);
        await(() -> 1 == hits.getAdapter().getCount());
        // The row view is built straight from the adapter, with no layout of the list.
        BingSearchListItemView row = (BingSearchListItemView) hits.getAdapter().getView(0, null, hits);
        TextView title = row.findViewById(R.id.contact_list_item_title);
        assertEquals("server room is down", title.getText().toString());
        android.text.Spanned marked = (android.text.Spanned) title.getText();
        // The highlight must start where "room" starts in "server room is down". "server " is 7
        // characters, so the first colour span starts at 7.
        assertEquals(7, marked.getSpanStart(marked.getSpans(0, marked.length(), android.text.style.ForegroundColorSpan.class)[0]));
        TextView sender = row.findViewById(R.id.contact_list_item_info);
        await(() -> sender.getText().toString().startsWith("Bob "));

        hits.performItemClick(row, 0, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(BingDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(bingId, detail.getStringExtra("DATA_BING_ROOM_ID"));
    }

    @Test
    public void theFloatingNoticeOfANewBingOpensItsDetail() throws Exception {
        // Overlay permission is granted first, so the app starts the floating notice service when
        // she logs in.
        ShadowSettings.setCanDrawOverlays(true);
        aliceStartsHerApp();
        Intent started;
        // Other started services are skipped until the floating notice service's intent turns up.
        // That service is then created and sent one start command, flags 0 and start id 1, as the
        // system would.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!NewBingNoticeFloatPopService.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildService(NewBingNoticeFloatPopService.class, started).create().startCommand(0, 1);
        await(() -> session.standIns.im.isConnected("u-alice"));

        bobSendsABing();
        String bingId = session.standIns.store.bings.keySet().iterator().next();
        // floatWindow is a static field read through reflection, hence get(null). The wait lasts
        // until the service has created the notice for the new bing.
        Field window = NewBingNoticeFloatPopService.class.getDeclaredField("floatWindow");
        window.setAccessible(true);
        await(() -> {
            try {
                return null != window.get(null);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        View notice = (View) window.get(null);
        long now = android.os.SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make one tap. The detail it opens is
        // started from the application context, so that is where the intent is read.
        notice.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 20, 20, 0));
        notice.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 20, 20, 0));
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BingDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(bingId, detail.getStringExtra("DATA_BING_ROOM_ID"));
    }

    @Test
    public void theNotificationOfEachOfTwoBingsOpensItsOwnDetail() throws Exception {
        bobsBingReachesAlice();
        bobSendsABing();
        android.app.NotificationManager notifications = (android.app.NotificationManager) session.context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Each bing's notification id is the hash code of its id. Both notices must be posted and
        // both bings saved before the intents are checked.
        await(() -> 2 == session.standIns.store.bings.size()
                && session.standIns.store.bings.keySet().stream().allMatch(id -> null != shadowOf(notifications).getNotification(id.hashCode()))
                && 2 == BingMessageDao.getInstance().getBingMessages(session.context).size()); // both saved, after their notices
        for (String bingId : session.standIns.store.bings.keySet()) {
            // getSavedIntent reveals the activity intent wrapped in each notification's content
            // PendingIntent, which must open that bing's own detail.
            Intent detail = shadowOf(shadowOf(notifications).getNotification(bingId.hashCode()).contentIntent).getSavedIntent();
            assertEquals(BingDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(bingId, detail.getStringExtra("DATA_BING_ROOM_ID"));
        }
    }

    @Test
    public void starringTheBingInItsDetailShowsItUnderTheListsStarTab() throws Exception {
        bobsBingReachesAlice();
        BingDetailActivity detail = openFromHerChat();
        String bingId = session.standIns.store.bings.keySet().iterator().next();
        RecyclerView header = detail.findViewById(R.id.rv_reply);
        await(() -> {
            layout(header);
            return null != header.findViewById(R.id.iv_star);
        });
        header.findViewById(R.id.iv_star).performClick();
        // Starring must both add the bing id to the favourites table and mark the cached room as
        // favourite.
        await(() -> BingFavorDao.getInstance().getFavorMessageIds().contains(bingId) && BingRoomManager.getInstance().findRoomById(session.context, bingId).mIsFavorite);

        opened.add(Robolectric.buildActivity(BingListActivity.class, BingListActivity.createIntent(session.context, false)).setup());
        Activity list = opened.get(opened.size() - 1).get();
        // The star tab must then list exactly this one bing.
        list.findViewById(R.id.tv_select_star).performClick();
        RecyclerView rows = list.findViewById(R.id.rv_bing_list);
        await(() -> {
            layout(rows);
            return null != rows.getAdapter() && 1 == rows.getAdapter().getItemCount();
        });
    }

    @Test
    public void herWithdrawnReplyLeavesTheDetailAndBobIsTold() throws Exception {
        DataInputStream bob = bobsBingReachesAlice();
        BingDetailActivity detail = openFromHerChat();
        EditText input = detail.findViewById(R.id.chat_detail_input);
        input.setText("on my way");
        detail.findViewById(R.id.chat_detail_send).performClick();
        RecyclerView replies = detail.findViewById(R.id.rv_reply);
        BingReplyListAdapter adapter = (BingReplyListAdapter) replies.getAdapter();
        ChatPostMessage[] mine = new ChatPostMessage[1];
        // Scans the reply list for Alice's own sent message. Her confirm is also from her, so
        // confirm messages are excluded, and the last match found is kept.
        await(() -> {
            layout(replies);
            for (ChatPostMessage message : adapter.getData()) {
                if ("u-alice".equals(message.from) && ChatStatus.Sended == message.chatStatus && !(message instanceof com.selnotro.atwork.infrastructure.model.chat.BingConfirmChatMessage)) {
                    mine[0] = message;
                }
            }
            return null != mine[0];
        });
        // The adapter position is the data index plus the header count, because the bing header
        // sits ahead of the replies. The same offset is used for the image reply below.
        int position = adapter.getData().indexOf(mine[0]) + adapter.getHeaderLayoutCount();
        replies.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rl_item_root).performLongClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AtworkAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // Confirming the alert withdraws the message; Bob then gets a post whose env_ids lists its
        // delivery id, and the message leaves the adapter.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_confirm).performClick();

        JsonObject undo = nextPostWith(bob, "env_ids");
        assertEquals(mine[0].deliveryId, undo.getAsJsonArray("env_ids").get(0).getAsString());
        await(() -> !adapter.getData().contains(mine[0]) && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** While she is away Bob's app uploads a picture to the media centre and replies to his bing with it; when her app starts, a tap on the reply in the bing's detail opens it in the image viewer. */
    @Test
    public void bobsImageReplyOpensFromTheDetail() throws Exception {
        bobSendsABing();
        String bingId = session.standIns.store.bings.keySet().iterator().next();
        // Bob connects only after the bing is posted and while Alice is logged out, so his image
        // reply is stored for her to fetch later.
        bobSocket = session.connectBob();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        // The upload takes two posts: first a digest with the file name and the PNG's byte size,
        // then the bytes at offset 0 under the same media id that the image message refers to.
        bobPosts("medias/m-reply/digest", ("file_name=reply.png&file_size=" + png.size()).getBytes(StandardCharsets.UTF_8));
        bobPosts("medias/m-reply?offset=0", png.toByteArray());
        ImageChatMessage image = new ImageChatMessage();
        image.deliveryId = "reply-img";
        image.mBodyType = "IMAGE";
        image.mediaId = "m-reply";
        image.to = bingId;
        image.mToType = ParticipantType.Bing;
        image.mToDomain = "demo";
        image.deliveryTime = System.currentTimeMillis();
        bobSocket.getOutputStream().write(StandInSession.frame(6, new PayloadEncoder().encodeBody(image)));
        await(() -> session.standIns.store.allMessages.containsKey("reply-img"));

        BingListActivity list = BingComposeFlowTest.openBingList(opened);
        RecyclerView rooms = list.findViewById(R.id.rv_bing_list);
        await(() -> {
            layout(rooms);
            return 0 < rooms.getChildCount();
        });
        BingComposeFlowTest.tapFirstRow(rooms);
        BingDetailActivity detail = BingComposeFlowTest.open(opened, list, BingDetailActivity.class);
        RecyclerView replies = detail.findViewById(R.id.rv_reply);
        BingReplyListAdapter adapter = (BingReplyListAdapter) replies.getAdapter();
        View[] content = new View[1];
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // past the content's fast-tap guard on the fake clock
        await(() -> {
            layout(detail.getWindow().getDecorView());
            // The reply's row is found by delivery id, then by adapter position plus the header
            // count. The wait continues until its content view exists and is shown.
            int position = adapter.getData().stream().map(m -> m.deliveryId).collect(java.util.stream.Collectors.toList()).indexOf("reply-img");
            RecyclerView.ViewHolder row = -1 == position ? null : replies.findViewHolderForAdapterPosition(position + adapter.getHeaderLayoutCount());
            content[0] = null == row ? null : row.itemView.findViewById(R.id.fl_content);
            return null != content[0] && StandInSession.shows(content[0]);
        });
        StandInSession.tapShown(content[0]);
        Intent viewer = shadowOf(detail).getNextStartedActivity();
        assertEquals(com.selnotro.atwork.modules.image.activity.ImageSwitchInChatActivity.class.getName(), viewer.getComponent().getClassName());
    }
}
