/*
 * Builds, on a background thread, one SortableContent for each cached organization code, in the
 * order the codes are cached. For each code it takes the matching apply item from
 * OrganizationManager if there is one. Otherwise it builds an item from the local Organization
 * through OrgApplyManager. The list goes back through deliverResult to the loader's callbacks.
 */
package com.selnotro.atwork.modules.organization.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.velbevan.db.service.dao.OrganizationDao;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.manager.OrgApplyManager;
import com.selnotro.atwork.manager.OrganizationManager;
import com.selnotro.atwork.manager.model.SortableContent;

import java.util.ArrayList;
import java.util.List;

public class ApplyingOrgLoader extends AsyncTaskLoader {

    private Context mContext;

    @Override
    @SuppressWarnings("unchecked")
    public void deliverResult(Object data) {
        // The unchecked cast holds because loadInBackground only returns the list from
        // loadApplyingOrgs.
        deliverList((List<SortableContent>) data);
    }

    @Override
    public Object loadInBackground() {
        return loadApplyingOrgs();
    }

    public ApplyingOrgLoader(Context context) {
        super(context);
        mContext = context;
    }

    public List<SortableContent> loadApplyingOrgs() {
        // Apply items are read once and then searched for every code, so n codes and m items cost
        // up to n times m comparisons.
        List<SortableContent> applyItems = OrganizationManager.getInstance().getOrgApplyItems(getContext());

        List<String> orgCodes = OrganizationDao.getInstance().getCachedOrgCodes(getContext());
        List<SortableContent> applyingOrgs = new ArrayList<>();
        int size = orgCodes.size();
        for (int i = 0; i < size; i++) {
            String orgCode = orgCodes.get(i);
            // 已申请状态下的组织
            SortableContent orgItem = findApplyingOrg(orgCode, applyItems);

            if (null != orgItem) {
                applyingOrgs.add(orgItem);
            } else {  // 没有对应的申请记录, 由本地组织生成一项
                Organization organization = OrganizationManager.getInstance().getOrganization(mContext, orgCode);
                SortableContent applyingOrg = OrgApplyManager.getInstance().createApplyingOrg(organization);
                applyingOrgs.add(applyingOrg);
            }
        }

        return applyingOrgs;
    }

    private SortableContent findApplyingOrg(String orgCode, List<SortableContent> applyItems) {
        for (SortableContent item : applyItems) {
            // Codes match ignoring case, so ABC finds an item coded abc, and the first match in
            // list order wins.
            if (item.mOrgCode.equalsIgnoreCase(orgCode)) {
                return item;
            }
        }

        return null;
    }



    public void deliverList(List<SortableContent> data) {
        super.deliverResult(data);
    }
}
