package com.selnotro.atwork.modules.voip;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static com.selnotro.atwork.api.sdk.StandInSession.loginOnLoginScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Parcel;
import android.telephony.TelephonyManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.api.sdk.auth.AuthApi;
import com.selnotro.atwork.api.sdk.auth.model.LoginEndpointPostJson;
import com.selnotro.atwork.api.sdk.auth.model.LoginEndpointResponseJSON;
import com.selnotro.atwork.im.sdk.SocketManager;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.voip.CallParams;
import com.selnotro.atwork.infrastructure.model.voip.CallState;
import com.selnotro.atwork.infrastructure.model.voip.GateWay;
import com.selnotro.atwork.infrastructure.model.voip.MeetingStatus;
import com.selnotro.atwork.infrastructure.model.voip.UserStatus;
import com.selnotro.atwork.infrastructure.model.voip.UserType;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.support.VoipSdkType;
import com.selnotro.atwork.manager.MeetingManager;
import com.selnotro.atwork.manager.VoipManager;
import com.selnotro.atwork.modules.voip.activity.VoipHistoryActivity;
import com.selnotro.atwork.modules.voip.activity.VoipSelectModeActivity;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.send.BurnMessageHelper;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.modules.voip.activity.agora.AgoraCallActivity;
import com.selnotro.atwork.services.ImSocketService;
import com.velbevan.db.service.dao.MeetingRecordDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

/**
 * Calls between Alice (the app) and Bob (his own IM socket, backend token and engine), through
 * the backend's meeting endpoints and the IM stand-in's VOIP posts.
 */
@RunWith(RobolectricTestRunner.class)
public class VoipCallTest {

    @Rule
    public StandInSession session = new StandInSession();

    private Socket bobSocket;

    @Before
    public void agoraApp() throws Exception {
        // the engine is the packaged config's (Agora); a QSY test sets its own
        MeetingManager.instance = null;
        // clearData drops any meeting the VoipManager singleton still holds before the test
        // starts.
        VoipManager.getInstance().clearData();
    }

    @After
    public void close() throws Exception {
        // Cleared again afterwards, so a call this test leaves in the singleton does not reach the
        // next one.
        VoipManager.getInstance().clearData();
        // getDeclaredField reaches the private field, and setAccessible must come before set.
        java.lang.reflect.Field qsySelf = com.selnotro.atwork.modules.voip.conference.control.ConferenceCallManager.class.getDeclaredField("selfMember");
        qsySelf.setAccessible(true);
        qsySelf.set(com.selnotro.atwork.modules.voip.conference.control.ConferenceCallManager.getInstance(), null); // a QSY call of an earlier test
        com.selnotro.atwork.modules.voip.conference.control.ConferenceCallManager.getInstance().setControlListener(null); // and its screen, which a later call's states would restart
        for (String stop : new String[]{"stopDurationTimer", "stopRingTimeout", "cancelLeaveTimeout"}) { // its timers, so they tick into no later test
            // Each private timer method is found by name and invoked on the singleton; a renamed
            // method makes getDeclaredMethod throw, failing every teardown.
            java.lang.reflect.Method timer = com.selnotro.atwork.modules.voip.conference.control.ConferenceCallManager.class.getDeclaredMethod(stop);
            timer.setAccessible(true);
            timer.invoke(com.selnotro.atwork.modules.voip.conference.control.ConferenceCallManager.getInstance());
        }
        if (null != bobSocket) {
            bobSocket.close();
        }
        // Bob's socket is closed first, then the session's IM and database.
        session.closeImAndDeleteDatabase(null);
    }

    /** Bob's IM connection, as his own app opens it, and Alice logged in with hers. */
    private DataInputStream bobOnlineAndAliceLoggedIn() throws Exception {
        // Bob's IM login yields the endpoint his socket opens later; Alice is logged in without
        // the login screen and her IM service is connected straight away.
        String bobEndpoint = session.loginBobForIm();
        session.loginAlice();
        ImSocketService.connect(session.context);
        // Alice's connection is awaited before Bob's socket opens and Bob's after it, so both are
        // online before any call post is sent.
        await(() -> session.standIns.im.isConnected("u-alice"));
        bobSocket = StandInSession.connectIm(bobEndpoint);
        // The returned stream is what nextVoip and readFrame read; frames are consumed as read, so
        // each is seen once.
        DataInputStream in = new DataInputStream(bobSocket.getInputStream());
        await(() -> session.standIns.im.isConnected("u-bob"));
        return in;
    }

    /**
     * A frame is two single bytes, skipped unread, then an unsigned 16-bit big-endian body length
     * and that many UTF-8 bytes; for example, length bytes 0x00 0x2A mean a 42-byte body.
     */
    private static String readFrame(DataInputStream in) throws Exception {
        in.readUnsignedByte();
        in.readUnsignedByte();
        byte[] body = new byte[in.readUnsignedShort()];
        // readFully blocks until the whole body has arrived, or throws EOFException if the socket
        // closes first.
        in.readFully(body);
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The next VOIP post on Bob's connection with the operation. */
    private static JsonObject nextVoip(DataInputStream in, String operation) throws Exception {
        // Reads until a match, dropping every other frame; it waits on the socket for as long as
        // no matching post arrives.
        while (true) {
            String body = readFrame(in);
            // Bodies not starting with '{' are skipped without parsing, so frames that are not
            // JSON cannot make JsonParser throw.
            if (body.startsWith("{")) {
                JsonObject post = JsonParser.parseString(body).getAsJsonObject();
                // Posts with no operation field are skipped as well.
                if (post.has("operation") && operation.equals(post.get("operation").getAsString())) {
                    return post;
                }
            }
        }
    }

    /** A request of the user's own app to the backend. */
    private JsonObject request(String userId, String path, JsonObject body) throws Exception {
        String token = session.standIns.store.issueToken(userId, 3_600_000).accessToken;
        // The token rides in the access_token query parameter after apiUrl plus the path.
        HttpURLConnection connection = (HttpURLConnection) new URL(AppConfig2.apiUrl + path + "?access_token=" + token).openConnection();
        // setDoOutput lets the connection send a body, and with POST the JSON goes as the request
        // body.
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response completes the request; an error status makes getInputStream throw
        // IOException, which fails the test.
        try (InputStream in = connection.getInputStream()) {
            // The \A delimiter makes Scanner return the whole response as one token; only its
            // result object is returned.
            return JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject().getAsJsonObject("result");
        }
    }

    private static JsonObject user(String userId) {
        // Every user here is given as a user_id in the demo domain.
        JsonObject user = new JsonObject();
        user.addProperty("user_id", userId);
        user.addProperty("domain_id", "demo");
        return user;
    }

    /** Bob calls Alice by voice, as his app does. */
    private JsonObject bobCallsAlice() throws Exception {
        return bobStartsVoiceMeeting("u-alice", "USER");
    }

    /** Bob starts a voice meeting with Alice in the chat of this id and type, as his app does. */
    private JsonObject bobStartsVoiceMeeting(String id, String type) throws Exception {
        // The meeting block names the chat: for Alice's one-to-one call its id is u-alice with
        // type USER, for a group the group id with DISCUSSION.
        JsonObject info = new JsonObject();
        info.addProperty("id", id);
        info.addProperty("type", type);
        JsonObject body = new JsonObject();
        body.add("meeting", info);
        body.addProperty("voip_type", "VOICE");
        JsonArray members = new JsonArray();
        // Bob lists himself first, then Alice.
        members.add(user("u-bob"));
        members.add(user("u-alice"));
        body.add("members", members);
        return request("u-bob", "meetings", body);
    }

    /** Carol makes a voice meeting of several with these members, as her app does. */
    private JsonObject carolCalls(String... userIds) throws Exception {
        // A MULTI meeting block has no id, only the type; the members list alone says who is
        // called, so callers include Carol's own id.
        JsonObject info = new JsonObject();
        info.addProperty("type", "MULTI");
        JsonObject body = new JsonObject();
        body.add("meeting", info);
        body.addProperty("voip_type", "VOICE");
        JsonArray members = new JsonArray();
        for (String userId : userIds) {
            members.add(user(userId));
        }
        body.add("members", members);
        return request("u-carol", "meetings", body);
    }

    /**
     * Reads the uid the backend gave a member of the created meeting.
     */
    private static int uidOf(JsonObject meeting, String userId) {
        for (com.google.gson.JsonElement member : meeting.getAsJsonArray("members")) {
            if (userId.equals(member.getAsJsonObject().get("user_id").getAsString())) {
                return member.getAsJsonObject().get("uid").getAsInt();
            }
        }
        // A user not among the members fails with their id as the message.
        throw new AssertionError(userId);
    }

    /** Alice's phone rings for Bob's call and she answers it; Bob's app joins the meeting and his engine the channel. */
    private AgoraCallActivity aliceAnswers(JsonObject meeting, IRtcEngineEventHandler bobEvents) throws Exception {
        // Order matters: the screen must ring before she can answer, and Bob joins only after her
        // answer.
        AgoraCallActivity screen = herPhoneRings();
        sheAnswers(screen, meeting, bobEvents);
        return screen;
    }

    /** The call screen last opened, which the system destroys once it has finished. */
    private org.robolectric.android.controller.ActivityController<AgoraCallActivity> callScreen;

    /** Her call screen, as it opens when a call rings. */
    private AgoraCallActivity herPhoneRings() {
        Application app = RuntimeEnvironment.getApplication();
        // Ringing is seen as VoipManager being in a meeting while MeetingManager is still in its
        // initial call state, before any answer.
        await(() -> VoipManager.getInstance().isInMeeting() && CallState.CallState_Init == MeetingManager.getInstance().getCallState());
        // The call screen is started from the application, so the intent is taken from the
        // application's shadow.
        Intent ringing = shadowOf(app).getNextStartedActivity();
        assertEquals(AgoraCallActivity.class.getName(), ringing.getComponent().getClassName());
        // The controller is kept in callScreen so sheHangsUp can take the same screen through its
        // later lifecycle.
        callScreen = Robolectric.buildActivity(AgoraCallActivity.class, ringing).setup();
        return callScreen.get();
    }

    private void sheAnswers(AgoraCallActivity screen, JsonObject meeting, IRtcEngineEventHandler bobEvents) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // RECORD_AUDIO is granted first, so answering is not stopped by a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // past ClickUtils' fast-click guard on the fake clock
        screen.findViewById(R.id.iv_pickup_call).performClick();
        String meetingId = meeting.get("id").getAsString();
        // Her answer counts as done once her own member reads as joined; Bob joins only after
        // that.
        await(() -> null != VoipManager.getInstance().getSelfMember()
                && UserStatus.UserStatus_Joined == VoipManager.getInstance().getSelfMember().getUserStatus());
        bobJoins(meeting, bobEvents);
    }

    /** Bob's app joins the meeting at the backend, then his engine its channel, and the call connects. */
    private void bobJoins(JsonObject meeting, IRtcEngineEventHandler bobEvents) throws Exception {
        // Bob joins at the backend first, then his engine joins the channel named by the meeting
        // id with his uid from the meeting.
        request("u-bob", "meetings/" + meeting.get("id").getAsString() + "/join", new JsonObject());
        RtcEngine.create(RuntimeEnvironment.getApplication(), "", bobEvents).joinChannel(null, meeting.get("id").getAsString(), "", uidOf(meeting, "u-bob"));
        // The call connects when MeetingManager reaches CallState_Calling.
        await(() -> CallState.CallState_Calling == MeetingManager.getInstance().getCallState());
    }

    /** Bob's IM connection, and Alice logged in on the login screen: her main screen (the App tab). */
    private MainActivity bobOnlineAndAliceOnHerMainScreen() throws Exception {
        // Here Bob connects before Alice logs in on the login screen, and both connections are
        // awaited together.
        bobSocket = session.connectBob();
        MainActivity main = loginOnLoginScreen("alice", "alice-secret");
        await(() -> session.standIns.im.isConnected("u-alice") && session.standIns.im.isConnected("u-bob"));
        return main;
    }

    /** The chat's "more" panel entry of that label, tapped: the call it starts, as the mode screen creates it. */
    private static void callFromTheChat(ChatDetailActivity chat, int label) {
        StandInSession.tapShown(chat.findViewById(R.id.chat_detail_more));
        ViewGroup panel = chat.findViewById(R.id.chat_detail_chat_more_view);
        // Each button of the more panel is compared with the label; contentEquals compares the
        // String with the button's CharSequence text.
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (chat.getString(label).contentEquals(((android.widget.Button) panel.getChildAt(i)).getText())) {
                StandInSession.tapShown(panel.getChildAt(i));
            }
        }
        // The activity may start after the tap returns, so the queue is polled with peek before
        // the intent is taken off it.
        await(() -> null != shadowOf(chat).peekNextStartedActivity());
        Intent call = shadowOf(chat).getNextStartedActivity();
        assertEquals(VoipSelectModeActivity.class.getName(), call.getComponent().getClassName());
        // Building the mode screen runs its creation; the call it makes is then seen through the
        // backend and Bob's socket, not through this screen.
        Robolectric.buildActivity(VoipSelectModeActivity.class, call).setup();
    }

    /** Alice's call history, opened from the App tab's title bar. */
    private static VoipHistoryActivity historyFromTheMainScreen(MainActivity main) {
        // On the App tab, the title bar's right text opens the call history.
        main.findViewById(R.id.title_bar_common_right_text).performClick();
        Intent history = shadowOf(main).getNextStartedActivity();
        assertEquals(VoipHistoryActivity.class.getName(), history.getComponent().getClassName());
        return Robolectric.buildActivity(VoipHistoryActivity.class, history).setup().get();
    }

    /** Measures and lays the screen out at a phone's size. */
    private static void layout(Activity screen) {
        // Measures and lays out the decor view at 720×1280, so views get real heights for shows()
        // to read.
        View decor = screen.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
    }

    private static boolean shows(Activity screen, int id) {
        View view = screen.findViewById(id);
        // Counts a view as shown only if it and its parents are visible and layout gave it a
        // height above zero, so layout() must have run first.
        return view.isShown() && 0 < view.getHeight();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Her app has taken the call that the created post announces (so the call ends with the test). */
    private static void awaitHerCall(JsonObject created) {
        // Waits until her VoipManager holds the meeting the post announced.
        await(() -> created.get("meeting_id").getAsString().equals(VoipManager.getInstance().getMeetingId()));
    }

    /** The user picker returns the users picked (id, name, id, name ...). */
    private static void pick(Activity host, org.robolectric.shadows.ShadowActivity.IntentForResult select, String... idsAndNames) {
        ArrayList<ShowListItem> picked = new ArrayList<>();
        // Arguments come in id-name pairs, hence the step of 2; ("u-carol", "Carol") makes one
        // user, and an odd count makes idsAndNames[i + 1] throw.
        for (int i = 0; i < idsAndNames.length; i += 2) {
            User user = new User();
            user.mUserId = idsAndNames[i];
            user.mDomainId = "demo";
            user.mName = idsAndNames[i + 1];
            picked.add(user);
        }
        // The picked users go through the picker's static SelectResultStore, not the result
        // intent; the empty intent only delivers RESULT_OK to the host.
        com.selnotro.atwork.modules.group.activity.UserSelectActivity.SelectResultStore.setSelectedList(picked);
        shadowOf(host).receiveResult(select.intent, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void aliceStartsACallAndTheCreatedPostReachesBobsSocket() throws Exception {
        DataInputStream bob = bobOnlineAndAliceLoggedIn();
        User alice = new User();
        alice.mUserId = "u-alice";
        alice.mDomainId = "demo";
        alice.mName = "Alice";
        User bobUser = new User();
        bobUser.mUserId = "u-bob";
        bobUser.mDomainId = "demo";
        bobUser.mName = "Bob";
        ArrayList<ShowListItem> picked = new ArrayList<>();
        picked.add(bobUser);
        picked.add(alice);

        // The mode screen is built straight from its newIntent with Bob and Alice picked, without
        // going through a chat.
        Activity mode = Robolectric.buildActivity(VoipSelectModeActivity.class, VoipSelectModeActivity.newIntent(session.context, picked)).setup().get();
        // The content root's first child holds the mode buttons; index 0 is clicked here, while
        // the conference test clicks index 1 and gets a VIDEO meeting.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) mode.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(0).performClick();

        // Bob's socket must carry CREATED with Alice as the operator, and the meeting block names
        // Bob as the other party of the one-to-one call.
        JsonObject created = nextVoip(bob, "CREATED");
        assertEquals("u-alice", created.getAsJsonObject("operator").get("user_id").getAsString());
        assertEquals("u-bob", created.getAsJsonObject("meeting").get("id").getAsString());
        // Waits until her app holds the meeting, so the @After clearData ends it.
        awaitHerCall(created);
    }

    @Test
    public void bobsCallRingsAliceSheAnswersHangsUpAndTheRecordIsInHerHistory() throws Exception {
        DataInputStream bob = bobOnlineAndAliceLoggedIn();
        JsonObject meeting = bobCallsAlice();
        String meetingId = meeting.get("id").getAsString();

        // Bob's engine events are not checked in this test, so the handler overrides nothing.
        AgoraCallActivity screen = aliceAnswers(meeting, new IRtcEngineEventHandler() {
        });
        // MEMBER_JOINED reaches Bob with Alice as the operator once she has joined.
        assertEquals("u-alice", nextVoip(bob, "MEMBER_JOINED").getAsJsonObject("operator").get("user_id").getAsString());

        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // past ClickUtils' fast-click guard on the fake clock
        screen.findViewById(R.id.iv_hangup_call).performClick();
        // Her hang-up reaches Bob as MEMBER_LEAVED with her as the operator.
        assertEquals("u-alice", nextVoip(bob, "MEMBER_LEAVED").getAsJsonObject("operator").get("user_id").getAsString());
        // Polled until the meeting record store holds a group with this meeting id and status
        // SUCCESS.
        await(() -> {
            for (VoipMeetingGroup group : MeetingRecordDao.getInstance().getAllMeetingGroups()) {
                if (meetingId.equals(group.mMeetingId) && MeetingStatus.SUCCESS == group.mStatus) {
                    return true;
                }
            }
            return false;
        });
        // the call's note is in her chat with Bob, none with herself
        await(() -> BurnMessageHelper.loadLocalSessions().stream().anyMatch(s -> "u-bob".equals(s.identifier)));
        // Checked after the await, once Bob's session has been stored.
        assertTrue(BurnMessageHelper.loadLocalSessions().stream().noneMatch(s -> "u-alice".equals(s.identifier)));
    }

    @Test
    public void herCallScreenShowsAnswerAndDeclineThenItsControlsAndTheDuration() throws Exception {
        bobOnlineAndAliceLoggedIn();
        JsonObject meeting = bobCallsAlice();
        AgoraCallActivity screen = herPhoneRings();
        // Laid out before shows() is used, since without layout every height is zero.
        layout(screen);
        // While ringing, pick-up and hang-up show and mute does not.
        assertTrue(shows(screen, R.id.iv_pickup_call) && shows(screen, R.id.iv_hangup_call) && !shows(screen, R.id.iv_silence));
        assertEquals(screen.getString(R.string.reject), text(screen, R.id.tv_hangup_call));
        assertEquals(screen.getString(R.string.voip_tip_invite_join_audio_meeting), text(screen, R.id.tv_pre_call_tip));

        sheAnswers(screen, meeting, new IRtcEngineEventHandler() {
        });
        // Once connected, the status tip becomes an mm:ss duration, such as 00:01.
        await(() -> text(screen, R.id.tv_calling_status_tip).matches("\\d\\d:\\d\\d"));
        // Laid out again, since the controls change visibility after connecting.
        layout(screen);
        for (int control : new int[]{R.id.iv_silence, R.id.iv_hang_free, R.id.iv_video, R.id.iv_invite, R.id.iv_minmize, R.id.iv_cancel}) {
            assertTrue(shows(screen, control));
        }
        // The pick-up button must be gone once the call is connected.
        assertTrue(!shows(screen, R.id.iv_pickup_call));
    }

    /** Alice calls Bob by voice from their chat; his app rings (the created post) and he answers: the call connects. */
    private AgoraCallActivity aliceCallsBobAndHeAnswers(MainActivity main, DataInputStream bob, IRtcEngineEventHandler bobEvents) throws Exception {
        // Alice starts the voice call from her chat with Bob, through its more panel and the mode
        // screen.
        callFromTheChat(Robolectric.buildActivity(ChatDetailActivity.class, ChatDetailActivity.createIntent(main, "u-bob")).setup().get(), R.string.voip_voice_meeting);
        JsonObject meeting = session.standIns.backend.meetings.meetings.get(nextVoip(bob, "CREATED").get("meeting_id").getAsString());
        assertEquals("VOICE", meeting.get("voip_type").getAsString());
        // Her own outgoing call screen is also taken through herPhoneRings, which waits for the
        // initial call state.
        AgoraCallActivity screen = herPhoneRings();
        bobJoins(meeting, bobEvents);
        return screen;
    }

    /** She hangs up once the control shows; the screen finishes and the system destroys it. */
    private void sheHangsUp(AgoraCallActivity screen) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // past ClickUtils' fast-click guard on the fake clock
        StandInSession.tapShown(screen.findViewById(R.id.iv_cancel));
        // Finishing alone does not destroy the screen under Robolectric, so the controller takes
        // it through pause, stop and destroy.
        assertTrue(screen.isFinishing());
        callScreen.pause().stop().destroy();
    }

    @Test
    public void aliceCallsBobFromTheirChatHeJoinsMuteSpeakerAndHangUpActAndTheCallIsInHerHistory() throws Exception {
        MainActivity main = bobOnlineAndAliceOnHerMainScreen();
        DataInputStream bob = new DataInputStream(bobSocket.getInputStream());
        // -1 until Bob's engine reports a mute change, Alice's uid while she is muted, 0 once
        // unmuted.
        AtomicInteger mutedUid = new AtomicInteger(-1);
        AgoraCallActivity screen = aliceCallsBobAndHeAnswers(main, bob, new IRtcEngineEventHandler() {
            @Override
            public void onUserMuteAudio(int uid, boolean muted) {
                mutedUid.set(muted ? uid : 0);
            }
        });
        // Her uid comes from the backend meeting that VoipManager now holds.
        int aliceUid = uidOf(session.standIns.backend.meetings.meetings.get(VoipManager.getInstance().getMeetingId()), "u-alice");

        // The first tap mutes and the second unmutes, each awaited until Bob's engine reports it.
        StandInSession.tapShown(screen.findViewById(R.id.iv_silence));
        await(() -> aliceUid == mutedUid.get());
        StandInSession.tapShown(screen.findViewById(R.id.iv_silence));
        await(() -> 0 == mutedUid.get());
        StandInSession.tapShown(screen.findViewById(R.id.iv_hang_free));
        // Speaker on shows as the button being selected.
        assertTrue(screen.findViewById(R.id.iv_hang_free).isSelected());
        sheHangsUp(screen);
        assertEquals("u-alice", nextVoip(bob, "MEMBER_LEAVED").getAsJsonObject("operator").get("user_id").getAsString());

        // The history is opened from the main screen that the login returned.
        VoipHistoryActivity history = historyFromTheMainScreen(main);
        RecyclerView calls = history.findViewById(R.id.rv_voip_history);
        // Exactly one entry, this call, is awaited before the list is laid out.
        await(() -> 1 == calls.getAdapter().getItemCount());
        layout(history);
        // The first row's text must include the succeeded label.
        assertTrue(((TextView) calls.getChildAt(0)).getText().toString().contains(main.getString(R.string.voip_history_succeeded)));
    }

    @Test
    public void afterACallSheCallsBobAgainAndHeCallsHerAndEachRingsAndConnects() throws Exception {
        MainActivity main = bobOnlineAndAliceOnHerMainScreen();
        DataInputStream bob = new DataInputStream(bobSocket.getInputStream());
        sheHangsUp(aliceCallsBobAndHeAnswers(main, bob, new IRtcEngineEventHandler() {
        }));
        // After hanging up she is out of the meeting, so the next call can start.
        assertTrue(!VoipManager.getInstance().isInMeeting());

        sheHangsUp(aliceCallsBobAndHeAnswers(main, bob, new IRtcEngineEventHandler() {
        }));
        // Last, Bob calls her, so an incoming call must still ring and connect after two outgoing
        // ones.
        aliceAnswers(bobCallsAlice(), new IRtcEngineEventHandler() {
        });
    }

    @Test
    public void aVideoCallFromTheGroupChatIsTheGroupsMeetingWithItsMembers() throws Exception {
        JsonArray members = new JsonArray();
        for (String member : new String[]{"u-alice", "u-bob", "u-carol"}) {
            members.add(JsonParser.parseString("{\"discussion_id\":\"d-team\",\"user_id\":\"" + member + "\",\"domain_id\":\"demo\"}"));
        }
        JsonObject team = JsonParser.parseString("{\"discussion_id\":\"d-team\",\"domain_id\":\"demo\",\"name\":\"Team\",\"owner\":{\"user_id\":\"u-alice\",\"domain_id\":\"demo\"}}").getAsJsonObject();
        team.add("members", members);
        session.standIns.store.discussions.put("d-team", team);
        MainActivity main = bobOnlineAndAliceOnHerMainScreen();
        DataInputStream bob = new DataInputStream(bobSocket.getInputStream());
        await(() -> !com.selnotro.atwork.manager.DiscussionManager.getInstance().getDiscussions().isEmpty()); // the login's sync stores the groups
        Activity groups = Robolectric.buildActivity(com.selnotro.atwork.modules.group.activity.DiscussionListActivity.class,
                com.selnotro.atwork.modules.group.activity.DiscussionListActivity.getIntent(main)).setup().get();
        android.widget.ListView list = groups.findViewById(R.id.contact_simple_list);
        // tapGroup clicks the row named Team, which starts the group's chat.
        com.selnotro.atwork.modules.chat.ChatInfoFlowTest.tapGroup(list, "Team");
        // The chat started by the group list is built, and the video call label is chosen from its
        // panel.
        callFromTheChat(Robolectric.buildActivity(ChatDetailActivity.class, shadowOf(groups).getNextStartedActivity()).setup().get(), R.string.voip_video_meeting);

        JsonObject created = nextVoip(bob, "CREATED");
        // The meeting block names the group by type DISCUSSION and id d-team, with all three
        // members.
        assertEquals("DISCUSSION", created.getAsJsonObject("meeting").get("type").getAsString());
        assertEquals("d-team", created.getAsJsonObject("meeting").get("id").getAsString());
        assertEquals(3, created.getAsJsonArray("members").size());
        // The backend's meeting must be of type VIDEO.
        assertEquals("VIDEO", session.standIns.backend.meetings.meetings.get(created.get("meeting_id").getAsString()).get("voip_type").getAsString());
        awaitHerCall(created);
    }

    @Test
    public void bobsMeetingInTheirGroupRingsAliceAndTipsItsStartInTheGroupsChat() throws Exception {
        bobOnlineAndAliceLoggedIn();
        // Bob starts a voice meeting in d-team; Alice's app must take it and show a local session
        // for the group.
        String meetingId = bobStartsVoiceMeeting("d-team", "DISCUSSION").get("id").getAsString();

        await(() -> meetingId.equals(VoipManager.getInstance().getMeetingId()));
        await(() -> BurnMessageHelper.loadLocalSessions().stream().anyMatch(s -> "d-team".equals(s.identifier)));
    }

    @Test
    public void aPhoneCallMidCallMutesIt() throws Exception {
        bobOnlineAndAliceLoggedIn();
        JsonObject meeting = bobCallsAlice();
        AtomicInteger mutedUid = new AtomicInteger();
        aliceAnswers(meeting, new IRtcEngineEventHandler() {
            @Override
            public void onUserMuteAudio(int uid, boolean muted) {
                mutedUid.set(muted ? uid : 0);
            }
        });

        // A phone-state broadcast with the ringing state and a caller number is sent to the app's
        // context, as the system would send it.
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        ringing.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        ringing.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "100009");
        session.context.sendBroadcast(ringing);
        // Her own member must be muted, and Bob's engine must have seen her uid muted.
        await(() -> VoipManager.getInstance().getSelfMember().audioMuted);
        assertEquals(uidOf(meeting, "u-alice"), mutedUid.get());
    }

    @Test
    public void anInvitationDuringACallIsAnsweredBusy() throws Exception {
        bobOnlineAndAliceLoggedIn();
        aliceAnswers(bobCallsAlice(), new IRtcEngineEventHandler() {
        });

        // Carol calls Alice while Alice is still in Bob's call.
        String carolsMeeting = carolCalls("u-carol", "u-alice").get("id").getAsString();

        await(() -> session.standIns.backend.meetings.meetings.get(carolsMeeting).has("end_time"));
        // Alice stays in her first call, not Carol's.
        assertTrue(VoipManager.getInstance().isInMeeting());
        assertTrue(!carolsMeeting.equals(VoipManager.getInstance().getMeetingId()));
    }

    @Test
    public void withoutServerSearchAHistorySearchForNoOneSaysSo() throws Exception {
        session.standIns.store.domain.getAsJsonObject("settings").addProperty("contact_search_remote_enabled", false);
        VoipHistoryActivity history = historyFromTheMainScreen(loginOnLoginScreen("alice", "alice-secret"));
        history.findViewById(R.id.search_edit_text).requestFocus();
        // Focusing the search field opens the search dialog; idle runs the posted work so the
        // fragment exists.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The dialog fragment is found by its tag SearchDialog.
        View search = ((android.support.v4.app.DialogFragment) history.getSupportFragmentManager().findFragmentByTag("SearchDialog")).getView();
        ((android.widget.EditText) search.findViewById(R.id.title_bar_chat_search_key)).setText("zzz");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // past the search's wait after typing
        // With nothing matching zzz, the no-result view shows and the result list is gone.
        await(() -> View.VISIBLE == search.findViewById(R.id.tv_no_result).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.search_list_view).getVisibility());
    }

    @Test
    public void aConferenceOfThreeStartsFromTheHistoryOfTheMainScreen() throws Exception {
        MainActivity main = bobOnlineAndAliceOnHerMainScreen();
        DataInputStream bob = new DataInputStream(bobSocket.getInputStream());
        VoipHistoryActivity host = historyFromTheMainScreen(main);
        host.findViewById(R.id.tv_start_voip_conf).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult select;
        do { // past the screens started before (the main screen, the history)
            // Intents started for result are taken in order until the user picker's, and earlier
            // ones are dropped.
            await(() -> null != shadowOf(host).peekNextStartedActivityForResult());
            select = shadowOf(host).getNextStartedActivityForResult();
        } while (!com.selnotro.atwork.modules.group.activity.UserSelectActivity.class.getName().equals(select.intent.getComponent().getClassName()));

        // the picker opens with her checked; she adds Bob and Carol by their ids
        com.selnotro.atwork.modules.group.activity.UserSelectActivity picker = Robolectric.buildActivity(com.selnotro.atwork.modules.group.activity.UserSelectActivity.class, select.intent).setup().get();
        android.widget.ListView picked = picker.findViewById(R.id.user_select_list);
        // Only Alice is checked when the picker opens.
        assertEquals(1, picked.getCheckedItemCount());
        for (String user : new String[]{"u-bob", "u-carol"}) {
            // The expected count is fixed before each add; it goes 1, then 2 after Bob, then 3
            // after Carol.
            int count = picked.getCheckedItemCount() + 1;
            ((android.widget.EditText) picker.findViewById(R.id.user_select_input)).setText(user);
            StandInSession.tapShown(picker.findViewById(R.id.user_select_add));
            await(() -> count == picked.getCheckedItemCount());
        }
        // Confirming in the picker returns no result under Robolectric, so the host is sent
        // RESULT_OK by hand; the picked users are not read from this empty intent.
        StandInSession.tapShown(picker.findViewById(R.id.title_bar_common_right_text));
        shadowOf(host).receiveResult(select.intent, Activity.RESULT_OK, new Intent());
        Intent modes;
        do {
            // Started activities are then dropped until the mode screen's intent.
            await(() -> null != shadowOf(host).peekNextStartedActivity());
            modes = shadowOf(host).getNextStartedActivity();
        } while (!VoipSelectModeActivity.class.getName().equals(modes.getComponent().getClassName()));
        Activity mode = Robolectric.buildActivity(VoipSelectModeActivity.class, modes).setup().get();
        ViewGroup buttons = (ViewGroup) ((ViewGroup) mode.findViewById(android.R.id.content)).getChildAt(0);
        // Mode button index 1 is expected to make a VIDEO meeting.
        buttons.getChildAt(1).performClick();

        JsonObject created = nextVoip(bob, "CREATED");
        assertEquals("u-alice", created.getAsJsonObject("operator").get("user_id").getAsString());
        // The meeting block type is MULTI, with all three members.
        assertEquals("MULTI", created.getAsJsonObject("meeting").get("type").getAsString());
        assertEquals(3, created.getAsJsonArray("members").size());
        assertEquals("VIDEO", session.standIns.backend.meetings.meetings.get(created.get("meeting_id").getAsString()).get("voip_type").getAsString());
        awaitHerCall(created);

        // her call screen names the three across its top, in white on the dark screen
        Intent call;
        // The call screen is started by the mode screen, so that screen's shadow is searched.
        do {
            await(() -> null != shadowOf(mode).peekNextStartedActivity());
            call = shadowOf(mode).getNextStartedActivity();
        } while (!AgoraCallActivity.class.getName().equals(call.getComponent().getClassName()));
        AgoraCallActivity screen = Robolectric.buildActivity(AgoraCallActivity.class, call).setup().get();
        RecyclerView names = screen.findViewById(R.id.rv_group_members);
        assertTrue(StandInSession.shows(names));
        // All three members get a row, each with white text.
        assertEquals(3, names.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(android.graphics.Color.WHITE, ((android.widget.TextView) names.getChildAt(i)).getCurrentTextColor());
        }
    }

    @Test
    public void aQsyCallIsDeclinedWithAQuickReplyThatReachesTheCaller() throws Exception {
        // Switches to the QSY engine and drops the MeetingManager instance so it is created again
        // under that setting.
        AppConfig2.voipSdkType = VoipSdkType.QSY;
        MeetingManager.instance = null;
        DataInputStream bob = bobOnlineAndAliceLoggedIn();
        bobCallsAlice();
        Activity screen = herQsyScreenRings();
        // 10 ms on the looper clock lets the ringing screen fill in the caller's name and avatar.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        assertEquals("Bob", ((android.widget.TextView) screen.findViewById(R.id.tv_user_name)).getText().toString()); // the caller, while it rings
        assertTrue(StandInSession.shows(screen.findViewById(R.id.iv_avatar)));
        StandInSession.tapShown(screen.findViewById(R.id.reply_msg_btn));
        // Item 1 of the quick-reply dialog is chosen.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        // The expected reply is that same array item, read from the resources in the current
        // locale.
        String reply = screen.getResources().getStringArray(R.array.voip_quick_replies)[1];
        // Bob's frames are read until a JSON body with a content field arrives, which must carry
        // the reply from Alice; the loop waits on the socket until then.
        while (true) {
            String body = readFrame(bob);
            if (body.startsWith("{") && body.contains("\"content\"")) {
                JsonObject post = JsonParser.parseString(body).getAsJsonObject();
                assertEquals(reply, post.get("content").getAsString());
                assertEquals("u-alice", post.get("from").getAsString());
                break;
            }
        }
        await(() -> !com.selnotro.atwork.modules.voip.ringing.DurationFormatter.isInCall()); // the call is over: her next one is not answered busy
    }

    @Test
    public void aQsyGroupCallRingsWithTheGroupsNameAndOnceAnsweredListsItsMembersInWhite() throws Exception {
        AppConfig2.voipSdkType = VoipSdkType.QSY;
        MeetingManager.instance = null;
        bobOnlineAndAliceLoggedIn();
        // Carol makes a MULTI meeting of herself, Alice and Bob and joins it with her engine
        // before Alice's phone rings.
        joinsQsyCall("u-carol", carolCalls("u-carol", "u-alice", "u-bob").get("id").getAsString());

        Activity screen = herQsyScreenRings();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        // The ringing screen lists every member's name, comma separated, in member order.
        assertEquals("Carol, Alice, Bob", ((android.widget.TextView) screen.findViewById(R.id.tv_user_name)).getText().toString());

        // This is the QSY overload, which waits on ConferenceCallManager's call state.
        sheAnswers(screen);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        android.widget.ListView names = screen.findViewById(R.id.audio_user_listview);
        layout(screen);
        assertTrue(StandInSession.shows(names));
        // Once answered and laid out, all three members get a row in white.
        assertEquals(3, names.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(android.graphics.Color.WHITE, ((android.widget.TextView) names.getChildAt(i)).getCurrentTextColor());
        }
    }

    /** Bob's engine in a QSY call. */
    private com.tang.gnettangsdk.CGNetTangSession bobTang;

    /** Bob's QSY call rings Alice, Bob's app joins it and his engine its conference, and she answers. */
    private Activity aliceAnswersBobsQsyCall(DataInputStream bob) throws Exception {
        // Bob joins before Alice's phone rings, and his session is kept in bobTang for the
        // desktop-sharing test.
        bobTang = joinsQsyCall("u-bob", bobCallsAlice().get("id").getAsString());
        Activity screen = herQsyScreenRings();
        sheAnswers(screen);
        // Bob's frames are read until a MEMBER_JOINED with Alice as operator; other joins, such as
        // Bob's own, are skipped, and the loop's condition does all the reading.
        while (!"u-alice".equals(nextVoip(bob, "MEMBER_JOINED").getAsJsonObject("operator").get("user_id").getAsString())) {
        }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the controls come on a second after connecting
        return screen;
    }

    /** The QSY call screen that her ringing phone opens. */
    private static Activity herQsyScreenRings() {
        Application app = RuntimeEnvironment.getApplication();
        // Unlike herPhoneRings, only a started activity is awaited, since the QSY call state lives
        // in ConferenceCallManager.
        await(() -> null != shadowOf(app).peekNextStartedActivity());
        Intent ringing = shadowOf(app).getNextStartedActivity();
        assertEquals(com.selnotro.atwork.modules.voip.activity.qsy.QsyCallActivity.class.getName(), ringing.getComponent().getClassName());
        return Robolectric.buildActivity(com.selnotro.atwork.modules.voip.activity.qsy.QsyCallActivity.class, ringing).setup().get();
    }

    /** Her tap on the ringing QSY screen's pick-up, and her call connecting. */
    private static void sheAnswers(Activity screen) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // past ClickUtils' fast-click guard on the fake clock
        StandInSession.tapShown(screen.findViewById(R.id.iv_pickup_call));
        // Her call counts as connected when ConferenceCallManager reaches CallState_Calling.
        await(() -> CallState.CallState_Calling == com.selnotro.atwork.modules.voip.conference.control.ConferenceCallManager.getInstance().getCallState());
    }

    /** The user's app joins the QSY meeting, and the user's engine its conference. */
    private com.tang.gnettangsdk.CGNetTangSession joinsQsyCall(String userId, String meetingId) throws Exception {
        // The backend's join answer carries the token the engine joins with.
        String key = request(userId, "meetings/" + meetingId + "/join", new JsonObject()).get("token").getAsString();
        // Every sink callback is empty; the call is followed from Alice's side only.
        com.tang.gnettangsdk.CGNetTangSession tang = new com.tang.gnettangsdk.CGNetTangSession(userId, new com.tang.gnettangsdk.CGNetTangSession.Sink() {
            public void onJoinConf(int status) {
            }

            public void onLeftConf(int reason) {
            }

            public void onUserAdded(com.tang.gnettangsdk.IGNetTangUser user) {
            }

            public void onUserRemoved(com.tang.gnettangsdk.IGNetTangUser user) {
            }

            public void onUserPropertyChanged(com.tang.gnettangsdk.IGNetTangUser user) {
            }
        });
        tang.joinConf(key);
        return tang;
    }

    @Test
    public void aQsyCallSheAnswersConnectsAndHangingUpEndsIt() throws Exception {
        AppConfig2.voipSdkType = VoipSdkType.QSY;
        MeetingManager.instance = null;
        DataInputStream bob = bobOnlineAndAliceLoggedIn();
        Activity screen = aliceAnswersBobsQsyCall(bob);
        // Once connected, the pick-up area is gone and the audio switch is enabled.
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.rl_pickup_call).getVisibility());
        assertTrue(screen.findViewById(R.id.audio_btn).isEnabled());
        // Each call control must be shown.
        for (int control : new int[]{R.id.btn_mute, R.id.speaker_button, R.id.video_button, R.id.btn_minimize_window}) {
            assertTrue(StandInSession.shows(screen.findViewById(control)));
        }

        StandInSession.tapShown(screen.findViewById(R.id.iv_hangup_call));
        // Her hang-up reaches Bob as MEMBER_LEAVED; then the manager leaves the meeting and the
        // screen finishes.
        assertEquals("u-alice", nextVoip(bob, "MEMBER_LEAVED").getAsJsonObject("operator").get("user_id").getAsString());
        await(() -> !com.selnotro.atwork.modules.voip.conference.control.ConferenceCallManager.getInstance().isInMeeting());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void inAQsyCallTheSwitchVoiceScreenTakesHerVoiceToAPhoneAndBack() throws Exception {
        AppConfig2.voipSdkType = VoipSdkType.QSY;
        MeetingManager.instance = null;
        Activity screen = aliceAnswersBobsQsyCall(bobOnlineAndAliceLoggedIn());
        com.selnotro.atwork.modules.voip.conference.control.ConferenceCallManager manager = com.selnotro.atwork.modules.voip.conference.control.ConferenceCallManager.getInstance();
        // The audio button opens the switch-voice screen, whose dialpad button opens the dialpad.
        StandInSession.tapShown(screen.findViewById(R.id.audio_btn));
        Activity voice = Robolectric.buildActivity(com.selnotro.atwork.modules.voip.activity.qsy.SwitchVoiceActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        StandInSession.tapShown(voice.findViewById(R.id.show_dailpad_btn));
        Activity pad = Robolectric.buildActivity(com.selnotro.atwork.modules.voip.activity.qsy.CallDialpadActivity.class, shadowOf(voice).getNextStartedActivity()).setup().get();
        // The digits 1, 0, 0, 0, 0, 1 are tapped in order, giving 100001, the number the manager
        // must hold after the call starts.
        for (int digit : new int[]{R.id.dialpad_one, R.id.dialpad_zero, R.id.dialpad_zero, R.id.dialpad_zero, R.id.dialpad_zero, R.id.dialpad_one}) {
            StandInSession.tapShown(pad.findViewById(digit));
        }
        StandInSession.tapShown(pad.findViewById(R.id.start_call_btn));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // the phone leg's state is read a second after it changes
        assertEquals(screen.getString(R.string.tangsdk_switch_to_phone_call_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The toast reports the switch to the phone and the manager holds the dialed number.
        assertEquals("100001", manager.getPhoneNumber());

        StandInSession.tapShown(screen.findViewById(R.id.audio_btn));
        voice = Robolectric.buildActivity(com.selnotro.atwork.modules.voip.activity.qsy.SwitchVoiceActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        android.widget.ListView ways = voice.findViewById(R.id.phone_listview);
        // Row 0 of the phone list, clicked with a view made from the adapter, takes her voice back
        // to the app: the number must be empty again and audio data ready.
        ways.performItemClick(ways.getAdapter().getView(0, null, ways), 0, 0);
        assertEquals("", manager.getPhoneNumber());
        assertTrue(manager.isAudioDataReady());
        assertTrue(voice.isFinishing());
    }

    @Test
    public void inAQsyCallSheViewsTheDesktopBobSharesUntilHeStops() throws Exception {
        AppConfig2.voipSdkType = VoipSdkType.QSY;
        MeetingManager.instance = null;
        Activity screen = aliceAnswersBobsQsyCall(bobOnlineAndAliceLoggedIn());
        // Bob's engine starts sharing; the enter button appears once Alice's side sees the share.
        bobTang.shareDesktop(true);
        android.view.View enter = screen.findViewById(R.id.desk_share_enter_btn);
        await(() -> android.view.View.VISIBLE == enter.getVisibility());
        enter.performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick(); // not on Wi-Fi: she goes on
        // Idle runs the work the dialog's confirmation posted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ViewGroup desktop = screen.findViewById(R.id.desktopViewRoot);
        assertEquals(android.view.View.VISIBLE, desktop.getVisibility());
        // The desktop root shows, with an image view as its first child.
        assertTrue(desktop.getChildAt(0) instanceof android.widget.ImageView);

        bobTang.shareDesktop(false);
        // When Bob stops, both the desktop and the enter button must go.
        await(() -> android.view.View.GONE == desktop.getVisibility() && android.view.View.GONE == enter.getVisibility());
    }

    @Test
    public void inACallSheMutesTurnsOnSpeakerAndVideoInvitesCarolAndMinimises() throws Exception {
        bobOnlineAndAliceLoggedIn();
        JsonObject meeting = bobCallsAlice();
        AtomicInteger mutedUid = new AtomicInteger();
        // 0 until Bob's engine reports her video, then her uid once it is enabled.
        AtomicInteger videoUid = new AtomicInteger();
        AgoraCallActivity screen = aliceAnswers(meeting, new IRtcEngineEventHandler() {
            @Override
            public void onUserMuteAudio(int uid, boolean muted) {
                mutedUid.set(muted ? uid : 0);
            }

            @Override
            public void onUserEnableVideo(int uid, boolean enabled) {
                videoUid.set(enabled ? uid : 0);
            }
        });
        int aliceUid = uidOf(meeting, "u-alice");
        screen.findViewById(R.id.iv_silence).performClick();
        await(() -> aliceUid == mutedUid.get());
        screen.findViewById(R.id.iv_hang_free).performClick();
        assertTrue(screen.findViewById(R.id.iv_hang_free).isSelected());
        // CAMERA is granted before the video tap.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // past ClickUtils' fast-click guard on the fake clock
        screen.findViewById(R.id.iv_video).performClick();
        await(() -> aliceUid == videoUid.get());

        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The invite button opens the mode screen, which starts the user picker for result; pick
        // then returns Carol.
        screen.findViewById(R.id.iv_invite).performClick();
        Intent invite = shadowOf(screen).getNextStartedActivity();
        Activity mode = Robolectric.buildActivity(VoipSelectModeActivity.class, invite).setup().get();
        org.robolectric.shadows.ShadowActivity.IntentForResult select = shadowOf(mode).getNextStartedActivityForResult();
        pick(mode, select, "u-carol", "Carol");
        String meetingId = meeting.get("id").getAsString();
        // Polled until the backend's meeting lists Carol.
        await(() -> {
            synchronized (session.standIns.backend.meetings) { // the stand-in's invite adds her under this lock
                return session.standIns.backend.meetings.meetings.get(meetingId).toString().contains("u-carol");
            }
        });
        await(() -> VoipManager.getInstance().isHost() && null != VoipManager.getInstance().getStoredMeetingGroup().findMember("u-carol")); // and her call holds Carol

        // Overlays are allowed before minimising.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        screen.findViewById(R.id.iv_minmize).performClick();
        // Minimised, the call screen is no longer in the foreground, while the meeting goes on.
        assertTrue(!com.selnotro.atwork.modules.voip.activity.CallActivity.isForeground);
        assertTrue(VoipManager.getInstance().isInMeeting());
    }

    @Test
    public void aCallsMembersComeThroughAParcelWhole() {
        // Bob is an originator who has joined, with uid, phone and gateway set, so each kind of
        // field is carried.
        VoipMeetingMember bob = new VoipMeetingMember("u-bob", "demo", UserType.Originator, "Bob", "", UserStatus.UserStatus_Joined);
        bob.mUid = 7;
        bob.mPhone = "13800000002";
        bob.mGateWay = new GateWay();
        bob.mGateWay.mId = "gw-1";
        Parcel parcel = Parcel.obtain();
        // Only the first member is given; the other two CallParams arguments are null.
        new CallParams(bob, null, null).writeToParcel(parcel, 0);
        // The read position must return to 0, or createFromParcel would start reading after the
        // written data.
        parcel.setDataPosition(0);
        // The copy is made by CREATOR, as the system would unparcel it.
        VoipMeetingMember copy = CallParams.CREATOR.createFromParcel(parcel).firstMember;
        assertEquals(UserType.Originator, copy.getUserType());
        assertEquals(7, copy.getUid());
        assertEquals("Bob", copy.displayName);
        assertEquals("13800000002", copy.getPhoneNumber());
        assertEquals("gw-1", copy.mGateWay.mId);
    }
}
