/*
 * Lets the user pick one mail account from a list passed in as arguments. createArguments packs
 * the K9Account list into a Bundle, and onCreate unpacks it through loadAccounts before any view
 * exists. initViews then builds one item row per entry, resolving each uuid to a k9 Account
 * through Preferences. A tap on a row hands that Account to the listener registered with
 * setOnAccountSelectListener. The listener has to be set before a row is tapped, since the click
 * handler calls it directly.
 */
package com.selnotro.atwork.modules.dropbox.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.component.OrgSwitchDialogItemView;
import com.selnotro.atwork.infrastructure.model.K9Account;
import com.selnotro.theme.manager.ThemeColors;
import com.selnotro.theme.manager.ThemeManager;
import com.melletix.k9.Account;
import com.melletix.k9.Preferences;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrgSwitchDialog extends DialogFragment {

    private LinearLayout orgSwitchLayout;
    private TextView mTvTitle;
    private OnAccountSelectListener listener;

    /**
     * Starts as an empty list, so initViews has something to loop over when there are no
     * arguments.
     */
    private List<K9Account> accountList = new ArrayList<>();
    private String mTitle;


    public Bundle createArguments(List<K9Account> k9Accounts) {
        Bundle args = new Bundle();
        // The cast only succeeds when the passed list is a Serializable implementation such as
        // ArrayList; otherwise it throws ClassCastException.
        args.putSerializable("K9ACCOUNT_LIST", (Serializable) k9Accounts);
        return args;
    }

    public void loadAccounts() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        // The cast is unchecked: the list comes back exactly as it was stored under this key.
        accountList = (List<K9Account>) args.getSerializable("K9ACCOUNT_LIST");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
        loadAccounts();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_org_switch, null);
        ThemeManager.getInstance().applyTheme((ViewGroup) view);
        initViews(view);
        setCancelable(true);

        return view;
    }

    private void initViews(View view) {
        mTvTitle = (TextView) view.findViewById(R.id.title);
        orgSwitchLayout = (LinearLayout) view.findViewById(R.id.org_switch_layout);
        // Sets a fixed default title that mTitle may override at the end of this method.
        mTvTitle.setText("请选择邮箱账户");

        int i = 0;
        for (K9Account accountItem : accountList) {
            final OrgSwitchDialogItemView orgSwitchDialogItemView = new OrgSwitchDialogItemView(getContext());
            // The stored K9Account only carries a uuid, so the live Account is looked up here to
            // get its display name and to pass it to the listener.
            final Account account = Preferences.getPreferences(getContext()).getAccount(accountItem.accountuuid);
            orgSwitchDialogItemView.setOrgName(account.getName());
            // the first account is shown as selected
            if (i == 0) {
                orgSwitchDialogItemView.setSelectImg(R.mipmap.org_switch_select);
                orgSwitchDialogItemView.setTextColor(ThemeColors.getPrimaryColor());
            } else {
                orgSwitchDialogItemView.setSelectImg(R.mipmap.org_switch_no_select);
            }
            i++;

            // Every row shows its selection indicator, and only the first row's image and text
            // colour differ.
            orgSwitchDialogItemView.setSelectVisible(View.VISIBLE);
            orgSwitchLayout.addView(orgSwitchDialogItemView);
            orgSwitchDialogItemView.setOnClickListener((orgButton) -> {
                listener.onAccountSelected(account);
            });
        }
        ((OrgSwitchDialogItemView)orgSwitchLayout.getChildAt(accountList.size() -1)).setAsLastItem();
        // When mTitle is set, this replaces the text set above with it.
        if (mTitle != null) {
            mTvTitle.setText(mTitle);
        }
    }

    public void setOnAccountSelectListener(OnAccountSelectListener listener) {
        this.listener = listener;
    }



    public interface OnAccountSelectListener {
        void onAccountSelected(Account account);
    }

}
