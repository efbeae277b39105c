/*
 * Checks WatermarkDao, which stores watermarks keyed by source id and type. The same source can
 * have one watermark of each type, and both reads and deletes match on both keys.
 */
package com.velbevan.db.service.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.selnotro.atwork.infrastructure.model.Watermark;
import com.velbevan.db.service.UserDbRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WatermarkDaoTest {

    @Rule
    public UserDbRule userDb = new UserDbRule();

    @Test
    public void watermarksAreStoredAndReadBackBySourceAndType() {
        WatermarkDao dao = WatermarkDao.getInstance();

        // insertWatermark returns -1 on failure, so any other value means the row went in; the
        // same source id with a second type is a separate row.
        assertNotEquals(-1, dao.insertWatermark(new Watermark("d1", Watermark.Type.DISCUSSION)));
        assertNotEquals(-1, dao.insertWatermark(new Watermark("d1", Watermark.Type.DROPBOX)));

        // getWatermark takes the type as its toInt value, and the mType read back is the enum
        // again.
        Watermark discussion = dao.getWatermark("d1", Watermark.Type.DISCUSSION.toInt());
        assertEquals("d1", discussion.mSourceId);
        assertEquals(Watermark.Type.DISCUSSION, discussion.mType);
        assertEquals(Watermark.Type.DROPBOX, dao.getWatermark("d1", Watermark.Type.DROPBOX.toInt()).mType);
        assertNull(dao.getWatermark("d2", Watermark.Type.DISCUSSION.toInt()));
    }

    @Test
    public void aWatermarkIsDeletedForItsTypeOnly() {
        WatermarkDao dao = WatermarkDao.getInstance();
        // The DISCUSSION watermark is inserted twice, yet the delete below reports one row, so the
        // repeat adds no second row.
        dao.insertWatermark(new Watermark("d1", Watermark.Type.DISCUSSION));
        dao.insertWatermark(new Watermark("d1", Watermark.Type.DISCUSSION));
        dao.insertWatermark(new Watermark("d1", Watermark.Type.DROPBOX));

        // deleteWatermark returns the count of rows removed: one here and zero on the repeat. The
        // DROPBOX row is untouched.
        assertEquals(1, dao.deleteWatermark(new Watermark("d1", Watermark.Type.DISCUSSION)));

        assertNull(dao.getWatermark("d1", Watermark.Type.DISCUSSION.toInt()));
        assertNotNull(dao.getWatermark("d1", Watermark.Type.DROPBOX.toInt()));
        assertEquals(0, dao.deleteWatermark(new Watermark("d1", Watermark.Type.DISCUSSION)));
    }
}
