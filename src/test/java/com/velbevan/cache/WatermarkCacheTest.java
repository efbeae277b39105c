/*
 * Checks WatermarkCache, which holds a boolean flag per Watermark source id and type; a new but
 * equal Watermark reaches the same entry. getWatermarkFlag reads an absent entry as false, while
 * findWatermark returns null for it, so only findWatermark tells unknown from false.
 */
package com.velbevan.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selnotro.atwork.infrastructure.model.Watermark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WatermarkCacheTest {

    private final WatermarkCache cache = WatermarkCache.getInstance();

    @Test
    public void flagsAreCachedPerSourceAndType() {
        cache.putWatermark(new Watermark("wm-d1", Watermark.Type.DISCUSSION), true);

        assertTrue(cache.getWatermarkFlag(new Watermark("wm-d1", Watermark.Type.DISCUSSION)));
        // The same source id with another type is a separate entry.
        assertFalse(cache.getWatermarkFlag(new Watermark("wm-d1", Watermark.Type.DROPBOX)));

        // A second put for the same watermark overwrites the flag.
        cache.putWatermark(new Watermark("wm-d1", Watermark.Type.DISCUSSION), false);
        assertFalse(cache.getWatermarkFlag(new Watermark("wm-d1", Watermark.Type.DISCUSSION)));
    }

    @Test
    public void anUnknownWatermarkReadsFalseButIsFoundAsNull() {
        cache.putWatermark(new Watermark("wm-d2", Watermark.Type.DROPBOX), false);

        assertNull(cache.findWatermark(new Watermark("wm-d3", Watermark.Type.DROPBOX)));
        assertFalse(cache.getWatermarkFlag(new Watermark("wm-d3", Watermark.Type.DROPBOX)));
        // A stored false comes back as Boolean.FALSE, not null.
        assertEquals(Boolean.FALSE, cache.findWatermark(new Watermark("wm-d2", Watermark.Type.DROPBOX)));
    }
}
