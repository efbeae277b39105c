/*
 * Exercises avatar handling in the chat UI under Robolectric, with the StandInSession rule
 * supplying discussion and media data. The first test seeds a group with no avatar into the
 * session's store and logs in. It then adds an avatar only on the store side, opens the group list
 * and the chat tab, and waits until the avatar id reaches the local discussion row. The second
 * test stores a 40×40 PNG as bob's media and caches bob as a user. It then checks that a non-round
 * avatar load yields a RoundedBitmapDrawable with a corner radius of exactly 8. After each test,
 * alice's database is removed so no state carries over.
 */
package com.selnotro.atwork.utils;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static com.selnotro.atwork.api.sdk.StandInSession.loginOnLoginScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selnotro.atwork.AppLauncher;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.im.sdk.SocketManager;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.component.SessionItemView;
import com.selnotro.atwork.modules.group.activity.DiscussionListActivity;
import com.selnotro.atwork.modules.login.LoginFlowTest;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.velbevan.cache.UserCache;
import com.velbevan.db.service.UserDatabase;
import com.velbevan.db.service.dao.DiscussionDbService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionAvatarTest {

    @Rule
    public StandInSession session = new StandInSession();

    @After
    public void close() throws Exception {
        // Runs after every test, pass or fail, so data stored for u-alice does not leak into the
        // next test.
        session.closeImAndDeleteDatabase("u-alice");
    }

    /**
     * Builds a member reference to d-team in domain demo; the same shape serves both the member
     * list and the owner field.
     */
    private static JsonObject handle(String userId) {
        JsonObject handle = new JsonObject();
        handle.addProperty("discussion_id", "d-team");
        handle.addProperty("user_id", userId);
        handle.addProperty("domain_id", "demo");
        return handle;
    }

    @Test
    public void aGroupRowWithoutAnAvatarFetchesTheGroupsAvatarFromTheServer() throws Exception {
        JsonArray members = new JsonArray();
        members.add(handle("u-alice"));
        members.add(handle("u-bob"));
        JsonObject team = new JsonObject();
        team.addProperty("discussion_id", "d-team");
        team.addProperty("domain_id", "demo");
        team.addProperty("name", "Team");
        team.add("owner", handle("u-alice"));
        team.add("members", members);
        // Seeded before login; the null assert just after login shows the group reached the local
        // database without an avatar.
        session.standIns.store.discussions.put("d-team", team);

        MainActivity main = loginOnLoginScreen("alice", "alice-secret");
        assertNull(DiscussionDbService.getInstance().queryDiscussion("d-team").mAvatar);
        // The map holds this same JsonObject, so the store now answers with m-team while the local
        // row stays null; the final wait can only pass if the app reads the group again.
        team.addProperty("avatar", "m-team");

        DiscussionListActivity groups = Robolectric.buildActivity(DiscussionListActivity.class, DiscussionListActivity.getIntent(main)).setup().get();
        ListView list = groups.findViewById(R.id.contact_simple_list);
        // Opening the group's chat, checked by the next started activity's class name, is what the
        // chat tab's non-empty session list is then awaited for.
        com.selnotro.atwork.modules.chat.ChatInfoFlowTest.tapGroup(list, "Team");
        assertEquals(ChatDetailActivity.class.getName(), shadowOf(groups).getNextStartedActivity().getComponent().getClassName());

        main.getBottomBar().findViewWithTag(MainActivity.TAB_CHAT).performClick();
        // The session list fills asynchronously, so wait until the view exists and holds at least
        // one row.
        await(() -> null != main.findViewById(R.id.lv_sessions) && 0 < ((ListView) main.findViewById(R.id.lv_sessions)).getCount());
        ListView sessions = main.findViewById(R.id.lv_sessions);
        // Measuring at 480×800 and laying out makes the ListView create its row views, which
        // getChildAt(0) reads; without this the child can be missing.
        sessions.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        sessions.layout(0, 0, 480, 800);
        assertEquals(SessionItemView.class, sessions.getChildAt(0).getClass());
        // Passes only once the local discussion's avatar has changed from null to m-team after the
        // row without an avatar was shown.
        await(() -> "m-team".equals(DiscussionDbService.getInstance().queryDiscussion("d-team").mAvatar));
    }

    @Test
    public void aChatRowsSquareAvatarGetsRoundedCornersNotACircle() throws Exception {
        session.loginAlice();
        // The image loader must be initialised with the test context before any avatar load.
        ImageLoaderHelper.init(session.context);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // Encodes a blank 40×40 RGB image as PNG so the media holds real image bytes; a square
        // image is where rounded corners and a circle differ.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 40, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        session.putMedia("m-bob", "bob.png", png.toByteArray());
        User bob = new User();
        bob.mUserId = "u-bob";
        bob.mDomainId = "demo";
        bob.mAvatar = "m-bob";
        // Caches bob with media id m-bob so the avatar lookup for u-bob in domain demo resolves to
        // the stored PNG.
        UserCache.getInstance().putUser(bob);

        // as a received message's row: not round, with the default photo
        ImageView avatar = new ImageView(session.context);
        AvatarUtil.loadAvatarWithDomain(avatar, "u-bob", "demo", false, true);
        // The load is asynchronous; once a RoundedBitmapDrawable is set, a radius of exactly 8
        // with zero tolerance shows rounded corners, since a circular drawable reports half its
        // bitmap's side instead.
        await(() -> avatar.getDrawable() instanceof RoundedBitmapDrawable);
        assertEquals(8f, ((RoundedBitmapDrawable) avatar.getDrawable()).getCornerRadius(), 0f);
    }
}
