/*
 * Exercises the wallet's red-envelope flows under Robolectric against the session's backend and IM
 * server. The flows covered are giving through the give screen and pay-password dialog, grabbing
 * from a chat row, the grab notices that reach open chats, expiry and return, emptied envelopes
 * and the sender's reminder. Envelopes and wallet balances live in session.standIns, so tests read
 * amounts and balances from that store in cents: Alice starts at 10000 and Bob at 500. Helpers
 * chain wallet home, give screen and pay-password dialog in that order, and loginBob or loginCarol
 * between steps makes later calls act as that user.
 */
package com.selnotro.atwork.modules.wallet;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.wallet.WalletApi;
import com.selnotro.atwork.api.sdk.wallet.requestJson.GiveRedEnvelopeRequest;
import com.selnotro.atwork.api.sdk.wallet.requestJson.GrabRedEnvelopeRequest;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.modules.chat.cache.PostMessageCache;
import com.selnotro.atwork.modules.group.activity.SelectDiscussionListActivity;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.infrastructure.model.SourceInfo;
import com.selnotro.atwork.infrastructure.model.setting.SourceType;
import com.selnotro.atwork.infrastructure.model.wallet.RedEnvelopeRule;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeChatMessage;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.modules.wallet.activity.GiveRedEnvelopeActivity;
import com.selnotro.atwork.modules.wallet.activity.MyWalletActivity;
import com.selnotro.atwork.modules.wallet.activity.RedEnvelopeDetailActivity;
import com.selnotro.atwork.modules.wallet.redenvelope.RedEnvelopeHelper;
import com.selnotro.atwork.modules.wallet.ui.GrabRedEnvelopeDialog;
import com.selnotro.atwork.modules.wallet.ui.PayPasswordDialog;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.group.activity.DiscussionListActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.velbevan.db.service.UserDatabase;
import com.velbevan.db.service.dao.ChatMessageDao;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Red envelopes against the backend stand-in: Alice gives one into a group chat with her pay
 * password, Bob grabs it from its chat row and sees his grab in its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class RedEnvelopeFlowTest {

    /**
     * The rule supplies the context, backend and IM server each test uses.
     */
    @Rule
    public StandInSession session = new StandInSession();

    /**
     * Tests store chat messages and count them per conversation, so after each one the IM side is
     * closed and both users' databases, named user id plus USER_DB_SUFFIX, are closed and deleted.
     */
    @After
    public void closeDatabases() throws Exception {
        session.closeImAndDeleteDatabase(null);
        for (String user : new String[]{"u-alice", "u-bob"}) {
            String db = user + AppConfig2.USER_DB_SUFFIX;
            UserDatabase.getInstance(session.context, db).close();
            UserDatabase.deleteDatabase(session.context, db);
        }
    }

    /**
     * Reads the balance, in cents, from the user's wallet JSON in the session store.
     */
    private long balance(String userId) {
        return session.standIns.store.wallets.get(userId).get("balance").getAsLong();
    }

    /** The wallet home, once it has fetched the account, as entering the wallet does. */
    private MyWalletActivity home() {
        // Waits until the balance text reads 100.00, Alice's 10000 cents as shown, so whatever
        // follows starts after the account fetch.
        MyWalletActivity home = Robolectric.buildActivity(MyWalletActivity.class, MyWalletActivity.newIntent(session.context)).setup().get();
        await(() -> "100.00".equals(WalletAccountFlowTest.homeText(home, R.id.tv_coin_balance)));
        return home;
    }

    /** Alice opens the give screen for the group, types count and amount, taps give and enters the password. */
    private GiveRedEnvelopeActivity give(String count, String money, String password) {
        home();
        // The group chat d-team in domain demo, as the give screen's target source.
        SourceInfo team = SourceInfo.newInstance(SourceType.DISCUSSION, "d-team", "demo", "Team");
        return give(GiveRedEnvelopeActivity.newIntentForSource(session.context, team), count, money, password);
    }

    /**
     * Shared by the direct path and by intents captured from other screens. It waits for the
     * balance area, fills count and amount, taps give, then finds the PayPasswordDialog under tag
     * inputPayPassword among the child fragments of the fragment in fragmentContainer. No tap
     * follows the typed password, yet callers then await the envelope, so entering it is enough to
     * send and the activity is returned mid-request.
     */
    private GiveRedEnvelopeActivity give(Intent intent, String count, String money, String password) {
        GiveRedEnvelopeActivity give = Robolectric.buildActivity(GiveRedEnvelopeActivity.class, intent).setup().get();
        TextView balanceArea = give.findViewById(R.id.tv_balance_area);
        await(() -> balanceArea.getText().toString().contains("100.00"));

        ((EditText) give.findViewById(R.id.et_input_envelope_count)).setText(count);
        ((EditText) give.findViewById(R.id.et_input_envelope_money)).setText(money);
        give.findViewById(R.id.tv_give).performClick();

        FragmentManager children = give.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getChildFragmentManager();
        await(() -> null != children.findFragmentByTag("inputPayPassword"));
        PayPasswordDialog dialog = (PayPasswordDialog) children.findFragmentByTag("inputPayPassword");
        ((EditText) dialog.getView().findViewById(R.id.v_input_pay)).setText(password);
        return give;
    }

    /** The envelope as it reaches the group chat from Alice. */
    private static RedEnvelopeChatMessage inTeam(String deliveryId, String transactionId) {
        // Built by hand rather than received, with delivery id, sender, group target, the envelope
        // id as transaction id, and the random rule.
        RedEnvelopeChatMessage message = new RedEnvelopeChatMessage();
        message.deliveryId = deliveryId;
        message.from = "u-alice";
        message.mFromDomain = "demo";
        message.to = "d-team";
        message.mToType = ParticipantType.Discussion;
        message.mTransactionId = transactionId;
        message.mRedEnvelopeRule = RedEnvelopeRule.RANDOM;
        return message;
    }

    /**
     * A bare fragment on an empty FragmentActivity serves as the host openRedEnvelope is given;
     * commitNow attaches it at once so getActivity and getChildFragmentManager are usable
     * immediately.
     */
    private static Fragment chatRow() {
        FragmentActivity chat = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment row = new Fragment();
        chat.getSupportFragmentManager().beginTransaction().add(row, "chat").commitNow();
        return row;
    }

    /**
     * Gives through WalletApi directly, without the UI, using pay password 123456. It returns the
     * id of the first envelope in the backend, which is the new one only while the store held none
     * before.
     */
    private String aliceGivesTheTeam(long cents, int count) {
        assertTrue(WalletApi.giveRedEnvelope(session.context, GiveRedEnvelopeRequest.newInstance().setRule(RedEnvelopeRule.RANDOM).setMoney(cents).setCount(count)
                .setPayPassword("123456").setParticipantType(ParticipantType.Discussion).setParticipantId("d-team").setParticipantDomainId("demo")).isRequestSuccess());
        return session.standIns.backend.wallet.envelopes.values().iterator().next().get("id").getAsString();
    }

    @Test
    public void aliceGivesOneInTwoPartsAndBobsGrabShowsInTheDetail() {
        session.loginAlice();
        // Two parts of 1.00: the backend must record 100 cents and count 2, and Alice's 10000
        // cents drop to 9900.
        give("2", "1.00", "123456");
        await(() -> 1 == session.standIns.backend.wallet.envelopes.size());
        JsonObject envelope = session.standIns.backend.wallet.envelopes.values().iterator().next();
        assertEquals(100, envelope.get("amount").getAsLong());
        assertEquals(2, envelope.get("count").getAsInt());
        assertEquals(9900, balance("u-alice"));

        RedEnvelopeChatMessage message = inTeam("msg-envelope", envelope.get("id").getAsString());
        session.loginBob();
        Fragment row = chatRow();
        FragmentActivity chat = row.getActivity();
        // Bob opens it from the row; the grab dialog appearing under tag grabRedEnvelope marks the
        // grab as done, and mGrabbedMoney then holds his share.
        RedEnvelopeHelper.openRedEnvelope(row, message);

        await(() -> null != row.getChildFragmentManager().findFragmentByTag("grabRedEnvelope"));
        long grabbed = message.mGrabbedMoney;
        // A random share of 100 cents split in two is expected to be strictly between 0 and 100,
        // and Bob's 500 cents rise by exactly that share.
        assertTrue(grabbed > 0 && grabbed < 100);
        assertEquals(500 + grabbed, balance("u-bob"));

        GrabRedEnvelopeDialog grabDialog = (GrabRedEnvelopeDialog) row.getChildFragmentManager().findFragmentByTag("grabRedEnvelope");
        grabDialog.getView().findViewById(R.id.tv_check_detail).performClick();
        // The detail link starts an activity from the activity hosting the row; that intent is
        // then used to build the detail screen.
        Intent detailIntent = shadowOf(chat).getNextStartedActivity();
        assertEquals(RedEnvelopeDetailActivity.class.getName(), detailIntent.getComponent().getClassName());

        RedEnvelopeDetailActivity detail = Robolectric.buildActivity(RedEnvelopeDetailActivity.class, detailIntent).setup().get();
        RecyclerView grabs = detail.findViewById(R.id.rv_grabbed_info);
        // the header, then Bob's grab
        await(() -> 2 == grabs.getAdapter().getItemCount());
        // RecyclerView binds item views only on layout, so it is measured and laid out at 480 by
        // 800 before views are looked up inside it.
        grabs.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        grabs.layout(0, 0, 480, 800);
        TextView status = grabs.findViewById(R.id.tv_grabbed_status);
        // 1/2 means one of two parts grabbed, and the actual text is the assert's message if it
        // fails. Both money fields must show Bob's share as formatMoney renders it.
        assertTrue(status.getText().toString(), status.getText().toString().startsWith("1/2"));
        assertEquals(RedEnvelopeHelper.formatMoney(grabbed), ((TextView) grabs.findViewById(R.id.tv_money_info)).getText().toString());
        assertEquals(RedEnvelopeHelper.formatMoney(grabbed), ((TextView) grabs.findViewById(R.id.tv_money)).getText().toString());
    }

    /** The chat's "more" panel gives an envelope: its give screen, as the chat starts it, with count, amount and password. */
    private void giveFromTheMorePanel(ChatDetailActivity chat, String count) {
        // Opens the more panel, then taps every child whose text equals the give_red_envelope
        // string. Each child is cast to TextView, so the panel's children must all be TextViews.
        // The intent the chat then starts goes into the shared give helper with 1.00 and password
        // 123456.
        StandInSession.tapShown(chat.findViewById(R.id.chat_detail_more));
        ViewGroup panel = chat.findViewById(R.id.chat_detail_chat_more_view);
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (chat.getString(R.string.give_red_envelope).contentEquals(((TextView) panel.getChildAt(i)).getText())) {
                StandInSession.tapShown(panel.getChildAt(i));
            }
        }
        give(shadowOf(chat).getNextStartedActivity(), count, "1.00", "123456");
    }

    /** The open chat's rows, once it shows that many. */
    private android.widget.ListView awaitRows(ChatDetailActivity chat, int count) {
        // Layout is redone on every poll because a ListView adds children for new messages only
        // during layout. The wait needs exactly count rows, so an extra row keeps it waiting too.
        android.widget.ListView rows = chat.findViewById(R.id.chat_detail_message_list);
        await(() -> {
            rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 480, 800);
            return count == rows.getChildCount();
        });
        return rows;
    }

    /** Bob's app grabs the envelope through the backend route it calls: its answer's status. */
    private int bobGrabs(String envelopeId) throws Exception {
        // Posts to the grab route over HTTP as Bob with a freshly issued token, so Alice's app
        // learns of the grab only through the backend. Returns the status code: 200 for a grab,
        // 403 for the expired case below.
        String token = session.standIns.store.issueToken("u-bob", 3_600_000).accessToken;
        HttpURLConnection grab = (HttpURLConnection) new URL(AppConfig2.apiUrl + "wallet/red-envelopes/" + envelopeId + "/grab?access_token=" + token).openConnection();
        grab.setRequestMethod("POST");
        return grab.getResponseCode();
    }

    private MainActivity aliceOnline() throws Exception {
        // Seeds d-team with Alice as owner and both users as members, logs in through the real
        // login screen, and waits until the IM server reports Alice connected so pushed notices
        // reach her app.
        session.standIns.store.discussions.put("d-team", com.google.gson.JsonParser.parseString("{discussion_id:'d-team',domain_id:'demo',name:'Team',"
                + "owner:{user_id:'u-alice',domain_id:'demo'},members:[{user_id:'u-alice',domain_id:'demo'},{user_id:'u-bob',domain_id:'demo'}]}").getAsJsonObject());
        MainActivity main = StandInSession.loginOnLoginScreen("alice", "alice-secret");
        await(() -> session.standIns.im.isConnected("u-alice"));
        return main;
    }

    @Test
    public void bobsGrabOfAlicesEnvelopeShowsInHerGroupChatAsANoticeBelowHerBubbleOnTheRight() throws Exception {
        MainActivity main = aliceOnline();
        // The group list is opened only once DiscussionManager has discussions, and its first item
        // is clicked to open the chat.
        await(() -> !com.selnotro.atwork.manager.DiscussionManager.getInstance().getDiscussions().isEmpty());
        DiscussionListActivity groups = Robolectric.buildActivity(DiscussionListActivity.class, DiscussionListActivity.getIntent(main)).setup().get();
        android.widget.ListView list = groups.findViewById(R.id.contact_simple_list);
        await(() -> null != list.getAdapter() && 0 < list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        ChatDetailActivity chat = Robolectric.buildActivity(ChatDetailActivity.class, shadowOf(groups).getNextStartedActivity()).setup().get();
        giveFromTheMorePanel(chat, "2");
        // the open chat shows it at once, and bob's grab below it
        awaitRows(chat, 1);
        // The grab goes through the backend; the notice row must then appear in the chat that is
        // already open.
        assertEquals(200, bobGrabs(session.standIns.backend.wallet.envelopes.keySet().iterator().next()));
        android.widget.ListView rows = awaitRows(chat, 2);

        // Alice's own bubble sits on the right, so its left edge inside the row is past 0.
        assertTrue(0 < rows.getChildAt(0).findViewById(R.id.view_red_envelope_in_chat).getLeft());
        // The notice is the grabbed-tip string filled with the grabber's name and the giver_you
        // word.
        assertEquals(chat.getString(R.string.red_envelope_had_been_grabbed_chat_tip, "Bob", chat.getString(R.string.red_envelope_giver_you)),
                ((TextView) rows.getChildAt(1).findViewById(R.id.tv_notice)).getText().toString());

        // her row's detail link opens the envelope's detail
        StandInSession.tapShown(rows.getChildAt(0).findViewById(R.id.tv_check_detail));
        assertEquals(RedEnvelopeDetailActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bobsGrabOfHisEnvelopeShowsAtOnceInAlicesOpenChatWithHimReadingRight() throws Exception {
        MainActivity main = aliceOnline();
        // A one-to-one chat with Bob, with a single-part envelope.
        ChatDetailActivity chat = Robolectric.buildActivity(ChatDetailActivity.class, ChatDetailActivity.createIntent(main, "u-bob")).setup().get();
        giveFromTheMorePanel(chat, "1");
        awaitRows(chat, 1);
        assertEquals(200, bobGrabs(session.standIns.backend.wallet.envelopes.keySet().iterator().next()));
        android.widget.ListView rows = awaitRows(chat, 2);

        // The notice text is compared literally here rather than through a string resource.
        assertEquals("Bob grabbed a red envelope from you", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_notice)).getText().toString());
        // and not in a chat with herself
        assertEquals(0, ChatMessageDao.getInstance().queryMessageCount("u-alice"));
    }

    @Test
    public void aReturnedGroupEnvelopesNoticeIsInTheGroup() throws Exception {
        aliceOnline();
        String id = aliceGivesTheTeam(100, 2);
        // Backdating created by two days puts the envelope past its expiry in the backend.
        session.standIns.backend.wallet.envelopes.get(id).addProperty("created", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        // too late: the grab answers expired and the rest goes back
        assertEquals(403, bobGrabs(id));
        // Exactly one message in d-team, the return notice, and none under Alice's own id.
        await(() -> 1 == ChatMessageDao.getInstance().queryMessageCount("d-team"));
        assertEquals(0, ChatMessageDao.getInstance().queryMessageCount("u-alice"));
    }

    @Test
    public void aWrongPayPasswordGetsItsMessageAndTakesNothing() {
        session.loginAlice();
        // Password 000000 where 123456 is the one accepted: the wrong-password alert must show, no
        // envelope is created and Alice keeps all 10000 cents.
        give("2", "1.00", "000000");

        // The latest dialog ends the wait only if it is showing and has the alert content view, so
        // another dialog shown along the way does not.
        await(() -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            return null != shown && shown.isShowing() && null != shown.findViewById(R.id.tv_alert_content);
        });
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_content);
        assertEquals(session.context.getString(R.string.input_password_wrong), content.getText().toString());
        assertTrue(session.standIns.backend.wallet.envelopes.isEmpty());
        assertEquals(10000, balance("u-alice"));
    }

    @Test
    public void aGiftOfTwentyNineCentsTakesTwentyNineCents() {
        session.loginAlice();
        // The amount text 0.29 must reach the backend as exactly 29 cents and cost Alice exactly
        // that.
        give("1", "0.29", "123456");
        await(() -> 1 == session.standIns.backend.wallet.envelopes.size());
        assertEquals(29, session.standIns.backend.wallet.envelopes.values().iterator().next().get("amount").getAsLong());
        assertEquals(10000 - 29, balance("u-alice"));
    }

    @Test
    public void theHomesGiveRowSendsOneIntoEachPickedDiscussion() {
        session.loginAlice();
        MyWalletActivity home = home();
        ((RecyclerView) home.findViewById(R.id.rv_wallet_functions)).getChildAt(1).performClick();
        await(() -> null != shadowOf(home).peekNextStartedActivityForResult());
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SelectDiscussionListActivity.class.getName(), pick.intent.getComponent().getClassName());
        Discussion team = new Discussion();
        team.mDiscussionId = "d-team";
        team.mDomainId = "demo";
        ArrayList<Discussion> picked = new ArrayList<>();
        picked.add(team);
        // One picked discussion is returned under DATA_DISCUSSION_LIST; the home must then start
        // the give screen, whose envelope goes to d-team.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("DATA_DISCUSSION_LIST", picked));

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(GiveRedEnvelopeActivity.class.getName(), next.getComponent().getClassName());
        GiveRedEnvelopeActivity give = give(next, "2", "1.00", "123456");
        // The give screen finishes after a successful give; the envelope then names d-team as
        // receiver and Alice is 100 cents down.
        await(give::isFinishing);
        JsonObject envelope = session.standIns.backend.wallet.envelopes.values().iterator().next();
        assertEquals("d-team", envelope.get("receiver_id").getAsString());
        assertEquals(9900, balance("u-alice"));
    }

    @Test
    public void anEmptiedEnvelopeOpensItsDetailAsSnappedUp() {
        session.loginAlice();
        // One part of 10 cents, emptied by Bob's direct grab, so Carol later finds nothing left.
        String id = aliceGivesTheTeam(10, 1);
        session.loginBob();
        assertTrue(WalletApi.grabRedEnvelope(session.context, GrabRedEnvelopeRequest.newBuilder().setTransactionId(id).setTo("d-team").setToType(ParticipantType.Discussion.stringValue()).build()).isRequestSuccess());

        session.loginCarol();
        RedEnvelopeChatMessage message = inTeam("msg-emptied", id);
        Fragment row = chatRow();
        RedEnvelopeHelper.openRedEnvelope(row, message);
        // Carol's open marks the message snapped up and goes straight to the detail screen, with
        // no money grabbed.
        await(() -> message.mSnappedUp);
        assertEquals(RedEnvelopeDetailActivity.class.getName(), shadowOf(row.getActivity()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, message.mGrabbedMoney);
    }

    @Test
    public void aDayOldEnvelopeAnswersExpiredAndItsRestGoesBack() {
        session.loginAlice();
        String id = aliceGivesTheTeam(100, 2);
        // Two days back, past the expiry. Bob's open marks the message expired and starts no
        // detail screen. Both balances are back at their starting values, so Alice's 100 cents
        // were returned.
        session.standIns.backend.wallet.envelopes.get(id).addProperty("created", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);

        session.loginBob();
        RedEnvelopeChatMessage message = inTeam("msg-expired", id);
        Fragment row = chatRow();
        RedEnvelopeHelper.openRedEnvelope(row, message);
        await(() -> message.mRedEnvelopeExpired);
        assertNull(shadowOf(row.getActivity()).getNextStartedActivity());
        assertEquals(10000, balance("u-alice"));
        assertEquals(500, balance("u-bob"));
    }

    @Test
    public void theSendersReminderInTheDetailSendsTheEnvelopeAgain() {
        session.loginAlice();
        String id = aliceGivesTheTeam(100, 2);
        // Alice opens the detail as sender, with the message built by inTeam under delivery id
        // msg-remind.
        RedEnvelopeDetailActivity detail = Robolectric.buildActivity(RedEnvelopeDetailActivity.class,
                RedEnvelopeDetailActivity.newIntent(session.context, inTeam("msg-remind", id))).setup().get();
        RecyclerView grabs = detail.findViewById(R.id.rv_grabbed_info);
        // Polls with a fresh layout until the status reads 0/2, none grabbed yet; the reminder
        // area must be visible at that point.
        await(() -> {
            grabs.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
            grabs.layout(0, 0, 480, 800);
            TextView status = grabs.findViewById(R.id.tv_grabbed_status);
            return null != status && status.getText().toString().startsWith("0/2");
        });
        assertEquals(android.view.View.VISIBLE, detail.findViewById(R.id.fl_notify_red_envelope).getVisibility());
        // The reminder must put exactly one other message with the same transaction id, addressed
        // to d-team, into PostMessageCache; the original is told apart by its delivery id
        // msg-remind.
        detail.findViewById(R.id.tv_notify_red_envelope).performClick();
        List<RedEnvelopeChatMessage> resent = new ArrayList<>();
        PostMessageCache.getInstance().forEachMessage(m -> {
            if (m instanceof RedEnvelopeChatMessage && id.equals(((RedEnvelopeChatMessage) m).mTransactionId) && !"msg-remind".equals(m.deliveryId)) {
                resent.add((RedEnvelopeChatMessage) m);
            }
        });
        assertEquals(1, resent.size());
        assertEquals("d-team", resent.get(0).to);
    }
}
