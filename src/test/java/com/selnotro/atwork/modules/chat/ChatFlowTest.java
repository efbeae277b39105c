package com.selnotro.atwork.modules.chat;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static com.selnotro.atwork.api.sdk.StandInSession.frame;
import static com.selnotro.atwork.api.sdk.StandInSession.loginOnLoginScreen;
import static com.selnotro.atwork.api.sdk.StandInSession.readPost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.ListView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.im.sdk.codec.PayloadEncoder;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.component.ChatSendStatusView;
import com.selnotro.atwork.modules.chat.component.SessionItemView;
import com.selnotro.atwork.modules.chat.fragment.ChatDetailFragment;
import com.selnotro.atwork.modules.chat.fragment.SessionListFragment;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.velbevan.db.service.dao.ChatMessageDao;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;

/**
 * Alice chats with Bob through the app: she logs in on the login screen, sends from the chat
 * screen; Bob is a bare IM socket against the IM stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatFlowTest {

    @Rule
    public StandInSession session = new StandInSession();

    @After
    public void closeSession() throws Exception {
        // JUnit runs this after every test, failing ones included, so Alice's IM connection and
        // database from one test do not carry into the next; the id is the same one loginAlice
        // waits on.
        session.closeImAndDeleteDatabase("u-alice");
    }

    private MainActivity loginAlice() throws Exception {
        MainActivity main = loginOnLoginScreen("alice", "alice-secret");
        await(() -> session.standIns.im.isConnected("u-alice"));
        return main;
    }

    @Test
    public void aliceSendsHelloBobGetsItTheAckMarksItSentAndBobsReplyReachesHer() throws Exception {
        // try-with-resources closes Bob's socket when the test body ends, before closeSession
        // runs.
        try (Socket bob = session.connectBob()) {
            MainActivity main = loginAlice();
            // Opens the chat with u-bob straight from its intent instead of navigating to it from
            // the chat list.
            ChatDetailActivity chat = Robolectric.buildActivity(ChatDetailActivity.class,
                    ChatDetailActivity.createIntent(main, "u-bob")).setup().get();
            // The chat screen's first fragment is the chat fragment, and getShownMessages on it is
            // what the tests treat as the displayed messages.
            ChatDetailFragment fragment = (ChatDetailFragment) chat.getSupportFragmentManager().getFragments().get(0);
            EditText input = chat.findViewById(R.id.chat_detail_input);
            View send = chat.findViewById(R.id.chat_detail_send);

            // an empty text is not sent
            input.setText("   ");
            // Whitespace counts as empty: three spaces leave the shown list empty, and the
            // assertion runs right after the click with no wait.
            send.performClick();
            assertTrue(fragment.getShownMessages().isEmpty());

            input.setText("hello");
            send.performClick();
            // The sent message shows at once after the click, before any acknowledgement from the
            // server.
            assertEquals(1, fragment.getShownMessages().size());
            ChatPostMessage sent = fragment.getShownMessages().get(0);

            // bob's socket gets it from alice
            DataInputStream in = new DataInputStream(bob.getInputStream());
            JSONObject relayed = readPost(in);
            assertEquals("hello", relayed.getString("content"));
            assertEquals("u-alice", relayed.getString("from"));
            assertEquals("Alice", relayed.getString("my_name")); // her name, which his app shows, not the account she typed
            // The delivery id ties the relayed post to the very message object on her screen.
            assertEquals(sent.deliveryId, relayed.getString("delivery_id"));

            // the server's ack marks it sent on alice's screen
            await(() -> ChatStatus.Sended == sent.chatStatus);
            ListView rows = chat.findViewById(R.id.chat_detail_message_list);
            // The row's status view must also read sent, not just the model.
            await(() -> "sent".equals(statusShown(rows)));

            // bob replies
            TextChatMessage reply = new TextChatMessage();
            // The reply sets to but no from; the later check that received.from is u-bob shows the
            // sender is filled in between Bob's socket and her app.
            reply.deliveryId = "reply-1";
            reply.to = "u-alice";
            reply.mToType = ParticipantType.User;
            reply.mBodyType = "TEXT";
            reply.mContent = "hi alice";
            reply.deliveryTime = System.currentTimeMillis();
            OutputStream out = bob.getOutputStream();
            // Every Bob message in these tests travels this way: the encoded body wrapped by
            // frame, then written raw on his socket.
            out.write(frame(6, new PayloadEncoder().encodeBody(reply)));

            // her open chat shows it, after hers
            await(() -> 2 == fragment.getShownMessages().size());
            // Index 1 because her own message stays first and Bob's later reply comes after it.
            ChatPostMessage received = fragment.getShownMessages().get(1);
            assertEquals("reply-1", received.deliveryId);
            assertEquals("u-bob", received.from);
            assertEquals("hi alice", ((TextChatMessage) received).mContent);

            // her database keeps both
            await(() -> 2 == ChatMessageDao.getInstance().queryMessages(session.context, "u-bob", null).size());
            List<ChatPostMessage> stored = ChatMessageDao.getInstance().queryMessages(session.context, "u-bob", null);
            assertEquals(sent.deliveryId, stored.get(0).deliveryId);
            assertEquals(ChatStatus.Sended, stored.get(0).chatStatus);
            assertEquals("hi alice", ((TextChatMessage) stored.get(1)).mContent);

            // and her chat list shows the chat with bob's reply
            main.getBottomBar().findViewWithTag(MainActivity.TAB_CHAT).performClick();
            assertTrue(main.selectedFragment instanceof SessionListFragment);
            await(() -> null != main.findViewById(R.id.lv_sessions));
            ListView sessions = main.findViewById(R.id.lv_sessions);
            // The chat's row must preview Bob's reply, the latest message in the conversation.
            await(() -> sessionShown(sessions, "hi alice"));
        }
    }

    @Test
    public void bobsTextsCountAsUnreadUnderHisNameUntilAliceOpensTheirChat() throws Exception {
        try (Socket bob = session.connectBob()) {
            MainActivity main = loginAlice();
            main.getBottomBar().findViewWithTag(MainActivity.TAB_CHAT).performClick();
            await(() -> null != main.findViewById(R.id.lv_sessions));
            ListView sessions = main.findViewById(R.id.lv_sessions);
            // Three texts, each with its own delivery id; like the reply above, none sets from.
            for (int i = 1; i <= 3; i++) {
                TextChatMessage text = new TextChatMessage();
                text.deliveryId = "unread-" + i;
                text.to = "u-alice";
                text.mToType = ParticipantType.User;
                text.mBodyType = "TEXT";
                text.mContent = "text " + i;
                text.deliveryTime = System.currentTimeMillis();
                bob.getOutputStream().write(frame(6, new PayloadEncoder().encodeBody(text)));
            }
            // The badge on the row whose shown name is Bob must read 3, one per text; rows are
            // matched by displayed name, not account id.
            await(() -> "3".equals(unreadShown(sessions, "Bob")));

            sessions.performItemClick(sessions.getChildAt(0), 0, 0);
            // Robolectric only records the start of the chat screen, so the test builds it from
            // the recorded intent.
            ChatDetailActivity chat = Robolectric.buildActivity(ChatDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            ChatDetailFragment fragment = (ChatDetailFragment) chat.getSupportFragmentManager().getFragments().get(0);
            // Opening the chat shows all three texts.
            await(() -> 3 == fragment.getShownMessages().size());
            // Once read, the badge text becomes an empty string; unreadShown returns null only
            // when no row is named Bob, so this also checks his row is still there.
            await(() -> "".equals(unreadShown(sessions, "Bob")));
        }
    }

    @Test
    public void bobsLongTextReachesAliceWholeAndHisNextTextStillFollows() throws Exception {
        try (Socket bob = session.connectBob()) {
            MainActivity main = loginAlice();
            ChatDetailActivity chat = Robolectric.buildActivity(ChatDetailActivity.class,
                    ChatDetailActivity.createIntent(main, "u-bob")).setup().get();
            ChatDetailFragment fragment = (ChatDetailFragment) chat.getSupportFragmentManager().getFragments().get(0);
            // a pasted report of 35003 characters: its frame body is longer than 32767 bytes
            String[] contents = {"report ".repeat(5000) + "end", "did you get it?"};
            // "report " is 7 characters, times 5000 makes 35000, plus "end" gives 35003; the short
            // second text checks that the stream stays in step after the long frame.
            for (int i = 0; i < contents.length; i++) {
                TextChatMessage text = new TextChatMessage();
                text.deliveryId = "long-" + i;
                text.to = "u-alice";
                text.mToType = ParticipantType.User;
                text.mBodyType = "TEXT";
                text.mContent = contents[i];
                text.deliveryTime = System.currentTimeMillis();
                bob.getOutputStream().write(frame(6, new PayloadEncoder().encodeBody(text)));
            }
            await(() -> 2 == fragment.getShownMessages().size());
            // Both texts arrive whole and in the order sent.
            assertEquals(contents[0], ((TextChatMessage) fragment.getShownMessages().get(0)).mContent);
            assertEquals(contents[1], ((TextChatMessage) fragment.getShownMessages().get(1)).mContent);
        }
    }

    @Test
    public void bobsFileReadsInTheAppsWordsUnderHisNameAndHisChatFromTheListIsTitledBob() throws Exception {
        try (Socket bob = session.connectBob()) {
            MainActivity main = loginAlice();
            main.getBottomBar().findViewWithTag(MainActivity.TAB_CHAT).performClick();
            await(() -> null != main.findViewById(R.id.lv_sessions));
            ListView sessions = main.findViewById(R.id.lv_sessions);
            // Robolectric's shadow of this manager records posted notifications for the check
            // further down.
            android.app.NotificationManager manager = (android.app.NotificationManager) session.context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            // his app puts no name of his in
            FileTransferChatMessage file = new FileTransferChatMessage();
            file.deliveryId = "file-1";
            file.to = "u-alice";
            file.mToType = ParticipantType.User;
            file.mBodyType = "FILE";
            file.name = "shift-plan-w51.txt";
            file.size = 12;
            file.deliveryTime = System.currentTimeMillis();
            // The file message carries a name and a size but no text content.
            bob.getOutputStream().write(frame(6, new PayloadEncoder().encodeBody(file)));

            // The line the app shows for a file: its attachment label, a space, then the file
            // name.
            String line = main.getString(R.string.bing_pop_label_attachment) + " shift-plan-w51.txt";
            await(() -> sessionShown(sessions, line));
            // Some posted notification's text must end with that same line; endsWith leaves room
            // for a prefix in front of it.
            await(() -> shadowOf(manager).getAllNotifications().stream().anyMatch(n -> n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString().endsWith(line)));

            sessions.performItemClick(sessions.getChildAt(0), 0, 0);
            ChatDetailActivity chat = Robolectric.buildActivity(ChatDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            // The title shows Bob's name even though his message carried none.
            await(() -> "Bob".equals(((TextView) chat.findViewById(R.id.title_bar_common_title)).getText().toString()));
            ListView rows = chat.findViewById(R.id.chat_detail_message_list);
            await(() -> {
                layout(rows);
                // Exactly one row, whose second child shows "Bob: " followed by the file line.
                return 1 == rows.getChildCount() && ("Bob: " + line).equals(((TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(1)).getText().toString());
            });
        }
    }

    /** The unread count the chat list shows on the row of that name; null when no row has the name. */
    private static String unreadShown(ListView sessions, String name) {
        // Lays the list out first so its rows exist as child views. The count comes from the row's
        // third child, so an empty string means a blank badge, unlike null.
        layout(sessions);
        for (int i = 0; i < sessions.getChildCount(); i++) {
            View row = sessions.getChildAt(i);
            if (row instanceof SessionItemView && name.equals(((SessionItemView) row).getShownName())) {
                return ((TextView) ((ViewGroup) row).getChildAt(2)).getText().toString();
            }
        }
        return null;
    }

    /**
     * Returns the text of the first row that contains a chat_right_text_send_status view; rows
     * without one are skipped, and null comes back when none has it.
     */
    private static String statusShown(ListView rows) {
        layout(rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ChatSendStatusView status = rows.getChildAt(i).findViewById(R.id.chat_right_text_send_status);
            if (null != status) {
                return status.getShownStatus();
            }
        }
        return null;
    }

    /**
     * True when any session row's shown preview equals content exactly; rows that are not
     * SessionItemView are skipped.
     */
    private static boolean sessionShown(ListView sessions, String content) {
        layout(sessions);
        for (int i = 0; i < sessions.getChildCount(); i++) {
            View row = sessions.getChildAt(i);
            if (row instanceof SessionItemView && content.equals(((SessionItemView) row).getShownContent())) {
                return true;
            }
        }
        return false;
    }

    /**
     * ListView creates its row views only while being laid out, so every helper calls this before
     * getChildAt; 480 by 800 exact pixels is the one size used throughout.
     */
    private static void layout(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }
}
