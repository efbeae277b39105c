/*
 * Row for an organization node in a contact tree. The constructor takes the Organization whose
 * code drives every permission check here, and the current page range. onContactChecked binds each
 * tree node by casting it to the response's Organization, switching between pinned and count
 * displays, setting the expand arrow, selection mark and member count, and indenting by level.
 * Tapping the select mark passes the node to the OrgSelectListener with a fresh page range, and
 * load more asks the GroupSelectListener for a larger limit, so setListener must be called before
 * either tap.
 */
package com.selnotro.atwork.modules.contact.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.organization.request.PageParams;
import com.selnotro.atwork.api.sdk.organization.responseModel.EmployeesTreeResponseJson;
import com.selnotro.atwork.infrastructure.manager.ChatPermissionManager;
import com.selnotro.atwork.infrastructure.model.ContactModel;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;
import com.selnotro.atwork.modules.group.listener.GroupSelectListener;
import com.selnotro.atwork.modules.group.listener.OrgSelectListener;

// 组织选择组件
public class OrganizationTreeItemView extends RelativeLayout implements ContactCheckListener{
    private View rootView;

    private TextView orgNameView;
    //组织成员数量
    private TextView orgNumView;
    //展开状态
    private ImageView groupStatus;
    //组织级别
    private TextView groupLevel;
    //选中状态
    private ImageView selectView;
    //置顶图标
    public ImageView groupTopImage;
    //置顶后展示更多
    private ImageView orgTopMore;

    private TextView loadMoreView;

    private OrgSelectListener expandListener;
    private GroupSelectListener itemListener;
    private Context mContext;
    private Organization organization;
    private PageParams currentRange;

    /**
     * Passed through to the node's isSelected check when the selection mark is drawn.
     */
    private boolean suggestiveHideMe;
    private boolean selectedMode = false;

    public OrganizationTreeItemView(Context context, Organization organization, PageParams params) {
        super(context);
        this.mContext = context;
        this.organization = organization;
        currentRange = params;

        initView();
        registerListener();
    }

    /**
     * Tree node from the latest onContactChecked; both click handlers and updateSelectView read
     * it, so a bind must come first.
     */
    private EmployeesTreeResponseJson.Organization orgItem;

    public void setOrganization(Organization organization){
        this.organization = organization;
    }

    public void setCurrentRange(PageParams currentRange) {
        this.currentRange = currentRange;
    }

    private void registerListener() {
        // Selection always starts from a default PageParams rather than currentRange.
        selectView.setOnClickListener(v -> expandListener.selectOrganization(orgItem, new PageParams()));

        loadMoreView.setOnClickListener(v -> {
            PageParams nextRange = new PageParams();
            // Example: limit 20 with max count 100 gives limit 120 and max count 100; unlike the
            // employee row, this grows the limit, not the max count.
            nextRange.setLimit(currentRange.getLimit() + 100);
            nextRange.setMaxCount(currentRange.getMaxCount());
            itemListener.loadMore(orgItem,nextRange);

        });
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflatedView = inflater.inflate(R.layout.item_organization_group, this);
        // 整体背景
        rootView = inflatedView.findViewById(R.id.rl_root);
        // 组织名称
        orgNameView = (TextView) inflatedView.findViewById(R.id.org_name);
        // 组织人数
        orgNumView = (TextView) inflatedView.findViewById(R.id.org_num);
        // 展开状态
        groupStatus = (ImageView) inflatedView.findViewById(R.id.group_status);
        groupLevel = (TextView) inflatedView.findViewById(R.id.group_level);
        // 选中指示框
        selectView = (ImageView) inflatedView.findViewById(R.id.group_select);
        //置顶
        groupTopImage = (ImageView) inflatedView.findViewById(R.id.group_top_image);
        orgTopMore = (ImageView) inflatedView.findViewById(R.id.org_top_more);
        loadMoreView = (TextView) inflatedView.findViewById(R.id.load_more);
    }

    /**
     * Pinned display: the pin and more icons replace the member count and expand arrow.
     */
    private void showTopImages(){
        groupTopImage.setVisibility(VISIBLE);
        orgTopMore.setVisibility(VISIBLE);
        orgNumView.setVisibility(GONE);
        groupStatus.setVisibility(GONE);
    }

    private void showCounts(){
        groupTopImage.setVisibility(GONE);
        orgTopMore.setVisibility(GONE);
        orgNumView.setVisibility(VISIBLE);
        groupStatus.setVisibility(VISIBLE);
    }

    private void updateSelectView() {
        //无选择权限时隐藏选择框
        if (selectedMode && ChatPermissionManager.getInstance().getSelectPermission(organization.mOrgCode) != 0) {
               selectView.setVisibility(VISIBLE);
                if (orgItem.isSelected(AtworkApplication.baseContext, suggestiveHideMe)) {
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
        // selectedMode and orgItem must be set before updateTopAndExpand and updateSelectView run.
        selectedMode = isSelectedMode;
        orgItem = (EmployeesTreeResponseJson.Organization)contactModel;

        updateTopAndExpand(contactModel);

        updateSelectView();
        orgNameView.setText(contactModel.name);
        if (ChatPermissionManager.getInstance().canShowOrgCount(organization.mOrgCode)) {
            orgNumView.setText(getResources().getString(R.string.person, contactModel.num()));
        }

        // The count text stays only when the node is counting and the permission allows; otherwise
        // orgNumView is hidden, overriding the VISIBLE set by showCounts.
        if (orgItem.counting && ChatPermissionManager.getInstance().canShowOrgCount(organization.mOrgCode)) {
            orgNumView.setText(getResources().getString(R.string.person, contactModel.num()));
        }else {
            orgNumView.setVisibility(GONE);
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Same indentation rule as the employee row: level 1 with an indentUnit of 10 gives a left
        // margin of 30.
        layoutParams.setMargins(contactModel.level * DensityUtil.indentUnit * 3, 0, 0, 0);
        groupLevel.setLayoutParams(layoutParams);
    }

    private void updateTopAndExpand(ContactModel contactModel) {
        // Only pinned nodes at level 0 get the pinned display; a pinned child still shows counts.
        if (contactModel.top && contactModel.level == 0) {
            showTopImages();
        }else {
            showCounts();
        }

        // Both arrows get the same icon, so whichever display is active reflects the expand state.
        if (!contactModel.expand) {
            groupStatus.setImageResource(R.mipmap.icon_down_11);
            orgTopMore.setImageResource(R.mipmap.icon_down_11);
        }else {
            groupStatus.setImageResource(R.mipmap.icon_down_1);
            orgTopMore.setImageResource(R.mipmap.icon_down_1);
        }
    }

    /**
     * A separate static cache from the employee row's, sized at 15 dp and computed once from the
     * first caller's context.
     */
    private static int selectedWidth = 0;

    public int getSelectedModeWidth() {
        if (0 == selectedWidth) {
            selectedWidth = DensityUtil.dip2px(getContext(), 15);
        }

        return selectedMode ? selectedWidth : 0;
    }

    public void setListener(OrgSelectListener expandListener, GroupSelectListener itemListener){
        this.expandListener = expandListener;
        this.itemListener = itemListener;
    }

    public void setSuggestiveHideMe(boolean suggestiveHideMe){
        this.suggestiveHideMe = suggestiveHideMe;
    }

    public void setLoadMoreVisible(boolean isShow){
        loadMoreView.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }
}
