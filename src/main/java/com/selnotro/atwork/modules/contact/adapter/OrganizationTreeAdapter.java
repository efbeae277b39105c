/*
 * Renders a flat list of ContactModel rows from an organization tree with two recycled view types:
 * employees (type 1) and every other model (type 0). Each getView reapplies the adapter's current
 * state (check mode, organization, page range, listeners, hide-me flag) to the row it returns, so
 * changes made through the setters reach rows on their next redraw. Employee rows pass the
 * negation of hasMore to setLoadMoreVisible, while unit rows always pass true.
 */
package com.selnotro.atwork.modules.contact.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.selnotro.atwork.api.sdk.organization.request.PageParams;
import com.selnotro.atwork.api.sdk.organization.responseModel.EmployeesTreeResponseJson;
import com.selnotro.atwork.infrastructure.model.ContactModel;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.modules.contact.component.EmployeeTreeItemView;
import com.selnotro.atwork.modules.contact.component.OrganizationTreeItemView;
import com.selnotro.atwork.modules.group.listener.GroupSelectListener;
import com.selnotro.atwork.modules.group.listener.OrgSelectListener;

import java.util.List;

/**
 * The flat rows of an organization tree: OrganizationTreeItemView for a unit, EmployeeTreeItemView
 * for an employee. The last employee of a full page offers "load more".
 */
public class OrganizationTreeAdapter extends ArrayAdapter<ContactModel> {

    private boolean selectedMode;
    private boolean singleSelect;
    private boolean suggestiveHideMe;
    private Organization organization;
    /**
     * The paging window shared with every row; hasMore compares page sizes with its getMaxCount.
     * setCurrentRange replaces the reference rather than copying it.
     */
    private PageParams currentRange = new PageParams();
    private final OrgSelectListener orgSelectListener;
    private final GroupSelectListener groupSelectListener;

    public OrganizationTreeAdapter(Context context, boolean selectedMode, Organization organization,
                                   OrgSelectListener orgSelectListener, GroupSelectListener groupSelectListener) {
        super(context, 0);
        this.selectedMode = selectedMode;
        this.organization = organization;
        this.orgSelectListener = orgSelectListener;
        this.groupSelectListener = groupSelectListener;
    }

    /**
     * Refreshes at once, since this changes whether rows show check marks.
     */
    public void setSelectedMode(boolean selectedMode) {
        this.selectedMode = selectedMode;
        notifyDataSetChanged();
    }

    /** A single pick shows no check marks: a tap returns the employee. */
    public void setSingleSelect(boolean singleSelect) {
        // Unlike setSelectedMode and setOrganization, this setter and setSuggestiveHideMe and
        // setCurrentRange do not refresh; their values reach rows on the next getView.
        this.singleSelect = singleSelect;
    }

    public void setSuggestiveHideMe(boolean suggestiveHideMe) {
        this.suggestiveHideMe = suggestiveHideMe;
    }

    public void setCurrentRange(PageParams currentRange) {
        this.currentRange = currentRange;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Two types let ListView hand employee views only to employee rows and unit views only to
        // unit rows; getItemViewType must stay within 0 and 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any model that is not an Employee, units included, is type 0.
        return getItem(position) instanceof EmployeesTreeResponseJson.Employee ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactModel model = getItem(position);
        // Check marks only in multi-select mode: selected mode on and single select off.
        boolean checks = selectedMode && !singleSelect;
        if (model instanceof EmployeesTreeResponseJson.Employee) {
            // A recycled view of the other kind is replaced rather than cast.
            EmployeeTreeItemView view = convertView instanceof EmployeeTreeItemView
                    ? (EmployeeTreeItemView) convertView : new EmployeeTreeItemView(getContext(), currentRange);
            view.setListener(groupSelectListener);
            // The range given to the constructor is set again, since a reused view may hold an
            // older range.
            view.setCurrentRange(currentRange);
            view.onContactChecked(model, checks);
            view.setLoadMoreVisible(!hasMore((EmployeesTreeResponseJson.Employee) model));
            return view;
        }
        OrganizationTreeItemView view = convertView instanceof OrganizationTreeItemView
                ? (OrganizationTreeItemView) convertView : new OrganizationTreeItemView(getContext(), organization, currentRange);
        view.setOrganization(organization);
        view.setListener(orgSelectListener, groupSelectListener);
        view.setSuggestiveHideMe(suggestiveHideMe);
        view.setCurrentRange(currentRange);
        view.onContactChecked(model, checks);
        view.setLoadMoreVisible(true);
        return view;
    }

    /** The last employee of its unit's page, when the page came back full. */
    private boolean hasMore(EmployeesTreeResponseJson.Employee employee) {
        // Employees whose load is completed, and employees whose parent is not a unit, never count
        // as having more.
        if (employee.isLoadCompleted || !(employee.parentModel instanceof EmployeesTreeResponseJson.Organization)) {
            return false;
        }
        List<EmployeesTreeResponseJson.Employee> page = ((EmployeesTreeResponseJson.Organization) employee.parentModel).employees;
        // The last element is matched by identity (==), not equals. Example: with getMaxCount 20,
        // a page of 20 employees gives true for the 20th only; a page of 19 gives false for every
        // row.
        return page.get(page.size() - 1) == employee && page.size() >= currentRange.getMaxCount();
    }
}
