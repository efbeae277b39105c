/*
 * Builds an employee's profile page as a stack of rows inside a container. bindInfo walks the
 * given DataSchema list in order and turns each schema into a row, using either a property record
 * or a field read through PropertyUtil and skipping empty values; it then appends an optional
 * colleague-circle entry and the organization info block. Mobile, telephone and email rows get
 * click actions bound through the host fragment or activity. The host Activity serves as the
 * context for inflation and for the child rows.
 */
package com.selnotro.atwork.modules.contact.component;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.manager.ChatPermissionManager;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.employee.DataSchema;
import com.selnotro.atwork.infrastructure.model.employee.EmployeePropertyRecord;
import com.selnotro.atwork.infrastructure.model.employee.Position;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.utils.PropertyUtil;
import com.selnotro.atwork.utils.watermark.PersonInfoBinder;

import java.util.ArrayList;
import java.util.List;

public class PersonInfoPagerView extends LinearLayout{
    private LinearLayout itemContainer;

    private TextView logoutButton;
    private Activity mActivity;
    private Fragment mFragment;
    private Employee employee;

    /**
     * initView runs before mFragment is set; it doesn't use the fragment, while rows added later
     * in bindInfo do, for phone actions.
     */
    public PersonInfoPagerView(Activity activity, Fragment fragment) {
        super(activity);
        mActivity = activity;
        initView();
        this.mFragment = fragment;
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View inflatedView = inflater.inflate(R.layout.tab_layout_item, this);

        itemContainer = (LinearLayout) inflatedView.findViewById(R.id.tab_item_layout);

        logoutButton = (TextView)inflatedView.findViewById(R.id.my_account_logout);
        // The logout button in this shared layout is hidden here and never shown.
        logoutButton.setVisibility(GONE);


    }

    /**
     * Copies explicitItems so the caller's list is untouched. With a null employee or no schemas
     * it returns before clearing, leaving any earlier rows in place; otherwise old rows are
     * removed first, so calling it again doesn't duplicate them.
     */
    public void bindInfo(Employee employee, List<DataSchema> explicitItems) {
        this.employee = employee;
        List<DataSchema> dataSchemas = new ArrayList<>();
        if (!CollectionUtil.isEmpty(explicitItems)) {
            dataSchemas.addAll(explicitItems);
        }

        if (null == this.employee || CollectionUtil.isEmpty(dataSchemas)) {
            return;
        }
        itemContainer.removeAllViews();

        for (int i = 0; i < dataSchemas.size(); i++) {
            addSchemaItem(dataSchemas.get(i));
        }

        // The org block always comes last; when the colleague entry is shown it sits just above
        // it.
        if (!shouldShowColleague()) {
            addOrgBar(employee);
        } else {
            addColleagueView(employee);
            addOrgBar(employee);
        }
    }

    /**
     * The global colleague-circle config wins; otherwise the permission for the employee's org
     * code decides.
     */
    private boolean shouldShowColleague() {
        if (AppConfig2.colleagueCircleConfig.isEnabled()) {
            return true;
        }
        return ChatPermissionManager.getInstance().isColleagueCircleEnabled(employee.orgCode);
    }

    private void addOrgBar(Employee employee) {
        String org = ChatPermissionManager.getInstance().getOrgInfoShowMode(employee.orgCode);

        // Only the mode "none", in any case, suppresses the block; any other value, including
        // null, goes on to bind org info.
        if ("none".equalsIgnoreCase(org)) {
            return;
        }



        PersonInfoBinder.bindOrgInfo(AtworkApplication.baseContext, itemContainer, employee.orgCode);

    }

    /**
     * Schemas without a property, and the avatar property, produce no row.
     */
    private void addSchemaItem(DataSchema schema) {
        if (null == schema.mProperty || "avatar".equals(schema.mProperty)) {
            return;
        }

        // Properties with no matching Employee field are read from property records and added as
        // wrap-content rows; field-backed properties become full-width rows.
        if (!PropertyUtil.havingFieldByProperty(schema.mProperty)) {
            addRecordItem(PropertyUtil.getPropertyRecord(employee, schema.mProperty), schema);
        } else {
            Object valueObject = PropertyUtil.getFieldValue(schema.mProperty, employee);
            String value = "";
            // Positions show as the employee's combined position string, and only when job info is
            // enabled and the list is non-empty; the cast assumes the field holds a
            // List<Position>.
            if ("positions".equalsIgnoreCase(schema.mProperty)) {
                List<Position> positions = (List<Position>)valueObject;

                //未开启职位信息或没有职位时不展示
                if (!AppConfig2.contactConfig.isJobInfoEnabled() || CollectionUtil.isEmpty(positions)) {
                    return;
                }


                value = employee.getPositionThreeShowStr();
            } else if ("gender".equalsIgnoreCase(schema.mProperty)) {
                value = (null == valueObject ? "" : String.valueOf(valueObject));
                // An "unknown" gender, in any case, counts as empty, so no row is added.
                if ("unknown".equalsIgnoreCase(value)) {
                    value = "";
                }
            } else {
                value = (null == valueObject ? "" : String.valueOf(valueObject));
            }

            // For date-type schemas a stored 0 means no date, so "0" becomes "" and no row is
            // added; the value must parse as a long, or Long.valueOf throws NumberFormatException.
            if (Employee.InfoType.DATE.equalsIgnoreCase(schema.type) && !StringUtils.isEmpty(value)) {
                if (0 == Long.valueOf(value).longValue()) {
                    value = "";
                }
            }


            if (!StringUtils.isEmpty(value)) {
                addFullWidthItem(schema, value);
            }
        }
    }

    private void addColleagueView(Employee employee) {
        ContactReadColleagueItemView cortactReadColleagueItemView = new ContactReadColleagueItemView(getContext());
        itemContainer.addView(cortactReadColleagueItemView);

        cortactReadColleagueItemView.setOnClickListener(v -> {
            // The four values fill the URL placeholders in order: user id, domain id, org code,
            // account name; String.format writes a null value as "null".
            String[] args = new String[4];
            args[0] = employee.userId;
            args[1] = employee.domainId;
            args[2] = employee.orgCode;
            args[3] = employee.username;
            String url = "local://colleague-circle/main/index_share.html#views/album.html?userId=%s&domainId=%s&orgId=%s&accountName=%s";
            url = String.format(url, args);
            WebViewControlAction webViewControlAction = WebViewControlAction.newAction().setUrl(url);
            Intent intent = WebViewActivity.getIntent(mActivity, webViewControlAction);
            getContext().startActivity(intent);
        });
    }

    /**
     * Differs from addFullWidthItem only in width: wrap content instead of match parent.
     */
    private void addTextItem(DataSchema schema, String value) {
        ContactInfoItemView cortactInfoItemView = new ContactInfoItemView(mActivity);
        cortactInfoItemView.setInfoData(schema, value);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        itemContainer.addView(cortactInfoItemView, layoutParams);
        dispatchAction(cortactInfoItemView, schema, value);
    }

    private void addFullWidthItem(DataSchema schema, String value) {
        ContactInfoItemView cortactInfoItemView = new ContactInfoItemView(mActivity);
        cortactInfoItemView.setInfoData(schema, value);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        itemContainer.addView(cortactInfoItemView, layoutParams);
        dispatchAction(cortactInfoItemView, schema, value);
    }

    //为view设置相应的点击事件
    private void dispatchAction(ContactInfoItemView cortactInfoItemView, DataSchema schema, String value) {
        // Mobile rows get a call-with-SMS action, telephone rows a call action without SMS and
        // email rows a value click; other types get no action.
        if (Employee.InfoType.MOBILE_PHONE.equalsIgnoreCase(schema.type)) {
            cortactInfoItemView.bindWithSms(mFragment, value);
        } else if (Employee.InfoType.TEL_PHONE.equalsIgnoreCase(schema.type)) {
            cortactInfoItemView.bindWithoutSms(mFragment, value);
        } else if (Employee.InfoType.EMAIL.equalsIgnoreCase(schema.type)) {
            cortactInfoItemView.bindValueClick(mActivity, value);
        }
    }

    /**
     * A null record, an empty value or a zero date adds no row.
     */
    private void addRecordItem(EmployeePropertyRecord record, DataSchema contactInfoItemDataSchema) {
        String value = "";

        if (null != record) {
            value = record.mValue;
            if (Employee.InfoType.DATE.equalsIgnoreCase(contactInfoItemDataSchema.type) && !StringUtils.isEmpty(value)) {
                if (0 == Long.valueOf(value).longValue()) {
                    value = "";
                }
            }
        }


        if (!StringUtils.isEmpty(value)) {
            addTextItem(contactInfoItemDataSchema, value);
        }
    }

    /**
     * Needs an earlier bindInfo that stored a non-null employee.
     */
    public String getViewTitle(){
        return employee.orgName;
    }
}
