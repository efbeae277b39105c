/*
 * Exercises the file picker under Robolectric: it writes notes into external storage and opens the
 * phone storage category, fills the media categories from FakeMediaStore, and seeds a recent file.
 * Each test builds a FileSelectActivity from an intent, finds rows by title with position, taps
 * them with tapRow, and reads the chosen files back from the result intent's "GET_FILE_LIST_FLAG"
 * extra. Two tests check the selection limit, nine from newIntent and five when the compose screen
 * opens the picker, with each refusal shown as a toast.
 */
package com.selnotro.atwork.modules.file.activity;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.infrastructure.model.bing.BingSourceInfo;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.infrastructure.model.setting.SourceType;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.modules.bing.activity.NewBingActivity;
import com.selnotro.atwork.modules.file.sdcard.SdcardFileFragment;
import com.velbevan.db.service.UserDatabase;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Alice picks files on her phone with the file picker: local files, phone storage, then files one
 * by one; the tenth is refused with the picker's toast and the nine go back to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class FileSelectActivityTest {

    @Rule
    public StandInSession session = new StandInSession();

    @After
    public void closeDb() {
        // Alice's user database name is her id plus the configured suffix; the instance is closed
        // before the database is deleted.
        String db = "u-alice" + AppConfig2.USER_DB_SUFFIX;
        UserDatabase.getInstance(session.context, db).close();
        UserDatabase.deleteDatabase(session.context, db);
    }

    public static void tapRow(ListView list, int position) {
        // A fresh row view is clicked with the position as both position and id, and the main
        // looper is idled so the selection is applied before the next tap.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first row whose FileData title matches and fails the test with the missing name
     * otherwise; every item must be a FileData.
     */
    public static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((FileData) list.getAdapter().getItem(i)).title)) {
                return i;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    @Test
    public void pickingPastTheLimitIsRefusedWithTheToast() throws Exception {
        session.loginAlice();
        // Ten notes, note0.txt to note9.txt, so the tenth tap goes one past the limit.
        writeNotes(10);

        Intent intent = FileSelectActivity.newIntent(session.context, FileSelectActivity.SelectMode.UPLOAD, false);
        FileSelectActivity picker = Robolectric.buildActivity(FileSelectActivity.class, intent).setup().get();
        ListView files = openStorage(picker);
        for (int i = 0; i < 10; i++) {
            tapRow(files, position(files, "note" + i + ".txt"));
        }
        // The tenth tap is refused, leaving nine selected, and the toast text is
        // max_select_file_num formatted with "9".
        assertEquals(9, picker.selectedFiles.size());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_desc);
        assertEquals(picker.getString(R.string.max_select_file_num, "9"), toast.getText().toString());

        // The title bar's right text confirms: the picker finishes with RESULT_OK and the nine
        // files in tap order, note0.txt first.
        picker.findViewById(R.id.title_bar_common_right_text).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        List<FileData> picked = (List<FileData>) shadowOf(picker).getResultIntent().getSerializableExtra("GET_FILE_LIST_FLAG");
        assertEquals(9, picked.size());
        assertEquals("note0.txt", picked.get(0).title);
    }

    private static void writeNotes(int count) throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // Creates the external storage directory if it is absent, since FileWriter cannot create a
        // file in a missing folder.
        storage.mkdirs();
        for (int i = 0; i < count; i++) {
            try (FileWriter writer = new FileWriter(new File(storage, "note" + i + ".txt"))) {
                writer.write("note " + i);
            }
        }
    }

    public static ListView openStorage(FileSelectActivity picker) {
        picker.findViewById(R.id.select_local_file_layout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView categories = picker.findViewById(R.id.local_file_folder_listview);
        // Waits until the category list has at least four rows; the row at position 3 must be
        // phone storage, as the fragment check below asserts.
        await(() -> null != categories && categories.getAdapter().getCount() >= 4);
        tapRow(categories, 3);
        assertTrue(picker.getSupportFragmentManager().findFragmentById(R.id.file_select_container) instanceof SdcardFileFragment);
        // The returned list shows the storage folder's files, so the notes written by writeNotes
        // can be found by title.
        return picker.findViewById(R.id.sdcard_file_list_view);
    }

    @Test
    public void aBingsFilePickerRefusesFilesPastTheComposesFreeAttachmentSlots() throws Exception {
        session.loginAlice();
        writeNotes(6);
        // The compose screen starts with an empty attachment list, and its attachment icon opens
        // an action sheet.
        Intent bing = NewBingActivity.createIntent(session.context, new BingSourceInfo(SourceType.USER), new ArrayList<>());
        NewBingActivity compose = Robolectric.buildActivity(NewBingActivity.class, bing).setup().get();
        StandInSession.tapShown(compose.findViewById(R.id.iv_attachment));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The sheet lives in the child fragment manager of the compose screen's first fragment,
        // under the tag "TEXT_POP_DIALOG"; the file item is found by its label.
        DialogFragment sheet = (DialogFragment) compose.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag("TEXT_POP_DIALOG");
        ViewGroup items = sheet.getDialog().findViewById(R.id.action_sheet_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (compose.getString(R.string.label_file_chat_pop).equals(((TextView) items.getChildAt(i)).getText().toString())) {
                items.getChildAt(i).performClick();
            }
        }

        Intent intent = shadowOf(compose).getNextStartedActivity();
        assertEquals(FileSelectActivity.class.getName(), intent.getComponent().getClassName());
        FileSelectActivity picker = Robolectric.buildActivity(FileSelectActivity.class, intent).setup().get();
        ListView files = openStorage(picker);
        for (int i = 0; i < 6; i++) {
            tapRow(files, position(files, "note" + i + ".txt"));
        }
        // A picker opened from the compose screen stops at five, so the sixth of six taps is
        // refused with the same toast formatted with "5".
        assertEquals(5, picker.selectedFiles.size());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_desc);
        assertEquals(picker.getString(R.string.max_select_file_num, "5"), toast.getText().toString());
    }

    /** Picks the one file the category of the picker lists. */
    private FileData pickFromCategory(com.selnotro.atwork.modules.file.adapter.LocalFileAdapter.LocalFileType type) {
        // Builds a new picker for each call, opens its local files and taps the category whose
        // item is the given type, comparing the type by identity with the adapter's items.
        Intent intent = FileSelectActivity.newIntent(session.context, FileSelectActivity.SelectMode.UPLOAD, false);
        FileSelectActivity picker = Robolectric.buildActivity(FileSelectActivity.class, intent).setup().get();
        picker.findViewById(R.id.select_local_file_layout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView categories = picker.findViewById(R.id.local_file_folder_listview);
        await(() -> null != categories && categories.getAdapter().getCount() >= 4);
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            if (type == categories.getAdapter().getItem(i)) {
                tapRow(categories, i);
            }
        }
        ListView files = picker.findViewById(R.id.file_list_view);
        // The category's list must show exactly one row, as it does when FakeMediaStore holds one
        // row of the matching kind; that row is picked and confirmed.
        await(() -> null != files && null != files.getAdapter() && 1 == files.getAdapter().getCount());
        tapRow(files, 0);
        picker.findViewById(R.id.title_bar_common_right_text).performClick();
        List<FileData> picked = (List<FileData>) shadowOf(picker).getResultIntent().getSerializableExtra("GET_FILE_LIST_FLAG");
        assertEquals(1, picked.size());
        return picked.get(0);
    }

    @Test
    public void theImageAudioAndVideoCategoriesListThePhonesMediaToPick() throws Exception {
        session.loginAlice();
        // FakeMediaStore's rows are static, so they are cleared before one image, one audio and
        // one video row are added; the provider is then registered under the media store authority
        // so the picker's queries reach it.
        FakeMediaStore.clear();
        FakeMediaStore.add("images", "/sdcard/DCIM/cat.jpg", "cat", 2048);
        FakeMediaStore.add("audio", "/sdcard/Music/song.mp3", "song", 4096);
        FakeMediaStore.add("video", "/sdcard/Movies/clip.mp4", "clip", 8192);
        Robolectric.setupContentProvider(FakeMediaStore.class, android.provider.MediaStore.AUTHORITY);

        assertEquals("/sdcard/DCIM/cat.jpg", pickFromCategory(com.selnotro.atwork.modules.file.adapter.LocalFileAdapter.LocalFileType.Image).filePath);
        FileData song = pickFromCategory(com.selnotro.atwork.modules.file.adapter.LocalFileAdapter.LocalFileType.Audio);
        assertEquals("/sdcard/Music/song.mp3", song.filePath);
        // Besides the path, the audio pick carries the File_Audio type.
        assertEquals(FileData.FileType.File_Audio, song.fileType);
        assertEquals("/sdcard/Movies/clip.mp4", pickFromCategory(com.selnotro.atwork.modules.file.adapter.LocalFileAdapter.LocalFileType.Video).filePath);
    }

    @Test
    public void aRecentFileIsOfferedFirstAndPicked() throws Exception {
        session.loginAlice();
        File sent = new File(session.context.getCacheDir(), "sent.pdf");
        try (FileWriter writer = new FileWriter(sent)) {
            writer.write("sent before");
        }
        FileData recent = new FileData();
        recent.filePath = sent.getAbsolutePath();
        recent.title = sent.getName();
        recent.size = sent.length();
        // Saves sent.pdf as a recent file, with its path, name and size, before the picker opens.
        com.velbevan.db.service.dao.RecentFileDao.getInstance().saveRecentFile(recent);

        Intent intent = FileSelectActivity.newIntent(session.context, FileSelectActivity.SelectMode.SEND, false);
        FileSelectActivity picker = Robolectric.buildActivity(FileSelectActivity.class, intent).setup().get();
        // In SEND mode the recent files list is read at once, without opening local files, once it
        // has at least one row.
        ListView list = picker.findViewById(R.id.recent_files_listview);
        await(() -> null != list.getAdapter() && 0 < list.getAdapter().getCount());
        tapRow(list, position(list, "sent.pdf"));
        picker.findViewById(R.id.title_bar_common_right_text).performClick();
        List<FileData> picked = (List<FileData>) shadowOf(picker).getResultIntent().getSerializableExtra("GET_FILE_LIST_FLAG");
        // The confirmed result carries the recent file's absolute path.
        assertEquals(sent.getAbsolutePath(), picked.get(0).filePath);
    }
}
