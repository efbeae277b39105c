/*
 * Builds and stores organization application records from organization notify messages, cleans up
 * unread notices when an organization is removed, loads organizations to fill the applying list,
 * collects unread message ids for each organization, and builds placeholder entries for
 * organizations that have no applications. The paths that store, remove or load data end with
 * ApplyingOrgFragment.refresh(), so the applying list reloads after the change.
 */
package com.selnotro.atwork.manager;

import android.content.Context;

import com.velbevan.db.service.dao.OrgApplyDao;
import com.velbevan.db.service.dao.UnreadMessageDao;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Session;
import com.selnotro.atwork.infrastructure.model.orgization.OrgApply;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.OrgNotifyMessage;
import com.selnotro.atwork.manager.model.SortableContent;
import com.selnotro.atwork.modules.chat.helper.ChatHelper;
import com.selnotro.atwork.modules.chat.cache.SessionManager;
import com.selnotro.atwork.modules.chat.send.BurnMessageHelper;
import com.selnotro.atwork.modules.organization.fragment.ApplyingOrgFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class OrgApplyManager {

    /**
     * Created lazily with double-checked locking on the class; the private constructor means
     * getInstance is the only way to get one.
     */
    private static volatile OrgApplyManager instance;

    private OrgApplyManager() {
    }

    public static OrgApplyManager getInstance() {
        if (instance == null) {
            synchronized (OrgApplyManager.class) {
                if (instance == null) {
                    instance = new OrgApplyManager();
                }
            }
        }

        return instance;
    }

    /**
     * Both mDeliveryTime and mLastTime are set from the message's delivery time.
     */
    public OrgApply buildOrgApply(OrgNotifyMessage message, String userId) {
        OrgApply orgApply = new OrgApply();
        orgApply.mOrgCode = message.mOrgCode;
        orgApply.mDeliveryId = message.deliveryId;
        orgApply.mUserId = userId;
        orgApply.mDeliveryTime = message.deliveryTime;
        // the applying list's row and the notice session show the last notice's line and time
        orgApply.mLastContent = AtworkApplication.getResourceString(R.string.org_apply_notice_content, message.mAddresser.mName, message.mOrgName);
        orgApply.mLastTime = message.deliveryTime;
        return orgApply;
    }

    public void saveOrgApply(OrgNotifyMessage message, String userId) {
        OrgApply orgApply = buildOrgApply(message, userId);

        // The row is inserted before the refresh, so the reloaded list includes it.
        OrgApplyDao.getInstance().insert(orgApply);
        ApplyingOrgFragment.refresh();
    }

    public void handleOrgRemoved(Context context, SortableContent orgNotice) {
        // Deleting this organization's unread rows first means that the reload of the session's
        // unread ids below no longer includes them.
        UnreadMessageDao.getInstance().deleteUnreadMessagesByOrg(orgNotice.mOrgCode);

        // The notice session is found by the OrgNotifyMessage sender. When there is none, only the
        // database cleanup and the list refreshes happen.
        Session session = SessionManager.getInstance().getSession(OrgNotifyMessage.FROM, null);
        if (session != null) {
            session.refreshUnreadMessages(UnreadMessageDao.getInstance().getUnreadMsgIds(session.identifier), true);
            // The user ids go into a set, so each id is taken out of the session's unread set once.
            BurnMessageHelper.removeUnreadMessages(context, session, new HashSet<>(orgNotice.userIds));
        }

        //更新org列表
        ApplyingOrgFragment.refresh();
        ChatHelper.refreshSessions();
    }

    public void loadOrgApplies(final Context context) {
        // This only registers a listener. Syncing waits until the listener fires with the
        // organization list as its first argument; the synced orgs the user administers then
        // fill the applying list.
        OrganizationManager.getInstance().loadOrganizations(context, args -> {
            // Unchecked cast: the listener's first argument is assumed to be the organization
            // list.
            List<Organization> orgs = (List<Organization>) args[0];
            OrganizationManager.getInstance().syncOrganizations(context, orgs, new OrganizationManager.OrgSyncCallback() {
                @Override
                public void onSyncResult(OrganizationManager.OrgSyncResult result) {
                    ApplyingOrgFragment.refresh();
                }

                // A failed sync is ignored, and the applying list is not refreshed.
                @Override
                public void fail(int errorCode, String errorMsg) {
                }
            });
        });
    }

    public List<String> getIdsByOrg(String orgCode) {
        return UnreadMessageDao.getInstance().getUnreadMsgIdsByOrg(orgCode);
    }

    /**
     * Concatenates each organization's ids in the order of orgCodes. A code that appears twice
     * adds its ids twice, and an empty list gives an empty result.
     */
    public List<String> getIdsByOrgs(List<String> orgCodes) {
        List<String> ids = new ArrayList<>();

        for (String orgCode : orgCodes) {
            ids.addAll(getIdsByOrg(orgCode));
        }

        return ids;
    }

    /**
     * A placeholder row for an organization with no applications: sortTime is -1, the content is
     * the no-applying text, and userIds is empty rather than null.
     */
    public SortableContent createApplyingOrg(Organization org) {
        SortableContent applyingOrg = new SortableContent();
        applyingOrg.mOrgCode = org.mOrgCode;
        applyingOrg.sortTime = -1;
        applyingOrg.domainId = org.mLogo;
        applyingOrg.mContent = AtworkApplication.getResourceString(R.string.no_applying);
        applyingOrg.userIds = new ArrayList<>();
        applyingOrg.mOrgName = org.mName;
        return applyingOrg;
    }

}
