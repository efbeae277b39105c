/*
 * Builds the account page of the logged-in user. Once the view exists, it asks AtworkApplication
 * for the login user, then asks EmployeeManager for that user's organizations and employees. It
 * fills a pager with one page per employee, giving each tab a custom view made by the adapter.
 * showEmployees reads the tab layout and pager that initViews looked up. A failed user load goes
 * to ErrorHandleUtil, and a failed employee load leaves the pager empty.
 */
package com.selnotro.atwork.modules.aboutme.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.viewPager.EmployeeViewPager;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.manager.EmployeeManager;
import com.selnotro.atwork.modules.aboutme.adapter.EmployeePagerAdapter;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;

import java.util.List;

/**
 * The login user's account page: one tab and page per employee record of the user, as
 * EmployeeManager loads them (one per organization).
 */
public class MyAccountFragment extends BaseFragment implements MyAccountContract.MyAccountView {

    private TabLayout mTabLayout;

    private EmployeeViewPager mViewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_my_account, container, false);
    }

    @Override
    protected void initViews(View view) {
        ((TextView) view.findViewById(R.id.title_bar_common_title)).setText(R.string.personal_info_title);
        // Back closes the whole hosting activity, not only this page.
        view.findViewById(R.id.title_bar_common_back).setOnClickListener(v -> mActivity.finish());
        mTabLayout = view.findViewById(R.id.my_account_tab_layout);
        mViewPager = view.findViewById(R.id.my_account_view_pager);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The user arrives through a callback, and the employee load can only start there because
        // it needs the user's id.
        AtworkApplication.getLoginUser(new com.selnotro.atwork.api.sdk.user.UserManager.UserCallback() {
            @Override
            public void onUserLoaded(@NonNull User user) {
                loadEmployees(user);
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleError(errorCode, errorMsg);
            }
        });
    }

    private void loadEmployees(User user) {
        EmployeeManager.getInstance().loadOrgEmployeesAsync(AtworkApplication.baseContext, user.mUserId, new EmployeeManager.OrgEmployeeCallback() {
            @Override
            public void onLoaded(List<Organization> organizations, List<Employee> employees) {
                // The employees arrive later through a callback; if the fragment was removed
                // meanwhile, the result is dropped rather than building an adapter on a detached
                // fragment and its views.
                if (isAdded()) {
                    showEmployees(user, employees);
                }
            }

            @Override
            public void onFailed() {
            }
        });
    }

    private void showEmployees(User user, List<Employee> employees) {
        EmployeePagerAdapter adapter = new EmployeePagerAdapter(this, user, employees);
        mViewPager.setAdapter(adapter);
        // setupWithViewPager makes one tab per adapter page, so it has to run after setAdapter.
        mTabLayout.setupWithViewPager(mViewPager);
        // Custom views can only be set once the tabs exist; with three employees, tabs 0 to 2 each
        // get adapter.createTabView(mActivity, i).
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            mTabLayout.getTabAt(i).setCustomView(adapter.createTabView(mActivity, i));
        }
    }

    @Override
    public Fragment getFragment() {
        return this;
    }
}
