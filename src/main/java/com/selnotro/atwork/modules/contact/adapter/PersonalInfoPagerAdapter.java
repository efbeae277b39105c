/*
 * Supplies a ViewPager with one PersonInfoPagerView per Employee record, built fresh in
 * instantiateItem from the record and a three-row schema, and removed from the container in
 * destroyItem. Each page is tagged with EmployeeViewPager.TAG plus its position. getItemPosition
 * always answers POSITION_NONE, so every notifyDataSetChanged rebuilds all pages. Page titles and
 * custom tab views both show the record's orgName.
 */
package com.selnotro.atwork.modules.contact.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.employee.DataSchema;
import com.selnotro.atwork.component.viewPager.EmployeeViewPager;
import com.selnotro.atwork.modules.contact.component.PersonInfoPagerView;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per employee record of a profile (one per organization), tagged
 * EmployeeViewPager.TAG + position; the tab shows the organization's name.
 */
public class PersonalInfoPagerAdapter extends PagerAdapter {

    private final Fragment fragment;

    /**
     * The caller's list is held as given, not copied; after changing it the caller must call
     * notifyDataSetChanged, as PagerAdapter requires.
     */
    private final List<Employee> employees;

    public PersonalInfoPagerAdapter(Fragment fragment, List<Employee> employees) {
        this.fragment = fragment;
        this.employees = employees;
    }

    /** The rows a record shows: mobile, email and job titles. */
    private static List<DataSchema> schemas() {
        // A new list on each call, so pages never share DataSchema objects.
        List<DataSchema> schemas = new ArrayList<>();
        // Each pair is a property name and its info type: mobile as MOBILE_PHONE, email as EMAIL,
        // positions as plain TEXT.
        String[][] fields = {{"mobile", Employee.InfoType.MOBILE_PHONE.toString()}, {"email", Employee.InfoType.EMAIL.toString()},
                {"positions", Employee.InfoType.TEXT.toString()}};
        for (String[] field : fields) {
            DataSchema schema = new DataSchema();
            schema.mProperty = field[0];
            schema.type = field[1];
            schemas.add(schema);
        }
        return schemas;
    }

    @Override
    public int getCount() {
        return employees.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is its own key object, since instantiateItem returns the view it added.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // getActivity is null while the fragment is detached, so pages must be built while it is
        // attached.
        PersonInfoPagerView page = new PersonInfoPagerView(fragment.getActivity(), fragment);
        page.bindInfo(employees.get(position), schemas());
        page.setTag(EmployeeViewPager.TAG + position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager destroy and recreate every page on notifyDataSetChanged, so changed
        // records always show.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return employees.get(position).orgName;
    }

    public View getTabView(Activity activity, int position) {
        TextView tab = new TextView(activity);
        tab.setId(com.selnotro.atwork.R.id.tv_custom);
        tab.setGravity(Gravity.CENTER);
        tab.setText(getPageTitle(position));
        return tab;
    }
}
