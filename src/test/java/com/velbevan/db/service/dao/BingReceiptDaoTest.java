/*
 * Checks BingReceiptDao storing ReceiptMessage rows per bing id and sender. Batch saves return
 * true on success, and a bing's receipts and receiver ids read back without other bings' rows. A
 * receipt saved again for the same bing and sender replaces the old row. A batch containing null
 * fails as a whole.
 */
package com.velbevan.db.service.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnotro.atwork.infrastructure.newmessage.ReceiptMessage;
import com.velbevan.db.service.UserDbRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BingReceiptDaoTest {

    @Rule
    public UserDbRule userDb = new UserDbRule();

    private static ReceiptMessage receipt(String bingId, String from, long time) {
        ReceiptMessage receipt = new ReceiptMessage();
        receipt.msgId = bingId;
        receipt.receiveFrom = from;
        receipt.timestamp = time;
        return receipt;
    }

    @Test
    public void receiptsAreStoredAndReadBackPerBing() {
        BingReceiptDao dao = BingReceiptDao.getInstance();

        // dave's receipt belongs to bing2 and must not appear among bing1's.
        assertTrue(dao.saveReceipts(Arrays.asList(receipt("bing1", "bob", 200),
                receipt("bing1", "carol", 100), receipt("bing2", "dave", 300))));

        List<ReceiptMessage> receipts = dao.getReceipts("bing1");
        assertEquals(2, receipts.size());
        // carol, at time 100, comes before bob, at 200, although bob was saved first.
        assertEquals("carol", receipts.get(0).receiveFrom);
        assertEquals("bob", receipts.get(1).receiveFrom);
        assertEquals(200, receipts.get(1).timestamp);
        // Receiver ids are compared as a set, so their order is not checked.
        assertEquals(new HashSet<>(Arrays.asList("bob", "carol")), new HashSet<>(dao.getReceiverIds("bing1")));
    }

    @Test
    public void aRepeatedReceiptReplacesTheOldAndAFailingBatchSavesNothing() {
        BingReceiptDao dao = BingReceiptDao.getInstance();
        dao.saveReceipts(Collections.singletonList(receipt("bing1", "bob", 100)));
        // The same bing and sender with a later time replaces the first row: one receipt, time
        // 500.
        dao.saveReceipts(Collections.singletonList(receipt("bing1", "bob", 500)));

        List<ReceiptMessage> receipts = dao.getReceipts("bing1");
        assertEquals(1, receipts.size());
        assertEquals(500, receipts.get(0).timestamp);

        // The null makes saveReceipts return false, and the valid bing3 receipt ahead of it is not
        // kept either.
        assertFalse(dao.saveReceipts(Arrays.asList(receipt("bing3", "bob", 1), null)));
        assertTrue(dao.getReceipts("bing3").isEmpty());
    }
}
