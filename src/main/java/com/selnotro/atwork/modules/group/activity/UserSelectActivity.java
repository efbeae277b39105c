package com.selnotro.atwork.modules.group.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.user.UserCallbacks;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.modules.contact.activity.EmployeeTreeActivity;
import com.selnotro.atwork.modules.contact.fragment.ContactFragment;
import com.selnotro.atwork.modules.contact.fragment.OrganizationTreeFragment;
import com.selnotro.atwork.modules.friend.activity.MyFriendsActivity;
import com.selnotro.atwork.modules.group.module.UserSelectControlAction;
import com.selnotro.atwork.support.AtworkBaseActivity;
import com.selnotro.atwork.utils.ErrorHandleUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks users. It lists the contacts already selected, and adds a user by account id. "Done"
 * leaves the checked users in SelectResultStore and returns RESULT_OK.
 */
public class UserSelectActivity extends AtworkBaseActivity {

    public enum SelectMode {
        SELECT,
        /** Only browsing: nothing is picked. */
        NO_SELECT
    }

    public enum SelectAction {
        DISCUSSION,
        /** Picking the members of a meeting. */
        VOIP
    }

    /**
     * The picked users, handed from the picker to the screen that opened it.
     */
    public static class SelectResultStore {

        private static final List<ShowListItem> sSelectedList = new ArrayList<>();

        public static List<ShowListItem> getSelectedList() {
            return sSelectedList;
        }

        public static void setSelectedList(List<? extends ShowListItem> selectedList) {
            sSelectedList.clear();
            if (null != selectedList) {
                sSelectedList.addAll(selectedList);
            }
        }

        public static void clear() {
            sSelectedList.clear();
        }
    }

    private static final String DATA_SELECT_MODE = "DATA_SELECT_MODE";
    private static final String DATA_SELECT_ACTION = "DATA_SELECT_ACTION";
    private static final String DATA_FROM_TAG = "DATA_FROM_TAG";
    private static final String DATA_MAX = "DATA_MAX";
    private static final String DATA_USER_SELECT_PARAMS = "DATA_USER_SELECT_PARAMS";

    private final List<ShowListItem> mContacts = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private ListView mListView;

    /** The contacts already selected when the picker opened. */
    private final List<ShowListItem> mCheckedOnOpen = new ArrayList<>();

    /** How many may be picked at most; -1 for no limit. */
    private int mMax = -1;

    /** Set once the picking is done, after which nothing more is picked. */
    private boolean mSelectionLocked = false;

    /** The kinds of contact offered for picking ("EMPLOYEE", "FRIEND", "DEVICE" ...). */
    private List<String> mSelectTypes = new ArrayList<>();

    /** The organizations offered for picking from. */
    private List<Organization> mSelectOrganizations = new ArrayList<>();

    /**
     * The contacts already selected go to SelectResultStore, where the picker takes them from.
     */
    public static Intent createIntent(Context context, UserSelectControlAction action) {
        SelectResultStore.setSelectedList(action.getSelectedContacts());
        Intent intent = new Intent(context, UserSelectActivity.class);
        intent.putExtra(DATA_SELECT_MODE, action.getSelectMode());
        intent.putExtra(DATA_SELECT_ACTION, action.getSelectAction());
        intent.putExtra(DATA_FROM_TAG, action.getFromTag());
        intent.putExtra(DATA_MAX, action.getMax());
        intent.putExtra(DATA_USER_SELECT_PARAMS, action);
        return intent;
    }

    /**
     * Offers the given kinds of contact for picking, when the activity is a picker.
     */
    public static void startWithTypes(Activity activity, ArrayList types) {
        if (activity instanceof UserSelectActivity) {
            ((UserSelectActivity) activity).mSelectTypes = new ArrayList<String>(types);
        }
    }

    /**
     * Offers the given kinds of contact of the organization for picking, when the activity is a
     * picker.
     */
    public static void startSelect(Activity activity, Organization organization, ArrayList<String> types) {
        startSelectOrganizations(activity, CollectionUtil.wrapAsList(organization), types);
    }

    /**
     * Offers the given kinds of contact of the organizations for picking, when the activity is a
     * picker.
     */
    public static void startSelectOrganizations(Activity activity, List<Organization> organizations, ArrayList<String> types) {
        if (activity instanceof UserSelectActivity) {
            UserSelectActivity selectActivity = (UserSelectActivity) activity;
            selectActivity.mSelectTypes = new ArrayList<>(types);
            selectActivity.mSelectOrganizations = new ArrayList<>(organizations);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_select);
        mMax = getIntent().getIntExtra(DATA_MAX, -1);

        TextView titleView = findViewById(R.id.title_bar_common_title);
        titleView.setText(R.string.user_select_title);
        findViewById(R.id.title_bar_common_back).setOnClickListener(v -> finish());
        TextView doneView = findViewById(R.id.title_bar_common_right_text);
        doneView.setText(R.string.done);
        doneView.setVisibility(View.VISIBLE);
        doneView.setOnClickListener(v -> onDone());

        mListView = findViewById(R.id.user_select_list);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, new ArrayList<>());
        mListView.setAdapter(mAdapter);

        for (ShowListItem contact : SelectResultStore.getSelectedList()) {
            addContact(contact);
        }
        mCheckedOnOpen.addAll(SelectResultStore.getSelectedList());

        if (null == savedInstanceState && getIntent().hasExtra(DATA_USER_SELECT_PARAMS)) {
            ContactFragment contactFragment = new ContactFragment();
            contactFragment.setArguments(fragmentArgs());
            contactFragment.getArguments().putBoolean("SHOW_MAIN_TITLE_BAR", false);
            getSupportFragmentManager().beginTransaction().add(R.id.user_select_fragment, contactFragment).commit();
        }

        EditText inputView = findViewById(R.id.user_select_input);
        findViewById(R.id.user_select_add).setOnClickListener(v -> {
            String userId = inputView.getText().toString().trim();
            if (StringUtils.isEmpty(userId)) {
                return;
            }
            UserManager.getInstance().loadUserById(this, userId, AppConfig2.DOMAIN_ID, new UserCallbacks.UserCallback() {
                @Override
                public void onUserLoaded(@NonNull User user) {
                    inputView.setText("");
                    addContact(user);
                }

                @Override
                public void fail(int errorCode, String error) {
                    ErrorHandleUtil.handleCommonError(errorCode, error);
                }
            });
        });
    }

    private Bundle fragmentArgs() {
        Bundle args = new Bundle();
        args.putParcelable(DATA_USER_SELECT_PARAMS, getIntent().getParcelableExtra(DATA_USER_SELECT_PARAMS));
        return args;
    }

    /**
     * Adds the contact checked; one already listed is only checked again.
     */
    private void addContact(ShowListItem contact) {
        int position = -1;
        for (int i = 0; i < mContacts.size(); i++) {
            if (mContacts.get(i).getId().equals(contact.getId())) {
                position = i;
                break;
            }
        }
        if (-1 == position) {
            mContacts.add(contact);
            mAdapter.add(contact.getTitle());
            position = mContacts.size() - 1;
        }
        mListView.setItemChecked(position, true);
    }

    /**
     * A picked user or chat is checked in the list, an unpicked one unchecked; other items are
     * checked.
     */
    public void addSelectedItem(ShowListItem item) {
        boolean selected = true;
        if (item instanceof User) {
            selected = ((User) item).isSelect();
        } else if (item instanceof Discussion) {
            selected = ((Discussion) item).isSelect();
        } else if (item instanceof Employee) {
            selected = ((Employee) item).isSelect();
        }
        if (selected) {
            addContact(item);
            return;
        }
        for (int i = 0; i < mContacts.size(); i++) {
            if (mContacts.get(i).getId().equals(item.getId())) {
                mListView.setItemChecked(i, false);
                return;
            }
        }
    }

    /**
     * The contacts now checked.
     */
    public List<ShowListItem> getSelectedItems() {
        List<ShowListItem> selected = new ArrayList<>();
        SparseBooleanArray checked = mListView.getCheckedItemPositions();
        for (int i = 0; i < mContacts.size(); i++) {
            if (checked.get(i)) {
                selected.add(mContacts.get(i));
            }
        }
        return selected;
    }

    /**
     * The contacts already selected when the picker opened.
     */
    public List<ShowListItem> getCheckedItems() {
        return mCheckedOnOpen;
    }

    /**
     * Checks those of the listed users that are picked.
     */
    public void setSelectedUsers(List<User> users) {
        for (User user : users) {
            if (user.isSelect()) {
                addContact(user);
            }
        }
    }

    public boolean canSelectMore() {
        return -1 == mMax || getSelectedItems().size() < mMax;
    }

    public boolean isSelectionLocked() {
        return mSelectionLocked;
    }

    /** A single pick: an organization is picked only when it holds one employee. */
    public boolean isSelectRestricted() {
        return 1 == mMax;
    }

    public List<String> getPreSelectedUserIds() {
        return idsOf(mCheckedOnOpen);
    }

    public List<String> getSelectedUserIds() {
        return idsOf(getSelectedItems());
    }

    private static List<String> idsOf(List<ShowListItem> items) {
        List<String> ids = new ArrayList<>();
        for (ShowListItem item : items) {
            ids.add(item.getId());
        }
        return ids;
    }

    /** Whether all the employees not yet picked fit under the maximum. */
    public boolean canSelectAllEmployees(List<Employee> employees) {
        List<String> ids = getSelectedUserIds();
        for (Employee employee : employees) {
            if (!ids.contains(employee.userId)) {
                ids.add(employee.userId);
            }
        }
        return -1 == mMax || ids.size() <= mMax;
    }

    public void onEmployeesSelectChanged(List<Employee> employees, boolean selected) {
        for (Employee employee : employees) {
            employee.select(selected);
            addSelectedItem(employee);
        }
    }

    public void openFriendPicker() {
        startActivity(MyFriendsActivity.getIntent(this));
    }

    public void openDiscussionPicker() {
        startActivity(DiscussionListActivity.getIntent(this));
    }

    /**
     * Opens the organization's tree to pick its employees.
     */
    public void selectOrganization(Organization organization) {
        OrganizationTreeFragment treeFragment = new OrganizationTreeFragment();
        Bundle args = fragmentArgs();
        args.putParcelable(EmployeeTreeActivity.DATA_ORGANIZATION, organization);
        treeFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.user_select_fragment, treeFragment).addToBackStack(null).commit();
    }

    private void onDone() {
        mSelectionLocked = true;
        SelectResultStore.setSelectedList(getSelectedItems());
        setResult(Activity.RESULT_OK);
        finish();
    }
}
