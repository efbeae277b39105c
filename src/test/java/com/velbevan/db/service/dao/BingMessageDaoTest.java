/*
 * Checks BingMessageDao saving BingPostMessage rows in alice's database and reading them back with
 * their fields. Messages are saved out of order, and the read returns b1 first although it was
 * saved second. Updating the read status changes the stored row, and a message saved again is not
 * added a second time.
 */
package com.velbevan.db.service.dao;

import static org.junit.Assert.assertEquals;

import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingPostMessage;
import com.velbevan.db.service.UserDbRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BingMessageDaoTest {

    @Rule
    public UserDbRule userDb = new UserDbRule();

    /**
     * Every message goes to alice with body type TEXT; only id, sender and time vary.
     */
    private static BingPostMessage bing(String id, String from, long time) {
        BingPostMessage message = new BingPostMessage();
        message.deliveryId = id;
        message.from = from;
        message.to = "alice";
        message.deliveryTime = time;
        message.mBodyType = "TEXT";
        return message;
    }

    @Test
    public void bingMessagesAreStoredAndReadBackOldestFirst() {
        BingMessageDao dao = BingMessageDao.getInstance();
        dao.saveBingMessage(userDb.context, bing("b2", "bob", 200));
        // Saved after b2 but with the earlier time, so the first read position shows reads are not
        // in insertion order.
        dao.saveBingMessage(userDb.context, bing("b1", "carol", 100));

        List<BingPostMessage> messages = dao.getBingMessages(userDb.context);

        assertEquals(2, messages.size());
        BingPostMessage first = messages.get(0);
        assertEquals("b1", first.deliveryId);
        assertEquals("carol", first.from);
        // Id, sender, time and body type all come back as saved.
        assertEquals(100, first.deliveryTime);
        assertEquals("TEXT", first.mBodyType);
        assertEquals("b2", messages.get(1).deliveryId);
    }

    @Test
    public void theReadStatusIsUpdatedInPlaceAndASavedAgainMessageIsNotRepeated() {
        BingMessageDao dao = BingMessageDao.getInstance();
        dao.saveBingMessage(userDb.context, bing("b1", "bob", 100));
        dao.saveBingMessage(userDb.context, bing("b2", "bob", 200));

        // Only b1's stored read status changes.
        dao.updateReadStatus("b1", ReadStatus.AbsolutelyRead);
        // Saving b2 again leaves the count at two.
        dao.saveBingMessage(userDb.context, bing("b2", "bob", 200));

        List<BingPostMessage> messages = dao.getBingMessages(userDb.context);
        assertEquals(2, messages.size());
        assertEquals(ReadStatus.AbsolutelyRead, messages.get(0).read);
        // b2, never updated, reads back as Unread.
        assertEquals(ReadStatus.Unread, messages.get(1).read);
    }
}
