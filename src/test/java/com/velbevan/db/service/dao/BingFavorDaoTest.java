/*
 * Checks BingFavorDao on alice's database: adding favors by message id, reading them back, and
 * removing them with a result that tells whether the id was stored. Where several ids are read,
 * they are compared as a set, so order is not checked.
 */
package com.velbevan.db.service.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velbevan.db.service.UserDbRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BingFavorDaoTest {

    @Rule
    public UserDbRule userDb = new UserDbRule();

    @Test
    public void favorsAreStoredAndReadBack() {
        BingFavorDao dao = BingFavorDao.getInstance();

        assertTrue(dao.addFavor("m1"));
        assertTrue(dao.addFavor("m2"));

        assertEquals(new HashSet<>(Arrays.asList("m1", "m2")), new HashSet<>(dao.getFavorMessageIds()));
    }

    @Test
    public void aRepeatedFavorKeepsOneRowAndRemovingTellsWhetherItWasThere() {
        BingFavorDao dao = BingFavorDao.getInstance();
        dao.addFavor("m1");
        dao.addFavor("m2");

        // Adding m1 again still returns true but leaves two ids, not three.
        assertTrue(dao.addFavor("m1"));
        assertEquals(2, dao.getFavorMessageIds().size());

        assertTrue(dao.removeFavor("m1"));
        // The second remove finds no row and returns false.
        assertFalse(dao.removeFavor("m1"));
        assertEquals(Collections.singletonList("m2"), dao.getFavorMessageIds());
    }
}
