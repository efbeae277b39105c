/*
 * Checks how ChatMessageCache keeps messages per session: putting a whole list, adding single
 * messages or batches, finding by delivery id, removing, and marking messages undone. The cache
 * comes from getInstance and is cleared before each test. Every message is built by one generic
 * helper that sets id, sender, receiver and time. Several asserts compare object identity, so they
 * show when the cache keeps the caller's message objects and when a repeat is skipped or replaces
 * the cached one.
 */
package com.velbevan.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.UndoEventMessage;
import com.velbevan.db.service.UserDbRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChatMessageCacheTest {

    /** Logs in alice: a message's session is the other side of it. */
    @Rule
    public UserDbRule userDb = new UserDbRule();

    /**
     * A shared instance, so the clear before each test is what keeps the tests independent.
     */
    private final ChatMessageCache cache = ChatMessageCache.getInstance();

    @Before
    public void emptyTheCache() {
        cache.clear();
    }

    /**
     * Generic over PostTypeMessage so one helper fills chat, red-envelope and undo messages and
     * hands back the subclass without a cast.
     */
    private static <T extends PostTypeMessage> T message(T message, String id, String from, String to, long time) {
        message.deliveryId = id;
        message.from = from;
        message.to = to;
        message.deliveryTime = time;
        return message;
    }

    private static ChatPostMessage fromBob(String id, long time) {
        return message(new ChatPostMessage(), id, "bob", "alice", time);
    }

    private static List<String> ids(List<ChatPostMessage> messages) {
        List<String> ids = new ArrayList<>();
        for (ChatPostMessage message : messages) {
            ids.add(message.deliveryId);
        }
        return ids;
    }

    @Test
    public void messagesAreCachedPerSessionAndTheNewestAreHandedOut() {
        ChatPostMessage m2 = fromBob("m2", 300);
        // A mutable list with times 100, 300, 200, so the recent-messages asserts show that order
        // follows the list, not deliveryTime.
        List<ChatPostMessage> messages = new ArrayList<>(Arrays.asList(fromBob("m1", 100), m2, fromBob("m3", 200)));

        cache.putMessages("bob", messages);
        // Three messages stay cached after the caller's list is cleared, so the cache does not
        // keep that list object itself.
        messages.clear();

        assertEquals(3, cache.getMessages("bob").size());
        assertNull(cache.getMessages("carol"));
        // A limit of 2 returns the last two in list order, m3 then m2; a limit of 10, above the
        // size, returns all three.
        assertEquals(Arrays.asList("m3", "m2"), ids(cache.getRecentMessages("bob", 2)));
        assertEquals(Arrays.asList("m1", "m3", "m2"), ids(cache.getRecentMessages("bob", 10)));
        // An unknown session gives an empty list here, whereas getMessages returns null for it.
        assertTrue(cache.getRecentMessages("carol", 2).isEmpty());
        assertSame(m2, cache.findMessageByDeliveryId("bob", "m2"));
        assertNull(cache.findMessageByDeliveryId("bob", "m9"));
    }

    @Test
    public void addedMessagesJoinOnlyCachedSessionsAndOnlyOnce() {
        cache.putMessages("bob", new ArrayList<>(Collections.singletonList(fromBob("m1", 100))));

        cache.addMessage(fromBob("m2", 200));
        // The identical second add is skipped: m2 appears once in the final list.
        cache.addMessage(fromBob("m2", 200));
        // Sent by alice to bob, so it joins bob's session; carol's message is dropped because
        // carol has no cached session, as the later null for carol shows.
        cache.addMessage(message(new ChatPostMessage(), "m3", "alice", "bob", 300));
        cache.addMessage(message(new ChatPostMessage(), "c1", "carol", "alice", 300));
        // m1 is already cached and is not repeated, while m4 is appended, giving m1 to m4 in
        // order.
        cache.addMessages("bob", Arrays.asList(fromBob("m1", 100), fromBob("m4", 400)));

        assertEquals(Arrays.asList("m1", "m2", "m3", "m4"), ids(cache.getMessages("bob")));
        assertNull(cache.getMessages("carol"));

        // A red envelope with an id already cached replaces the old one: the second r1 object is
        // the one found, and the count stays at five.
        cache.addMessage(message(new RedEnvelopeChatMessage(), "r1", "bob", "alice", 500));
        RedEnvelopeChatMessage opened = message(new RedEnvelopeChatMessage(), "r1", "bob", "alice", 500);
        cache.addMessage(opened);
        assertSame(opened, cache.findMessageByDeliveryId("bob", "r1"));
        assertEquals(5, cache.getMessages("bob").size());
    }

    @Test
    public void messagesAreRemovedByTheirIdsOrWithTheirSession() {
        cache.putMessages("bob", Arrays.asList(fromBob("m1", 100), fromBob("m2", 200), fromBob("m3", 300)));

        // Ids go in as one comma-separated string with a space after the comma, and both m1 and m3
        // are removed.
        cache.removeMessagesByIds("bob", "m1, m3");
        assertEquals(Collections.singletonList("m2"), ids(cache.getMessages("bob")));

        // After a session's messages are removed, getMessages returns null, as for a session never
        // cached.
        cache.removeUserMessages("bob");
        assertNull(cache.getMessages("bob"));
    }

    @Test
    public void anUndoMarksTheCachedMessagesAndEmergencyMessagesNeverCountAsCached() {
        ChatPostMessage m1 = fromBob("m1", 100);
        ChatPostMessage m2 = fromBob("m2", 200);
        cache.putMessages("bob", Arrays.asList(m1, m2));
        UndoEventMessage undo = message(new UndoEventMessage(), "u1", "bob", "alice", 300);
        undo.mEnvIds = Collections.singletonList("m1");

        // Only the cached objects named in mEnvIds get the UnDo status; m2 keeps Not_Send.
        cache.markUndone(undo);

        assertEquals(ChatStatus.UnDo, m1.chatStatus);
        assertEquals(ChatStatus.Not_Send, m2.chatStatus);
        // A distinct but equal message finds the cached instance and counts as cached.
        assertSame(m2, cache.findMessage(fromBob("m2", 200)));
        assertTrue(cache.isMessageCached("bob", fromBob("m2", 200)));
        ChatPostMessage emergency = fromBob("m2", 200);
        emergency.mEmergency = true;
        // Same id and session, but the emergency flag makes isMessageCached report false.
        assertFalse(cache.isMessageCached("bob", emergency));
    }
}
