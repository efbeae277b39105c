/*
 * Covers the discussion calls of DiscussionService and DiscussionAsyncNetService against the
 * session backend. These are creating and querying, renaming and moving ownership, adding and
 * removing members, settings, quitting and dismissing, and read status after a bing sent to a
 * discussion. Each test logs in as u-alice and makes a discussion with createWithBob, then
 * switches login between u-alice, u-bob and u-carol to check which account each call is allowed
 * for. Synchronous calls return an ApiResponse whose parsed body sits in resultResponse. The async
 * service reports through callbacks, which the tests await.
 */
package com.selnotro.atwork.api.sdk.discussion;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.api.sdk.bing.BingApi;
import com.selnotro.atwork.api.sdk.bing.requestJson.BingContent;
import com.selnotro.atwork.api.sdk.bing.requestJson.BingRequest;
import com.selnotro.atwork.api.sdk.discussion.requestJson.AddOrRemoveDiscussionJSON;
import com.selnotro.atwork.api.sdk.discussion.requestJson.DiscussionSettingsRequest;
import com.selnotro.atwork.api.sdk.discussion.requestJson.ModifyDiscussionRequestJson;
import com.selnotro.atwork.api.sdk.discussion.requestJson.TransferOrBecomeOwnerRequestJson;
import com.selnotro.atwork.api.sdk.discussion.responseJson.CreateDiscussionResponseJson;
import com.selnotro.atwork.api.sdk.discussion.responseJson.QueryDiscussionResponseJson;
import com.selnotro.atwork.api.sdk.discussion.responseJson.QueryReadOrUnreadResponseJson;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.discussion.DiscussionMember;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DiscussionServiceTest {

    @Rule
    public StandInSession session = new StandInSession();

    private final DiscussionService service = DiscussionService.getInstance();

    /**
     * The User carries only id, domain "demo" and name; the same helper builds the creator, the
     * members and, through toUserHandleInfo, the users sent in member and owner changes.
     */
    private static User user(String id, String name) {
        User user = new User();
        user.mUserId = id;
        user.mDomainId = "demo";
        user.mName = name;
        return user;
    }

    private String createWithBob() {
        User alice = user("u-alice", "Alice");
        // The creator is passed as owner and also in the member list; the list order is the order
        // in which query returns the members, and the order of names in the default discussion
        // name.
        ApiResponse created = service.createDiscussion(session.context, alice, Arrays.asList(alice, user("u-bob", "Bob")));
        assertTrue(created.result, created.isRequestSuccess());
        // The service has already parsed the body into resultResponse; the cast relies on the
        // create having succeeded, which the assert above checks.
        return ((CreateDiscussionResponseJson) created.resultResponse).mDiscussion.mDiscussionId;
    }

    private static List<String> memberIds(Discussion discussion) {
        List<String> ids = new ArrayList<>();
        // The member order is kept, so tests compare ids as ordered lists.
        for (DiscussionMember member : discussion.mMemberList) {
            ids.add(member.mUserId);
        }
        return ids;
    }

    private Discussion query(String id) {
        ApiResponse response = service.queryDiscussion(session.context, id);
        // This helper asserts success, so tests that expect a refusal call service.queryDiscussion
        // directly instead.
        assertTrue(response.result, response.isRequestSuccess());
        return ((QueryDiscussionResponseJson) response.resultResponse).mDiscussion;
    }

    @Test
    public void aCreatedDiscussionIsQueriedWithItsDetailAndChanged() {
        session.loginAlice();
        String id = createWithBob();

        Discussion discussion = query(id);
        // With no name given, the discussion is named after its members, joined by commas in list
        // order, which gives "Alice,Bob".
        assertEquals("Alice,Bob", discussion.mName);
        assertEquals("u-alice", discussion.mOwner.mUserId);
        assertEquals(Arrays.asList("u-alice", "u-bob"), memberIds(discussion));
        ApiResponse detail = service.queryDiscussionDetail(session.context, id);
        assertEquals(id, ((QueryDiscussionResponseJson) detail.resultResponse).mDiscussion.mDiscussionId);

        ModifyDiscussionRequestJson rename = new ModifyDiscussionRequestJson();
        rename.mName = "Plans";
        // updateDiscussion takes a raw JSON body, so a rename and an owner transfer both go
        // through it, each serialised from its own request type.
        assertTrue(service.updateDiscussion(session.context, id, new Gson().toJson(rename)).isRequestSuccess());
        UserHandleInfo bob = user("u-bob", "Bob").toUserHandleInfo();
        assertTrue(service.updateDiscussion(session.context, id, new Gson().toJson(new TransferOrBecomeOwnerRequestJson(bob))).isRequestSuccess());
        Discussion changed = query(id);
        assertEquals("Plans", changed.mName);
        // After the transfer the creator is no longer the owner.
        assertEquals("u-bob", changed.mOwner.mUserId);
    }

    @Test
    public void membersAreAddedAndOnlyTheOwnerRemovesThem() {
        session.loginAlice();
        String id = createWithBob();
        UserHandleInfo carol = user("u-carol", "Carol").toUserHandleInfo();
        String add = new Gson().toJson(AddOrRemoveDiscussionJSON.createAddRequest(Collections.singletonList(carol)));
        assertTrue(service.updateDiscussionMembers(session.context, id, add).isRequestSuccess());
        // Added members are appended to the end of the list.
        assertEquals(Arrays.asList("u-alice", "u-bob", "u-carol"), memberIds(query(id)));

        String removeCarol = new Gson().toJson(AddOrRemoveDiscussionJSON.createRemoveRequest(user("u-carol", "Carol")));
        session.loginBob();
        // u-bob is a member but not the owner, so removal is refused with 403 and the list is
        // unchanged; the owner's identical request then succeeds.
        assertEquals(403, service.removeDiscussionMembers(session.context, id, removeCarol).statusCode);
        session.loginAlice();
        assertTrue(service.removeDiscussionMembers(session.context, id, removeCarol).isRequestSuccess());
        assertEquals(Arrays.asList("u-alice", "u-bob"), memberIds(query(id)));

        session.loginCarol();
        // Once removed, u-carol can no longer read the discussion and gets 403 rather than 404,
        // because it still exists.
        assertEquals(403, service.queryDiscussion(session.context, id).statusCode);
    }

    @Test
    public void theSettingsAreUpdatedAndLoadedBack() {
        session.loginAlice();
        String id = createWithBob();
        DiscussionSettingsRequest settings = new DiscussionSettingsRequest();
        settings.mOnlyOwnerAdd = true;
        settings.mConversationSettings = new DiscussionSettingsRequest.ConversationSettings();
        settings.mConversationSettings.mShield = true;
        AtomicReference<Object> done = new AtomicReference<>();
        // The callback stores true on success or the error code on failure, so the wait ends
        // either way and assertEquals(true) tells which happened.
        DiscussionAsyncNetService.getInstance().updateSettings(session.context, id, settings, new UserApi.ActionCallback() {
            @Override
            public void onActionDone() {
                done.set(true);
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                done.set(errorCode);
            }
        });
        await(() -> null != done.get());
        assertEquals(true, done.get());

        AtomicReference<Object> loaded = new AtomicReference<>();
        // loadSettings hands back the stored settings, which are cast to DiscussionSettingsRequest
        // to compare the two flags that were set.
        DiscussionAsyncNetService.getInstance().loadSettings(session.context, id, loaded::set);
        await(() -> null != loaded.get());
        DiscussionSettingsRequest back = (DiscussionSettingsRequest) loaded.get();
        assertTrue(back.mOnlyOwnerAdd);
        assertTrue(back.mConversationSettings.mShield);

        // only the owner may add now
        session.loginBob();
        String add = new Gson().toJson(AddOrRemoveDiscussionJSON.createAddRequest(
                Collections.singletonList(user("u-carol", "Carol").toUserHandleInfo())));
        // With mOnlyOwnerAdd on, a non-owner member gets 403 for the same kind of add that worked
        // for the owner before the settings changed.
        assertEquals(403, service.updateDiscussionMembers(session.context, id, add).statusCode);
    }

    @Test
    public void aMemberQuitsAndOnlyTheOwnerDismisses() {
        session.loginAlice();
        String id = createWithBob();
        // A second discussion lets dismissal be checked apart from the one u-bob quits.
        String second = createWithBob();

        session.loginBob();
        // quitDiscussion names the leaving user, and afterwards u-bob is outside id and gets 403
        // when querying it.
        assertTrue(service.quitDiscussion(session.context, id, "u-bob").isRequestSuccess());
        assertEquals(403, service.queryDiscussion(session.context, id).statusCode);
        // u-bob is still a member of the second discussion but not its owner, so dismissing it is
        // refused.
        assertEquals(403, service.dismissDiscussion(session.context, second).statusCode);

        session.loginAlice();
        assertEquals(Collections.singletonList("u-alice"), memberIds(query(id)));
        assertTrue(service.dismissDiscussion(session.context, second).isRequestSuccess());
        // A dismissed discussion is gone: its owner gets 404, unlike the 403 a non-member gets for
        // a discussion that exists.
        assertEquals(404, service.queryDiscussion(session.context, second).statusCode);
    }

    @Test
    public void theReadStatusFollowsTheMembersFetchingTheirMessages() {
        session.loginAlice();
        String id = createWithBob();
        UserHandleInfo carol = user("u-carol", "Carol").toUserHandleInfo();
        service.updateDiscussionMembers(session.context, id,
                new Gson().toJson(AddOrRemoveDiscussionJSON.createAddRequest(Collections.singletonList(carol))));
        BingContent content = new BingContent();
        content.content = "meeting at ten";
        // The bing targets the DISCUSSION type with the discussion id, so the other members are
        // its addressees.
        assertTrue(BingApi.sendBingBody(session.context, BingRequest.create().setType("TEXT").setFrom("u-alice")
                .setToType("DISCUSSION").setTo(id).setBody(content)).isRequestSuccess());

        session.loginBob();
        // Only u-bob fetches his offline messages; u-carol never does.
        assertEquals(1, BingApi.fetchOfflineMessages(session.context, -1, 100).offlineCount);

        session.loginAlice();
        // The unread query gives each member other than the sender with a status: u-bob fetched
        // the bing and is RECEIVED, u-carol did not and is UNRECEIVED. Nobody has read it, so the
        // read list is empty.
        assertEquals(Arrays.asList("u-bob:RECEIVED", "u-carol:UNRECEIVED"), readStatus(id, "unread"));
        assertEquals(Collections.emptyList(), readStatus(id, "read"));
    }

    private List<String> readStatus(String id, String type) {
        AtomicReference<List<QueryReadOrUnreadResponseJson.QueryReadUnreadResultJson>> result = new AtomicReference<>();
        DiscussionAsyncNetService.getInstance().queryReadStatus(session.context, type, id, result::set);
        await(() -> null != result.get());
        List<String> ids = new ArrayList<>();
        for (QueryReadOrUnreadResponseJson.QueryReadUnreadResultJson item : result.get()) {
            // Each entry becomes "id:status", so the whole answer compares as one list.
            ids.add(item.mUserId + ":" + item.mStatus);
        }
        return ids;
    }
}
