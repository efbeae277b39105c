/*
 * A full-screen dialog that searches employees as the user types. Each text change trims the
 * keyword and either clears the results when it is empty or asks EmployeeManager for matches
 * within the org code from the fragment arguments. A reply is shown only if its tag still equals
 * the current trimmed text, and shownKey then holds that keyword so each row can mark it. Tapping
 * a result loads the full User by id and domain, then opens PersonalInfoActivity.
 */
package com.selnotro.atwork.modules.contact.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.manager.EmployeeManager;
import com.selnotro.atwork.manager.UserManager;
import com.selnotro.atwork.manager.model.RequestOptions;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.contact.component.EmployeeSearchListItemView;
import com.selnotro.atwork.utils.ErrorHandleUtil;

import java.util.List;

/**
 * Searches the employees of one org (argument "data_org_code"), each result an
 * EmployeeSearchListItemView with the keyword marked; a result opens the profile.
 */
public class ContactSearchFragment extends DialogFragment {

    private EditText searchView;
    private ArrayAdapter<Employee> adapter;

    /** The keyword of the results shown. */
    private String shownKey = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE with a fullscreen platform theme makes the dialog cover the screen
        // without a title; setStyle must run before the dialog is created, hence onCreate.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is built in code: the search box on top and the results list filling the
        // rest.
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        searchView = new EditText(inflater.getContext());
        searchView.setSingleLine(true);
        searchView.setHint(R.string.action_search);
        ListView listView = new ListView(inflater.getContext());
        // Layout id 0 is never inflated, because getView is overridden and always returns an
        // EmployeeSearchListItemView.
        adapter = new ArrayAdapter<Employee>(inflater.getContext(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                EmployeeSearchListItemView row = convertView instanceof EmployeeSearchListItemView
                        ? (EmployeeSearchListItemView) convertView : new EmployeeSearchListItemView(getContext());
                // Rows mark shownKey, the keyword of the results on screen, not the text being
                // typed.
                row.bindData(getItem(position), shownKey);
                return row;
            }
        };
        listView.setAdapter(adapter);
        root.addView(searchView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged fires on every edit, so each keystroke sends a request;
                // trimming makes " ab " and "ab" the same search.
                search(s.toString().trim());
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) -> openProfile(adapter.getItem(position)));
        return root;
    }

    private void search(String key) {
        // An empty keyword clears the results without a request; shownKey keeps its old value.
        if (key.isEmpty()) {
            adapter.clear();
            return;
        }
        // getArguments() must not be null; a fragment made without arguments throws here.
        EmployeeManager.getInstance().searchEmployees(getContext(), getArguments().getString("data_org_code"), key, key,
                RequestOptions.create(), new EmployeeManager.EmployeeListCallback() {
                    @Override
                    public void onEmployeesLoaded(String tag, List<Employee> employees) {
                        // isAdded drops replies arriving after the fragment is gone, and the tag
                        // check drops stale ones. Example: if a reply's tag is "ab" but the box
                        // now reads "abc", it is ignored.
                        if (isAdded() && tag.equals(searchView.getText().toString().trim())) {
                            shownKey = tag;
                            adapter.clear();
                            // Clearing before addAll replaces the results rather than appending to
                            // them.
                            adapter.addAll(employees);
                        }
                    }

                    @Override
                    public void fail(int errorCode, String errorMsg) {
                        // Failures go to the shared error handler; the results already on screen
                        // stay as they were.
                        ErrorHandleUtil.handleError(errorCode, errorMsg);
                    }
                });
    }

    private void openProfile(Employee employee) {
        // A result holds an Employee, but the profile screen takes a User, so the user is loaded
        // first by user id and domain.
        UserManager.getInstance().loadUserById(getContext(), employee.userId, employee.domainId, new com.selnotro.atwork.api.sdk.user.UserManager.UserCallback() {
            @Override
            public void onUserLoaded(@NonNull User user) {
                // The fragment may be gone by the time the user loads; startActivity on a detached
                // fragment throws.
                if (isAdded()) {
                    startActivity(PersonalInfoActivity.createIntent(getContext(), user));
                }
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleError(errorCode, errorMsg);
            }
        });
    }
}
