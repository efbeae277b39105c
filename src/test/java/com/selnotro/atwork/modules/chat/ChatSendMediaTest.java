/*
 * Drives Alice's chat screen with Bob under Robolectric and checks what Bob receives on his IM
 * socket. Each test first calls openChatWithBob, directly or through a helper. That call connects
 * Bob as a raw socket, logs Alice in through the login screen, opens her chat with Bob and sets
 * the shared fields. The test then sends something through the text input, the more panel, the
 * emoji panel, the record button or a row's menu, and reads Bob's next post. For media sends,
 * assertBobGetsMedia compares the post's media id with the bytes in the session's store, then
 * waits for the shown message to reach Sended. RecordingShadow replaces the media recorder for
 * every test, and close releases Bob's socket, Alice's IM and her database.
 */
package com.selnotro.atwork.modules.chat;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static com.selnotro.atwork.api.sdk.StandInSession.frame;
import static com.selnotro.atwork.api.sdk.StandInSession.loginOnLoginScreen;
import static com.selnotro.atwork.api.sdk.StandInSession.readPost;
import static com.selnotro.atwork.api.sdk.StandInSession.shows;
import static com.selnotro.atwork.api.sdk.StandInSession.tapShown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AppLauncher;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.api.sdk.auth.AuthApi;
import com.selnotro.atwork.api.sdk.auth.model.LoginEndpointPostJson;
import com.selnotro.atwork.api.sdk.auth.model.LoginEndpointResponseJSON;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.im.sdk.SocketManager;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.component.ChatSendStatusView;
import com.selnotro.atwork.modules.chat.component.RecordPreviewView;
import com.selnotro.atwork.modules.chat.component.chat.VideoRecordDialog;
import com.selnotro.atwork.modules.chat.fragment.ChatDetailFragment;
import com.selnotro.atwork.modules.chat.helper.ChatMessageMenu;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.modules.image.activity.MediaSelectActivity;
import com.selnotro.atwork.modules.login.LoginFlowTest;
import com.velbevan.db.service.UserDatabase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/** Alice sends what the chat screen's input offers; Bob is a bare IM socket against the IM stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChatSendMediaTest.RecordingShadow.class)
public class ChatSendMediaTest {

    /** A recorder whose output file grows as the app samples it, as a microphone's would. */
    @Implements(MediaRecorder.class)
    public static class RecordingShadow extends ShadowMediaRecorder {
        /**
         * Counts getMaxAmplitude calls across all recorder instances. It is static so the test can
         * read it without a recorder in hand, and the voice test resets it before recording.
         */
        static final AtomicInteger samples = new AtomicInteger();

        /**
         * After the base shadow's start, a header is written to the output path, so the file has
         * content from the first moment of recording.
         */
        @Implementation
        @Override
        protected void start() {
            super.start();
            append(getOutputPath(), "#!AMR\n");
        }

        /**
         * Each amplitude poll appends one chunk to the output file and bumps the counter, so the
         * file grows with the number of polls. The returned level is constant.
         */
        @Implementation
        protected int getMaxAmplitude() {
            samples.incrementAndGet();
            append(getOutputPath(), "frame");
            return 9000;
        }

        /**
         * Opens the file in append mode so earlier chunks are kept. Any IO failure is rethrown
         * unchecked, because start and getMaxAmplitude declare no checked exceptions.
         */
        private static void append(String path, String bytes) {
            try (FileOutputStream out = new FileOutputStream(path, true)) {
                out.write(bytes.getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The device's media scanner: a scanned file keeps its file uri. */
    public static class MediaScanner extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Answers every call, whatever its method name, with a bundle whose EXTRA_STREAM is the
         * file uri of the path passed as arg. The camera test registers this provider under the
         * media store authority.
         */
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * Query, type, insert, delete and update do nothing and return null or zero.
         */
        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Supplies the context, the backend, IM and store used below, and the helpers that connect Bob
     * and close Alice's IM.
     */
    @Rule
    public StandInSession session = new StandInSession();

    private Socket bob;
    private DataInputStream bobIn;
    private ChatDetailActivity chat;
    private ChatDetailFragment fragment;
    /**
     * Wall-clock time at which the chat was opened. find and assertBobGetsMedia accept only
     * messages delivered at or after it, so older messages in the conversation are ignored.
     */
    private long start;

    @org.junit.Before
    public void clearLinkGuard() {
        // a long press elsewhere leaves the links' shared click guard set; a fresh app has it clear
        com.selnotro.atwork.modules.chat.helper.ChatTextManager.getDefaultInstance().setSuppressClick(false);
    }

    /**
     * Bob's socket exists only once openChatWithBob has run, hence the null check. Alice's IM is
     * then closed and her database deleted, so the next test starts with nothing stored.
     */
    @After
    public void close() throws Exception {
        if (null != bob) {
            bob.close();
        }
        session.closeImAndDeleteDatabase("u-alice");
    }

    /** Bob online, Alice logged in through the login screen, her chat with Bob open. */
    private void openChatWithBob() throws Exception {
        // Taken before anything is sent, so every message this test produces has a delivery time
        // at or after it.
        start = System.currentTimeMillis();
        bob = session.connectBob();
        bobIn = new DataInputStream(bob.getInputStream());
        Activity main = loginOnLoginScreen("alice", "alice-secret");
        // The chat is opened only after the IM side reports Alice connected, so sends go over a
        // live socket.
        await(() -> session.standIns.im.isConnected("u-alice"));
        chat = Robolectric.buildActivity(ChatDetailActivity.class, ChatDetailActivity.createIntent(main, "u-bob")).setup().get();
        // The chat activity hosts its fragment first in its manager, and the helpers read the
        // shown messages from that fragment.
        fragment = (ChatDetailFragment) chat.getSupportFragmentManager().getFragments().get(0);
    }

    /** The message of that type this test put on the screen, once shown. */
    private ChatPostMessage shown(Class<? extends ChatPostMessage> type) {
        // Polls until a match appears, then looks it up again because await returns no value. The
        // first match in shown order wins.
        await(() -> null != find(type));
        return find(type);
    }

    private ChatPostMessage find(Class<? extends ChatPostMessage> type) {
        for (ChatPostMessage message : fragment.getShownMessages()) {
            // isInstance also matches subclasses, and the time check drops messages from before
            // this test's start.
            if (type.isInstance(message) && message.deliveryTime >= start) {
                return message;
            }
        }
        return null;
    }

    /** The row showing that message. */
    private View rowOf(ListView rows, ChatPostMessage message) {
        // The list is laid out first so its child views exist. The child index is the message's
        // position minus the first visible position: a message at 7 with 5 at the top is child 2.
        // An off-screen row comes back null.
        layout(rows);
        return rows.getChildAt(fragment.getShownMessages().indexOf(message) - rows.getFirstVisiblePosition());
    }

    /** Taps "more", then the panel's entry of that label: the entry. */
    private Button tapMore(int label) {
        // Opens the more panel and compares each child's text with the resource string. Every
        // child is cast to Button, so the panel must hold only buttons. The entry is returned so a
        // caller can check its label later, as the burn-mode test does.
        tapShown(chat.findViewById(R.id.chat_detail_more));
        ViewGroup panel = chat.findViewById(R.id.chat_detail_chat_more_view);
        String text = chat.getString(label);
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (text.contentEquals(((Button) panel.getChildAt(i)).getText())) {
                tapShown(panel.getChildAt(i));
                return (Button) panel.getChildAt(i);
            }
        }
        // An unmatched label fails the test and names the label text.
        throw new AssertionError("no entry " + text);
    }

    /** Bob gets a post of that body type whose media id names the bytes the backend stand-in stores. */
    private JSONObject assertBobGetsMedia(String bodyType, byte[] bytes) throws Exception {
        // Reads the next post from Bob's stream, so posts must be consumed in the order they were
        // sent.
        JSONObject post = readPost(bobIn);
        assertEquals(bodyType, post.getString("body_type"));
        assertEquals("u-alice", post.getString("from"));
        // The media id must be a key in the store's medias map holding exactly these bytes. A
        // missing key makes get return null and the data access throw.
        assertArrayEquals(bytes, session.standIns.store.medias.get(post.getString("media_id")).data);
        // Ties the post back to the shown message through its delivery id. get throws if no shown
        // message has that id.
        ChatPostMessage sent = fragment.getShownMessages().stream().filter(m -> m.deliveryId.equals(post.optString("delivery_id"))).findFirst().get();
        assertTrue(sent.deliveryTime >= start);
        // The status changes asynchronously after the post goes out, so it is polled rather than
        // asserted at once.
        await(() -> ChatStatus.Sended == sent.chatStatus);
        return post;
    }

    private File file(String name, String content) throws Exception {
        // Writes the content as UTF-8 into the app's cache directory, replacing any file of that
        // name.
        File file = new File(session.context.getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Builds a single-pointer event at a fixed x and the given y, with both the down time and the
     * event time set to now.
     */
    private static MotionEvent touch(int action, float y) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 5, y, 0);
    }

    @Test
    public void anImagePickedFromTheMorePanelIsUploadedAndBobGetsItsMediaId() throws Exception {
        openChatWithBob();
        File picture = file("photo.png", "picture-bytes");
        // The store is cleared, then given two images: one outside the cache directory and the
        // test's picture. The picture's folder therefore holds one image.
        com.selnotro.atwork.modules.file.activity.FakeMediaStore.clear();
        com.selnotro.atwork.modules.file.activity.FakeMediaStore.add("images", "/sdcard/DCIM/cat.jpg", "cat", 2048);
        com.selnotro.atwork.modules.file.activity.FakeMediaStore.add("images", picture.getAbsolutePath(), "photo", picture.length());
        // Registering under the media store authority makes the picker's queries reach this store.
        Robolectric.setupContentProvider(com.selnotro.atwork.modules.file.activity.FakeMediaStore.class, android.provider.MediaStore.AUTHORITY);
        tapMore(R.string.label_image_chat_pop);
        // The panel entry starts the picker for a result. Its intent is used both to build the
        // picker and to route the result back.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        MediaSelectActivity picker = Robolectric.buildActivity(MediaSelectActivity.class, pick).setup().get();

        // the picker's albums: all pictures, then a folder's each; the photo's folder holds it alone
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // The picker root's children are used by index: child 0 confirms, child 1 is the album
        // spinner and child 2 is the picture list.
        android.widget.Spinner albums = (android.widget.Spinner) root.getChildAt(1);
        // Album 2 is the picture's folder, labelled with the cache directory's name and a count of
        // 1.
        assertEquals(picture.getParentFile().getName() + " (1)",
                ((TextView) albums.getAdapter().getView(2, null, albums).findViewById(R.id.tv_album_label)).getText().toString());
        albums.setSelection(2);
        // Idling the main looper lets the selected album's pictures load into the list.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView pictures = (ListView) root.getChildAt(2);
        assertEquals(1, pictures.getAdapter().getCount());
        // The list has no window, so it is measured and laid out by hand to create its single
        // child view.
        pictures.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pictures.layout(0, 0, 480, 800);
        assertEquals(1, pictures.getChildCount());
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        root.getChildAt(0).performClick();
        // Hands the picker's result code and intent back to the chat as if the picker had
        // finished.
        shadowOf(chat).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        String id = shown(com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage.class).deliveryId;
        // Bob's media must equal the bytes at the original-image path for this delivery id, not
        // necessarily the picked file's.
        byte[] saved = Files.readAllBytes(new File(com.selnotro.atwork.infrastructure.utils.ImageUtil.getOriginalPath(chat, id)).toPath());
        assertBobGetsMedia("IMAGE", saved);
    }

    @Test
    public void aPhotoTakenWithTheCameraFromTheMorePanelIsUploadedAndBobGetsItsMediaId() throws Exception {
        openChatWithBob();
        // Camera permission and the camera feature are both set before the entry is tapped.
        shadowOf(chat.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        shadowOf(chat.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        Robolectric.setupContentProvider(MediaScanner.class, android.provider.MediaStore.AUTHORITY);
        tapMore(R.string.label_camera_chat_pop);
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        android.net.Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The test acts as the camera: it writes bytes to the output uri the app asked for, then
        // reports RESULT_OK with no data intent.
        Files.write(new File(output.getPath()).toPath(), "camera-bytes".getBytes(StandardCharsets.UTF_8));
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        String id = shown(com.selnotro.atwork.infrastructure.newmessage.post.chat.ImageChatMessage.class).deliveryId;
        byte[] saved = Files.readAllBytes(new File(com.selnotro.atwork.infrastructure.utils.ImageUtil.getOriginalPath(chat, id)).toPath());
        assertBobGetsMedia("IMAGE", saved);
    }

    @Test
    public void aFilePickedFromTheMorePanelIsUploadedAndBobGetsItsMediaId() throws Exception {
        openChatWithBob();
        File doc = file("report.txt", "the quarterly report");
        tapMore(R.string.label_file_chat_pop);
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(FileSelectActivity.class.getName(), picker.getComponent().getClassName());
        // Builds the selection a file picker would return. The chat reads a list of FileData from
        // the GET_FILE_LIST_FLAG extra.
        FileData data = new FileData();
        data.title = doc.getName();
        data.size = doc.length();
        data.filePath = doc.getAbsolutePath();
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("GET_FILE_LIST_FLAG", new ArrayList<>(Arrays.asList(data))));
        JSONObject post = assertBobGetsMedia("FILE", Files.readAllBytes(doc.toPath()));
        // A file post carries the file's name beside its media id.
        assertEquals("report.txt", post.getString("name"));
    }

    @Test
    public void aFileOfHerDiskPickedFromTheMorePanelGoesToBobWithItsMediaId() throws Exception {
        // The file is seeded before login, so her disk lists it once the disk screen loads.
        com.selnotro.atwork.modules.dropbox.DropboxDetailTest.seedFile(session, "f-plan", "plan.txt", "the plan");
        openChatWithBob();
        tapMore(R.string.my_dropbox);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        com.selnotro.atwork.modules.dropbox.activity.SaveToDropboxActivity disk = Robolectric.buildActivity(com.selnotro.atwork.modules.dropbox.activity.SaveToDropboxActivity.class, pick).setup().get();
        ListView files = disk.findViewById(R.id.dropbox_file_list);
        // Polls until the adapter is set and the seeded file is listed.
        await(() -> null != files.getAdapter() && com.selnotro.atwork.modules.dropbox.DropboxDetailTest.listed(files, "plan.txt", ""));
        com.selnotro.atwork.modules.dropbox.DropboxDetailTest.tap(files, "plan.txt");
        // The send button finishes the disk screen with a result, which is then handed to the
        // chat.
        disk.sendBtn.performClick();
        shadowOf(chat).receiveResult(pick, shadowOf(disk).getResultCode(), shadowOf(disk).getResultIntent());
        JSONObject post = assertBobGetsMedia("FILE", "the plan".getBytes(StandardCharsets.UTF_8));
        // The expected media id is the seeded file id with a media- prefix.
        assertEquals("media-f-plan", post.getString("media_id"));
        assertEquals("plan.txt", post.getString("name"));
    }

    @Test
    public void theRedEnvelopeEntryOpensTheGiveScreenForBob() throws Exception {
        openChatWithBob();
        tapMore(R.string.give_red_envelope);
        // Unlike the pickers, this entry starts a plain activity, not one for a result.
        Intent give = shadowOf(chat).getNextStartedActivity();
        assertEquals(com.selnotro.atwork.modules.wallet.activity.GiveRedEnvelopeActivity.class.getName(), give.getComponent().getClassName());
        // The source info must name Bob as a user.
        com.selnotro.atwork.infrastructure.model.SourceInfo source = give.getParcelableExtra("DATA_SOURCE_INFO");
        assertEquals("u-bob", source.mSourceId);
        assertEquals(com.selnotro.atwork.infrastructure.model.setting.SourceType.USER, source.mSourceType);
        Activity screen = Robolectric.buildActivity(com.selnotro.atwork.modules.wallet.activity.GiveRedEnvelopeActivity.class, give).setup().get();
        assertTrue(screen.findViewById(R.id.et_input_envelope_money).hasFocus()); // one envelope for one user: the amount is asked
    }

    @Test
    public void burnAfterReadingFromTheMorePanelSendsTheNextTextAsABurnMessage() throws Exception {
        openChatWithBob();
        // The entry is found by its off label. Tapping turns burn mode on, and the same button
        // then shows the on label.
        Button burnMode = tapMore(R.string.chat_burn_mode_off);
        assertEquals(chat.getString(R.string.chat_burn_mode_on), burnMode.getText().toString());
        ((EditText) chat.findViewById(R.id.chat_detail_input)).setText("self-destructs");
        chat.findViewById(R.id.chat_detail_send).performClick();
        JSONObject post = readPost(bobIn);
        assertEquals("self-destructs", post.getString("content"));
        assertTrue(post.getBoolean("burn"));
        burnMode.performClick(); // and off again
        assertEquals(chat.getString(R.string.chat_burn_mode_off), burnMode.getText().toString());
    }

    @Test
    public void anEmojiPickedFromTheEmojiPanelGoesToBob() throws Exception {
        openChatWithBob();
        tapShown(chat.findViewById(R.id.chat_detail_emoji));
        // The emoji panel's first child holds the emoji views. The first emoji is tapped, and its
        // text is what Bob must receive.
        ViewGroup emojis = (ViewGroup) ((ViewGroup) chat.findViewById(R.id.chat_detail_chat_emojicon)).getChildAt(0);
        tapShown(emojis.getChildAt(0));
        tapShown(chat.findViewById(R.id.chat_detail_send));
        assertEquals(((TextView) emojis.getChildAt(0)).getText().toString(), readPost(bobIn).getString("content"));
    }

    /** Alice sends the file while the backend is down: its row shows failed; the backend is up again after. */
    private ChatPostMessage sendFileWhileTheBackendIsDown(File doc) throws Exception {
        // The port is kept so the backend restarts on the same address the app already uses.
        int port = session.standIns.backend.port();
        session.standIns.backend.stop();
        tapMore(R.string.label_file_chat_pop);
        FileData data = new FileData();
        data.title = doc.getName();
        data.size = doc.length();
        data.filePath = doc.getAbsolutePath();
        // Answers the file picker's started intent directly with a one-file selection.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("GET_FILE_LIST_FLAG", new ArrayList<>(Arrays.asList(data))));
        ChatPostMessage sent = shown(com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage.class);
        ListView rows = chat.findViewById(R.id.chat_detail_message_list);
        // The row's status text is polled until it reads failed, and the message must then be
        // Not_Send.
        await(() -> "failed".equals(statusShown(rowOf(rows, sent))));
        assertEquals(ChatStatus.Not_Send, sent.chatStatus);
        // The backend is restarted before returning so the caller's resend can reach it.
        session.standIns.backend.start(port);
        return sent;
    }

    @Test
    public void aFileWhoseUploadFailsShowsFailedAndItsResendGoesToBob() throws Exception {
        openChatWithBob();
        File doc = file("notes.txt", "meeting notes");
        ChatPostMessage sent = sendFileWhileTheBackendIsDown(doc);
        ListView rows = chat.findViewById(R.id.chat_detail_message_list);

        // Child 1 of the row's status view is clicked. The same message must then reach Bob, and
        // its row must show sent.
        findStatus(rowOf(rows, sent)).getChildAt(1).performClick();
        assertBobGetsMedia("FILE", Files.readAllBytes(doc.toPath()));
        await(() -> "sent".equals(statusShown(rowOf(rows, sent))));
    }

    @Test
    public void aFailedFileResentFromItsFileViewLeavesNoUploadListenerOfTheViewBehind() throws Exception {
        openChatWithBob();
        com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage sent =
                (com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage) sendFileWhileTheBackendIsDown(file("notes.txt", "meeting notes"));

        // Clicking the row opens a dialog fragment tagged FILE_DIALOG in the chat fragment's child
        // manager.
        rowOf(chat.findViewById(R.id.chat_detail_message_list), sent).performClick();
        await(() -> null != fragment.getChildFragmentManager().findFragmentByTag("FILE_DIALOG"));
        com.selnotro.atwork.modules.chat.fragment.FileTransferDialog view = (com.selnotro.atwork.modules.chat.fragment.FileTransferDialog) fragment.getChildFragmentManager().findFragmentByTag("FILE_DIALOG");
        // The resend goes through the dialog's status view instead of the row.
        view.getFileStatusView().findViewById(R.id.file_transfer_re_send).performClick();
        await(() -> com.selnotro.atwork.infrastructure.newmessage.post.chat.FileStatus.SENDED == sent.fileStatus);
        // Once the file is sent, no upload listener may remain for this delivery id under the
        // status-view file type.
        assertNull(MediaCenterNetManager.getUploadListener(sent.deliveryId, MediaCenterNetManager.UploadType.STATUS_VIEW_FILE));
    }

    /** What the send status of the row shows. */
    private static String statusShown(View row) {
        // A null row, for a message off screen, also yields null here, so an await on the text
        // keeps polling.
        ChatSendStatusView status = findStatus(row);
        return null == status ? null : status.getShownStatus();
    }

    private static ChatSendStatusView findStatus(View view) {
        // Depth-first search in child order that returns the first status view found, or null.
        if (view instanceof ChatSendStatusView) {
            return (ChatSendStatusView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ChatSendStatusView found = findStatus(((ViewGroup) view).getChildAt(i));
                if (null != found) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aVoiceHeldOnTheRecordButtonIsUploadedAndBobGetsItsMediaId() throws Exception {
        openChatWithBob();
        // Reset so that only this recording's polls are counted.
        RecordingShadow.samples.set(0);
        // Switches the input to voice, where the record button lives.
        tapShown(chat.findViewById(R.id.chat_detail_voice_switch));
        View record = chat.findViewById(R.id.chat_detail_record);
        View screen = chat.getWindow().getDecorView();
        // Lays out the whole window at a fixed size so the record button has a size and position
        // before it is touched.
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        assertTrue(shows(record)); // held, not tapped, once it shows
        record.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5));
        // the voice player samples the recording for its first second
        await(() -> RecordingShadow.samples.get() >= 10);
        Thread.sleep(200); // the sampler's last run ends
        // The record fragment must be added while the button is still held down.
        assertTrue(chat.getSupportFragmentManager().findFragmentByTag("RECORD").isAdded());
        record.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5));
        // Advances the main looper by 300 ms so the release is handled and the voice message is
        // posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        String id = shown(com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage.class).deliveryId;
        byte[] voice = Files.readAllBytes(new File(com.selnotro.atwork.infrastructure.newmessage.post.chat.VoiceChatMessage.getAudioPath(chat, id)).toPath());
        JSONObject post = assertBobGetsMedia("VOICE", voice);
        // The hold lasted through the first second of sampling, so the reported duration is at
        // least 1.
        assertTrue(post.getInt("duration") >= 1);
    }

    /** The record button of the micro-video dialog that "More" opens in her chat with Bob, its preview surface ready. */
    private View microVideoButtonInChatWithBob() throws Exception {
        openChatWithBob();
        tapMore(R.string.chatsend_micro_video);
        // Idles so the dialog fragment is shown before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        VideoRecordDialog dialog = (VideoRecordDialog) chat.getSupportFragmentManager().findFragmentByTag("VIDEO_RECORD");
        RecordPreviewView preview = dialog.getDialog().findViewById(R.id.movieRecorderView);
        // Robolectric creates no real surface, so every callback registered on the fake holder is
        // told by hand that the surface exists.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        return dialog.getDialog().findViewById(R.id.take_micro_video);
    }

    /** The micro video shown last in the chat reaches Bob with the recorded file's bytes. */
    private void assertBobGetsTheShownMicroVideo() throws Exception {
        String id = shown(com.selnotro.atwork.infrastructure.newmessage.post.chat.MicroVideoChatMessage.class).deliveryId;
        // The recording is read from the video directory under the delivery id plus .mp4.
        byte[] video = Files.readAllBytes(new File(com.selnotro.atwork.infrastructure.utils.FileUtils.getInstance().getVideoDirPath(chat), id + ".mp4").toPath());
        assertBobGetsMedia("MICRO_VIDEO", video);
    }

    @Test
    public void aMicroVideoRecordedFromTheMorePanelIsUploadedAndBobGetsItsMediaId() throws Exception {
        View take = microVideoButtonInChatWithBob();
        take.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5));
        // Holds the button for over a second before releasing it.
        Thread.sleep(1100);
        take.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5));
        assertBobGetsTheShownMicroVideo();
    }

    @Test
    public void aMicroVideoRecordedAfterOneCancelledBySlidingUpStillReachesBob() throws Exception {
        View take = microVideoButtonInChatWithBob();
        take.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5));
        // Moving to a negative y and releasing there cancels the first recording. The second press
        // then records normally.
        take.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -50));
        take.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, -50));
        take.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5));
        Thread.sleep(1100);
        take.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5));
        assertBobGetsTheShownMicroVideo();
    }

    @Test
    public void withdrawingASentTextFromItsLongPressMenuReachesBob() throws Exception {
        openChatWithBob();
        EditText input = chat.findViewById(R.id.chat_detail_input);
        input.setText("oops");
        chat.findViewById(R.id.chat_detail_send).performClick();
        ChatPostMessage sent = shown(com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage.class);
        assertEquals("oops", readPost(bobIn).getString("content"));
        await(() -> ChatStatus.Sended == sent.chatStatus);

        ListView rows = chat.findViewById(R.id.chat_detail_message_list);
        // The current latest dialog is kept so the menu opened by the long press can be told apart
        // from it.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        rowOf(rows, sent).findViewById(R.id.chat_right_text_content).performLongClick();
        await(() -> before != ShadowDialog.getLatestDialog());
        ListView menu = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The undo entry's index comes from the same item list the app builds for this message, so
        // the shown menu must hold the undo title at that index.
        int undo = Arrays.asList(ChatMessageMenu.getMessageMenuItems(chat, sent, null)).indexOf(ChatMessageMenu.undoTitle);
        assertEquals(ChatMessageMenu.undoTitle, menu.getAdapter().getItem(undo));
        // Clicking undo sends Bob a post whose first env id is the message's delivery id.
        menu.performItemClick(null, undo, undo);

        assertEquals(sent.deliveryId, readPost(bobIn).getJSONArray("env_ids").getString(0));
        assertTrue(sent.isUndo());
        // A withdrawn message is drawn as a system row.
        assertTrue(rowOf(rows, sent) instanceof com.selnotro.atwork.modules.chat.component.chat.SystemChatItemView);
    }

    @Test
    public void tappingALinkInBobsMessageOpensTheWebView() throws Exception {
        openChatWithBob();
        // Builds a text message addressed to Alice with a link in its content.
        com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage text = new com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage();
        text.deliveryId = "link-1";
        text.to = "u-alice";
        text.mToType = com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType.User;
        text.mBodyType = "TEXT";
        text.mContent = "see http://example.com/page";
        text.deliveryTime = System.currentTimeMillis();
        // Bob writes the encoded message as a frame on his own socket, so it reaches Alice over
        // IM.
        bob.getOutputStream().write(frame(6, new com.selnotro.atwork.im.sdk.codec.PayloadEncoder().encodeBody(text)));
        await(() -> fragment.getShownMessages().contains(text));
        ListView rows = chat.findViewById(R.id.chat_detail_message_list);
        TextView content = rowOf(rows, text).findViewById(R.id.chat_left_text_content);
        android.text.Spanned shown = (android.text.Spanned) content.getText();
        // Takes the clickable spans covering the first character of the link and clicks the first
        // one.
        android.text.style.ClickableSpan[] links = shown.getSpans(shown.toString().indexOf("http"), shown.toString().indexOf("http") + 1, android.text.style.ClickableSpan.class);
        links[0].onClick(content);
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
    }

    /**
     * A fixed exact measure and layout of 480 by 800 gives the list child views without a window.
     */
    private static void layout(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }
}
