/*
 * Row for an employee inside an organization tree, rebound through onContactChecked with each
 * ContactModel. That call casts the model to the tree response's Employee, refreshes the selection
 * mark, avatar, name and optional job title, indents by tree level and collapses the contact
 * button group. The call, SMS and email buttons act on the currently bound employee's mobile or
 * email and show a toast when it is empty, while the load-more link asks the GroupSelectListener
 * for a wider page range. The click handlers read the bound employee, so onContactChecked must run
 * before any button is pressed.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.organization.request.PageParams;
import com.selnotro.atwork.api.sdk.organization.responseModel.EmployeesTreeResponseJson;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.component.alertdialog.AlertDialogCallbacks;
import com.selnotro.atwork.infrastructure.model.ContactModel;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.contact.avatar.AvatarDisplayHelper;
import com.selnotro.atwork.modules.group.listener.GroupSelectListener;
import com.selnotro.atwork.utils.ContactActions;
import com.selnotro.atwork.utils.ViewHelper;
import com.selnotro.atwork.utils.ToastUtil;

// 员工选择组件
public class EmployeeTreeItemView extends RelativeLayout implements ContactCheckListener {
    private View rootView;
    private TextView nameView;
    private TextView jobTitleView;
    private TextView levelView;

    // 自定义联系方式
    private ViewGroup contactGroup;
    private ImageView callButton;
    private ImageView smsButton;
    private ImageView emailButton;

    // 头像
    private ImageView avatarView;

    private TextView loadMoreView;

    private boolean contactExpanded = false;

    private EmployeesTreeResponseJson.Employee employee;
    private GroupSelectListener listener;
    /**
     * Paging range of the list this row belongs to; load more derives the next range from it.
     */
    private PageParams currentRange;

    private boolean selectedMode = false;
    private ImageView selectView;

    private Context mContext;
    private ContactModel contactModel;

    /**
     * initView must run before registerListener, which sets listeners on views found there;
     * mContext is assigned afterwards, which works because the click lambdas only read it when
     * tapped.
     */
    public EmployeeTreeItemView(Context context, PageParams currentRange) {
        super(context);
        initView();
        registerListener();
        mContext = context;
        this.currentRange = currentRange;
        ViewHelper.applyItemStyle(rootView);
    }

    public void setListener(GroupSelectListener listener) {
        this.listener = listener;
    }

    public void setCurrentRange(PageParams currentRange) {
        this.currentRange = currentRange;
    }

    private void registerListener() {
        callButton.setOnClickListener(v -> {
            if (StringUtils.isEmpty(employee.mobile)) {
                ToastUtil.showToast(EmployeeTreeItemView.this.getResources().getString(R.string.personal_info_no_mobile));
            } else {
                AtworkAlertDialog atworkAlertDialog = new AtworkAlertDialog(EmployeeTreeItemView.this.getContext(), AtworkAlertDialog.Type.SIMPLE);
                // Dialling starts only after the user confirms the dialog that shows the number.
                atworkAlertDialog.setContentText(getResources().getString(R.string.call_phone, employee.mobile)).setOnConfirmListener((AlertDialogCallbacks.AlertDialogCallback) dialog -> ContactActions.callPhone(mContext, employee.mobile)).show();

            }
        });

        smsButton.setOnClickListener(v -> {
            if (StringUtils.isEmpty(employee.mobile)) {
                ToastUtil.showToast(EmployeeTreeItemView.this.getResources().getString(R.string.personal_info_no_mobile));
            } else {
                ContactActions.sendSms(mContext, employee.mobile);
            }
        });

        emailButton.setOnClickListener(v -> {
            if (StringUtils.isEmpty(employee.email)) {
                ToastUtil.showToast(EmployeeTreeItemView.this.getResources().getString(R.string.personal_info_no_email));
            } else {
                ContactActions.sendEmail(mContext, employee.email);
            }
        });

        // Example: a range with max count 100 and limit 20 gives a next range with max count 200
        // and limit 20. setListener must have been called and currentRange must be non-null.
        loadMoreView.setOnClickListener(v -> {
            PageParams nextRange = new PageParams();
            nextRange.setMaxCount(currentRange.getMaxCount() + 100);
            nextRange.setLimit(currentRange.getLimit());
            listener.loadMore(employee, nextRange);

        });
    }

    /**
     * Runs on every rebind, so a reused row never keeps the previous employee's contact buttons
     * open.
     */
    public void hideContactGroup() {
        contactGroup.setVisibility(GONE);
        contactExpanded = false;
    }

    // 初始化
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflatedView = inflater.inflate(R.layout.item_organization_child, this);
        // 整体背景
        rootView = inflatedView.findViewById(R.id.rl_root);
        // 名字和职位
        nameView = (TextView) inflatedView.findViewById(R.id.tv_name);
        jobTitleView = (TextView) inflatedView.findViewById(R.id.tv_mobile);

        // 联系方式view group，包括拨打电话、发送短信和邮件
        levelView = (TextView) inflatedView.findViewById(R.id.employee_level);
        contactGroup = (ViewGroup) inflatedView.findViewById(R.id.employee_contact_group);
        contactGroup.setVisibility(View.GONE);

        avatarView = (ImageView) inflatedView.findViewById(R.id.iv_avatar);
        callButton = (ImageView) inflatedView.findViewById(R.id.make_call);
        smsButton = (ImageView) inflatedView.findViewById(R.id.make_sms);
        emailButton = (ImageView) inflatedView.findViewById(R.id.make_email);

        loadMoreView = (TextView) inflatedView.findViewById(R.id.load_more);

        selectView = (ImageView) inflatedView.findViewById(R.id.org_contact_select);
        selectView.setVisibility(GONE);
    }

    /**
     * The mark shows only in selected mode, choosing the checked or unchecked icon from
     * contactModel.selected; outside selected mode it is GONE.
     */
    private void updateSelectView() {
        if (selectedMode) {
            selectView.setVisibility(VISIBLE);
            if (contactModel.selected) {
                selectView.setImageResource(R.mipmap.icon_selected);

            } else {
                selectView.setImageResource(R.mipmap.icon_seclect_no_circular);
            }
        } else {
            selectView.setVisibility(GONE);
        }
    }

    @Override
    public void onContactChecked(ContactModel contactModel, boolean isSelectedMode) {
        // The cast throws ClassCastException unless the model is an
        // EmployeesTreeResponseJson.Employee; contactModel must be stored before updateSelectView
        // reads it.
        employee = (EmployeesTreeResponseJson.Employee) contactModel;
        selectedMode = isSelectedMode;
        this.contactModel = contactModel;

        updateSelectView();

        bindAvatarAndName(employee);
        if (AppConfig2.contactConfig.isJobInfoEnabled()) {
            jobTitleView.setText(employee.getJobTitle());

            jobTitleView.setVisibility(VISIBLE);
        } else {
            jobTitleView.setVisibility(GONE);
        }

        // Indentation is a left margin of level × indentUnit × 3, so level 2 with an indentUnit of
        // 10 gives 60; a fresh LayoutParams replaces any margin from an earlier bind.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(contactModel.level * DensityUtil.indentUnit * 3, 0, 0, 0);

        levelView.setLayoutParams(layoutParams);

        hideContactGroup();
    }

    // 头像和名字展示
    private void bindAvatarAndName(EmployeesTreeResponseJson.Employee employee) {
        AvatarDisplayHelper.setItemAvatar(avatarView, nameView, employee, false, true);
    }

    /**
     * Shared by all instances and computed once, from the first caller's context, as 10 dp
     * converted to pixels.
     */
    private static int selectedWidth = 0;

    /**
     * Extra width the select mark takes: the cached width in selected mode, 0 otherwise.
     */
    public int getSelectedModeWidth() {
        if (0 == selectedWidth) {
            selectedWidth = DensityUtil.dip2px(getContext(), 10);
        }

        return selectedMode ? selectedWidth : 0;
    }

    public void setLoadMoreVisible(boolean isShow){
        loadMoreView.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }
}
