/*
 * Stacks a sideways list of the picked contacts over a one-line search box. The selected list and
 * headAdapter are kept in step: onItemSelected adds to both, onItemUnselected removes from both,
 * and both match contacts by getId, so an id appears only once. Text typed in the box is trimmed
 * and searched. An empty text ends the search, and any other text searches the employees of
 * orgCodes and reports to the search listener. A tap on a head item goes through removeItem, which
 * unpicks the item, tells the tree listener when one is set, and tells the search listener.
 */
package com.selnotro.atwork.modules.group.component;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.manager.EmployeeManager;
import com.selnotro.atwork.manager.model.RequestOptions;
import com.selnotro.atwork.modules.group.adaptar.SelectHeadAdapter;
import com.selnotro.atwork.modules.group.callback.OrganizationTreeListener;
import com.selnotro.atwork.modules.group.listener.SelectionChangeListener;
import com.selnotro.atwork.utils.ErrorHandleUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The picked contacts in a bar (a tap removes one) over a search box that searches the employees
 * of the given orgs.
 */
public class SelectContactHead extends LinearLayout implements SelectionChangeListener, SelectContactHeadItemView.OnHeadItemRemovedListener {

    /**
     * Receives search results, removals made from the head, every change of search text and the
     * end of a search.
     */
    public interface SelectUserSearchListener {
        void onSearchResult(List<? extends ShowListItem> showListItems, List<String> employeeIds, boolean synchronizing);

        void onItemRemoved(ShowListItem item);

        void onSearchTextChanged(String s);

        void onSearchEnd();
    }

    public EditText searchEditText;

    private final List<ShowListItem> selected = new ArrayList<>();
    private final SelectHeadAdapter headAdapter;
    private OrganizationTreeListener syncActionListener;
    private SelectUserSearchListener searchListener;
    private List<String> orgCodes = new ArrayList<>();

    public SelectContactHead(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        HorizontalListView headList = new HorizontalListView(context);
        headAdapter = new SelectHeadAdapter(context, this);
        headList.setAdapter(headAdapter);
        addView(headList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        searchEditText = new EditText(context);
        searchEditText.setSingleLine(true);
        searchEditText.setHint(R.string.action_search);
        addView(searchEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so each keystroke can start a new search.
                search(s.toString().trim());
            }
        });
    }

    private void search(String key) {
        // Without a search listener nothing is searched at all.
        if (null == searchListener) {
            return;
        }
        searchListener.onSearchTextChanged(key);
        if (key.isEmpty()) {
            searchListener.onSearchEnd();
            return;
        }
        EmployeeManager.getInstance().searchEmployees(getContext(), orgCodes, key, key, RequestOptions.create(), new EmployeeManager.EmployeeListCallback() {
            @Override
            public void onEmployeesLoaded(String tag, List<Employee> employees) {
                // A reply is used only while its tag equals the box's current trimmed text. A late
                // reply tagged "an" that arrives after the box reads "ann" is dropped. The
                // listener is checked again because it may have been cleared in the meantime.
                if (tag.equals(searchEditText.getText().toString().trim()) && null != searchListener) {
                    searchListener.onSearchResult(employees, Employee.toUserIdList(employees), false);
                }
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                ErrorHandleUtil.handleError(errorCode, errorMsg);
            }
        });
    }

    public void setSyncActionListener(OrganizationTreeListener listener) {
        syncActionListener = listener;
    }

    public void setSelectUserSearchListener(SelectUserSearchListener listener) {
        searchListener = listener;
    }

    /** The orgs searched; the types ("EMPLOYEE" ...) are the kinds of contact offered. */
    public void setSearchModeAndOrgCodes(List<String> orgCodes, List<String> types) {
        this.orgCodes = new ArrayList<>(orgCodes);
    }

    public List<ShowListItem> getSelectedContact() {
        // A copy is returned, so callers cannot change the internal list.
        return new ArrayList<>(selected);
    }

    public int getSelectedNum() {
        return selected.size();
    }

    public boolean containsContact(ShowListItem item) {
        return -1 != indexOf(item);
    }

    /**
     * Contacts are matched by id, not by identity, so another object for the same contact is found
     * too.
     */
    private int indexOf(ShowListItem item) {
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i).getId().equals(item.getId())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void removeItem(ShowListItem item) {
        item.select(false);
        // With a tree listener set, the head is not updated here. It changes only if that listener
        // calls back onItemUnselected.
        if (null != syncActionListener) {
            syncActionListener.onSelectionChanged(item);
        } else {
            onItemUnselected(item);
        }
        if (null != searchListener) {
            searchListener.onItemRemoved(item);
        }
    }

    @Override
    public void onItemSelected(ShowListItem item) {
        if (!containsContact(item)) {
            selected.add(item);
            headAdapter.add(item);
        }
    }

    @Override
    public void onItemUnselected(ShowListItem item) {
        int index = indexOf(item);
        if (-1 != index) {
            // The stored object, not the argument, is removed from the adapter. The head row
            // therefore goes even when the caller passes a different object with the same id.
            headAdapter.remove(selected.remove(index));
        }
    }

    @Override
    public void onItemsSelected(List<? extends ShowListItem> items) {
        for (ShowListItem item : items) {
            onItemSelected(item);
        }
    }

    @Override
    public void onItemsUnselected(List<? extends ShowListItem> items) {
        for (ShowListItem item : items) {
            onItemUnselected(item);
        }
    }
}
