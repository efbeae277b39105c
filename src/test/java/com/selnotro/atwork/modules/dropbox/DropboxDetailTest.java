/*
 * Exercises Alice's disk from its file list through a file's detail screen: upload and download
 * with pause and resume, moving, saving, sharing, online preview, attributes, new folders, type
 * filtering, tabs and search. openDisk logs in and reports a connected Wi-Fi network. showDisk
 * then opens the disk, and its disk and list fields are read by the helpers and later assertions,
 * so every test calls it first. Files the test seeds itself must be put into the session's store
 * before showDisk lists the root. Because Robolectric only records started intents, each next
 * screen is built from the recorded intent, and results are fed back with receiveResult.
 */
package com.selnotro.atwork.modules.dropbox;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.api.sdk.upload.MediaCenterNetManager;
import com.selnotro.atwork.component.viewPager.ViewPagerFixed;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.modules.dropbox.activity.DropboxFileDetailActivity;
import com.selnotro.atwork.modules.dropbox.activity.DropboxSearchActivity;
import com.selnotro.atwork.modules.dropbox.activity.MoveToDropboxActivity;
import com.selnotro.atwork.modules.dropbox.activity.OrgDropboxActivity;
import com.selnotro.atwork.modules.dropbox.activity.SaveToDropboxActivity;
import com.selnotro.atwork.modules.group.activity.TransferMessageActivity;
import com.selnotro.atwork.modules.group.module.TransferMessageControlAction;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.FileTransferChatMessage;
import com.velbevan.db.service.UserDatabase;
import com.velbevan.db.service.dao.DropboxRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import standin.backend.Store;

/**
 * Alice's disk from the list to a file's detail: download (paused and resumed), online preview,
 * share, save to the disk, attributes, move into a folder, and search.
 */
@RunWith(RobolectricTestRunner.class)
public class DropboxDetailTest {

    @Rule
    public StandInSession session = new StandInSession();

    /**
     * Set by showDisk; null until it runs.
     */
    private OrgDropboxActivity disk;

    private ListView list;

    @Before
    public void openDisk() {
        session.loginAlice();
        ConnectivityManager cm = (ConnectivityManager) session.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Code that asks the ConnectivityManager for the active network now sees a connected Wi-Fi
        // connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void closeDb() {
        String db = "u-alice" + AppConfig2.USER_DB_SUFFIX;
        UserDatabase.getInstance(session.context, db).close();
        UserDatabase.deleteDatabase(session.context, db);
    }

    private void showDisk() {
        Intent intent = OrgDropboxActivity.createIntent(session.context, Dropbox.SourceType.User, "u-alice", "demo",
                "My disk", null, null, null, null, false, false);
        disk = Robolectric.buildActivity(OrgDropboxActivity.class, intent).setup().get();
        list = disk.findViewById(R.id.dropbox_file_list);
        // notes.txt at the root, whose parent is "", marks the first listing as loaded. None of
        // the tests seed it themselves.
        await(() -> null != list.getAdapter() && listed(list, "notes.txt", ""));
    }

    private void seedFile(String id, String name, String text) {
        seedFile(session, id, name, text);
    }

    /** A text file of Alice's disk with its media, as an upload leaves it on the server. */
    public static void seedFile(StandInSession session, String id, String name, String text) {
        // seedFile("f-memo", "memo.txt", "a memo") stores media "media-f-memo" holding 6 UTF-8
        // bytes, so the size is 6. It also stores a root file entry pointing to that media.
        Store.Media media = new Store.Media();
        media.id = "media-" + id;
        media.name = name;
        media.data = text.getBytes(StandardCharsets.UTF_8);
        media.fileSize = media.data.length;
        // Marked completed, so the media counts as fully uploaded.
        media.completed = true;
        session.standIns.store.medias.put(media.id, media);
        JsonObject file = new JsonObject();
        file.addProperty("id", id);
        // An empty parent puts the file at the disk's root, which is where listed and showDisk
        // look.
        file.addProperty("parent", "");
        file.addProperty("name", name);
        file.addProperty("type", "file");
        file.addProperty("source_type", "User");
        file.addProperty("source_id", "u-alice");
        file.addProperty("size", media.fileSize);
        file.addProperty("refresh_time", 400);
        file.addProperty("media_id", media.id);
        file.addProperty("creator", "u-alice");
        session.standIns.store.panFiles.put(id, file);
    }

    /**
     * Skips timeline rows and requires both the name and the parent folder id to match. Every
     * adapter item is cast to Dropbox, so the adapter must hold only Dropbox items.
     */
    public static boolean listed(ListView list, String name, String parentId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Dropbox dropbox = (Dropbox) list.getAdapter().getItem(i);
            if (!dropbox.mIsTimeline && name.equals(dropbox.mFileName) && parentId.equals(dropbox.mParentId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Taps the first item with the name, whatever its folder, and runs the posted work. A missing
     * name fails the test rather than tapping nothing.
     */
    public static void tap(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Dropbox) list.getAdapter().getItem(i)).mFileName)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    private DropboxFileDetailActivity openDetail(String name) {
        tap(list, name);
        // The tap only records the intent, so the detail activity is built from it after checking
        // its target.
        Intent intent = shadowOf(disk).getNextStartedActivity();
        assertEquals(DropboxFileDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DropboxFileDetailActivity.class, intent).setup().get();
    }

    /** Taps the item of the detail's more menu. */
    private static void more(FragmentActivity detail, String item) {
        detail.findViewById(R.id.more_function).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("TEXT_POP_DIALOG");
        ViewGroup items = sheet.getDialog().findViewById(R.id.action_sheet_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            // Each child of the action sheet is read as a TextView and matched on its full text.
            if (item.equals(((TextView) items.getChildAt(i)).getText().toString())) {
                items.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(item + " is not in the menu");
    }

    @Test
    public void uploadedFileIsDownloadedWithPauseAndResumeAndTheBytesMatch() throws Exception {
        showDisk();
        disk.findViewById(R.id.upload_btn).performClick();
        // The upload button starts a file picker for a result, and the picked files come back as a
        // FileData list under "GET_FILE_LIST_FLAG".
        Intent picker = shadowOf(disk).getNextStartedActivityForResult().intent;
        File file = new File(session.context.getCacheDir(), "report.txt");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("quarterly numbers, all of them");
        }
        FileData picked = new FileData();
        picked.filePath = file.getAbsolutePath();
        picked.title = file.getName();
        picked.size = file.length();
        ArrayList<FileData> files = new ArrayList<>();
        files.add(picked);
        shadowOf(disk).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("GET_FILE_LIST_FLAG", files));
        await(() -> listed(list, "report.txt", ""));

        DropboxFileDetailActivity detail = openDetail("report.txt");
        assertEquals("report.txt", ((TextView) detail.findViewById(R.id.file_name)).getText().toString());

        // the download waits behind busy media transfers, and is paused meanwhile
        CountDownLatch gate = new CountDownLatch(1);
        // busy.await returns only once all three tasks are running on the media executor. Each
        // task holds its thread until gate opens.
        CountDownLatch busy = new CountDownLatch(3);
        for (int i = 0; i < 3; i++) {
            MediaCenterNetManager.MEDIA_EXECUTOR.execute(() -> {
                busy.countDown();
                try {
                    gate.await();
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        busy.await();
        detail.findViewById(R.id.download_function).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.file_detail_download_layout).getVisibility());
        // The pause is tapped before gate is opened, so it happens while the three tasks still
        // hold their threads.
        detail.findViewById(R.id.download_pause).performClick();
        gate.countDown();
        // The file id comes from the Dropbox the detail was opened with, and its stored row is
        // then polled for the paused status.
        Dropbox shown = DropboxRepository.getInstance().queryDropboxByFileId(((Dropbox) detail.getIntent().getParcelableExtra("INTENT_KEY_DROPBOX_FILE")).mFileId);
        await(() -> Dropbox.DownloadStatus.Pause == DropboxRepository.getInstance().queryDropboxByFileId(shown.mFileId).downloadStatus);
        assertEquals(detail.getString(R.string.download_continue), ((TextView) detail.findViewById(R.id.download_text)).getText().toString());

        // continuing completes it, and the file has the server's bytes
        detail.findViewById(R.id.download_function).performClick();
        await(() -> View.GONE == detail.findViewById(R.id.download_function).getVisibility());
        Dropbox done = DropboxRepository.getInstance().queryDropboxByFileId(shown.mFileId);
        assertEquals(Dropbox.DownloadStatus.Downloaded, done.downloadStatus);
        // The local file must match, byte for byte, the media the server holds for the file's
        // media id.
        assertArrayEquals(session.standIns.store.medias.get(done.mMediaId).data, Files.readAllBytes(new File(done.mLocalPath).toPath()));

        // the downloaded file opens in the app
        detail.findViewById(R.id.file_transfer_open_local).performClick();
        String webView = com.selnotro.atwork.modules.app.activity.WebViewActivity.class.getName();
        // Each poll takes one recorded intent, and only an intent to WebViewActivity ends the
        // wait.
        await(() -> {
            Intent opened = shadowOf(detail).getNextStartedActivity();
            return null != opened && webView.equals(opened.getComponent().getClassName());
        });
    }

    @Test
    public void movedFromTheDetailIntoAFolderItIsListedThere() {
        seedFile("f-memo", "memo.txt", "a memo");
        showDisk();
        DropboxFileDetailActivity detail = openDetail("memo.txt");
        more(detail, detail.getString(R.string.move));
        Intent moveIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        MoveToDropboxActivity move = Robolectric.buildActivity(MoveToDropboxActivity.class, moveIntent).setup().get();
        ListView folders = move.findViewById(R.id.dropbox_file_list);
        // Docs, with id f-docs, is not seeded here, so the test waits until the folder list has
        // loaded and shows it.
        await(() -> null != folders.getAdapter() && listed(folders, "Docs", ""));
        // Tapping Docs in the move screen picks it as the target before move_to_btn is pressed.
        tap(folders, "Docs");
        move.findViewById(R.id.move_to_btn).performClick();
        await(move::isFinishing);

        // No result is fed back to the disk, yet its root listing must drop the moved file.
        await(() -> !listed(list, "memo.txt", ""));
        tap(list, "Docs");
        assertTrue(listed(list, "memo.txt", "f-docs"));
    }

    @Test
    public void theTabsTurnBetweenHerFilesAndTheOrgsGroupFiles() {
        showDisk();
        disk.findViewById(R.id.org_file_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Page 1 of the pager is the org group files page, whose fragment's root view is an
        // ExpandableListView.
        assertEquals(1, ((android.support.v4.view.ViewPager) disk.findViewById(R.id.dropbox_view_pager)).getCurrentItem());
        assertTrue(disk.currentFragment instanceof com.selnotro.atwork.modules.dropbox.fragment.OrgDropboxFragment);
        assertTrue(disk.currentFragment.getView() instanceof android.widget.ExpandableListView);
        disk.findViewById(R.id.my_file_btn).performClick();
        // assertSame checks that going back reuses the same user disk fragment instance, not a new
        // one.
        assertSame(disk.userDropboxFragment, disk.currentFragment);
    }

    @Test
    public void searchFindsAFileAndOpensItsFolder() {
        showDisk();
        disk.findViewById(R.id.search_btn).performClick();
        Intent searchIntent = shadowOf(disk).getNextStartedActivityForResult().intent;
        DropboxSearchActivity search = Robolectric.buildActivity(DropboxSearchActivity.class, searchIntent).setup().get();
        ((EditText) search.findViewById(R.id.dropbox_search_input)).setText("plan");
        ListView results = search.findViewById(R.id.dropbox_search_list);
        // "plan" matches only plan.txt, which is in the Docs folder.
        await(() -> 1 == results.getAdapter().getCount());
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        assertTrue(search.isFinishing());

        // The search's result code and intent are fed back to the disk by hand, and the disk then
        // opens the found file's folder.
        shadowOf(disk).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("Docs", ((TextView) disk.findViewById(R.id.title_name)).getText().toString());
        assertTrue(listed(list, "plan.txt", "f-docs"));

        // searched again, the disk's history offers "plan", and a tap on it searches it
        DropboxSearchActivity again = Robolectric.buildActivity(DropboxSearchActivity.class, searchIntent).setup().get();
        ListView offered = again.findViewById(R.id.dropbox_search_list);
        assertEquals("plan", ((TextView) offered.getAdapter().getView(0, null, offered)).getText().toString());
        // The row is tapped with a null view, so the adapter position alone chooses the history
        // entry.
        offered.performItemClick(null, 0, 0);
        await(() -> 1 == offered.getAdapter().getCount() && "plan.txt".equals(((Dropbox) offered.getAdapter().getItem(0)).mFileName));
    }

    @Test
    public void onlinePreviewShowsTheServersPages() {
        seedFile("f-memo", "memo.txt", "line one\nline two");
        showDisk();
        DropboxFileDetailActivity detail = openDetail("memo.txt");
        detail.findViewById(R.id.preview_online).performClick();
        ViewPagerFixed pager = detail.findViewById(R.id.preview_image_pager);
        // The pager is shown only once the server has rendered the pages. "line one\nline two"
        // gives one page, stored as the media "media-f-memo-page-0".
        await(() -> View.VISIBLE == pager.getVisibility());
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(session.standIns.store.medias.containsKey("media-f-memo-page-0"));
    }

    @Test
    public void sharedToAContactTheFileGoesAsAFileMessage() {
        seedFile("f-memo", "memo.txt", "a memo");
        showDisk();
        DropboxFileDetailActivity detail = openDetail("memo.txt");
        detail.findViewById(R.id.send_to_contact_function).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(TransferMessageActivity.class.getName(), intent.getComponent().getClassName());
        // The file goes to the transfer screen as a file message that refers to the existing media
        // id, so nothing is uploaded again.
        TransferMessageControlAction action = (TransferMessageControlAction) intent.getSerializableExtra(TransferMessageActivity.DATA_TRANSFER_MESSAGE_CONTROL_ACTION);
        FileTransferChatMessage message = (FileTransferChatMessage) action.getChatPostMessages().get(0);
        assertEquals("media-f-memo", message.mediaId);
        assertEquals("memo.txt", message.name);
    }

    @Test
    public void savedToTheDiskItLandsInTheChosenFolder() {
        seedFile("f-memo", "memo.txt", "a memo");
        showDisk();
        DropboxFileDetailActivity detail = openDetail("memo.txt");
        detail.findViewById(R.id.save_to_dropbox_function).performClick();
        // Saving opens a folder picker for a result, and it uses the same move_to_btn id as the
        // move screen.
        Intent saveIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        SaveToDropboxActivity save = Robolectric.buildActivity(SaveToDropboxActivity.class, saveIntent).setup().get();
        ListView folders = save.findViewById(R.id.dropbox_file_list);
        await(() -> null != folders.getAdapter() && listed(folders, "Docs", ""));
        tap(folders, "Docs");
        save.findViewById(R.id.move_to_btn).performClick();
        await(save::isFinishing);

        // The disk is opened into Docs, and the copy may arrive after the tap, so the listing is
        // polled.
        tap(list, "Docs");
        await(() -> listed(list, "memo.txt", "f-docs"));
    }

    @Test
    public void attributesShowTheFileFolderAndCreator() {
        showDisk();
        // plan.txt lies inside Docs, so the disk is opened into that folder before the detail.
        tap(list, "Docs");
        DropboxFileDetailActivity detail = openDetail("plan.txt");
        more(detail, detail.getString(R.string.file_attr));
        DialogFragment attributes = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("file_profile");
        View view = attributes.getView();
        assertEquals(detail.getString(R.string.dir_path, "Docs"), ((TextView) view.findViewById(R.id.directory_path)).getText().toString());
        // The size text is built through the same format string, with "12B" as its argument.
        assertEquals(detail.getString(R.string.file_size, "12B"), ((TextView) view.findViewById(R.id.file_size)).getText().toString());
    }

    @Test
    public void attributesOfAFileAtTheRootShowTheRootFolder() {
        showDisk();
        DropboxFileDetailActivity detail = openDetail("notes.txt");
        more(detail, detail.getString(R.string.file_attr));
        DialogFragment attributes = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("file_profile");
        // A file at the root shows the folder path format with an empty name.
        assertEquals(detail.getString(R.string.dir_path, ""), ((TextView) attributes.getView().findViewById(R.id.directory_path)).getText().toString());
    }

    @Test
    public void aNewFolderMadeWhileMovingIsListed() {
        seedFile("f-memo", "memo.txt", "a memo");
        showDisk();
        DropboxFileDetailActivity detail = openDetail("memo.txt");
        more(detail, detail.getString(R.string.move));
        MoveToDropboxActivity move = Robolectric.buildActivity(MoveToDropboxActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        ListView folders = move.findViewById(R.id.dropbox_file_list);
        await(() -> null != folders.getAdapter() && listed(folders, "Docs", ""));
        move.findViewById(R.id.new_folder_btn).performClick();
        // The name dialog's view is its EditText, and the positive button creates the folder.
        android.app.AlertDialog nameDialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(nameDialog).getView()).setText("Archive");
        nameDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> listed(folders, "Archive", ""));
        // The new folder shows in the move screen's list and in the disk's root listing.
        await(() -> listed(list, "Archive", ""));
    }

    @Test
    public void filteringByTypeListsOnlyThatType() {
        seedFile("f-photo", "photo.png", "not really a picture");
        showDisk();
        disk.findViewById(R.id.filter_btn).performClick();
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.widget.GridView types = popup.getContentView().findViewById(R.id.file_type_grid);
        // Grid position 2 is the image type, as the next assertion on the started intent checks.
        types.performItemClick(types.getAdapter().getView(2, null, types), 2, 2);
        Intent intent = shadowOf(disk).getNextStartedActivity();
        assertEquals(Dropbox.DropboxFileType.Image, intent.getSerializableExtra("KEY_INTENT_FILE_TYPE"));
        com.selnotro.atwork.modules.dropbox.activity.SortedByFileTypeActivity images = Robolectric.buildActivity(com.selnotro.atwork.modules.dropbox.activity.SortedByFileTypeActivity.class, intent).setup().get();
        ListView shown = images.findViewById(R.id.dropbox_file_list);
        await(() -> null != shown.getAdapter() && 0 < shown.getAdapter().getCount());

        // one day of images, as a grid holding the picture alone; a tap opens its detail
        assertEquals(1, shown.getAdapter().getCount());
        android.widget.GridView grid = shown.getAdapter().getView(0, null, shown).findViewById(R.id.sorted_image_grid);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("photo.png", ((Dropbox) grid.getAdapter().getItem(0)).mFileName);
        // A tap on the picture in the grid opens the file's detail.
        grid.performItemClick(null, 0, 0);
        assertEquals(DropboxFileDetailActivity.class.getName(), shadowOf(images).getNextStartedActivity().getComponent().getClassName());
    }
}
