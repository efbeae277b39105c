/*
 * Supplies a ViewPager with one page per employee record, building each page fresh in the hosting
 * fragment's activity and binding it to the optional user, that employee and the account view.
 * Each page is tagged with EmployeeViewPager.TAG plus its position so it can be looked up later.
 * Because getItemPosition always answers POSITION_NONE, a data-set change makes the pager drop and
 * rebuild every page. Tab titles come from each employee's orgName, and createTabView puts that
 * title into a custom tab layout.
 */
package com.selnotro.atwork.modules.aboutme.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.MyAccountEmployeePagerView;
import com.selnotro.atwork.component.viewPager.EmployeeViewPager;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.modules.aboutme.fragment.MyAccountContract;
import com.selnotro.theme.manager.ThemeManager;

import java.util.List;

public class EmployeePagerAdapter extends PagerAdapter {

    private Context mContext;

    private List<Employee> employees;

    private User user;

    private MyAccountContract.MyAccountView myAccountView;

    public EmployeePagerAdapter(MyAccountContract.MyAccountView myAccountView, @Nullable User user, List<Employee> employees) {
        this.myAccountView = myAccountView;
        // The context is captured once here and then used to build every page.
        mContext = this.myAccountView.getFragment().getActivity();
        this.user = user;
        this.employees = employees;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Employee employee = employees.get(position);
        MyAccountEmployeePagerView myAccountEmployeePagerView = new MyAccountEmployeePagerView(mContext);
        myAccountEmployeePagerView.bind(user, employee, myAccountView);
        // The tag is TAG concatenated with the position, e.g. position 2 gives TAG followed by 2.
        myAccountEmployeePagerView.setTag(EmployeeViewPager.TAG+position);
        container.addView(myAccountEmployeePagerView);
        // The theme is applied after the page has been added to the container.
        ThemeManager.getInstance().applyTheme(myAccountEmployeePagerView);
        return myAccountEmployeePagerView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            // Any exception during removal is printed and swallowed, so tearing down a page never
            // propagates an error to the pager.
            container.removeView((View)object);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return employees.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager that no existing page keeps its place, so all pages are
        // recreated on notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Out-of-range positions and a null orgName both yield an empty title rather than an
        // exception or null.
        if(position < employees.size()) {
            return null == employees.get(position).orgName ? "" : employees.get(position).orgName;
        }
        return "";
    }

    public View createTabView(Context context, int customPosition) {
        View view =  LayoutInflater.from(context)
                .inflate(R.layout.custom_tab, null);
        TextView  textView = view.findViewById((R.id.tv_custom));
        textView.setText(getPageTitle(customPosition));
        return view;
    }
}
