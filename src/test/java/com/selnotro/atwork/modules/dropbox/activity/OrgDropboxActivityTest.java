/*
 * Drives the disk screens end to end under Robolectric: each test builds activities from the
 * intents the previous screen started, taps rows and menu items through the helpers below, and
 * polls with await until the file list shows the change. The helpers share one pattern: find a row
 * or item by its file name or label, click it, then idle the main looper so posted work runs
 * before the next step. The session rule supplies the context and login, and the @After method
 * clears Alice's data after each test.
 */
package com.selnotro.atwork.modules.dropbox.activity;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.modules.aboutme.MeTabTest;
import com.selnotro.atwork.modules.aboutme.model.ListItemType;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.velbevan.db.service.dao.DropboxRepository;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Alice opens her own disk (as the Me tab's row does), uploads two files through the file picker,
 * renames one and deletes the other from their details, and the listing shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class OrgDropboxActivityTest {

    /**
     * Supplies the application context and Alice's login used below; as a JUnit rule it wraps
     * every test.
     */
    @Rule
    public StandInSession session = new StandInSession();

    @After
    public void closeDb() throws Exception {
        // Runs after every test, pass or fail, for the user id "u-alice" that the second test logs
        // in as.
        session.closeImAndDeleteDatabase("u-alice");
    }

    /**
     * Returns the file names of listed entries in adapter order, skipping any whose mIsTimeline is
     * set or whose mParentId is not the empty string; every adapter item must be a Dropbox, and
     * callers first check that the adapter is non-null, as the await conditions do.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Dropbox dropbox = (Dropbox) list.getAdapter().getItem(i);
            if (!dropbox.mIsTimeline && "".equals(dropbox.mParentId)) {
                names.add(dropbox.mFileName);
            }
        }
        return names;
    }

    /**
     * Unlike names, it searches every entry, whatever its parent or timeline flag, and returns the
     * first whose file name matches; a missing name fails the test with an AssertionError naming
     * the file.
     */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((Dropbox) list.getAdapter().getItem(i)).mFileName)) {
                return i;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    private static void tap(ListView list, String name) {
        int position = position(list, name);
        // Builds a fresh row view for the position and passes the position as both position and
        // id; idling afterwards runs whatever the click posted to the main looper.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DropboxFileDetailActivity openDetail(OrgDropboxActivity disk, ListView list, String name) {
        tap(list, name);
        // The tap is expected to have started the detail screen, whose intent the shadow recorded;
        // setup then runs it through create, start and resume.
        Intent intent = shadowOf(disk).getNextStartedActivity();
        return Robolectric.buildActivity(DropboxFileDetailActivity.class, intent).setup().get();
    }

    private static void more(DropboxFileDetailActivity detail, int item) {
        detail.findViewById(R.id.more_function).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The more button shows an action sheet as a dialog fragment tagged "TEXT_POP_DIALOG"; its
        // rows are TextViews, and each whose text equals the string resource item is clicked, so a
        // label that appears nowhere clicks nothing.
        android.view.ViewGroup items = ((android.support.v4.app.DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("TEXT_POP_DIALOG"))
                .getDialog().findViewById(R.id.action_sheet_items);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (detail.getString(item).equals(((android.widget.TextView) items.getChildAt(i)).getText().toString())) {
                items.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    private static File file(File dir, String name, String text) throws Exception {
        File file = new File(dir, name);
        // The writer is closed before returning, so the caller's file.length() sees all the text;
        // FileWriter uses the platform default charset.
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file;
    }

    /** As packaged, the Me tab's disk, on its Organization files tab, lists the demo org's group, which opens its disk and its file. */
    @Test
    public void theOrgFilesTabListsTheSeededGroupAndOpensItsFile() throws Exception {
        // Opens the disk the way the Me tab does: tapping its DROPBOX row must start an activity,
        // whose intent builds the disk screen.
        MainActivity main = MeTabTest.openMeTab();
        assertTrue(MeTabTest.tapRow(main, ListItemType.DROPBOX));
        OrgDropboxActivity disk = Robolectric.buildActivity(OrgDropboxActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        StandInSession.tapShown(disk.findViewById(R.id.org_file_btn));
        shadowOf(Looper.getMainLooper()).idle();
        // The organization tab's fragment view is an expandable list; clicking the org header at
        // flat position 0 expands it, so flat position 1 becomes its first group, "Demo Org
        // Staff".
        ExpandableListView orgs = (ExpandableListView) disk.orgDropboxFragment.getView();
        View org = orgs.getAdapter().getView(0, null, orgs);
        assertEquals("Demo Org", ((TextView) org).getText().toString());
        orgs.performItemClick(org, 0, 0);
        View group = orgs.getAdapter().getView(1, null, orgs);
        assertEquals("Demo Org Staff", ((TextView) ((android.view.ViewGroup) group).getChildAt(0)).getText().toString());
        orgs.performItemClick(group, 1, 1);

        // Clicking the group starts a second disk screen for that group's files.
        OrgDropboxActivity files = Robolectric.buildActivity(OrgDropboxActivity.class, shadowOf(disk).getNextStartedActivity()).setup().get();
        ListView list = files.findViewById(R.id.dropbox_file_list);
        await(() -> null != list.getAdapter() && names(list).contains("minutes.txt"));
        DropboxFileDetailActivity detail = openDetail(files, list, "minutes.txt");
        StandInSession.tapShown(detail.findViewById(R.id.download_function));
        // The download button is hidden once the download completes; after that, the repository
        // record for "f-group-minutes" has a local path whose bytes are read back as UTF-8.
        await(() -> View.GONE == detail.findViewById(R.id.download_function).getVisibility());
        Dropbox done = DropboxRepository.getInstance().queryDropboxByFileId("f-group-minutes");
        assertEquals("Minutes of the Monday meeting", new String(Files.readAllBytes(new File(done.mLocalPath).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aliceUploadsTwoFilesRenamesOneAndDeletesTheOther() throws Exception {
        session.loginAlice();
        ConnectivityManager cm = (ConnectivityManager) session.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports an active, connected Wi-Fi network, so any connectivity check the upload makes
        // finds one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // Builds Alice's own disk directly as a User source with her id, leaving the remaining
        // optional arguments null or false.
        Intent intent = OrgDropboxActivity.createIntent(session.context, Dropbox.SourceType.User, "u-alice", "demo",
                "My disk", null, null, null, null, false, false);
        OrgDropboxActivity disk = Robolectric.buildActivity(OrgDropboxActivity.class, intent).setup().get();
        ListView list = disk.findViewById(R.id.dropbox_file_list);
        // Waits for an entry already on Alice's disk, notes.txt, before starting.
        await(() -> null != list.getAdapter() && names(list).contains("notes.txt"));

        // the upload button opens the file picker, whose result is the two picked files
        disk.findViewById(R.id.upload_btn).performClick();
        // The picker is started for a result, which is how the upload receives the chosen files
        // back.
        Intent picker = shadowOf(disk).getNextStartedActivityForResult().intent;
        assertEquals(FileSelectActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<FileData> picked = new ArrayList<>();
        for (String name : new String[]{"report.txt", "draft.txt"}) {
            FileData fileData = new FileData();
            // Each picked file exists in the cache directory with the text "text of " plus its
            // name, for example "text of report.txt", and its size is read after writing.
            File file = file(session.context.getCacheDir(), name, "text of " + name);
            fileData.filePath = file.getAbsolutePath();
            fileData.title = name;
            fileData.size = file.length();
            picked.add(fileData);
        }
        // Returns the picked list under "GET_FILE_LIST_FLAG", the key FileSelectActivity's result
        // carries, with RESULT_OK.
        shadowOf(disk).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("GET_FILE_LIST_FLAG", picked));
        await(() -> names(list).contains("report.txt") && names(list).contains("draft.txt"));

        // rename report.txt from its detail's menu
        more(openDetail(disk, list, "report.txt"), R.string.rename);
        // Choosing rename opens an alert dialog whose custom view is the name field; the positive
        // button submits "final.txt".
        AlertDialog nameDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(nameDialog).getView()).setText("final.txt");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> names(list).contains("final.txt"));

        // delete draft.txt from its detail's menu, confirming
        DropboxFileDetailActivity detail = openDetail(disk, list, "draft.txt");
        more(detail, R.string.delete);
        // The delete item opens a confirmation dialog; tapping its confirm view performs the
        // delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_confirm).performClick();
        await(() -> !names(list).contains("draft.txt"));
        assertTrue(detail.isFinishing());

        List<String> shown = names(list);
        // After both changes, final.txt replaces report.txt, and the entries present before the
        // uploads, notes.txt and Docs, are still listed.
        assertTrue(shown.toString(), shown.contains("final.txt") && !shown.contains("report.txt"));
        assertTrue(shown.contains("notes.txt") && shown.contains("Docs"));
    }
}
