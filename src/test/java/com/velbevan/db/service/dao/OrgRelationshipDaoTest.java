/*
 * Checks OrgRelationshipDao, which stores user-to-organization links tagged with an int type. Type
 * 0 rows read back as primary org codes and type 1 rows as secondary. getUserIdsByOrgCodes maps
 * only type 1 rows from org code to user. Replace and delete calls are scoped by user and type,
 * and -1 is the type that matches both.
 */
package com.velbevan.db.service.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnotro.atwork.infrastructure.model.orgization.OrgRelationship;
import com.velbevan.db.service.UserDbRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OrgRelationshipDaoTest {

    @Rule
    public UserDbRule userDb = new UserDbRule();

    private static OrgRelationship rel(String userId, String orgCode, int type) {
        OrgRelationship relationship = new OrgRelationship();
        relationship.mUserId = userId;
        relationship.mOrgCode = orgCode;
        relationship.mType = type;
        return relationship;
    }

    @Test
    public void relationshipsAreStoredAndReadBackByUserAndType() {
        OrgRelationshipDao dao = OrgRelationshipDao.getInstance();

        // alice has two type 0 codes and one type 1 code; bob has one of each.
        assertTrue(dao.insertRelationships(Arrays.asList(rel("alice", "o1", 0), rel("alice", "o2", 0),
                rel("alice", "o3", 1), rel("bob", "o4", 0), rel("bob", "o5", 1))));

        assertEquals(new HashSet<>(Arrays.asList("o1", "o2")), new HashSet<>(dao.getPrimaryOrgCodes("alice")));
        assertEquals(Collections.singletonList("o3"), dao.getSecondaryOrgCodes("alice"));
        assertEquals(2, dao.countPrimaryOrgCodes("alice"));
        // Counting a user with no rows gives 0.
        assertEquals(0, dao.countPrimaryOrgCodes("nobody"));
        Map<String, String> admins = new HashMap<>();
        admins.put("o3", "alice");
        admins.put("o5", "bob");
        // Of o3, o5 and o1 only the type 1 codes are mapped; o1 is type 0 and is absent from the
        // map.
        assertEquals(admins, dao.getUserIdsByOrgCodes(Arrays.asList("o3", "o5", "o1")));
    }

    @Test
    public void replacingAndDeletingTouchOnlyThatUsersRowsOfThatType() {
        OrgRelationshipDao dao = OrgRelationshipDao.getInstance();
        dao.insertRelationships(Arrays.asList(rel("alice", "o1", 0), rel("alice", "o2", 1),
                rel("alice", "o3", 1), rel("bob", "o2", 1)));

        // Replacing alice's type 1 rows removes o2 and o3 and adds o4. Her type 0 row and bob's
        // type 1 o2 are left as they were.
        assertTrue(dao.replaceRelationships("alice", 1, Collections.singletonList(rel("alice", "o4", 1))));
        assertEquals(Collections.singletonList("o4"), dao.getSecondaryOrgCodes("alice"));
        assertEquals(Collections.singletonList("o1"), dao.getPrimaryOrgCodes("alice"));
        assertEquals(Collections.singletonList("o2"), dao.getSecondaryOrgCodes("bob"));

        // With type -1 the listed codes are deleted whatever their type, so o1 (type 0) and o4
        // (type 1) both go.
        assertTrue(dao.deleteRelationshipsByOrgCodes("alice", -1, Arrays.asList("o1", "o4")));
        assertTrue(dao.getPrimaryOrgCodes("alice").isEmpty());
        assertTrue(dao.getSecondaryOrgCodes("alice").isEmpty());
        // alice has no rows left, so this delete returns false.
        assertFalse(dao.deleteRelationships("alice", -1));

        // bob has only a type 1 row, so deleting type 0 removes nothing and returns false.
        assertFalse(dao.deleteRelationships("bob", 0));
        assertTrue(dao.deleteRelationships("bob", 1));
        assertTrue(dao.getSecondaryOrgCodes("bob").isEmpty());
    }
}
