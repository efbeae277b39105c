/*
 * Row for an employee in search results. bindData stores the employee and the search keyword and
 * then calls refresh, which draws the avatar and name and, when enabled, the first position's job
 * title and organization, coloring the first match of the keyword in each of those texts. refresh
 * reads both stored fields, so bindData must run before any direct refresh call.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.employee.Position;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.modules.contact.avatar.AvatarDisplayHelper;
import com.selnotro.atwork.utils.ViewHelper;

/**
 * 搜索列表中员工的item
 */
public class EmployeeSearchListItemView extends RelativeLayout{
    private View rootView;
    private ImageView avatarView;
    private TextView mTitleView;
    private TextView infoView;
    private Employee employee;
    private ImageView selectIcon;
    private TextView jobView;
    private String searchKeyword;

    private boolean selectedMode = false;

    public EmployeeSearchListItemView(Context context) {
        super(context);
        initView();
        // Styling targets rootView, which initView looks up, so initView must come first.
        ViewHelper.applyItemStyle(rootView);
    }

    public EmployeeSearchListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        ViewHelper.applyItemStyle(rootView);
    }

    public void setSelectedMode(boolean selectedMode) {
        this.selectedMode = selectedMode;
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflatedView = inflater.inflate(R.layout.component_contact_list_item, this);
        rootView = inflatedView.findViewById(R.id.rl_root);
        avatarView = (ImageView) inflatedView.findViewById(R.id.contact_list_item_avatar);
        mTitleView = (TextView) inflatedView.findViewById(R.id.contact_list_item_title);
        infoView = (TextView) inflatedView.findViewById(R.id.contact_list_item_info);
        selectIcon = (ImageView) inflatedView.findViewById(R.id.chat_list_select);
        jobView = (TextView) inflatedView.findViewById(R.id.contact_list_item_job);
        // The selection icon starts hidden and nothing in this class shows it again.
        selectIcon.setVisibility(View.GONE);
    }

    public void refresh() {
        AvatarDisplayHelper.setItemAvatar(avatarView, mTitleView, employee, false, true);
        // Job and org lines appear only when job info is enabled and the employee has at least one
        // position; otherwise both lines are hidden and no highlighting is done, not even on the
        // name.
        if(AppConfig2.contactConfig.isJobInfoEnabled() && !CollectionUtil.isEmpty(employee.positions)) {
            final Position position = employee.positions.get(0);
            String jobTitle = position.jobTitle;

            // With more than one position only the first is shown, with a suffix string appended
            // to signal the others; two positions give the first title plus that suffix.
            if(1 < employee.positions.size()) {
                jobTitle += getContext().getString(R.string.many_job_title);
            }

            String orgName = position.orgName;

            jobView.setText(jobTitle);
            infoView.setText(orgName);

            // highlightKeyword reads each view's current text back, so it must run after the
            // setText calls above.
            highlightKeyword(mTitleView);
            highlightKeyword(jobView);
            highlightKeyword(infoView);



            jobView.setVisibility(VISIBLE);
            infoView.setVisibility(VISIBLE);
        } else {
            jobView.setVisibility(GONE);
            infoView.setVisibility(GONE);
        }

    }

    /**
     * Colors only the first case-sensitive match of searchKeyword by wrapping the text in a
     * SpannableString; empty text or no match leaves the view unchanged. searchKeyword must be
     * non-null, since String.indexOf(null) throws NullPointerException.
     */
    private void highlightKeyword(TextView textView) {
        int highlightColor = getContext().getResources().getColor(R.color.common_message_num_bg);

        String text = textView.getText().toString();

        if(StringUtils.isEmpty(text)) {
            return;
        }

        int searchIndex = text.indexOf(searchKeyword);
        if(-1 == searchIndex) {
            return;
        }

        // Example: text "Sales Dept" with keyword "Dept" gives start 6 and end 10;
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the color from spreading to text inserted at either edge.
        int searchEndIndex = searchIndex + searchKeyword.length();

        Spannable spannableStr = new SpannableString(text);

        spannableStr.setSpan(new ForegroundColorSpan(highlightColor), searchIndex, searchEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableStr);
    }

    public void bindData(Employee employee, String searchKeyword) {
        this.employee = employee;
        this.searchKeyword = searchKeyword;
        refresh();
    }


}
