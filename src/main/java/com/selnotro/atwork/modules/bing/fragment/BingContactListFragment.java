/*
 * Shows the members of a bing room as a list, either read-only (a tap opens a person's profile) or
 * as a picker whose choices are returned to the calling activity. The bundle arguments fix the
 * room id, participant type, view mode and org code. Loading the room gives user ids, which become
 * ShowListItem entries held in two lists: mAllItems is the full set, and mShownItems is what the
 * adapter draws and what the search box narrows. Picks are kept in mSelectedItems and mirrored in
 * the horizontal head strip, and each change to them ends in refreshSelectViews so the strip, the
 * item flags and the rows stay in step. Confirming stores the picks in
 * UserSelectActivity.SelectResultStore, sets RESULT_OK and closes the screen.
 */
package com.selnotro.atwork.modules.bing.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.user.UserCallbacks;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.ContactUtils;
import com.selnotro.atwork.infrastructure.utils.PinyinUtil;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.manager.ReadStatusManager;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.manager.BingRoomManager;
import com.selnotro.atwork.modules.bing.adapter.ContactCommonListAdapter;
import com.selnotro.atwork.modules.bing.model.ContactCommonListViewMode;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.adaptar.SelectHeadAdapter;
import com.selnotro.atwork.modules.group.component.HorizontalListView;
import com.selnotro.atwork.modules.group.component.SelectContactHeadItemView;
import com.selnotro.atwork.modules.search.component.SearchHeadView;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.atwork.utils.ShowListItemLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BingContactListFragment extends BaseFragment implements SelectContactHeadItemView.OnHeadItemRemovedListener{


    /**
     * Room id from the DATA_KEY_ID argument, which is passed to BingRoomManager to load the room.
     */
    private String mKeyId;
    /**
     * Only ParticipantType.Bing makes loadData fetch anything; with any other type the list stays
     * empty.
     */
    private ParticipantType mParticipantType;

    private ContactCommonListAdapter mContactAdapter;
    private SelectHeadAdapter mSelectHeadAdapter;

    private ImageView mIvBack;
    /**
     * SHOW gives a read-only receiver list and SELECT gives a picker; the mode decides which bars
     * are visible and what a tap on a row does.
     */
    private ContactCommonListViewMode mViewMode;
    private String mOrgCode;
    private TextView mTvTitle;
    private RecyclerView mRvContactList;
    private SearchHeadView mSearchHeadView;
    private HorizontalListView mHlvSelectHead;
    private Button mBtnOk;
    private RelativeLayout mRlSelectBar;
    private LinearLayout mAtAllMembersLayout;
    private TextView mTvAtAllMembersText;
    private TextView mTvDivider;
    private TextView mTvRightText;

    /**
     * Full member list from the last load; search and select-all both work on it rather than on
     * the shown subset.
     */
    private List<ShowListItem> mAllItems = new ArrayList<>();
    /**
     * Rows the adapter draws, either all of mAllItems or the current search hits. It is refilled
     * in place with clear and addAll because the adapter was built around this same list object.
     */
    private List<ShowListItem> mShownItems = new ArrayList<>();
    /**
     * Picks in the order they were made. The head strip is filled from this list in the same
     * order, so a strip position indexes it, and each item's select flag must agree with its
     * membership here.
     */
    private List<ShowListItem> mSelectedItems = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_common_list, container, false);
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initData();

        // Only SELECT mode offers @all, select-all and their divider; SHOW, or a missing mode,
        // hides them.
        if(ContactCommonListViewMode.SELECT == mViewMode) {
            mAtAllMembersLayout.setVisibility(View.VISIBLE);
            mTvRightText.setVisibility(View.VISIBLE);
            mTvDivider.setVisibility(View.VISIBLE);
        } else {
            mAtAllMembersLayout.setVisibility(View.GONE);
            mTvRightText.setVisibility(View.GONE);
            mTvDivider.setVisibility(View.GONE);
        }

        registerListener();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    protected boolean onBackPressed() {
        // Both the back key and the title bar's back arrow end here and close the screen.
        finish();
        return false;
    }

    @Override
    protected void findViews(View view) {
        mIvBack = view.findViewById(R.id.title_bar_common_back);
        mTvTitle = view.findViewById(R.id.title_bar_common_title);
        mTvRightText = view.findViewById(R.id.title_bar_common_right_text);
        mRvContactList = view.findViewById(R.id.rv_contact_list);
        mRlSelectBar = view.findViewById(R.id.rl_select_bar);
        mSearchHeadView = view.findViewById(R.id.search_bar);
        mHlvSelectHead = view.findViewById(R.id.v_contact_select_head);
        mBtnOk = view.findViewById(R.id.group_at_ok);
        mAtAllMembersLayout = view.findViewById(R.id.at_all_members_layout);
        mTvAtAllMembersText = view.findViewById(R.id.at_all_group_members_text);
        mTvDivider = view.findViewById(R.id.tv_divider);
        mSearchHeadView.disableHeadFocus();
        mSearchHeadView.setHint(R.string.search_action);

        // The label reads "@" followed by the localized all-members text.
        mTvAtAllMembersText.setText(new StringBuffer().append("@").append(getActivity().getString(R.string.at_all_group)));
        mTvRightText.setText(R.string.select_all);

    }

    /**
     * Reads the arguments, sets the title and bars for the view mode, wires both adapters and
     * starts the load; nothing here runs when there are no arguments.
     */
    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mKeyId  =  (String) bundle.get("DATA_KEY_ID");
            mParticipantType = (ParticipantType) bundle.get("DATA_TYPE");
            mViewMode = (ContactCommonListViewMode) bundle.get("DATA_MODE");
            mOrgCode = (String) bundle.get("DATA_ORG_CODE");

            // Only SHOW hides the search box and the selection bar; every other mode, null
            // included, shows them under the @ title.
            if(ContactCommonListViewMode.SHOW == mViewMode) {
                mSearchHeadView.setVisibility(View.GONE);
                mRlSelectBar.setVisibility(View.GONE);
                mTvTitle.setText(R.string.receiver);
            } else {
                mSearchHeadView.setVisibility(View.VISIBLE);
                mRlSelectBar.setVisibility(View.VISIBLE);
                mTvTitle.setText(R.string.group_at_title);
            }

            mContactAdapter = new ContactCommonListAdapter(getActivity(), mShownItems, mViewMode);

            mSelectHeadAdapter = new SelectHeadAdapter(getActivity(), this);
            mHlvSelectHead.setAdapter(mSelectHeadAdapter);

            LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            mRvContactList.setLayoutManager(mLinearLayoutManager);
            mRvContactList.setAdapter(mContactAdapter);

            loadData();
        }
    }


    /**
     * Runs in two async steps: it loads the room, then turns the member ids into ShowListItems for
     * mOrgCode. Both lists are refilled with the full result, so any search text typed before the
     * load finishes is not applied to it.
     */
    private void loadData(){
        if(ParticipantType.Bing == mParticipantType){
            BingRoomManager.getInstance().loadRoomAsync(getActivity(), mKeyId, room-> {
                List<String> users = ContactUtils.toUserIdList(room.mMemberList);
                if(ContactCommonListViewMode.SELECT == mViewMode ){
                    // When selecting, the sender is added to the members and the login user
                    // removed, so the user cannot pick themself. Every copy of the login user's
                    // id is removed.
                    users.add(room.mFromUserId);
                    users.removeAll(Collections.singleton(LoginUserInfo.getInstance().getLoginUserId(getActivity())));
                }

                ShowListItemLoader.loadShowListItemsAsync(AtworkApplication.baseContext, users, mOrgCode, items -> {
                    // Both lists get the same items, so the shown list starts unfiltered. The
                    // status query runs only after this point because it takes its ids from
                    // mAllItems.
                    mShownItems.clear();
                    mShownItems.addAll(items);

                    mAllItems.clear();
                    mAllItems.addAll(items);
                    mContactAdapter.notifyDataSetChanged();
                    queryMemberStatusIfEnabled();
                });
            });
        }

    }

    /**
     * Filters mAllItems, not only the list currently shown. The key is lowercased once and matched
     * against the title's pinyin, the search pinyin, the stored title pinyin, or the raw title.
     * The login user never matches.
     */
    private List<ShowListItem> searchItems(String searchKey){
        List<ShowListItem> showItems = new ArrayList<>();
        String key = searchKey.toLowerCase();
        for(ShowListItem item : mAllItems) {
            if (item.getId().equals(LoginUserInfo.getInstance().getLoginUserId(mActivity))) {
                continue;
            }

            if (!StringUtils.isEmpty(item.getTitle()) && PinyinUtil.toPinyin(item.getTitle()).contains(key)) {
                showItems.add(item);
                continue;
            }

            String searchLabelPinyin = ContactUtils.getSearchPinyin(item);
            if ((!StringUtils.isEmpty(searchLabelPinyin) && searchLabelPinyin.contains(key))
                    || (!StringUtils.isEmpty(item.getTitlePinyin())&& item.getTitlePinyin().contains(key))
                    || (!StringUtils.isEmpty(item.getTitle()) && item.getTitle().contains(key))) {

                showItems.add(item);
            }
        }

        return showItems;
    }


    /**
     * Wires every control; it reads mContactAdapter, so initData must have created it first.
     */
    private void registerListener() {
        // 全选和取消全选
        mTvRightText.setOnClickListener(view -> {
            // Works as a toggle: if every item is already picked the sizes match and all are
            // cleared, otherwise all are picked. Example: 4 items with 1 picked gives 4 != 1, so
            // all are selected; with 4 of 4 picked, all are deselected. In SELECT mode loadData
            // removed the login user's id before loading, so the two counts can meet.
            boolean isSelectAll = (mAllItems.size() != mSelectedItems.size());
            setAllSelected(isSelectAll);
        });


        mSearchHeadView.getEditTextSearch().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(StringUtils.isEmpty(s.toString())){
                    // An empty box restores the full list without scrolling the head strip and
                    // hides the clear icon.
                    resetSearchResult(false);
                    mSearchHeadView.getImageViewClearSearch().setVisibility(View.GONE);
                    return;
                }

                // Any other text replaces the shown rows with the matches found in the full list.
                List<ShowListItem> searchItems = searchItems(s.toString());
                mShownItems.clear();
                mShownItems.addAll(searchItems);
                mContactAdapter.notifyDataSetChanged();
                mSearchHeadView.getImageViewClearSearch().setVisibility(View.VISIBLE);
            }
        });

        mHlvSelectHead.setOnItemClickListener((parent, view, position, id) -> {
            // This works because refreshSelectViews fills the strip from mSelectedItems in the
            // same order.
            removeItem(mSelectedItems.get(position));
        });

        mIvBack.setOnClickListener(v -> onBackPressed());


        mContactAdapter.setItemClickListener(position -> {
            // The position indexes mShownItems, the list the adapter draws, which may be a search
            // subset.
            ShowListItem item = mShownItems.get(position);

            // SHOW mode opens the profile once the user has loaded; isAdded stops the callback
            // from using the activity after the fragment has been detached.
            if(ContactCommonListViewMode.SHOW == mViewMode) {
                UserManager.getInstance().loadUserById(getContext(), item.getId(), item.getDomainId(), new com.selnotro.atwork.api.sdk.user.UserManager.UserCallback() {
                    @Override
                    public void onUserLoaded(@NonNull User user) {
                        if(isAdded()) {
                            Intent intent = PersonalInfoActivity.createIntent(getActivity(), user);
                            getActivity().startActivity(intent);
                        }
                    }

                    @Override
                    public void fail(int errorCode, String errorMsg) {
                        ErrorHandleUtil.handleError(errorCode, errorMsg);
                    }
                });

            } else  if(ContactCommonListViewMode.SELECT == mViewMode) {

                // SELECT mode flips the item's flag and keeps mSelectedItems in step with it.
                item.select(!item.isSelect());

                if(item.isSelect()) {
                    mSelectedItems.add(item);
                } else {
                    mSelectedItems.remove(item);
                }

                // After a pick made from search results, the full list comes back and the box is
                // cleared. Clearing fires the text watcher, which resets the list a second time
                // with no scroll, so it is the first reset that scrolls the strip to the end when
                // an item was added.
                if(!StringUtils.isEmpty(mSearchHeadView.getEditTextSearch().getText().toString())){
                    resetSearchResult(item.isSelect());
                    mSearchHeadView.getEditTextSearch().setText("");
                }else {
                    // Without search text the list is already full, so only the strip and rows are
                    // redrawn; a new pick scrolls the strip to its end, where that pick was
                    // appended.
                    refreshSelectViews(item.isSelect());
                }
            }
        });


        mBtnOk.setOnClickListener(v -> {
            // An empty pick is refused with a toast and nothing is returned.
            if (mSelectedItems.size() == 0) {
                ToastUtil.showToast(getResources().getString(R.string.select_user_zero));
                return;
            }

            submitSelection();
        });

        mAtAllMembersLayout.setOnClickListener(v -> {
            // @all picks every member except the login user and returns at once, without the OK
            // button's empty check.
            setAllSelected(true);
            submitSelection();
        });
    }

    private void submitSelection() {
        // The picks travel through UserSelectActivity.SelectResultStore rather than the Intent,
        // which carries no extras.
        Intent intent = new Intent();
        UserSelectActivity.SelectResultStore.setSelectedList(mSelectedItems);
        getActivity().setResult(Activity.RESULT_OK, intent);

        finish();
    }

    /**
     * Changes only items whose flag differs from the target, so mSelectedItems gains no duplicates
     * and loses only items it held. Example: 3 members with 1 picked and selected true adds the
     * other 2, giving 3 picks. The login user is skipped either way, and the strip scrolls to its
     * end only when selecting.
     */
    private void setAllSelected(boolean selected) {
        for(ShowListItem item : mAllItems) {
            if (item.getId().equals(LoginUserInfo.getInstance().getLoginUserId(mActivity))) {
                continue;
            }

            if (selected) {
                if (!item.isSelect()) {
                    item.select(true);
                    mSelectedItems.add(item);
                }
            } else {
                if (item.isSelect()) {
                    item.select(false);
                    mSelectedItems.remove(item);
                }
            }
        }
        refreshSelectViews(selected);
    }

    private void refreshSelectViews(boolean isSelectAll) {
        // The strip is rebuilt from mSelectedItems each time, which keeps its positions matching
        // that list; isSelectAll only decides whether it scrolls to the last head.
        mSelectHeadAdapter.clear();
        mSelectHeadAdapter.addAll(mSelectedItems);
        if (isSelectAll) {
            //如果是全选，则滚动到最后
            mHlvSelectHead.setLastSection();
        }
        mContactAdapter.notifyDataSetChanged();
    }


    private void resetSearchResult(boolean isSelectAll) {
        // Refills the shown rows with the full list, then redraws the strip and the rows.
        mShownItems.clear();
        mShownItems.addAll(mAllItems);
        refreshSelectViews(isSelectAll);
    }


    /**
     * Reached from the head view's remove callback and from a tap on the strip; it unpicks the
     * item and redraws without scrolling.
     */
    @Override
    public void removeItem(ShowListItem showListItem) {

        mSelectedItems.remove(showListItem);
        showListItem.select(false);
        refreshSelectViews(false);
    }

    private void queryMemberStatusIfEnabled() {
        // Runs only when the domain has user status turned on, and asks for the status of every
        // loaded member.
        if(DomainSettingsManager.getInstance().isUserStatusEnabled()) {
            List<String> members = ContactUtils.toUserIdList(mAllItems);
            queryMemberStatus(members);
        }
    }

    private void queryMemberStatus(List<String> members) {
        // The callback does not use the returned statuses; it only redraws the rows.
        ReadStatusManager.getInstance().requestStatuses(mActivity, members, readStatuses -> {
            mContactAdapter.notifyDataSetChanged();
        });
    }
}
