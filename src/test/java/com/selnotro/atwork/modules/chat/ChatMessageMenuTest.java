/*
 * Drives the chat screen end to end under Robolectric against a local IM server held by the
 * session rule. Alice logs in and chats with Bob, while peers write encoded posts into their
 * sockets and the test reads what Alice sends from the same sockets. openChatWithBob fills the
 * shared fields chat, fragment, rows and bobIn that every other helper reads, so each test calls
 * it before anything else. send and fromBob put messages on screen, longPress and menu open the
 * long-press dialog and tap an item, and rowOf lays the list out to reach a message's row. The
 * tests cover read and unread titles, copy, forwarding one message or several (merged or one by
 * one), delete, a withdraw and a scheme-link tap, and each test closes its sockets and removes
 * Alice's IM state and database afterwards.
 */
package com.selnotro.atwork.modules.chat;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static com.selnotro.atwork.api.sdk.StandInSession.frame;
import static com.selnotro.atwork.api.sdk.StandInSession.loginOnLoginScreen;
import static com.selnotro.atwork.api.sdk.StandInSession.readPost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.im.sdk.codec.PayloadEncoder;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.MultipartChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.activity.MultiPartDetailActivity;
import com.selnotro.atwork.modules.chat.fragment.ChatDetailFragment;
import com.selnotro.atwork.modules.chat.helper.ChatMessageMenu;
import com.selnotro.atwork.modules.chat.helper.ChatTextManager;
import com.selnotro.atwork.modules.chat.helper.MultipartChatHelper;
import com.selnotro.atwork.modules.chat.send.BurnMessageHelper;
import com.selnotro.atwork.modules.group.activity.TransferMessageActivity;
import com.selnotro.atwork.utils.DateFormatter;
import com.velbevan.db.service.dao.ChatMessageDao;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataInputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

/** The chat screen's long-press menu (copy, forward, delete) and a scheme link tapped in a message. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageMenuTest {

    /**
     * The rule supplies the server connections for Bob and Carol, the media store used by
     * putMedia, and closeImAndDeleteDatabase for cleanup.
     */
    @Rule
    public StandInSession session = new StandInSession();

    /**
     * Bob's socket, opened by openChatWithBob; his posts to Alice are written to its output
     * stream.
     */
    private Socket bob;
    /**
     * Set only by forwardToCarol, so close() must allow it to be null.
     */
    private Socket carol;
    /**
     * Reads, in order, the posts Alice's app sends that reach Bob; the send check and the
     * forwarding tests consume from it.
     */
    private DataInputStream bobIn;
    /**
     * The open chat screen, its message fragment and its list; a test that reopens the chat
     * repoints all three so the helpers address the new screen.
     */
    private ChatDetailActivity chat;
    private ChatDetailFragment fragment;
    private ListView rows;

    @Before
    public void clearLinkGuard() {
        // The default ChatTextManager is shared across tests, so its suppress-click flag is reset
        // before each one; this lets the scheme test's span click go through.
        ChatTextManager.getDefaultInstance().setSuppressClick(false);
    }

    @After
    public void close() throws Exception {
        // Each socket is null-checked because carol is set only by Carol's tests, and bob stays
        // null if a test fails before connecting.
        if (null != bob) {
            bob.close();
        }
        if (null != carol) {
            carol.close();
        }
        session.closeImAndDeleteDatabase("u-alice");
    }

    private void openChatWithBob() throws Exception {
        // Bob connects before Alice logs in; the wait for isConnected below means posts Bob writes
        // later reach a live session.
        bob = session.connectBob();
        bobIn = new DataInputStream(bob.getInputStream());
        Activity main = loginOnLoginScreen("alice", "alice-secret");
        await(() -> session.standIns.im.isConnected("u-alice"));
        chat = Robolectric.buildActivity(ChatDetailActivity.class, ChatDetailActivity.createIntent(main, "u-bob")).setup().get();
        // Assumes the chat detail fragment is the first one attached; the cast fails if any other
        // fragment comes first.
        fragment = (ChatDetailFragment) chat.getSupportFragmentManager().getFragments().get(0);
        rows = chat.findViewById(R.id.chat_detail_message_list);
    }

    /** Alice sends that text; Bob gets it and the server's ack marks it sent. */
    private TextChatMessage send(String text) throws Exception {
        // The sent message is later found by its content, so each text passed in must not already
        // be on screen.
        EditText input = chat.findViewById(R.id.chat_detail_input);
        input.setText(text);
        chat.findViewById(R.id.chat_detail_send).performClick();
        // Bob's next post must carry this text, so any unread earlier post on bobIn would fail
        // this check.
        assertEquals(text, readPost(bobIn).getString("content"));
        TextChatMessage sent = (TextChatMessage) fragment.getShownMessages().stream()
                .filter(m -> m instanceof TextChatMessage && text.equals(((TextChatMessage) m).mContent)).findFirst().get();
        // Waiting for Sended ensures the server's ack has been handled before callers open the
        // menu, whose read and unread titles apply to sent messages.
        await(() -> ChatStatus.Sended == sent.chatStatus);
        return sent;
    }

    /** Bob's text as it reaches Alice's open chat. */
    private TextChatMessage fromBob(String id, String content) throws Exception {
        // Only the id, body type and content are set here; the general overload fills in the
        // recipient and time.
        TextChatMessage text = new TextChatMessage();
        text.deliveryId = id;
        text.mBodyType = "TEXT";
        text.mContent = content;
        return (TextChatMessage) fromBob(text);
    }

    /** Bob's message as it reaches Alice's open chat. */
    private ChatPostMessage fromBob(ChatPostMessage message) throws Exception {
        // Addresses the post to Alice as a user and stamps it now, so it lands in her open chat
        // with Bob.
        message.to = "u-alice";
        message.mToType = ParticipantType.User;
        message.deliveryTime = System.currentTimeMillis();
        bob.getOutputStream().write(frame(6, new PayloadEncoder().encodeBody(message)));
        // Waits until the fragment shows an equal message, then returns the fragment's own
        // instance, which may be a different object from the argument.
        await(() -> fragment.getShownMessages().contains(message));
        return fragment.getShownMessages().get(fragment.getShownMessages().indexOf(message));
    }

    /** Long-presses the message's text; the menu shows once the message's read receipt is looked up. */
    private ListView longPress(ChatPostMessage message, int textId) {
        // The latest dialog is recorded first so the wait below can spot a new one by reference,
        // since the menu appears only after the read receipt lookup.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        rowOf(message).findViewById(textId).performLongClick();
        await(() -> before != ShadowDialog.getLatestDialog());
        // The menu is a support AlertDialog; its list view holds one row per menu title.
        return ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    /** The titles the menu shows. */
    private static List<String> titles(ListView menu) {
        List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Each adapter item's string form is taken as the title shown.
            titles.add(menu.getAdapter().getItem(i).toString());
        }
        return titles;
    }

    /** Long-presses the message's text and taps the menu item of that title. */
    private void menu(ChatPostMessage message, int textId, String title) {
        ListView menu = longPress(message, textId);
        // The position comes from ChatMessageMenu's own item list for this message; if that list
        // held three titles with the asked one last, at is 2 and row 2 is clicked. The check on
        // the next line fails first if the shown menu differs, and a title missing from the list
        // gives -1, so getItem throws.
        int at = Arrays.asList(ChatMessageMenu.getMessageMenuItems(chat, message, null)).indexOf(title);
        assertEquals(title, menu.getAdapter().getItem(at));
        menu.performItemClick(null, at, at);
    }

    private View rowOf(ChatPostMessage message) {
        // The list is measured and laid out at a fixed 480 by 800 so it creates its child rows.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        // Only visible rows are children, so a message at position 5 with the first visible
        // position 3 is child 2; a message that is not on screen yields null.
        return rows.getChildAt(fragment.getShownMessages().indexOf(message) - rows.getFirstVisiblePosition());
    }

    @Test
    public void bobsReadReceiptTurnsTheSentTextsMenuFromUnreadToRead() throws Exception {
        openChatWithBob();
        TextChatMessage sent = send("read me");
        // Before Bob reads it, Alice's own sent text offers the unread title and not the read one.
        List<String> before = titles(longPress(sent, R.id.chat_right_text_content));
        assertTrue(before.contains(ChatMessageMenu.userUnreadTitle));
        assertFalse(before.contains(ChatMessageMenu.userReadTitle));
        // Closes the menu so the second long press opens a fresh dialog.
        ShadowDialog.getLatestDialog().dismiss();

        // Builds Bob's read acknowledgement for the sent delivery id, going from u-bob to u-alice.
        com.selnotro.atwork.infrastructure.newmessage.post.ack.AckPostMessage read = com.selnotro.atwork.infrastructure.newmessage.post.ack.AckPostMessage.createReadAckPostMessage(
                Arrays.asList(sent.deliveryId), "u-bob", ParticipantType.User, "demo", "u-alice", ParticipantType.User, "demo", 0, null);
        bob.getOutputStream().write(frame(6, new PayloadEncoder().encodeBody(read)));
        // The menu reads the receipt from the database, so the test waits until it is stored under
        // Bob and the delivery id.
        await(() -> null != com.velbevan.db.service.dao.ReceiptBaseDao.getInstance().queryReceipt("u-bob", sent.deliveryId));
        List<String> after = titles(longPress(sent, R.id.chat_right_text_content));
        assertTrue(after.contains(ChatMessageMenu.userReadTitle));
        assertFalse(after.contains(ChatMessageMenu.userUnreadTitle));
    }

    @Test
    public void aReopenedChatsMessagesFromTheDatabaseOpenTheirMenus() throws Exception {
        openChatWithBob();
        send("kept");
        fromBob("kept-2", "kept too");
        // Both messages must be stored before the chat is reopened, since the new screen loads
        // them from the database.
        await(() -> 2 == ChatMessageDao.getInstance().queryMessageCount("u-bob"));
        // A second chat activity is built from the first one; the fields are repointed so rowOf
        // and longPress work on the new screen.
        chat = Robolectric.buildActivity(ChatDetailActivity.class, ChatDetailActivity.createIntent(chat, "u-bob")).setup().get();
        fragment = (ChatDetailFragment) chat.getSupportFragmentManager().getFragments().get(0);
        rows = chat.findViewById(R.id.chat_detail_message_list);
        await(() -> 2 == fragment.getShownMessages().size());
        // Position 0 is Alice's own sent text on the right, which offers the unread title.
        assertTrue(titles(longPress(fragment.getShownMessages().get(0), R.id.chat_right_text_content)).contains(ChatMessageMenu.userUnreadTitle));
        ShadowDialog.getLatestDialog().dismiss();
        // Position 1 is Bob's text on the left; a received message offers no unread title.
        assertFalse(titles(longPress(fragment.getShownMessages().get(1), R.id.chat_left_text_content)).contains(ChatMessageMenu.userUnreadTitle));
    }

    @Test
    public void copyPutsTheTextOnTheClipboard() throws Exception {
        openChatWithBob();
        TextChatMessage sent = send("copy me");
        menu(sent, R.id.chat_right_text_content, ChatMessageMenu.copyItemTitle);
        // The copied text is read back from the system clipboard's first item.
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** "Forward" on Bob's message opens the transfer screen, where she picks her chat with Bob. */
    private void forwardToBob(TextChatMessage received) {
        menu(received, R.id.chat_left_text_content, ChatMessageMenu.forwardingTitle);
        // The forward item starts TransferMessageActivity; Robolectric's shadow captures the
        // intent instead of launching it.
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(TransferMessageActivity.class.getName(), intent.getComponent().getClassName());
        // The transfer screen lists local sessions, so the test waits until Bob's chat is among
        // them before building it.
        await(() -> BurnMessageHelper.loadLocalSessions().stream().anyMatch(s -> "u-bob".equals(s.identifier)));
        TransferMessageActivity transfer = Robolectric.buildActivity(TransferMessageActivity.class, intent).setup().get();
        List<Session> sessions = BurnMessageHelper.loadLocalSessions();
        // Bob's row is found by his position in loadLocalSessions, assuming the transfer list
        // shows sessions in that same order.
        int bobAt = sessions.indexOf(sessions.stream().filter(s -> "u-bob".equals(s.identifier)).findFirst().get());
        ((ListView) transfer.findViewById(R.id.lv_transfer_sessions)).performItemClick(null, bobAt, bobAt);
    }

    @Test
    public void forwardingBobsMessageOpensTheTransferScreenAndPickingBobSendsHimACopy() throws Exception {
        openChatWithBob();
        TextChatMessage received = fromBob("fwd-1", "pass it on");
        forwardToBob(received);
        JSONObject post = readPost(bobIn);
        while (!post.has("content")) { // Alice's read receipt of Bob's message comes first
            post = readPost(bobIn);
        }
        // The forwarded copy keeps Bob's text, is sent from Alice, and gets a delivery id of its
        // own.
        assertEquals("pass it on", post.getString("content"));
        assertEquals("u-alice", post.getString("from"));
        assertFalse(received.deliveryId.equals(post.getString("delivery_id")));
    }

    @Test
    public void aForwardedCopyOfBobsMessageIsAlicesOwnSentMessage() throws Exception {
        openChatWithBob();
        TextChatMessage received = fromBob("fwd-2", "mine now");
        forwardToBob(received);
        // The copy shows up in Alice's open chat with Bob as a second message with the same text,
        // told apart from the received one by identity.
        await(() -> fragment.getShownMessages().stream().anyMatch(m -> m instanceof TextChatMessage && "mine now".equals(((TextChatMessage) m).mContent) && m != received));
        ChatPostMessage copy = fragment.getShownMessages().stream().filter(m -> m instanceof TextChatMessage && "mine now".equals(((TextChatMessage) m).mContent) && m != received).findFirst().get();
        await(() -> ChatStatus.Sended == copy.chatStatus);
        // The copy sits on the right side and offers the unread title, as Alice's own sent
        // messages do.
        assertTrue(titles(longPress(copy, R.id.chat_right_text_content)).contains(ChatMessageMenu.userUnreadTitle));
    }

    /**
     * Carol (her hello gives Alice a chat with her), and Alice's chat with Bob with her text and Bob's image
     * and file (on the media centre, as his app put them). "More" on the text selects it, taps select the
     * others, and the forward bar's mode (0: one by one, 1: merged) opens the transfer screen, where Alice
     * picks Carol. Returns the three.
     */
    private List<ChatPostMessage> forwardToCarol(int mode) throws Exception {
        carol = session.connectCarol();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // An 8 by 8 RGB image is encoded as PNG so the media store holds real image bytes for the
        // picture part.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        session.putMedia("m-photo", "photo.png", png.toByteArray());
        // "quarterly numbers" is 17 bytes, which matches the file message's size below.
        session.putMedia("m-report", "report.txt", "quarterly numbers".getBytes());
        openChatWithBob();
        TextChatMessage hello = new TextChatMessage();
        hello.deliveryId = "carol-hi";
        hello.to = "u-alice";
        hello.mToType = ParticipantType.User;
        hello.mBodyType = "TEXT";
        hello.mContent = "hi";
        hello.deliveryTime = System.currentTimeMillis();
        // Carol's hello, sent on her socket, gives Alice a chat session with Carol to pick on the
        // transfer screen.
        carol.getOutputStream().write(frame(6, new PayloadEncoder().encodeBody(hello)));
        await(() -> BurnMessageHelper.loadLocalSessions().stream().anyMatch(s -> "u-carol".equals(s.identifier)));

        // Alice's text is sent first, so the list order is text, image, file, as the returned list
        // holds them.
        TextChatMessage text = send("minutes attached");
        ImageChatMessage image = new ImageChatMessage();
        image.deliveryId = "img-1";
        image.mBodyType = "IMAGE";
        image.mediaId = "m-photo";
        FileTransferChatMessage file = new FileTransferChatMessage();
        file.deliveryId = "file-1";
        file.mBodyType = "FILE";
        file.name = "report.txt";
        file.mediaId = "m-report";
        file.size = 17;
        List<ChatPostMessage> picked = Arrays.asList(text, fromBob(image), fromBob(file));

        // "More" starts select mode with the long-pressed text already selected.
        menu(text, R.id.chat_right_text_content, ChatMessageMenu.moreTitle);
        assertTrue(rowOf(text).findViewById(R.id.right_text_select).isShown());
        assertTrue(text.select);
        // Tapping the image and file rows adds them to the selection.
        StandInSession.tapShown(rowOf(picked.get(1)));
        StandInSession.tapShown(rowOf(picked.get(2)));
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        // The forward button in the select bar opens a dialog that asks for the forward mode.
        StandInSession.tapShown(chat.findViewById(R.id.chat_detail_select_forward));
        await(() -> before != ShadowDialog.getLatestDialog());
        ListView modes = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The mode index is also the dialog position: 0 shows the one-by-one title and 1 the
        // merged title.
        assertEquals(chat.getString(0 == mode ? R.string.forward_one_by_one : R.string.forward_merged), modes.getAdapter().getItem(mode));
        modes.performItemClick(null, mode, mode);
        // leaving select mode restores the rows and the input
        assertFalse(rowOf(text).findViewById(R.id.right_text_select).isShown());
        assertTrue(chat.findViewById(R.id.chat_detail_input_include).isShown());

        // Picking a mode starts the transfer screen; Carol's row is then found the same way as
        // Bob's in forwardToBob.
        Intent intent = shadowOf(chat).getNextStartedActivity();
        TransferMessageActivity transfer = Robolectric.buildActivity(TransferMessageActivity.class, intent).setup().get();
        List<Session> sessions = BurnMessageHelper.loadLocalSessions();
        int carolAt = sessions.indexOf(sessions.stream().filter(s -> "u-carol".equals(s.identifier)).findFirst().get());
        ((ListView) transfer.findViewById(R.id.lv_transfer_sessions)).performItemClick(null, carolAt, carolAt);
        return picked;
    }

    /** The next post from Alice on Carol's socket. */
    private JSONObject carolGetsFromAlice() throws Exception {
        // Each call wraps Carol's stream anew and reads posts until one comes from Alice.
        DataInputStream in = new DataInputStream(carol.getInputStream());
        JSONObject post = readPost(in);
        // Any post on Carol's socket not from u-alice is skipped.
        while (!"u-alice".equals(post.optString("from"))) {
            post = readPost(in);
        }
        return post;
    }

    @Test
    public void moreSelectsATextAnImageAndAFileThatGoMergedToCarolWhoseAppListsThem() throws Exception {
        List<ChatPostMessage> picked = forwardToCarol(1);
        JSONObject post = carolGetsFromAlice();
        // Merged forwarding sends one multipart post whose title is built from the two senders'
        // names.
        assertEquals("MULTIPART", post.getString("body_type"));
        assertEquals(chat.getString(R.string.multipart_title_show_two, "Alice", "Bob"), post.getString("title"));
        // The post's JSON is parsed back into a multipart message so the detail screen can open
        // it.
        MultipartChatMessage merged = (MultipartChatMessage) com.selnotro.atwork.infrastructure.utils.JsonUtils.parseChatMessage(com.google.gson.JsonParser.parseString(post.toString()).getAsJsonObject());

        new java.io.File(MultipartChatHelper.getFilePath(merged)).delete(); // Carol's phone has no copy of Alice's file
        MultiPartDetailActivity detail = Robolectric.buildActivity(MultiPartDetailActivity.class, MultiPartDetailActivity.createMultiPartDetailIntent(chat, merged)).setup().get();
        RecyclerView parts = (RecyclerView) detail.getSupportFragmentManager().getFragments().get(0).getView();
        // Waits until the detail list holds all three parts.
        await(() -> 3 == parts.getAdapter().getItemCount());
        // A 1600-pixel height leaves room to lay out all three part rows.
        parts.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        parts.layout(0, 0, 480, 1600);
        // Parts keep the selection order, so the senders are Alice for the text and Bob for the
        // image and file.
        String[] senders = {"Alice", "Bob", "Bob"};
        for (int i = 0; i < 3; i++) {
            assertEquals(senders[i], ((TextView) parts.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
            // Each part shows its original message's delivery time, formatted by DateFormatter.
            assertEquals(DateFormatter.formatTime(chat, picked.get(i).deliveryTime), ((TextView) parts.getChildAt(i).findViewById(R.id.tv_time)).getText().toString());
        }
        assertEquals("minutes attached", ((TextView) parts.getChildAt(0).findViewById(R.id.tv_text_message)).getText().toString());
        assertTrue(parts.getChildAt(1).findViewById(R.id.iv_image_message).isShown());
        assertEquals("report.txt", ((TextView) parts.getChildAt(2).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void moreSelectsATextAnImageAndAFileThatGoOneByOneToCarol() throws Exception {
        List<ChatPostMessage> picked = forwardToCarol(0);
        // One-by-one forwarding sends three separate posts, which arrive in selection order.
        JSONObject text = carolGetsFromAlice();
        assertEquals("minutes attached", text.getString("content"));
        JSONObject image = carolGetsFromAlice();
        assertEquals("IMAGE", image.getString("body_type"));
        // The forwarded image refers to the same media id as Bob's original.
        assertEquals("m-photo", image.getString("media_id"));
        JSONObject file = carolGetsFromAlice();
        assertEquals("FILE", file.getString("body_type"));
        assertEquals("report.txt", file.getString("name"));
        // The forwarded file gets a new delivery id rather than reusing Bob's.
        assertFalse(picked.get(2).deliveryId.equals(file.getString("delivery_id")));
    }

    @Test
    public void deleteRemovesTheMessageFromTheScreenAndTheDatabase() throws Exception {
        openChatWithBob();
        TextChatMessage sent = send("delete me");
        // Waits until the message is stored, so the deletion check below covers a row that
        // existed.
        await(() -> ChatMessageDao.getInstance().queryMessages(session.context, "u-bob", null).stream().anyMatch(m -> sent.deliveryId.equals(m.deliveryId)));
        menu(sent, R.id.chat_right_text_content, ChatMessageMenu.deleteTitle);
        // The message leaves the screen right away, while removal from the database is awaited.
        assertFalse(fragment.getShownMessages().contains(sent));
        await(() -> ChatMessageDao.getInstance().queryMessages(session.context, "u-bob", null).stream().noneMatch(m -> sent.deliveryId.equals(m.deliveryId)));
    }

    @Test
    public void bobsWithdrawTurnsHisTextIntoTheWithdrawnTipInTheOpenChat() throws Exception {
        openChatWithBob();
        TextChatMessage text = fromBob("oops-1", "wrong chat");
        com.selnotro.atwork.infrastructure.newmessage.post.event.UndoEventMessage undo = new com.selnotro.atwork.infrastructure.newmessage.post.event.UndoEventMessage();
        undo.deliveryId = "undo-1";
        undo.to = "u-alice";
        undo.mToType = ParticipantType.User;
        undo.deliveryTime = System.currentTimeMillis();
        // mEnvIds names the delivery ids being withdrawn; here it holds Bob's text.
        undo.mEnvIds.add("oops-1");
        bob.getOutputStream().write(frame(6, new PayloadEncoder().encodeBody(undo)));
        // The withdraw flag is set on the shown message instance returned by fromBob.
        await(text::isUndo);
        TextView tip = rowOf(text).findViewById(R.id.chat_system_message);
        // The row now shows the withdrawn tip text from HideEventNotifier in place of the message.
        assertEquals(com.selnotro.atwork.modules.chat.helper.HideEventNotifier.getUndoContent(chat, text), tip.getText().toString());
    }

    @Test
    public void tappingAMeetingSchemeLinkInBobsMessageOpensTheMeetingPage() throws Exception {
        openChatWithBob();
        TextChatMessage text = fromBob("scheme-1", "join workplus://meeting?url=http://meet.example/r1");
        TextView content = rowOf(text).findViewById(R.id.chat_left_text_content);
        Spanned shown = (Spanned) content.getText();
        // Finds where the scheme starts in the displayed text.
        int at = shown.toString().indexOf("workplus");
        // The first clickable span covering that offset is invoked directly, as a tap on the link
        // would do.
        shown.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(content);
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        // The started web view receives an action carrying the url parameter from the link.
        WebViewControlAction action = (WebViewControlAction) opened.getSerializableExtra(WebViewActivity.DATA_WEB_VIEW_CONTROL_ACTION);
        assertEquals("http://meet.example/r1", action.getUrl());
    }
}
