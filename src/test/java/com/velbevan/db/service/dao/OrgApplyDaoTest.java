/*
 * Checks OrgApplyDao, the singleton holding one apply record per org code in the user database,
 * through insert, queryAll and deleteByOrgCode. The apply helper fixes the user to bob and varies
 * the org code, last time and content.
 */
package com.velbevan.db.service.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnotro.atwork.infrastructure.model.orgization.OrgApply;
import com.velbevan.db.service.UserDbRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OrgApplyDaoTest {

    @Rule
    public UserDbRule userDb = new UserDbRule();

    private static OrgApply apply(String orgCode, long lastTime, String content) {
        OrgApply apply = new OrgApply();
        apply.mOrgCode = orgCode;
        apply.mUserId = "bob";
        apply.mLastTime = lastTime;
        apply.mLastContent = content;
        return apply;
    }

    @Test
    public void appliesAreStoredAndReadBackNewestFirst() {
        OrgApplyDao dao = OrgApplyDao.getInstance();
        // Records are inserted with last times 100, 300 and 200. queryAll sorts by last time
        // descending, giving o2, o3, o1.
        assertTrue(dao.insert(apply("o1", 100, "first")));
        assertTrue(dao.insert(apply("o2", 300, "second")));
        assertTrue(dao.insert(apply("o3", 200, "third")));

        List<OrgApply> applies = dao.queryAll();

        List<String> codes = new ArrayList<>();
        for (OrgApply apply : applies) {
            codes.add(apply.mOrgCode);
        }
        assertEquals(Arrays.asList("o2", "o3", "o1"), codes);
        // The newest record keeps every field it was given.
        assertEquals("second", applies.get(0).mLastContent);
        assertEquals("bob", applies.get(0).mUserId);
        assertEquals(300, applies.get(0).mLastTime);
    }

    @Test
    public void aNewApplyReplacesTheOrgsOldOneAndIsDeletedByOrgCode() {
        OrgApplyDao dao = OrgApplyDao.getInstance();
        dao.insert(apply("o1", 100, "old"));
        // A second insert for o1 replaces the first rather than adding a row, so only the newer
        // content remains.
        dao.insert(apply("o1", 200, "new"));

        List<OrgApply> applies = dao.queryAll();
        assertEquals(1, applies.size());
        assertEquals("new", applies.get(0).mLastContent);

        // deleteByOrgCode returns true when a row was removed and false when none matched.
        assertTrue(dao.deleteByOrgCode("o1"));
        assertFalse(dao.deleteByOrgCode("o1"));
        assertTrue(dao.queryAll().isEmpty());
    }
}
