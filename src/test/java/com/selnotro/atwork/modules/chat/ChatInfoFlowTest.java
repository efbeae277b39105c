package com.selnotro.atwork.modules.chat;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static com.selnotro.atwork.api.sdk.StandInSession.loginOnLoginScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selnotro.atwork.AppLauncher;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.im.sdk.SocketManager;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.activity.ChatInfoActivity;
import com.selnotro.atwork.modules.chat.activity.DiscussionQrcodeActivity;
import com.selnotro.atwork.modules.group.activity.DiscussionListActivity;
import com.selnotro.atwork.modules.group.activity.DiscussionMemberSelectActivity;
import com.selnotro.atwork.modules.group.activity.DiscussionModifyActivity;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.login.LoginFlowTest;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.velbevan.db.service.UserDatabase;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Chat info of a group, opened from its chat screen's title bar, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatInfoFlowTest {

    @Rule
    public StandInSession session = new StandInSession();

    /**
     * Account id of whoever logged in; login sets it and closeSession uses it to close that user's
     * IM connection and delete that user's database.
     */
    private String loginUser;

    /**
     * The chat screen opened last. openChatInfo sets it, and the @-mention and roaming tests later
     * type into it or read its fragment.
     */
    private ChatDetailActivity chat;

    /**
     * Bob's IM socket, set only in tests that connect him.
     */
    private java.net.Socket bob;

    @After
    public void closeSession() throws Exception {
        // Null in tests that never connect Bob.
        if (null != bob) {
            bob.close();
        }
        session.closeImAndDeleteDatabase(loginUser);
    }

    private JsonObject group() {
        return session.standIns.store.discussions.get("d-team");
    }

    /** A group "Team" owned by owner, as the stand-in stores one it created. */
    private void seedGroup(String owner, String... members) {
        // Each member handle names the group, the user and domain demo. The owner is not added to
        // members here, so callers list the owner among the members as well.
        JsonArray list = new JsonArray();
        for (String member : members) {
            JsonObject handle = new JsonObject();
            handle.addProperty("discussion_id", "d-team");
            handle.addProperty("user_id", member);
            handle.addProperty("domain_id", "demo");
            list.add(handle);
        }
        // Unlike the member handles, the owner handle carries no discussion_id.
        JsonObject ownerHandle = new JsonObject();
        ownerHandle.addProperty("user_id", owner);
        ownerHandle.addProperty("domain_id", "demo");
        JsonObject discussion = new JsonObject();
        discussion.addProperty("discussion_id", "d-team");
        discussion.addProperty("domain_id", "demo");
        discussion.addProperty("name", "Team");
        discussion.addProperty("intro", "");
        discussion.addProperty("avatar", "");
        discussion.add("owner", ownerHandle);
        discussion.add("members", list);
        // Tests call this before login, so the login's data sync finds the group.
        session.standIns.store.discussions.put("d-team", discussion);
    }

    private boolean isMember(String userId) {
        // Scans the members array while holding the store's monitor, so the scan cannot interleave
        // with code that changes the store under the same lock.
        synchronized (session.standIns.store) {
            for (JsonElement member : group().getAsJsonArray("members")) {
                if (userId.equals(member.getAsJsonObject().get("user_id").getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    private MainActivity login(String username, String userId) throws Exception {
        // Set before logging in, so closeSession cleans up the right user even if the login below
        // fails.
        loginUser = userId;
        // Password is the username with -secret appended, e.g. carol logs in with carol-secret.
        return loginOnLoginScreen(username, username + "-secret");
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the shadow's queue, so successive calls walk
        // through the started screens in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        // Fails at once when a different screen was started than the one expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Robolectric records started activities without launching them, so the screen is built
        // from the same intent and run through setup.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The group's chat from the group list, then chat info from its title bar. */
    private ChatInfoActivity openChatInfo(MainActivity main) {
        // the login's data sync stores the groups in the background
        await(() -> !com.selnotro.atwork.manager.DiscussionManager.getInstance().getDiscussions().isEmpty());
        // The group list is built straight from its intent, not reached by a tap on the main
        // screen.
        DiscussionListActivity groups = Robolectric.buildActivity(DiscussionListActivity.class, DiscussionListActivity.getIntent(main)).setup().get();
        ListView list = groups.findViewById(R.id.contact_simple_list);
        tapGroup(list, "Team");
        // Stored in the chat field for tests that later type or read messages in the group chat.
        chat = next(groups, ChatDetailActivity.class);
        chat.findViewById(R.id.title_bar_common_right_text).performClick();
        ChatInfoActivity info = next(chat, ChatInfoActivity.class);
        // The group name showing on chat info means the group has loaded.
        await(() -> "Team".equals(text(info, R.id.chat_info_group_name)));
        return info;
    }

    /** Taps the group list's row of the group, once it is listed (the seed's org group is listed too). */
    public static void tapGroup(ListView list, String name) {
        // One-element array so the lambda can write the position it finds; -1 means not found yet.
        int[] row = {-1};
        await(() -> {
            // Rescans the whole adapter on every poll and copes with an adapter that is not set
            // yet; when several items equal the name, the last index wins.
            for (int i = 0; null != list.getAdapter() && i < list.getAdapter().getCount(); i++) {
                row[0] = name.equals(list.getAdapter().getItem(i)) ? i : row[0];
            }
            return -1 < row[0];
        });
        // Passes no row view, so the item-click handler gets only the position and id.
        list.performItemClick(null, row[0], row[0]);
    }

    /** Waits until the group's settings from the server have set chat info's switches. */
    private static void awaitGroupSettings(ChatInfoActivity info) {
        // Chat info holds its fragment first in the fragment manager.
        Object fragment = info.getSupportFragmentManager().getFragments().get(0);
        // The field is read by reflection and must hold a long; per the comment above, -1 means
        // the settings have not arrived yet.
        await(() -> -1L != (long) org.robolectric.util.ReflectionHelpers.getField(fragment, "lastUpdateTime"));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // Reads the newest toast's text from its custom view's toast_desc; it throws when no toast
        // has been shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_desc)).getText().toString();
    }

    private static void layout(View view) {
        // Width fixed at 480 and height up to 1600, then laid out at the measured height, so lists
        // and grids create rows for as much content as fits in 1600 pixels.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 480, view.getMeasuredHeight());
    }

    /** The grid's member row (ChatInfoContactItemView) showing a member's name. */
    private static View memberCell(AbsListView grid, String name) {
        // The instanceof test runs before the name compare, so cells without a name view, such as
        // add or remove cells, are never read. When no member cell shows the name, it fails with
        // an AssertionError naming the member.
        layout(grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView nameView = grid.getChildAt(i).findViewById(R.id.user_list_name);
            if (grid.getChildAt(i) instanceof com.selnotro.atwork.modules.contact.component.ChatInfoContactItemView && name.equals(nameView.getText().toString())) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no cell " + name);
    }

    private static void awaitOrToast(java.util.function.BooleanSupplier done) {
        try {
            await(done);
        } catch (AssertionError e) {
            // When await gives up with an AssertionError, the failure is rethrown carrying the
            // latest toast's text, or null if none was shown, so a failed wait reports what the
            // app last toasted.
            throw new AssertionError("timed out, toast: " + (null == ShadowToast.getLatestToast() ? null : toast()), e);
        }
    }

    private static void confirmAlert() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks the shown dialogs newest first and confirms the first AtworkAlertDialog that is
        // still showing; dismissed alerts are passed over.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog instanceof AtworkAlertDialog && dialog.isShowing()) {
                dialog.findViewById(R.id.tv_alert_confirm).performClick();
                return;
            }
        }
        throw new AssertionError("no alert shown");
    }

    @Test
    public void aliceRenamesTheGroupTheStandInKeepsTheNameAndHerChatListShowsIt() throws Exception {
        // Alice owns d-team and is a member of it along with Bob.
        seedGroup("u-alice", "u-alice", "u-bob");
        MainActivity main = login("alice", "u-alice");
        ChatInfoActivity info = openChatInfo(main);

        info.findViewById(R.id.chat_info_group_name_line).performClick();
        // The group name row opens the modify screen.
        DiscussionModifyActivity modify = next(info, DiscussionModifyActivity.class);
        ((EditText) modify.findViewById(R.id.discussion_modify_input)).setText("Core team");
        modify.findViewById(R.id.title_bar_common_right_text).performClick();
        // The right title button saves; the assertion right after shows that the store holds the
        // new name by the time the screen finishes.
        await(modify::isFinishing);
        assertEquals("Core team", group().get("name").getAsString());
        main.getBottomBar().findViewWithTag(MainActivity.TAB_CHAT).performClick();
        await(() -> null != main.findViewById(R.id.lv_sessions));
        ListView sessions = main.findViewById(R.id.lv_sessions);
        await(() -> {
            layout(sessions);
            // The first session row must show the new name; the cast expects row 0 to be a
            // SessionItemView.
            return 0 < sessions.getChildCount() && "Core team".equals(((com.selnotro.atwork.modules.chat.component.SessionItemView) sessions.getChildAt(0)).getShownName());
        });
    }

    @Test
    public void addingCarolInBobsChatInfoMakesANewGroupThatTheGroupListShowsOnce() throws Exception {
        // Bob's hi gives Alice a one-to-one chat with him; no group is seeded in this test.
        MainActivity main = bobSaysHi();
        chat = Robolectric.buildActivity(ChatDetailActivity.class, ChatDetailActivity.createIntent(main, "u-bob")).setup().get();
        chat.findViewById(R.id.title_bar_common_right_text).performClick();
        ChatInfoActivity info = next(chat, ChatInfoActivity.class);
        AbsListView grid = info.findViewById(R.id.chat_info_user_list);
        // Bob's record loaded: the first cell adds to the chat
        await(() -> null != org.robolectric.util.ReflectionHelpers.getField(info.getSupportFragmentManager().getFragments().get(0), "peerUser"));
        // Position 0 of the grid is the add cell in this one-to-one chat.
        grid.performItemClick(null, 0, 0);
        java.util.concurrent.atomic.AtomicReference<ShadowActivity.IntentForResult> pick = new java.util.concurrent.atomic.AtomicReference<>();
        // getNextStartedActivityForResult dequeues, so non-picker starts seen while polling are
        // dropped and only the picker's request is kept in pick.
        await(() -> { // the picker, once her own record is looked up
            ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
            if (null != started && UserSelectActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                pick.set(started);
            }
            return null != pick.get();
        });
        UserSelectActivity select = Robolectric.buildActivity(UserSelectActivity.class, pick.get().intent).setup().get();
        ((EditText) select.findViewById(R.id.user_select_input)).setText("u-carol");
        select.findViewById(R.id.user_select_add).performClick();
        ListView picked = select.findViewById(R.id.user_select_list);
        // Her record resolves to the name Carol, shown as the last picked item.
        await(() -> 0 < picked.getAdapter().getCount() && "Carol".equals(picked.getAdapter().getItem(picked.getAdapter().getCount() - 1)));
        select.findViewById(R.id.title_bar_common_right_text).performClick();
        // Delivers the picker's result by hand, with no data, since Robolectric does not route it
        // back on its own.
        shadowOf(info).receiveResult(pick.get().intent, Activity.RESULT_OK, null);
        // the picker, then the new group's chat
        awaitOrToast(() -> {
            Intent next = shadowOf(info).getNextStartedActivity();
            return null != next && ChatDetailActivity.class.getName().equals(next.getComponent().getClassName());
        });

        DiscussionListActivity groups = Robolectric.buildActivity(DiscussionListActivity.class, DiscussionListActivity.getIntent(main)).setup().get();
        ListView list = groups.findViewById(R.id.contact_simple_list);
        await(() -> null != list.getAdapter() && 0 < list.getAdapter().getCount());
        // Takes the last entry in the discussions map's iteration order as the group just created
        // and reads its name.
        String created = session.standIns.store.discussions.values().stream().reduce((first, next) -> next).get().get("name").getAsString();
        int shown = 0;
        // Counts the list items equal to that name; exactly one means the new group is not listed
        // twice.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown += created.equals(list.getAdapter().getItem(i)) ? 1 : 0;
        }
        assertEquals(1, shown);
    }

    @Test
    public void aliceAddsCarolRemovesBobAndCannotRemoveHerselfAsOwner() throws Exception {
        seedGroup("u-alice", "u-alice", "u-bob");
        ChatInfoActivity info = openChatInfo(login("alice", "u-alice"));
        AbsListView grid = info.findViewById(R.id.chat_info_user_list);

        // Position 0 opens the member picker for a result.
        grid.performItemClick(null, 0, 0);
        // Here the picker is already queued right after the click, so unlike the one-to-one case
        // no wait is needed to find it.
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        UserSelectActivity select = Robolectric.buildActivity(UserSelectActivity.class, pick.intent).setup().get();
        ((EditText) select.findViewById(R.id.user_select_input)).setText("u-carol");
        select.findViewById(R.id.user_select_add).performClick();
        ListView picked = select.findViewById(R.id.user_select_list);
        // Waits for Carol's entry to join the picked list, making three, before confirming.
        await(() -> 3 == picked.getAdapter().getCount());
        select.findViewById(R.id.title_bar_common_right_text).performClick();
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, null);
        // Membership is checked in the store first, then the shown member count.
        await(() -> isMember("u-carol"));
        await(() -> text(info, R.id.chat_info_group_count).contains("3"));

        // Tapping position 1 makes the remove badges visible, as the hand-over test checks.
        grid.performItemClick(null, 1, 1);
        memberCell(grid, "Alice").findViewById(R.id.user_remove).performClick();
        // The owner cannot remove herself; the toast shows at once, so it is checked without a
        // wait.
        assertEquals(info.getString(R.string.not_allowed_delete_owner), toast());
        // the remove button drops a tap within 3 s of the last one
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        // After the pause, Bob's remove badge is tapped; his removal reaches the store, then a
        // success toast follows.
        memberCell(grid, "Bob").findViewById(R.id.user_remove).performClick();
        await(() -> !isMember("u-bob"));
        await(() -> info.getString(R.string.remove_group_member_db_success).equals(toast()));
        // Alice, the owner, is still a member.
        assertTrue(isMember("u-alice"));
        // the screen redraws the group 100 ms after the answer
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // After those 100 ms, the count reads two, formatted through the person string.
        assertEquals(info.getString(R.string.person, "2"), text(info, R.id.chat_info_group_count));
    }

    /** Alice picks Bob in the owner picker of chat info; the stand-in and the screen take him as owner. */
    private void handOverToBob(ChatInfoActivity info) {
        // The transfer-owner row starts the member picker for a result.
        info.findViewById(R.id.rl_transfer_owner).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        DiscussionMemberSelectActivity members = Robolectric.buildActivity(DiscussionMemberSelectActivity.class, pick.intent).setup().get();
        ListView list = members.findViewById(R.id.group_at_list_view);
        // Waits for at least one member row beyond the list's header rows.
        await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        // Picks the first row after the headers, which is Bob in the tests that call this.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        members.findViewById(R.id.group_at_ok).performClick();
        // The ok button finishes the picker at once; its result code is then relayed to chat info
        // by hand.
        assertTrue(members.isFinishing());
        shadowOf(info).receiveResult(pick.intent, shadowOf(members).getResultCode(), null);
        // Done when the store's owner id for d-team is u-bob.
        awaitOrToast(() -> "u-bob".equals(group().getAsJsonObject("owner").get("user_id").getAsString()));
        // the screen takes Bob as owner once the transfer's answer reaches it
        await(() -> null != ShadowToast.getLatestToast() && info.getString(R.string.group_owner_transfer_successfully).equals(toast()));
    }

    @Test
    public void aliceHandsTheGroupToBobThenQuitsToTheMainScreen() throws Exception {
        seedGroup("u-alice", "u-alice", "u-bob");
        ChatInfoActivity info = openChatInfo(login("alice", "u-alice"));
        handOverToBob(info);
        // Once she is no longer owner, the bottom button reads the exit_group text.
        assertEquals(info.getString(R.string.exit_group), text(info, R.id.exit_group));

        info.findViewById(R.id.exit_group).performClick();
        // Leaving asks for confirmation in an alert.
        confirmAlert();
        awaitOrToast(() -> !isMember("u-alice"));
        await(info::isFinishing);
        // Chat info closes and starts the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterHandingTheGroupOverAliceSeesNoRemoveBadgesInTheMemberGrid() throws Exception {
        seedGroup("u-alice", "u-alice", "u-bob");
        ChatInfoActivity info = openChatInfo(login("alice", "u-alice"));
        // Waits for the group's settings to arrive before touching the grid.
        awaitGroupSettings(info);
        AbsListView grid = info.findViewById(R.id.chat_info_user_list);
        // the remove cell, once it shows
        await(() -> {
            layout(grid);
            // StandInSession.shows decides whether cell 1 is displayed; the grid must have more
            // than three children before that is checked.
            return 3 < grid.getChildCount() && StandInSession.shows(grid.getChildAt(1));
        });
        // Tapping the remove cell shows Bob's remove badge.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(View.VISIBLE, memberCell(grid, "Bob").findViewById(R.id.user_remove).getVisibility());

        handOverToBob(info);
        // After the hand-over neither badge shows, Alice's included, since she no longer owns the
        // group.
        await(() -> View.GONE == memberCell(grid, "Bob").findViewById(R.id.user_remove).getVisibility()
                && View.GONE == memberCell(grid, "Alice").findViewById(R.id.user_remove).getVisibility());
    }

    @Test
    public void theGroupQrCodeShowsWithItsExpiry() throws Exception {
        seedGroup("u-alice", "u-alice", "u-bob");
        ChatInfoActivity info = openChatInfo(login("alice", "u-alice"));

        // The QR row opens the group's QR screen.
        info.findViewById(R.id.rl_group_qrcode).performClick();
        DiscussionQrcodeActivity qrcode = next(info, DiscussionQrcodeActivity.class);
        // A non-empty validity text means the code has loaded.
        await(() -> !text(qrcode, R.id.tv_valid_time).isEmpty());
        assertNotNull(((android.widget.ImageView) qrcode.findViewById(R.id.iv_qrcode)).getDrawable());
        // The screen stays open once the code is shown.
        assertFalse(qrcode.isFinishing());
    }

    @Test
    public void leavingTheGroupQrCodeBeforeItLoadsLetsTheLateCodeLandQuietly() throws Exception {
        seedGroup("u-alice", "u-alice", "u-bob");
        ChatInfoActivity info = openChatInfo(login("alice", "u-alice"));

        info.findViewById(R.id.rl_group_qrcode).performClick();
        // the stand-in answers the code's request (under its store's lock) only once the user has gone back
        synchronized (session.standIns.store) {
            org.robolectric.android.controller.ActivityController<DiscussionQrcodeActivity> qrcode =
                    Robolectric.buildActivity(DiscussionQrcodeActivity.class, shadowOf(info).getNextStartedActivity()).setup();
            qrcode.get().findViewById(R.id.title_bar_common_back).performClick();
            // The controller does not follow finish by itself, so the rest of the lifecycle is
            // driven by hand.
            qrcode.pause().stop().destroy();
        }
        // AsyncTask's shared pool, cast so that its active count can be read.
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        // Waits until the code has been issued in the store and no AsyncTask is running, so the
        // background side of the late answer has finished.
        await(() -> !session.standIns.store.discussionQrcodes.isEmpty() && 0 == pool.getActiveCount());
        // the late code's result lands on the main looper
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aliceGivesTheGroupAPickedPictureAsItsAvatar() throws Exception {
        seedGroup("u-alice", "u-alice", "u-bob");
        ChatInfoActivity info = openChatInfo(login("alice", "u-alice"));
        // A seven-byte file in the app's cache plays the picked picture.
        java.io.File picture = new java.io.File(session.context.getCacheDir(), "team.png");
        java.nio.file.Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});

        info.findViewById(R.id.rl_group_avatar).performClick();
        // The avatar row starts a pick intent rather than one of the app's screens.
        Intent pick = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Hands back the file's URI as the picked image.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        // The avatar becomes non-empty once the group's record names a media id.
        await(() -> !group().get("avatar").getAsString().isEmpty());
        String mediaId = group().get("avatar").getAsString();
        // The stored media holds exactly the seven bytes written, so the picture was uploaded
        // unchanged.
        assertEquals(7, session.standIns.store.medias.get(mediaId).data.length);
    }

    @Test
    public void theGroupFilesRowOpensTheGroupsDisk() throws Exception {
        seedGroup("u-alice", "u-alice", "u-bob");
        // A top-level file, with an empty parent, owned by the group through source type
        // Discussion and source id d-team, seeded before login.
        JsonObject file = new JsonObject();
        file.addProperty("id", "f-minutes");
        file.addProperty("parent", "");
        file.addProperty("name", "minutes.txt");
        file.addProperty("type", "file");
        file.addProperty("source_type", "Discussion");
        file.addProperty("source_id", "d-team");
        file.addProperty("refresh_time", 500);
        session.standIns.store.panFiles.put("f-minutes", file);
        ChatInfoActivity info = openChatInfo(login("alice", "u-alice"));
        info.findViewById(R.id.chat_info_group_file_line).performClick();
        com.selnotro.atwork.modules.dropbox.activity.OrgDropboxActivity disk = next(info, com.selnotro.atwork.modules.dropbox.activity.OrgDropboxActivity.class);
        ListView files = disk.findViewById(R.id.dropbox_file_list);
        await(() -> null != files.getAdapter() && 0 < files.getAdapter().getCount());
        // The last listed item is the seeded file, read through the Dropbox model's file name.
        assertEquals("minutes.txt", ((com.selnotro.atwork.infrastructure.model.Dropbox) files.getAdapter().getItem(files.getAdapter().getCount() - 1)).mFileName);
    }

    @Test
    public void carolScansTheGroupsQrCodeAndJoins() throws Exception {
        seedGroup("u-alice", "u-alice", "u-bob");
        // A code for d-team issued by Alice, valid for 60000 ms from now.
        JsonObject code = new JsonObject();
        code.addProperty("qrcode_id", "qr-1");
        code.addProperty("discussion_id", "d-team");
        code.addProperty("user_id", "u-alice");
        code.addProperty("domain_id", "demo");
        code.addProperty("name", "Team");
        JsonObject issued = new JsonObject();
        issued.add("code", code);
        issued.addProperty("expire_time", System.currentTimeMillis() + 60_000);
        session.standIns.store.discussionQrcodes.put("qr-1", issued);
        MainActivity main = login("carol", "u-carol");

        // Hands the code's JSON text to the scan handler from the main screen, as a scan would.
        com.selnotro.atwork.modules.qrcode.service.QrCodeHandler.getInstance().handleResult(main, code.toString());
        com.selnotro.atwork.modules.chat.activity.DiscussionScanAddActivity join = next(main, com.selnotro.atwork.modules.chat.activity.DiscussionScanAddActivity.class);
        // The join screen shows the group's name taken from the code.
        assertEquals("Team", text(join, R.id.tv_group_name));
        join.findViewById(R.id.tv_join).performClick();
        await(() -> isMember("u-carol"));
        // peekNextStartedActivity leaves the intent queued, so next below can still take it and
        // check that it is a chat screen.
        await(() -> null != shadowOf(join).peekNextStartedActivity());
        next(join, ChatDetailActivity.class);
    }

    @Test
    public void setTopPutsTheGroupsSessionOnTop() throws Exception {
        seedGroup("u-alice", "u-alice", "u-bob");
        ChatInfoActivity info = openChatInfo(login("alice", "u-alice"));

        // The switch updates the local session at once: top is 1 right after the click, with no
        // wait.
        info.findViewById(R.id.chat_info_detail_set_top_switcher).performClick();
        assertEquals(1, com.selnotro.atwork.modules.chat.cache.SessionManager.getInstance().getSession("d-team", null).top);
        assertTrue(((android.widget.CompoundButton) info.findViewById(R.id.chat_info_detail_set_top_switcher)).isChecked());
    }

    @Test
    public void theOnlyOwnerAddsSwitchIsStoredByTheStandIn() throws Exception {
        seedGroup("u-alice", "u-alice", "u-bob");
        ChatInfoActivity info = openChatInfo(login("alice", "u-alice"));
        awaitGroupSettings(info);

        info.findViewById(R.id.sb_can_member_handle).performClick();
        awaitOrToast(() -> group().has("only_owner_add") && group().get("only_owner_add").getAsBoolean());
        // The switch shows checked once the answer has arrived.
        await(() -> ((android.widget.CompoundButton) info.findViewById(R.id.sb_can_member_handle)).isChecked());
    }

    @Test
    public void turningOffNoticesInTheGroupsChatInfoMutesItAndTheStandInKeepsItForHer() throws Exception {
        seedGroup("u-alice", "u-alice", "u-bob");
        ChatInfoActivity info = openChatInfo(login("alice", "u-alice"));
        awaitGroupSettings(info);
        android.widget.CompoundButton notice = info.findViewById(R.id.message_notice_switcher);

        // The switch starts checked; tapping it turns notices off.
        notice.performClick();
        awaitOrToast(() -> !notice.isChecked());
        // Alice's shield flag for the group sits under discussionSettings, keyed by group and then
        // by user, and is read under the store's lock.
        synchronized (session.standIns.store) {
            assertTrue(session.standIns.store.discussionSettings.get("d-team").get("u-alice").getAsJsonObject("conversation_settings").get("shield").getAsBoolean());
        }
    }

    @Test
    public void turningOffNoticesInBobsChatInfoMutesTheChatKeepsItsMessagesAndTheStandInStoresIt() throws Exception {
        MainActivity main = bobSaysHi();
        chat = Robolectric.buildActivity(ChatDetailActivity.class, ChatDetailActivity.createIntent(main, "u-bob")).setup().get();
        chat.findViewById(R.id.title_bar_common_right_text).performClick();
        ChatInfoActivity info = next(chat, ChatInfoActivity.class);
        android.widget.CompoundButton notice = info.findViewById(R.id.message_notice_switcher);
        // the stored settings (none yet: no do-not-disturb) show as notices on
        awaitOrToast(notice::isChecked);

        notice.performClick();
        // The local session for Bob's chat turns muted.
        awaitOrToast(() -> com.selnotro.atwork.modules.chat.cache.SessionManager.getInstance().getSession("u-bob", null).muted);
        assertFalse(notice.isChecked());
        synchronized (session.standIns.store) {
            // Kept per user: the settings of u-alice for her peer u-bob.
            assertTrue(session.standIns.store.userSettings.get("u-alice").get("u-bob").get("shield").getAsBoolean());
        }
        // Muting keeps Bob's hi: the message count for his chat stays at one.
        assertEquals(1, com.velbevan.db.service.dao.ChatMessageDao.getInstance().queryMessageCount("u-bob"));
    }

    /** Alice logged in, and Bob's "hi" from his own IM connection in her database, which starts her chat with him. */
    private MainActivity bobSaysHi() throws Exception {
        // Bob connects before Alice logs in; the field lets closeSession close his socket.
        bob = session.connectBob();
        MainActivity main = login("alice", "u-alice");
        // Bob writes only after Alice's IM connection is up, so the hi is not sent before she is
        // connected.
        await(() -> session.standIns.im.isConnected("u-alice"));
        com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage hi = new com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage();
        hi.deliveryId = "hi-1";
        // This message sets from and its domain, which the texts in ChatFlowTest leave out.
        hi.from = "u-bob";
        hi.mFromDomain = "demo";
        hi.to = "u-alice";
        hi.mToType = com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType.User;
        hi.mBodyType = "TEXT";
        hi.mContent = "hi";
        hi.deliveryTime = System.currentTimeMillis();
        bob.getOutputStream().write(StandInSession.frame(6, new com.selnotro.atwork.im.sdk.codec.PayloadEncoder().encodeBody(hi)));
        // One stored message in Bob's chat means the hi has been saved.
        await(() -> 1 == com.velbevan.db.service.dao.ChatMessageDao.getInstance().queryMessageCount("u-bob"));
        return main;
    }

    @Test
    public void sevenDayRoamingBringsLastWeeksMessageToTheChat() throws Exception {
        seedGroup("u-alice", "u-alice", "u-bob");
        JsonObject body = new JsonObject();
        body.addProperty("content", "from two days ago");
        JsonObject message = new JsonObject();
        message.addProperty("type", "CHAT");
        message.addProperty("delivery_id", "old-1");
        // Two days back: 2 × 24 × 3,600,000 ms = 172,800,000 ms before now.
        message.addProperty("delivery_time", System.currentTimeMillis() - 2 * 24 * 3600_000L);
        message.addProperty("from", "u-bob");
        message.addProperty("from_type", "USER");
        message.addProperty("from_domain", "demo");
        message.addProperty("to", "d-team");
        message.addProperty("to_type", "DISCUSSION");
        message.addProperty("to_domain", "demo");
        message.addProperty("body_type", "TEXT");
        message.add("body", body);
        session.standIns.store.allMessages.put("old-1", message);
        session.standIns.store.messageReaders.put("old-1", new java.util.HashSet<>(java.util.Arrays.asList("u-alice", "u-bob")));
        ChatInfoActivity info = openChatInfo(login("alice", "u-alice"));
        // The chat field set by openChatInfo gives the group chat's fragment.
        com.selnotro.atwork.modules.chat.fragment.ChatDetailFragment shown = (com.selnotro.atwork.modules.chat.fragment.ChatDetailFragment) chat.getSupportFragmentManager().getFragments().get(0);
        assertTrue(shown.getShownMessages().isEmpty());

        // The roaming row asks for confirmation, after which the stored message appears in the
        // open chat.
        info.findViewById(R.id.chat_info_detail_romaing_messages).performClick();
        confirmAlert();
        awaitOrToast(() -> 1 == shown.getShownMessages().size());
        assertEquals("old-1", shown.getShownMessages().get(0).deliveryId);
    }

    @Test
    public void newsOpensFromTheServiceAppsWithItsMessagesAndTheHistoryInItsChatInfoShowsTheirText() throws Exception {
        MainActivity main = login("alice", "u-alice");
        Activity apps = Robolectric.buildActivity(com.selnotro.atwork.modules.app.activity.AppListActivity.class,
                com.selnotro.atwork.modules.app.activity.AppListActivity.getIntent(main)).setup().get();
        android.support.v7.widget.RecyclerView appList = apps.findViewById(R.id.rw_app);
        // Waits for the app list to fill before laying it out.
        await(() -> null != appList.getAdapter() && 0 < appList.getAdapter().getItemCount());
        layout(appList);
        // Clicks every tile titled News; there is no break, so each matching tile gets a click.
        for (int i = 0; i < appList.getChildCount(); i++) {
            if ("News".equals(((TextView) appList.getChildAt(i).findViewById(R.id.tv_title)).getText().toString())) {
                appList.getChildAt(i).performClick();
            }
        }
        ChatDetailActivity news = next(apps, ChatDetailActivity.class);
        com.selnotro.atwork.modules.chat.fragment.ChatDetailFragment shown = (com.selnotro.atwork.modules.chat.fragment.ChatDetailFragment) news.getSupportFragmentManager().getFragments().get(0);
        awaitOrToast(() -> 3 == shown.getShownMessages().size());
        assertEquals("first", ((com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage) shown.getShownMessages().get(0)).mContent);
        news.findViewById(R.id.title_bar_common_right_text).performClick();
        ChatInfoActivity info = next(news, ChatInfoActivity.class);
        // Chat info for an app shows the app's name.
        awaitOrToast(() -> "News".equals(text(info, R.id.chat_info_app_name)));

        info.findViewById(R.id.rl_message_history).performClick();
        com.selnotro.atwork.modules.chat.activity.MessageHistoryActivity history = next(info, com.selnotro.atwork.modules.chat.activity.MessageHistoryActivity.class);
        android.support.v7.widget.RecyclerView list = history.findViewById(R.id.rv_message_list);
        // The history screen must list at least three messages, with the one reading first at the
        // top.
        awaitOrToast(() -> null != list.getAdapter() && 3 <= list.getAdapter().getItemCount());
        layout(list);
        assertEquals("first", ((TextView) list.getChildAt(0).findViewById(R.id.tvContent)).getText().toString());
    }

    @Test
    public void typingAtInTheGroupChatPicksBobAndTheTextNamesHim() throws Exception {
        seedGroup("u-alice", "u-alice", "u-bob", "u-carol");
        openChatInfo(login("alice", "u-alice"));
        EditText input = chat.findViewById(R.id.chat_detail_input);

        // Typing @ with the cursor after it starts the member picker for a result.
        input.setText("@");
        input.setSelection(1);
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        DiscussionMemberSelectActivity members = Robolectric.buildActivity(DiscussionMemberSelectActivity.class, pick.intent).setup().get();
        ListView list = members.findViewById(R.id.group_at_list_view);
        await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        // The first member row after the headers is Bob here, as the inserted name shows.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        members.findViewById(R.id.group_at_ok).performClick();
        shadowOf(chat).receiveResult(pick.intent, shadowOf(members).getResultCode(), null);
        // Picking Bob replaces the @ with @Bob followed by a space.
        assertEquals("@Bob ", input.getText().toString());

        chat.findViewById(R.id.chat_detail_send).performClick();
        com.selnotro.atwork.modules.chat.fragment.ChatDetailFragment shown = (com.selnotro.atwork.modules.chat.fragment.ChatDetailFragment) chat.getSupportFragmentManager().getFragments().get(0);
        com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage sent = (com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage) shown.getShownMessages().get(0);
        // The sent message records Bob's id as its first mention.
        assertEquals("u-bob", sent.mAtUsers.get(0).mUserId);
    }

    @Test
    public void theAtPickersSelectAllPicksEveryOtherMemberAndTheTextMentionsAll() throws Exception {
        seedGroup("u-alice", "u-alice", "u-bob", "u-carol");
        openChatInfo(login("alice", "u-alice"));
        EditText input = chat.findViewById(R.id.chat_detail_input);

        input.setText("@");
        input.setSelection(1);
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        DiscussionMemberSelectActivity members = Robolectric.buildActivity(DiscussionMemberSelectActivity.class, pick.intent).setup().get();
        ListView list = members.findViewById(R.id.group_at_list_view);
        await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        // Select-all and ok are tapped through StandInSession.tapShown instead of performClick.
        StandInSession.tapShown(members.findViewById(R.id.group_at_select_all));
        StandInSession.tapShown(members.findViewById(R.id.group_at_ok));
        shadowOf(chat).receiveResult(pick.intent, shadowOf(members).getResultCode(), null);
        // Selecting all inserts @, the at_all_group label, then a space.
        assertEquals("@" + chat.getString(R.string.at_all_group) + " ", input.getText().toString());
    }

    @Test
    public void atAllInTheGroupChatSendsTheMentionOfAllMembers() throws Exception {
        seedGroup("u-alice", "u-alice", "u-bob", "u-carol");
        // Bob connects before Alice so that he receives her group message.
        bob = session.connectBob();
        openChatInfo(login("alice", "u-alice"));
        await(() -> session.standIns.im.isConnected("u-alice"));
        EditText input = chat.findViewById(R.id.chat_detail_input);

        input.setText("@");
        input.setSelection(1);
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        DiscussionMemberSelectActivity members = Robolectric.buildActivity(DiscussionMemberSelectActivity.class, pick.intent).setup().get();
        ListView list = members.findViewById(R.id.group_at_list_view);
        await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        // Lays the list out so that the all-members row exists, then clicks each such row; no ok
        // tap follows.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof com.selnotro.atwork.modules.group.component.AtAllGroupMembersView) {
                list.getChildAt(i).performClick();
            }
        }
        shadowOf(chat).receiveResult(pick.intent, shadowOf(members).getResultCode(), null);
        assertEquals("@" + chat.getString(R.string.at_all_group) + " ", input.getText().toString());

        chat.findViewById(R.id.chat_detail_send).performClick();
        java.io.DataInputStream in = new java.io.DataInputStream(bob.getInputStream());
        org.json.JSONObject post = StandInSession.readPost(in);
        // Skips posts on Bob's stream that have no content until the text message arrives.
        while (!post.has("content")) {
            post = StandInSession.readPost(in);
        }
        // On the wire the content is @all with a trailing space, and the post carries at_all set
        // to true.
        assertEquals("@all ", post.getString("content"));
        assertTrue(post.getBoolean("at_all"));
    }

    @Test
    public void theDiscussionPickersSearchFindsTheGroupAndReturnsIt() throws Exception {
        seedGroup("u-alice", "u-alice", "u-bob");
        MainActivity main = login("alice", "u-alice");
        com.selnotro.atwork.modules.group.module.DiscussionSelectControlAction action = new com.selnotro.atwork.modules.group.module.DiscussionSelectControlAction();
        // Limits the pick to one group, with a tip for going over the limit.
        action.setMax(1);
        action.setMaxTip("one at most");
        com.selnotro.atwork.modules.group.activity.SelectDiscussionListActivity picker = Robolectric.buildActivity(com.selnotro.atwork.modules.group.activity.SelectDiscussionListActivity.class,
                com.selnotro.atwork.modules.group.activity.SelectDiscussionListActivity.newIntent(main, action)).setup().get();

        // The right title button opens the group search for a result.
        picker.findViewById(R.id.title_bar_common_right_text).performClick();
        ShadowActivity.IntentForResult open = shadowOf(picker).getNextStartedActivityForResult();
        com.selnotro.atwork.modules.group.activity.SearchDiscussionActivity search = Robolectric.buildActivity(com.selnotro.atwork.modules.group.activity.SearchDiscussionActivity.class, open.intent).setup().get();
        ((EditText) search.findViewById(R.id.title_bar_chat_search_key)).setText("tea");
        // Advances the main looper 900 ms so delayed work posted after typing runs before the
        // results are read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(900));
        android.support.v7.widget.RecyclerView results = search.findViewById(R.id.rv_result);
        // The query tea gives exactly one result, which the final check shows is d-team.
        await(() -> 1 == results.getAdapter().getItemCount());
        layout(results);
        results.getChildAt(0).performClick();
        // Tapping the result picks it; back then finishes the search screen.
        search.findViewById(R.id.title_bar_chat_search_back).performClick();
        assertTrue(search.isFinishing());
        // Relayed as canceled with no data, yet the picker below ends with OK and the picked
        // group, so the pick reaches the picker some other way than this result.
        shadowOf(picker).receiveResult(open.intent, Activity.RESULT_CANCELED, null);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Picked groups come back as a parcelable list under DATA_DISCUSSION_LIST.
        java.util.ArrayList<com.selnotro.atwork.infrastructure.model.discussion.Discussion> picked = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("DATA_DISCUSSION_LIST");
        assertEquals("d-team", picked.get(0).mDiscussionId);
    }
}
