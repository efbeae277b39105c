/*
 * Checks that a friend notification reporting removal, passed to ImMessageHandler.onNotify,
 * deletes the friend from the contacts in the user database that UserDbRule sets up for the test.
 */
package com.selnotro.atwork.manager;

import static org.junit.Assert.assertNull;

import com.selnotro.atwork.infrastructure.newmessage.post.notify.FriendNotifyMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.OrgNotifyMessage;
import com.selnotro.atwork.services.ImMessageHandler;
import com.velbevan.db.service.UserDbRule;
import com.velbevan.db.service.dao.ContactDbService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FriendListManagerTest {

    @Rule
    public UserDbRule userDb = new UserDbRule();

    /**
     * Builds a party in the fixed "domain"; the same type serves as both operator and addresser of
     * the notice.
     */
    private static OrgNotifyMessage.Operator party(String userId) {
        OrgNotifyMessage.Operator party = new OrgNotifyMessage.Operator();
        party.mUserId = userId;
        party.mDomainId = "domain";
        return party;
    }

    @Test
    public void aRemovalByTheFriendEndsTheFriendship() {
        ContactDbService.getInstance().addFriend("bob");
        FriendNotifyMessage notice = new FriendNotifyMessage();
        // The operator is bob, the friend removing, and the addresser is alice, so the removal
        // comes from the other side of the friendship.
        notice.mOperation = FriendNotifyMessage.Operation.REMOVED;
        notice.mOperator = party("bob");
        notice.mAddresser = party("alice");
        new ImMessageHandler().onNotify(notice);
        // Once onNotify has run, the contact lookup for bob finds nothing.
        assertNull(ContactDbService.getInstance().queryContact("bob", "1"));
    }
}
