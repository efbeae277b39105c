/*
 * Robolectric tests of what happens when Alice taps a message row in her chat with Bob. Each test
 * logs Alice in and opens the chat with aliceOpensChatWithBob, then pushes one message of a given
 * kind over Bob's raw socket with bobSends. It then finds that message's list view with row, taps
 * it, and checks the screen, dialog or player that opens, plus what reaches the server store or
 * Bob's socket through bobReceives. The bob field holds the socket shared by these helpers, so
 * aliceOpensChatWithBob must run first in every test. The close method releases the socket and
 * Alice's data after each test.
 */
package com.selnotro.atwork.modules.chat;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static com.selnotro.atwork.api.sdk.StandInSession.frame;
import static com.selnotro.atwork.api.sdk.StandInSession.loginOnLoginScreen;
import static com.selnotro.atwork.api.sdk.StandInSession.readPost;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnotro.atwork.AppLauncher;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.api.sdk.auth.AuthApi;
import com.selnotro.atwork.api.sdk.auth.model.LoginEndpointPostJson;
import com.selnotro.atwork.api.sdk.auth.model.LoginEndpointResponseJSON;
import com.selnotro.atwork.api.sdk.wallet.WalletApi;
import com.selnotro.atwork.api.sdk.wallet.requestJson.GiveRedEnvelopeRequest;
import com.selnotro.atwork.im.sdk.SocketManager;
import com.selnotro.atwork.im.sdk.codec.PayloadEncoder;
import com.selnotro.atwork.infrastructure.model.wallet.RedEnvelopeRule;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleItem;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage;
import com.selnotro.atwork.infrastructure.utils.FileUtils;
import com.selnotro.atwork.infrastructure.utils.ImageUtil;
import com.selnotro.atwork.modules.image.activity.ImageSwitchInChatActivity;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.chat.activity.BurnDetailActivity;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.fragment.ChatDetailFragment;
import com.selnotro.atwork.modules.chat.fragment.FileTransferDialog;
import com.selnotro.atwork.modules.login.LoginFlowTest;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.wallet.activity.RedEnvelopeDetailActivity;
import com.selnotro.atwork.modules.wallet.redenvelope.RedEnvelopeHelper;
import com.selnotro.atwork.modules.wallet.ui.GrabRedEnvelopeDialog;
import com.velbevan.db.service.UserDatabase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import standin.backend.Store;

/**
 * What a tap on a row of Alice's chat with Bob opens: Bob is a bare IM socket against the IM
 * stand-in, Alice logs in on the login screen and taps the rows of his messages.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRowTapTest {

    /**
     * JUnit builds a new test instance for every test method, so each test gets its own session
     * rule, which supplies the servers, login helpers and stored media used below.
     */
    @Rule
    public StandInSession session = new StandInSession();

    /**
     * Stays null until aliceOpensChatWithBob runs; bobSends and bobReceives read and write this
     * socket and would throw a NullPointerException if called before it.
     */
    private Socket bob;

    /**
     * Runs after every test, including failed ones, so no socket or stored chat carries over into
     * the next test.
     */
    @After
    public void close() throws Exception {
        // A test that fails before connecting leaves bob null; this check keeps close from
        // throwing, so the cleanup of Alice's data below still runs.
        if (null != bob) {
            bob.close();
        }
        // Keyed by u-alice, the same user id that every helper and assertion in this class uses
        // for Alice.
        session.closeImAndDeleteDatabase("u-alice");
    }

    /** Bob's IM connection, and Alice logged in on the login screen with her chat with Bob open. */
    private ChatDetailActivity aliceOpensChatWithBob() throws Exception {
        // Bob's socket is stored in the field before Alice logs in, because every later helper
        // goes through it.
        bob = session.connectBob();
        MainActivity main = loginOnLoginScreen("alice", "alice-secret");
        // Waits until the IM server reports Alice connected, so a message Bob sends next has a
        // connection to be delivered on.
        await(() -> session.standIns.im.isConnected("u-alice"));
        // setup() drives the activity through create, start and resume, so the chat fragment is
        // attached when bobSends looks it up by index.
        return Robolectric.buildActivity(ChatDetailActivity.class, ChatDetailActivity.createIntent(main, "u-bob")).setup().get();
    }

    /** Bob sends the message to Alice; it shows in her open chat. */
    private ChatPostMessage bobSends(ChatDetailActivity chat, ChatPostMessage message) throws Exception {
        // Fills in the addressing fields here, so callers set only the id, body type and content
        // of the message.
        message.to = "u-alice";
        message.mToType = ParticipantType.User;
        message.deliveryTime = System.currentTimeMillis();
        // Encodes the message as a client would and writes it inside a frame of type 6 directly
        // onto Bob's socket.
        bob.getOutputStream().write(frame(6, new PayloadEncoder().encodeBody(message)));
        // Assumes the chat fragment is the first fragment of the activity's manager.
        ChatDetailFragment fragment = (ChatDetailFragment) chat.getSupportFragmentManager().getFragments().get(0);
        // Delivery is asynchronous, so this waits until a message with the same deliveryId shows
        // up in Alice's list.
        await(() -> fragment.getShownMessages().stream().anyMatch(m -> message.deliveryId.equals(m.deliveryId)));
        // Returns the fragment's own instance rather than the one sent, so tests can watch fields
        // the app changes on it later, such as fileStatus or isExpired.
        return fragment.getShownMessages().stream().filter(m -> message.deliveryId.equals(m.deliveryId)).findFirst().get();
    }

    /** The row of the chat list that shows the message. */
    private static View row(ChatDetailActivity chat, String deliveryId) {
        // Robolectric does not lay out views by itself, so the list is measured and laid out at
        // 480 by 800 pixels here so that it creates its child rows.
        ListView rows = chat.findViewById(R.id.chat_detail_message_list);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        // Children exist only for the visible positions: child i shows adapter item
        // getFirstVisiblePosition() + i. For example, with the first visible position at 3, child
        // 0 shows item 3.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (deliveryId.equals(((ChatPostMessage) rows.getItemAtPosition(rows.getFirstVisiblePosition() + i)).deliveryId)) {
                return rows.getChildAt(i);
            }
        }
        // Reached when no visible row shows the id, for instance when the message has scrolled out
        // of the 800 pixel viewport, and the test fails here.
        throw new AssertionError("no row of " + deliveryId);
    }

    /** The next post on Bob's socket whose JSON has the field with the value. */
    private JSONObject bobReceives(String field, String value) throws Exception {
        // Wraps the same socket stream on every call; readPost reads one whole post from it at a
        // time.
        DataInputStream in = new DataInputStream(bob.getInputStream());
        // Reads and drops each post that does not match, so an earlier receipt is used up before a
        // later READ ack is looked for. There is no timeout, so this blocks until a matching post
        // arrives. optString gives an empty string for a missing field, so a post without the
        // field never matches a non-empty value.
        while (true) {
            JSONObject post = readPost(in);
            if (value.equals(post.optString(field))) {
                return post;
            }
        }
    }

    /** Taps the file row of the message and returns the file view it opens. */
    /** A file message as Bob's app builds it. */
    private static FileTransferChatMessage file(String deliveryId, String name, String mediaId, long size) {
        // Sets only the fields these tests rely on; callers add others, such as the sender's name,
        // themselves.
        FileTransferChatMessage file = new FileTransferChatMessage();
        file.deliveryId = deliveryId;
        file.mBodyType = "FILE";
        file.name = name;
        file.mediaId = mediaId;
        file.size = size;
        return file;
    }

    /**
     * The tap shows the dialog as a child fragment of the chat fragment under the tag FILE_DIALOG;
     * that transaction may commit later, so the lookup is repeated until the dialog is there.
     */
    private static FileTransferDialog fileDialogOf(ChatDetailActivity chat, String deliveryId) {
        row(chat, deliveryId).performClick();
        Fragment chatFragment = chat.getSupportFragmentManager().getFragments().get(0);
        await(() -> null != chatFragment.getChildFragmentManager().findFragmentByTag("FILE_DIALOG"));
        return (FileTransferDialog) chatFragment.getChildFragmentManager().findFragmentByTag("FILE_DIALOG");
    }

    /**
     * A file tapped before download shows a download button with the file size; once the download
     * finishes, the saved file matches the media and an open-with button appears.
     */
    @Test
    public void bobsFileTappedOpensItsViewWhichDownloadsItFromTheMediaCentre() throws Exception {
        // Seventeen UTF-8 bytes: nine for quarterly, one for the space and seven for numbers.
        byte[] bytes = "quarterly numbers".getBytes(StandardCharsets.UTF_8);
        // The media is stored under m-report before any message refers to that id.
        session.putMedia("m-report", "report.txt", bytes);

        ChatDetailActivity chat = aliceOpensChatWithBob();
        // The size equals the stored byte count, which is the value formatSize turns into the
        // button text checked below.
        FileTransferChatMessage file = file("file-1", "report.txt", "m-report", bytes.length);
        FileTransferChatMessage shown = (FileTransferChatMessage) bobSends(chat, file);

        FileTransferDialog dialog = fileDialogOf(chat, "file-1");
        // Before any download, the re-send view acts as the download button.
        TextView download = dialog.getFileStatusView().findViewById(R.id.file_transfer_re_send);
        assertEquals(View.VISIBLE, download.getVisibility());
        assertEquals(chat.getString(R.string.file_transfer_download_file, com.selnotro.atwork.utils.FileSizeFormatter.formatSize(bytes.length)), download.getText().toString());
        assertEquals("File", ((TextView) dialog.getFileStatusView().findViewById(R.id.title_bar_chat_detail_name)).getText().toString());
        // Clicking it starts the download from the media centre.
        download.performClick();

        // Waits on the instance the fragment shows, since that is the object the download updates.
        await(() -> FileStatus.DOWNLOADED == shown.fileStatus);
        assertArrayEquals(bytes, Files.readAllBytes(new File(shown.filePath).toPath()));
        TextView open = dialog.getFileStatusView().findViewById(R.id.file_transfer_open_with_others);
        // The open-with view becomes visible only after the status change, so it is awaited rather
        // than checked at once.
        await(() -> View.VISIBLE == open.getVisibility());
        assertEquals(chat.getString(R.string.open_by_other_app), open.getText().toString());
        // The download progress text must be hidden once the download is done.
        assertFalse(dialog.getFileStatusView().findViewById(R.id.file_transfer_download_text).isShown());
    }

    /** Alice's finished download of Bob's file sends him the receipt for his download tip: from her, to him, in her name. */
    @Test
    public void aliceDownloadingBobsFileSendsHimAReceiptInHerName() throws Exception {
        // The same seventeen bytes, so the size of 17 set below matches the stored media.
        session.putMedia("m-report", "report.txt", "quarterly numbers".getBytes(StandardCharsets.UTF_8));
        ChatDetailActivity chat = aliceOpensChatWithBob();
        FileTransferChatMessage file = file("file-1", "report.txt", "m-report", 17);
        // The message carries Bob's name; the assertion on my_name below shows the receipt is
        // built with Alice's name, not copied from the file message.
        file.mMyName = "Bob";
        bobSends(chat, file);

        fileDialogOf(chat, "file-1").getFileStatusView().findViewById(R.id.file_transfer_re_send).performClick();

        // Any other posts on Bob's socket are skipped until the FILE_DOWNLOAD receipt arrives.
        JSONObject receipt = bobReceives("body_type", "FILE_DOWNLOAD");
        assertEquals("u-alice", receipt.getString("from"));
        assertEquals("u-bob", receipt.getString("to"));
        assertEquals("report.txt", receipt.getString("name"));
        assertEquals("Alice", receipt.getString("my_name"));
    }

    /** Bob's file whose media is no longer on the media centre: her download fails, and the view offers the download again. */
    @Test
    public void bobsFileWhoseMediaIsGoneFailsToDownloadAndOffersItAgain() throws Exception {
        // No media is stored under m-gone, so the download this test starts has nothing to fetch.
        ChatDetailActivity chat = aliceOpensChatWithBob();
        FileTransferChatMessage file = file("file-gone", "old.txt", "m-gone", 12);
        FileTransferChatMessage shown = (FileTransferChatMessage) bobSends(chat, file);

        FileTransferDialog dialog = fileDialogOf(chat, "file-gone");
        TextView download = dialog.getFileStatusView().findViewById(R.id.file_transfer_re_send);
        download.performClick();

        // The failure is set on the shown instance, as with a successful download.
        await(() -> FileStatus.DOWNLOAD_FAIL == shown.fileStatus);
        // After the failure the same button is shown again, so the download can be retried.
        assertEquals(View.VISIBLE, download.getVisibility());
        assertFalse(dialog.getFileStatusView().findViewById(R.id.file_transfer_download_text).isShown());
    }

    /**
     * A merged forward is fetched as JSON media; its detail screen lists each part with its
     * sender, and tapping a text part opens a screen of its own.
     */
    @Test
    public void bobsMergedForwardTappedListsItsMessagesWithTheirSendersAndATextOpensOnItsOwnScreen() throws Exception {
        // Builds two text parts, from Carol and then Bob. Because the list size before each add
        // supplies the numbers, the parts get ids part-0 and part-1 and delivery times 1000 and
        // 1001.
        java.util.List<TextChatMessage> parts = new java.util.ArrayList<>();
        for (String[] said : new String[][]{{"u-carol", "Carol", "lunch at noon?"}, {"u-bob", "Bob", "fine by me"}}) {
            TextChatMessage part = new TextChatMessage();
            part.deliveryId = "part-" + parts.size();
            part.from = said[0];
            part.mMyName = said[1];
            part.mBodyType = "TEXT";
            part.mContent = said[2];
            part.deliveryTime = 1000L + parts.size();
            parts.add(part);
        }
        // The parts are stored as one JSON media item, and the merged message refers to it through
        // mFileId.
        session.putMedia("m-merged", "merged", com.selnotro.atwork.infrastructure.utils.JsonUtils.toJson(parts).getBytes(StandardCharsets.UTF_8));

        ChatDetailActivity chat = aliceOpensChatWithBob();
        com.selnotro.atwork.infrastructure.newmessage.post.chat.MultipartChatMessage merged = new com.selnotro.atwork.infrastructure.newmessage.post.chat.MultipartChatMessage();
        merged.deliveryId = "merged-1";
        merged.mBodyType = "MULTIPART";
        merged.mTitle = "Chat history";
        merged.mFileId = "m-merged";
        bobSends(chat, merged);

        // Robolectric records the started intent instead of launching the activity, so the test
        // builds the detail activity from that intent itself.
        row(chat, "merged-1").performClick();
        Intent opened = shadowOf(chat).getNextStartedActivity();
        com.selnotro.atwork.modules.chat.activity.MultiPartDetailActivity detail = Robolectric.buildActivity(com.selnotro.atwork.modules.chat.activity.MultiPartDetailActivity.class, opened).setup().get();
        // The first fragment's root view is the RecyclerView of parts.
        RecyclerView rows = (RecyclerView) detail.getSupportFragmentManager().getFragments().get(0).getView();
        // The parts load asynchronously; the check waits until both are in the adapter.
        await(() -> 2 == rows.getAdapter().getItemCount());
        // Measured and laid out so the RecyclerView creates child views for the assertions that
        // follow.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        // Child 0 is Carol's part, so the list keeps the order in which the parts were stored.
        assertEquals("Carol", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("lunch at noon?", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_text_message)).getText().toString());
        assertEquals("Bob", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());

        // Tapping the content of Bob's part hands that message to the next screen as a
        // serializable extra named DATA_MESSAGE.
        rows.getChildAt(1).findViewById(R.id.fl_content).performClick();
        Intent text = shadowOf(detail).getNextStartedActivity();
        assertEquals(com.selnotro.atwork.modules.chat.activity.MsgContentDetailActivity.class.getName(), text.getComponent().getClassName());
        assertEquals("fine by me", ((TextChatMessage) text.getSerializableExtra("DATA_MESSAGE")).mContent);
    }

    /**
     * A tapped image opens the viewer, which downloads the original; a long press then offers
     * saving it to the phone's gallery.
     */
    @Test
    public void bobsImageTappedOpensTheViewerWhichDownloadsItAndSavesItOnLongPress() throws Exception {
        // Builds a small 8 by 8 RGB image in memory with AWT and encodes it as PNG, so the media
        // bytes are a real image.
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(picture, "png", png);
        // The returned media keeps the stored bytes, and both the download and the saved copy are
        // compared with them.
        Store.Media media = session.putMedia("m-photo", "photo.png", png.toByteArray());

        ChatDetailActivity chat = aliceOpensChatWithBob();
        ImageChatMessage image = new ImageChatMessage();
        image.deliveryId = "img-1";
        image.mBodyType = "IMAGE";
        image.mediaId = "m-photo";
        bobSends(chat, image);

        row(chat, "img-1").performClick();
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImageSwitchInChatActivity.class.getName(), opened.getComponent().getClassName());
        ImageSwitchInChatActivity viewer = Robolectric.buildActivity(ImageSwitchInChatActivity.class, opened).setup().get();
        // The counter reads 1/1 because the chat holds a single image.
        assertEquals("1/1", ((TextView) viewer.findViewById(R.id.counter)).getText().toString());
        File original = new File(ImageUtil.getOriginalPath(viewer, "img-1"));
        // the download writes the file as its bytes come: done once all are in
        await(() -> original.length() == media.data.length);
        assertArrayEquals(media.data, Files.readAllBytes(original.toPath()));

        View pager = viewer.findViewById(R.id.image_switcher_view_paper);
        // A down event with no matching up event, followed by a second of idle main looper time,
        // lets the long-press timeout elapse.
        long now = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The action sheet is a child fragment of the fragment in fragmentContainer, shown under
        // the tag VIEW_IMAGE_DIALOG.
        Fragment switcher = viewer.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        await(() -> null != switcher.getChildFragmentManager().findFragmentByTag("VIEW_IMAGE_DIALOG"));
        DialogFragment actions = (DialogFragment) switcher.getChildFragmentManager().findFragmentByTag("VIEW_IMAGE_DIALOG");
        ViewGroup items = actions.getDialog().findViewById(R.id.action_sheet_items);
        String save = viewer.getString(R.string.save_to_mobile);
        // The save item is found by its text rather than by its position in the sheet, and every
        // item with that text is clicked.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (save.equals(((TextView) items.getChildAt(i)).getText().toString())) {
                items.getChildAt(i).performClick();
            }
        }
        // Alice's image save folder must end up holding exactly one file, byte for byte equal to
        // the media.
        File gallery = new File(FileUtils.getInstance().getImageSaveDir("alice"));
        await(() -> null != gallery.listFiles() && 1 == gallery.listFiles().length);
        assertArrayEquals(media.data, Files.readAllBytes(gallery.listFiles()[0].toPath()));
    }

    /**
     * A tapped voice message is first downloaded to its audio path and then played from that file.
     */
    @Test
    public void bobsVoiceTappedIsDownloadedFromTheMediaCentreAndPlayed() throws Exception {
        // The bytes do not have to be playable, because Robolectric's media player shadow decodes
        // no audio.
        Store.Media media = session.putMedia("m-voice", "voice.amr", "#!AMR\nbob speaking".getBytes(StandardCharsets.UTF_8));
        ChatDetailActivity chat = aliceOpensChatWithBob();
        com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage voice = new com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage();
        voice.deliveryId = "voice-1";
        voice.mBodyType = "VOICE";
        voice.mediaId = "m-voice";
        voice.duration = 2;
        bobSends(chat, voice);
        // The local path the voice file is expected at; it is checked to be absent, so the file
        // played later must come from the download.
        String path = new File(com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage.getAudioPath(chat, "voice-1")).getAbsolutePath();
        assertTrue(!new File(path).exists());
        // A copy-on-write list, because the create listener can add players while await streams
        // the list on another thread.
        java.util.List<org.robolectric.shadows.ShadowMediaPlayer> players = new java.util.concurrent.CopyOnWriteArrayList<>();
        java.util.concurrent.atomic.AtomicReference<byte[]> played = new java.util.concurrent.atomic.AtomicReference<>();
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Robolectric asks this provider for media info when a player sets a data source. When the
        // source is the voice path, the file is read at that moment, which proves the download
        // finished before playback began. The 60000 millisecond duration and zero preparation
        // delay let the player reach STARTED.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                if (source.equals(org.robolectric.shadows.util.DataSource.toDataSource(path))) {
                    played.set(Files.readAllBytes(new File(path).toPath()));
                }
            } catch (java.io.IOException e) {
                // The lambda cannot throw a checked exception, so the IOException is wrapped.
                throw new RuntimeException(e);
            }
            return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60_000, 0);
        });

        row(chat, "voice-1").performClick();
        await(() -> null != played.get());
        assertArrayEquals(media.data, played.get());
        await(() -> players.stream().anyMatch(p -> org.robolectric.shadows.ShadowMediaPlayer.State.STARTED == p.getState()));
        // After the static stop call, every player created during the test must reach END.
        com.selnotro.atwork.modules.chat.helper.VoicePlayer.stopPlaying();
        await(() -> players.stream().allMatch(p -> org.robolectric.shadows.ShadowMediaPlayer.State.END == p.getState()));
    }

    /**
     * A burn message hides its text in the list and shows it only in its viewer. After its read
     * time it is acknowledged to Bob, removed from the chat, and not loaded back when the chat
     * reopens.
     */
    @Test
    public void aBurnMessageTappedShowsInItsViewerCountsDownItsReadAckReachesBobAndItLeavesTheChat() throws Exception {
        ChatDetailActivity chat = aliceOpensChatWithBob();
        TextChatMessage burn = new TextChatMessage();
        burn.deliveryId = "burn-1";
        burn.mBodyType = "TEXT";
        burn.mContent = "the code is 4711";
        burn.mBurn = true;
        // A read time of 2 is the value the viewer's clock shows first.
        burn.mReadTime = 2;
        ChatPostMessage shown = bobSends(chat, burn);
        // the list does not show what a burn message says
        assertTrue(!((TextView) ((ViewGroup) row(chat, "burn-1")).getChildAt(1)).getText().toString().contains("4711"));

        // The tap starts BurnDetailActivity, and the test builds it from the recorded intent.
        row(chat, "burn-1").performClick();
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals(BurnDetailActivity.class.getName(), opened.getComponent().getClassName());
        BurnDetailActivity viewer = Robolectric.buildActivity(BurnDetailActivity.class, opened).setup().get();
        assertEquals("the code is 4711", ((TextView) viewer.findViewById(R.id.tv_burn_text)).getText().toString());
        assertEquals("2", ((TextView) viewer.findViewById(R.id.tv_clock)).getText().toString());

        await(shown::isExpired); // its two seconds pass, as the viewer counts them down
        // Four seconds of main looper time run the viewer's delayed work, after which the viewer
        // is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(viewer.isFinishing());
        // The READ ack names burn-1 as its first acknowledged id and comes from Alice.
        JSONObject ack = bobReceives("ack_type", "READ");
        assertEquals("burn-1", ack.getJSONArray("ack_ids").getString(0));
        assertEquals("u-alice", ack.getString("from"));
        ChatDetailFragment fragment = (ChatDetailFragment) chat.getSupportFragmentManager().getFragments().get(0);
        assertTrue(fragment.getShownMessages().stream().noneMatch(m -> "burn-1".equals(m.deliveryId)));

        // A later message gives the reopened chat something to wait for. Once text-after-burn
        // shows, the load is complete, so burn-1's absence means it was not kept rather than not
        // yet loaded.
        TextChatMessage later = new TextChatMessage();
        later.deliveryId = "text-after-burn";
        later.mBodyType = "TEXT";
        later.mContent = "gone?";
        bobSends(chat, later);
        // A fresh chat activity for u-bob loads the conversation again from what the app stored.
        ChatDetailActivity reopened = Robolectric.buildActivity(ChatDetailActivity.class, ChatDetailActivity.createIntent(chat, "u-bob")).setup().get();
        ChatDetailFragment again = (ChatDetailFragment) reopened.getSupportFragmentManager().getFragments().get(0);
        await(() -> again.getShownMessages().stream().anyMatch(m -> "text-after-burn".equals(m.deliveryId)));
        assertTrue(again.getShownMessages().stream().noneMatch(m -> "burn-1".equals(m.deliveryId)));
    }

    /**
     * The viewer's back button sends the READ ack at once, long before a 60 second read time could
     * expire, and closes the viewer.
     */
    @Test
    public void theBurnViewersBackButtonBurnsTheMessageBeforeItsTimeAndClosesTheViewer() throws Exception {
        ChatDetailActivity chat = aliceOpensChatWithBob();
        TextChatMessage burn = new TextChatMessage();
        burn.deliveryId = "burn-2";
        burn.mBodyType = "TEXT";
        burn.mContent = "read and close";
        burn.mBurn = true;
        // Sixty seconds is far longer than the test runs, so only the back button can trigger the
        // ack in time.
        burn.mReadTime = 60;
        bobSends(chat, burn);
        StandInSession.tapShown(row(chat, "burn-2"));
        BurnDetailActivity viewer = Robolectric.buildActivity(BurnDetailActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        StandInSession.tapShown(viewer.findViewById(R.id.iv_back));
        // The ack is read right after the tap, with no main looper time allowed to pass.
        assertEquals("burn-2", bobReceives("ack_type", "READ").getJSONArray("ack_ids").getString(0));
        // One second of main looper time is enough for the viewer to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(viewer.isFinishing());
    }

    /**
     * Bob gives one envelope to Alice through the wallet API; tapping its row grabs it, and the
     * detail screen lists the grabbed amount.
     */
    @Test
    public void bobsRedEnvelopeTappedIsGrabbedAndItsDetailListsAlicesGrab() throws Exception {
        // Bob logs in first so the wallet call below runs in his session.
        session.loginBob();
        // One envelope with the equal rule, 50 in money and a count of 1, addressed to user
        // u-alice; the request must succeed for the test to go on.
        assertTrue(WalletApi.giveRedEnvelope(session.context, GiveRedEnvelopeRequest.newInstance().setRule(RedEnvelopeRule.EQUIVALENT).setMoney(50).setCount(1)
                .setPayPassword("654321").setParticipantType(ParticipantType.User).setParticipantId("u-alice").setParticipantDomainId("demo")).isRequestSuccess());
        // Takes the only envelope the backend holds; its id becomes the message's transaction id.
        JsonObject envelope = session.standIns.backend.wallet.envelopes.values().iterator().next();

        ChatDetailActivity chat = aliceOpensChatWithBob();
        RedEnvelopeChatMessage gift = new RedEnvelopeChatMessage();
        gift.deliveryId = "envelope-1";
        gift.mBodyType = "RED_ENVELOPE";
        gift.mTransactionId = envelope.get("id").getAsString();
        gift.mRedEnvelopeRule = RedEnvelopeRule.EQUIVALENT;
        bobSends(chat, gift);

        // The tap goes to the envelope view inside the row, not to the row itself.
        row(chat, "envelope-1").findViewById(R.id.view_red_envelope_in_chat).performClick();
        Fragment chatFragment = chat.getSupportFragmentManager().getFragments().get(0);
        // The grab dialog appears as a child of the chat fragment under the tag grabRedEnvelope,
        // and Alice's stored balance is checked once it shows.
        await(() -> null != chatFragment.getChildFragmentManager().findFragmentByTag("grabRedEnvelope"));
        assertEquals(10050, session.standIns.store.wallets.get("u-alice").get("balance").getAsLong());

        GrabRedEnvelopeDialog grab = (GrabRedEnvelopeDialog) chatFragment.getChildFragmentManager().findFragmentByTag("grabRedEnvelope");
        // The dialog's check-detail link starts RedEnvelopeDetailActivity, which the test builds
        // from the recorded intent.
        grab.getView().findViewById(R.id.tv_check_detail).performClick();
        Intent detailIntent = shadowOf(chat).getNextStartedActivity();
        assertEquals(RedEnvelopeDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        RedEnvelopeDetailActivity detail = Robolectric.buildActivity(RedEnvelopeDetailActivity.class, detailIntent).setup().get();
        RecyclerView grabs = detail.findViewById(R.id.rv_grabbed_info);
        // Waits for the adapter to hold two items before laying the list out so that its rows
        // exist.
        await(() -> 2 == grabs.getAdapter().getItemCount());
        grabs.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grabs.layout(0, 0, 480, 800);
        // findViewById on the RecyclerView returns the first tv_money in a depth-first search, and
        // its text is compared with 50 formatted the same way the app formats money.
        assertEquals(RedEnvelopeHelper.formatMoney(50), ((TextView) grabs.findViewById(R.id.tv_money)).getText().toString());
    }

    /**
     * Tapping the single-article layout of an article message opens a web view for the article's
     * URL.
     */
    @Test
    public void bobsArticleTappedOpensItsPage() throws Exception {
        ChatDetailActivity chat = aliceOpensChatWithBob();
        ArticleChatMessage article = new ArticleChatMessage();
        article.deliveryId = "article-1";
        article.mBodyType = "ARTICLE";
        ArticleItem item = new ArticleItem();
        item.title = "Release notes";
        item.url = "https://news.example/release";
        article.articles = java.util.Collections.singletonList(item);
        bobSends(chat, article);

        row(chat, "article-1").findViewById(R.id.single_article_layout).performClick();
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        // The URL reaches the web view inside a WebViewControlAction extra rather than as the
        // intent's data.
        assertEquals(item.url, ((WebViewControlAction) opened.getSerializableExtra(WebViewActivity.DATA_WEB_VIEW_CONTROL_ACTION)).getUrl());
    }

    /**
     * An emergency message shows a confirm button in its row; the confirmation is stored for Alice
     * on the server and the button then hides.
     */
    @Test
    public void anEmergencyMessageIsConfirmedFromItsRow() throws Exception {
        ChatDetailActivity chat = aliceOpensChatWithBob();
        TextChatMessage urgent = new TextChatMessage();
        urgent.deliveryId = "urgent-1";
        urgent.mBodyType = "TEXT";
        urgent.mContent = "server room flooded";
        urgent.mEmergency = true;
        // The emergency info carries a plan id along with the emergency flag.
        urgent.mEmergencyInfo = new ChatPostMessage.EmergencyInfo();
        urgent.mEmergencyInfo.mPlanId = "plan-7";
        ChatPostMessage shown = bobSends(chat, urgent);

        View confirm = row(chat, "urgent-1").findViewById(R.id.tv_confirm_emergency);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        confirm.performClick();

        // Waits on the shown instance, which is the object the confirmation updates.
        await(shown::isEmergencyConfirmed);
        // The stored copy of the message records a confirmation keyed by Alice's user id.
        JsonObject stored = session.standIns.store.findMessage("u-alice", "urgent-1");
        assertEquals("SERVE_NO", stored.getAsJsonObject("emergency_confirms").get("u-alice").getAsString());
        // The row is looked up again through row(), which lays the list out anew, so the check
        // sees the row as re-bound after the confirmation.
        await(() -> View.GONE == row(chat, "urgent-1").findViewById(R.id.tv_confirm_emergency).getVisibility());
    }
}
