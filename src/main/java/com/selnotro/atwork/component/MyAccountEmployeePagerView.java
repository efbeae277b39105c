/*
 * Inflates its layout into itself and fills two text views from an Employee: the organization
 * name, and the paths of the positions held, one per line.
 */
package com.selnotro.atwork.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.employee.Position;
import com.selnotro.atwork.modules.aboutme.fragment.MyAccountContract;

/**
 * One employee record of the user on the account page: the organization and the positions held.
 */
public class MyAccountEmployeePagerView extends LinearLayout {

    private final TextView mOrgView;

    private final TextView mPositionsView;

    public MyAccountEmployeePagerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.component_my_account_employee_pager, this, true);
        mOrgView = findViewById(R.id.tv_employee_org);
        mPositionsView = findViewById(R.id.tv_employee_positions);
    }

    /**
     * Can be called again on the same view, since both texts are replaced rather than appended to.
     */
    public void bind(User user, Employee employee, MyAccountContract.MyAccountView view) {
        mOrgView.setText(employee.orgName);
        StringBuilder positions = new StringBuilder();
        // Null positions leave the positions text empty instead of throwing.
        if (null != employee.positions) {
            for (Position position : employee.positions) {
                // A newline goes only between paths, so positions with paths A and B give "A", a
                // line break, then "B", with no trailing break.
                if (positions.length() > 0) {
                    positions.append('\n');
                }
                positions.append(position.path);
            }
        }
        mPositionsView.setText(positions);
    }
}
