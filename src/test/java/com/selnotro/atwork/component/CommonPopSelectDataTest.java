/*
 * Writes a CommonPopSelectData into a Parcel and reads it back through CREATOR to check that the
 * item list and the selected item survive.
 */
package com.selnotro.atwork.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CommonPopSelectDataTest {

    @Test
    public void thePopSelectionSurvivesAParcel() {
        CommonPopSelectData data = new CommonPopSelectData(new java.util.ArrayList<>(Arrays.asList("day", "week")), "week");
        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        // Rewinds to where the write began, so createFromParcel reads the fields in the order they
        // were written.
        parcel.setDataPosition(0);
        CommonPopSelectData copy = CommonPopSelectData.CREATOR.createFromParcel(parcel);
        assertEquals(Arrays.asList("day", "week"), copy.getItemList());
        assertEquals("week", copy.getSelectedItem());
        // equals does not match the rebuilt copy to the original.
        assertNotEquals(data, copy);
    }
}
