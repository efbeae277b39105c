/*
 * Checks that ImageLoaderHelper.toFileName keeps distinct disk cache names for URLs whose query
 * values differ, yet gives one name for a media whatever its access_token value.
 */
package com.selnotro.atwork.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderHelperTest {

    @Test
    public void imagesThatDifferInTheirLastParameterKeepTheirOwnDiskCacheFiles() {
        // The ids 1 and 2 must map to different names. The token values a and b must not change
        // the name.
        assertNotEquals(ImageLoaderHelper.toFileName("https://cdn.example.com/img?id=1"),
                ImageLoaderHelper.toFileName("https://cdn.example.com/img?id=2"));
        // a media keeps its file whichever login token fetched it
        assertEquals(ImageLoaderHelper.toFileName("https://api.example.com/medias/m-1?access_token=a"),
                ImageLoaderHelper.toFileName("https://api.example.com/medias/m-1?access_token=b"));
    }
}
