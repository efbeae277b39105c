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
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.manager.UserManager;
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
        SELECT
    }

    public enum SelectAction {
        DISCUSSION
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

    private final List<ShowListItem> mContacts = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private ListView mListView;

    /**
     * The contacts already selected go to SelectResultStore, where the picker takes them from.
     */
    public static Intent createIntent(Context context, UserSelectControlAction action) {
        SelectResultStore.setSelectedList(action.getSelectedContacts());
        Intent intent = new Intent(context, UserSelectActivity.class);
        intent.putExtra(DATA_SELECT_MODE, action.getSelectMode());
        intent.putExtra(DATA_SELECT_ACTION, action.getSelectAction());
        intent.putExtra(DATA_FROM_TAG, action.getFromTag());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_select);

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

    private void onDone() {
        List<ShowListItem> selected = new ArrayList<>();
        SparseBooleanArray checked = mListView.getCheckedItemPositions();
        for (int i = 0; i < mContacts.size(); i++) {
            if (checked.get(i)) {
                selected.add(mContacts.get(i));
            }
        }
        SelectResultStore.setSelectedList(selected);
        setResult(Activity.RESULT_OK);
        finish();
    }
}
