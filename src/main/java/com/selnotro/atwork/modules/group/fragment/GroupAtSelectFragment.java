/*
 * Lets the user pick members of a discussion, either for @-mentions or for a capped group pick,
 * and returns the choice through UserSelectActivity.SelectResultStore instead of the result
 * intent. The fragment arguments carry a DiscussionMemberSelectControlAction whose discussion id,
 * select type and multi-select flag drive the setup. The discussion then loads asynchronously; the
 * select-all and search handlers return early until it is set. Every change to the selection goes
 * through selectedItems and each member's own select flag, after which refreshMemberList rebuilds
 * both the member list and the horizontal head list. Confirming stores selectedItems and finishes;
 * going back stores an empty list.
 */
package com.selnotro.atwork.modules.group.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.discussion.DiscussionAsyncNetService;
import com.selnotro.atwork.component.LoadingDialog2;
import com.velbevan.db.service.dao.DiscussionDbService;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.discussion.DiscussionMember;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.support.ErrorCode;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.ContactUtils;
import com.selnotro.atwork.infrastructure.utils.PinyinUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.manager.ReadStatusManager;
import com.selnotro.atwork.manager.DiscussionManager;
import com.selnotro.atwork.modules.chat.cache.SessionManager;
import com.selnotro.atwork.modules.contact.adapter.ContactListAdapter;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.adaptar.SelectHeadAdapter;
import com.selnotro.atwork.modules.group.component.AtAllGroupMembersView;
import com.selnotro.atwork.modules.group.component.HorizontalListView;
import com.selnotro.atwork.modules.group.component.SelectContactHeadItemView;
import com.selnotro.atwork.modules.group.module.DiscussionMemberSelectControlAction;
import com.selnotro.atwork.modules.search.component.SearchHeadView;
import com.selnotro.atwork.modules.voip.ringing.DurationFormatter;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.atwork.utils.KeyboardUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊@某人,@所有人处理
 */
public class GroupAtSelectFragment extends BaseFragment implements SelectContactHeadItemView.OnHeadItemRemovedListener {

    private static final String TAG = "d";

    private View backView;
    private Button okButton;
    private TextView titleView;
    private TextView selectAllView;
    private ListView memberListView;
    private HorizontalListView selectHeadList;
    /**
     * List header that picks every member and confirms in one tap; it is added to the list only
     * when selectMode is 0.
     */
    private AtAllGroupMembersView atAllMembersView;
    private ContactListAdapter memberAdapter;
    private SelectHeadAdapter selectHeadAdapter;

    private LoadingDialog2 loadingDialog;

    private Discussion discussion;

    /**
     * Decides where items already in the store go: true puts them in selectedItems, where they can
     * be removed; false puts them in preselectedItems, where they are locked.
     */
    private boolean allowMultiSelect;

    private int selectMode;

    /**
     * Current picks, shown as heads in selectHeadList in the same order, so a head's position
     * indexes this list directly.
     */
    private List<ShowListItem> selectedItems = new ArrayList<>();

    /**
     * Picks carried in from the store that stay checked: clicks on them are ignored, and they
     * count against the limits in calculateSelectCount.
     */
    private List<ShowListItem> preselectedItems = new ArrayList<>();

    private SearchHeadView searchHeadView;

    private DiscussionMemberSelectControlAction selectControlAction;

    private String discussionId;//找到传值过来的讨论组id

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_at, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerListener();
        initData();
    }

    @Override
    protected void initViews(View view) {
        backView = view.findViewById(R.id.group_at_back);
        titleView = (TextView) view.findViewById(R.id.group_at_title);
        selectHeadList = (HorizontalListView) view.findViewById(R.id.group_at_select_head);
        memberListView = (ListView) view.findViewById(R.id.group_at_list_view);
        okButton = (Button) view.findViewById(R.id.group_at_ok);
        selectAllView = (TextView) view.findViewById(R.id.group_at_select_all);

        // Both header views are built in code rather than taken from the layout, and initData adds
        // them to memberListView as headers.
        searchHeadView = new SearchHeadView(getActivity());
        atAllMembersView = new AtAllGroupMembersView(mActivity);
        searchHeadView.disableHeadFocus();
        searchHeadView.setHint(R.string.search_action);
    }

    private void initData() {
        selectHeadAdapter = new SelectHeadAdapter(getActivity(), this);
        selectHeadList.setAdapter(selectHeadAdapter);

        // The adapter is cleared before addHeaderView because older ListView versions reject
        // headers once an adapter is set; the real adapter is attached afterwards.
        memberListView.setAdapter(null);
        memberListView.addHeaderView(searchHeadView);//显示searchHeadView

        memberAdapter = new ContactListAdapter(getActivity(),true);
        memberListView.setAdapter(memberAdapter);

        // Without arguments nothing loads, so discussion stays null and selectMode keeps its
        // default of 0.
        if (getArguments() != null) {
            selectControlAction = (DiscussionMemberSelectControlAction) getArguments().getParcelable("DATA_DISCUSSION_MEMBER_SELECT_CONTROL_ACTION");

            if (null != selectControlAction) {
                discussionId = selectControlAction.getDiscussionId();
                selectMode = selectControlAction.getSelectType();
                allowMultiSelect = selectControlAction.isAllowMultiSelect();
            }
            loadDiscussion(discussionId);

            if (selectMode == 0) {
                memberListView.addHeaderView(atAllMembersView);//显示atAllMembersView
            }
        }


        // A list already in the store comes from an earlier pick and becomes either editable picks
        // or locked, checked ones, depending on allowMultiSelect.
        if (!CollectionUtil.isEmpty(UserSelectActivity.SelectResultStore.getSelectedList())) {
            if (allowMultiSelect) {
                selectedItems.addAll(UserSelectActivity.SelectResultStore.getSelectedList());
            } else {
                preselectedItems.addAll(UserSelectActivity.SelectResultStore.getSelectedList());
            }
        }

        // Mode 2 allows only one pick, so the select-all control would have no use.
        if (2 == selectMode) {
            selectAllView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the select flag on each discussion contact that selectedItems holds (contains matches
     * by equals), skipping the login user, so carried-over picks appear checked.
     */
    private void restoreSelection() {
        for (ShowListItem item : discussion.getMemberContacts()) {
            if (item.getId().equals(LoginUserInfo.getInstance().getLoginUserId(mActivity))) {
                continue;
            }
            if (selectedItems.contains(item)) {
                item.select(true);
            }
        }
    }

    private void loadDiscussion(final String discussionId) {
        loadingDialog = new LoadingDialog2(getActivity());
        loadingDialog.show(false);

        DiscussionManager.getInstance().getDiscussionAsync(getActivity(), discussionId, true, new DiscussionAsyncNetService.DiscussionItemCallback() {
            @Override
            public void fail(int errorCode, String errorMsg) {
                if (null != loadingDialog) {
                    loadingDialog.dismiss();
                }

                // A discussion the server no longer has is dropped from the local sessions and
                // database so it does not reappear; any other failure goes to the shared group
                // error handler.
                if (ErrorCode.DISCUSSION_NOT_FOUND == errorCode) {
                    SessionManager.getInstance().removeSessionAsync(discussionId);
                    DiscussionDbService.getInstance().deleteDiscussion(discussionId);
                    toast(R.string.discussion_not_found);
                } else {
                    ErrorHandleUtil.handleError(ErrorHandleUtil.Module.Group, errorCode, errorMsg);
                }
            }

            @Override
            public void onDiscussionLoaded(@NonNull Discussion discussion) {
                // The field must be set before restoreSelection and refreshMemberList run, since
                // both iterate its contacts; the profile request comes last because its callback
                // only redraws.
                GroupAtSelectFragment.this.discussion = discussion;
                restoreSelection();//设置为已经选择
                refreshMemberList(true);//刷新用户列表
                loadMemberProfiles();//请求工作圈用户信息

                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Does nothing unless the domain enables user status; otherwise it collects every member id,
     * including the login user's, since nothing filters it out.
     */
    private void loadMemberProfiles() {
        if (!DomainSettingsManager.getInstance().isUserStatusEnabled()) {
            return;
        }

        List<String> ids = new ArrayList<>();
        for (DiscussionMember discussionMember : discussion.mMemberList) {
            ids.add(discussionMember.mUserId);
        }
        requestUserInfo(ids);

    }

    private void requestUserInfo(List<String> userIds) {
        // The callback only redraws the adapter so rows can pick up the fetched statuses; the list
        // contents are unchanged.
        ReadStatusManager.getInstance().requestStatuses(mActivity, userIds, userInfos -> {
            if (memberAdapter != null) {
                memberAdapter.notifyDataSetChanged();
            }
        });
    }

    private void registerListener() {
        //点击listView让虚拟键盘消失
        memberListView.setOnTouchListener((view, event) -> {
            // Returning false lets the touch still reach the list, so scrolling and item clicks
            // keep working.
            KeyboardUtil.hideKeyboard(getActivity(), searchHeadView.getEditTextSearch());
            return false;
        });

        //从选中的头像列表中移除
        selectHeadList.setOnItemClickListener((parent, view, position, id) -> removeItem(selectedItems.get(position)));

        //全选或取消全选
        selectAllView.setOnClickListener(v -> {
            if (discussion == null) {
                return;
            }
            // A selection size of the member count minus one (everyone but the login user) is
            // treated as all selected, so this tap clears the selection. For example, with 5
            // members, 4 picks means clear.
            if (selectedItems.size() == discussion.mMemberList.size() - 1) {
                for (ShowListItem item : discussion.getMemberContacts()) {
                    if (item.getId().equals(LoginUserInfo.getInstance().getLoginUserId(mActivity))) {
                        continue;
                    }
                    if (item.isSelect()) {
                        item.select(false);
                        selectedItems.remove(item);
                    }
                }
                refreshMemberList(true);
            } else {
                // The check counts every member but the login user, plus the additions from
                // calculateSelectCount. For example, in mode 1 with 12 members and nothing
                // preselected, calculateSelectCount(11) gives 12, which exceeds a cap of 9, so
                // only the tip is shown.
                if (exceedsSelectLimit(calculateSelectCount(discussion.mMemberList.size() - 1))) {
                    showVoipLimitTip();
                } else {
                    selectAllMembers();
                }
                refreshMemberList(true);
            }

        });

        //返回
        backView.setOnClickListener(v -> {
            // Storing an empty list keeps an earlier selection from being read back as the result.
            UserSelectActivity.SelectResultStore.setSelectedList(new ArrayList<>());
            finish();
        });

        //成员列表点击监听
        memberListView.setOnItemClickListener((parent, view, position, id) -> {
            // The position counts header rows, so the item is resolved through getItemAtPosition
            // rather than from memberAdapter by index.
            ShowListItem selectedItem = (ShowListItem) parent.getItemAtPosition(position);

            // 带黑色对勾的为已经选择的,不改变任何状态
            if (preselectedItems.contains(selectedItem)) {
                return;
            }

            // Only adding is limited; deselecting always passes. In mode 2 with nothing picked, 0
            // + 1 = 1 is allowed, but a second pick gives 1 + 1 = 2 > 1 and is refused.
            if (!selectedItem.isSelect() && exceedsSelectLimit(calculateSelectCount(selectedItems.size()) + 1)) {
                showVoipLimitTip();
                return;
            }

            //取反(之前为false的话,这里就变为true-选中)
            selectedItem.select(!selectedItem.isSelect());
            if (selectedItem.isSelect()) {
                selectedItems.add(selectedItem);
            } else {
                selectedItems.remove(selectedItem);
            }

            // The head list scrolls to its end only when an item was added, so the new head comes
            // into view.
            refreshMemberList(selectedItem.isSelect());
            // If a filter was active, clearing the text makes the watcher rebuild the full list.
            searchHeadView.getEditTextSearch().setText("");
        });

        //@所有人
        if (selectMode == 0) {
            // Picks every member but the login user and confirms at once; no limit check is needed
            // because mode 0 never exceeds one.
            atAllMembersView.setOnClickListener(v -> {
                selectAllMembers();
                confirmSelection();
            });
        }

        //右上角确定
        okButton.setOnClickListener(v -> {
            // An empty selection is refused with a toast instead of being returned.
            if (selectedItems.size() == 0) {
                ToastUtil.showToast(getResources().getString(R.string.select_user_zero));
                return;
            }
            confirmSelection();
        });

        //输入框输入改变
        searchHeadView.getEditTextSearch().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (discussion == null) {
                    return;
                }
                // Empty text restores the full list and hides the clear icon; otherwise the member
                // list shows only the matches, and the head list is left alone.
                if (StringUtils.isEmpty(s.toString())) {
                    refreshMemberList(true);

                    searchHeadView.getImageViewClearSearch().setVisibility(View.GONE);
                } else {
                    List<ShowListItem> searchResult = searchMembers(s.toString());
                    memberAdapter.clear();

                    memberAdapter.addAll(searchResult);

                    searchHeadView.getImageViewClearSearch().setVisibility(View.VISIBLE);
                }
            }
        });

    }

    private void showVoipLimitTip(){
        // Mode 1 shows the room left beside the locked picks: with a cap of 9 and 2 preselected,
        // the tip says 7. Other modes show 1.
        int maxSelectCount = 1;
        if (1 == selectMode) {
            maxSelectCount = AppConfig2.voipMaxMemberCount - preselectedItems.size();
        }
        DurationFormatter.showMaxSelectTip(getActivity(), maxSelectCount);
    }

    /**
     * 计算一下选择了的元素
     */
    private int calculateSelectCount(int coreSelectCount) {
        // Adds the locked picks, plus one for the login user when they are not among them: core 2
        // with 3 preselected that exclude the user gives 2 + 3 + 1 = 6. With none preselected,
        // only mode 1 adds one for the user, so 2 becomes 3.
        if (!CollectionUtil.isEmpty(preselectedItems)) {
            boolean isPreselectMine = false;
            for (ShowListItem item : preselectedItems) {
                if (User.isLoginUser(getActivity(), item.getId())) {
                    isPreselectMine = true;
                    break;
                }
            }

            if (isPreselectMine) {
                coreSelectCount += preselectedItems.size();
            } else {
                coreSelectCount += (preselectedItems.size() + 1);
            }
        } else if (1 == selectMode) {
            coreSelectCount += 1;
        }
        return coreSelectCount;
    }

    /**
     * 选中所有成员
     */
    private void selectAllMembers() {
        // Members that are already selected are skipped so that selectedItems gets no duplicates.
        if (discussion == null) {
            return;
        }
        for (ShowListItem item : discussion.getMemberContacts()) {
            if (item.getId().equals(LoginUserInfo.getInstance().getLoginUserId(mActivity))) {
                continue;
            }
            if (!item.isSelect()) {
                item.select(true);
                selectedItems.add(item);
            }
        }
    }

    //是否超过最大数
    private boolean exceedsSelectLimit(int selectCount) {
        // Mode 0 never reports exceeding, mode 1 compares against the VoIP cap, and mode 2 allows
        // at most one.
        return (1 == selectMode && AppConfig2.voipMaxMemberCount < selectCount) || (2 == selectMode && 1 < selectCount);
    }

    private void confirmSelection() {
        // The intent carries no extras; the caller reads the choice from SelectResultStore, which
        // is filled on the next line.
        Intent intent = new Intent();
        UserSelectActivity.SelectResultStore.setSelectedList(selectedItems);
        getActivity().setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 在成员列表针对用户名及拼音进行搜索
     */
    private List<ShowListItem> searchMembers(String input) {
        List<ShowListItem> members = new ArrayList<>();
        // Only the query is lowercased: it is matched first against the pinyin of the title, then
        // against the remark-and-name, the stored title pinyin and the raw title. Those three are
        // compared as stored, so uppercase letters in them fail to match.
        String query = input.toLowerCase();

        //跳过自己,按名称及拼音匹配成员
        for (ShowListItem item : discussion.getMemberContacts()) {
            if (item.getId().equals(LoginUserInfo.getInstance().getLoginUserId(mActivity))) {
                continue;
            }

            if (!StringUtils.isEmpty(item.getTitle()) && PinyinUtil.toPinyin(item.getTitle()).contains(query)) {
                members.add(item);
            } else {
                String remarkAndName = ContactUtils.getRemarkAndName(item);
                String pinyin = item.getTitlePinyin();
                String title = item.getTitle();

                if (!StringUtils.isEmpty(remarkAndName) && remarkAndName.contains(query) ||
                        !StringUtils.isEmpty(pinyin) && pinyin.contains(query) ||
                        !StringUtils.isEmpty(title) && title.contains(query)) {
                    members.add(item);
                }
            }
        }

        return members;
    }

    /**
     * 刷新成员列表及已选头像列表
     */
    private void refreshMemberList(boolean isScrollToEnd) {
        // Rebuilds the list from the discussion contacts without the login user, setting the
        // select flag on locked items each time; flags for selectedItems are set by the click
        // handlers.
        memberAdapter.clear();

        List<ShowListItem> showList = new ArrayList<>();
        for (ShowListItem item : discussion.getMemberContacts()) {
            //判断如果是自己登陆的Id，continue
            if (item.getId().equals(LoginUserInfo.getInstance().getLoginUserId(mActivity))) {
                continue;
            }
            if (preselectedItems.contains(item)) {
                item.select(true);
            }

            showList.add(item);
        }
        memberAdapter.clear();
        memberAdapter.addAll(showList);

        selectHeadAdapter.clear();//清空
        selectHeadAdapter.addAll(selectedItems);

        if (isScrollToEnd) {
            selectHeadList.setLastSection();//滚动到最后
        }
    }

    @Override
    public void removeItem(ShowListItem selectShowUser) {
        // Reached from a head click and through SelectHeadAdapter's listener. The flag is cleared
        // too so the member row unchecks, and the head list keeps its scroll position.
        selectedItems.remove(selectShowUser);
        selectShowUser.select(false);
        refreshMemberList(false);
    }

    @Override
    protected boolean onBackPressed() {
        finish();
        return false;
    }
}
