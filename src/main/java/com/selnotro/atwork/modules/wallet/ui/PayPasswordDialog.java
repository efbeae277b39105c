/*
 * Shows a full-screen dialog for entering a payment password, above a summary that depends on an
 * action mode: an amount to pay, a change-mobile notice, or an amount with a transaction name. The
 * caller supplies the data through setData and the completion listener through
 * setOnPasswordInputDoneListener, both before the view is created. After the view is created, the
 * dialog reads its arguments, sets the texts, focuses the input and opens the keyboard after a
 * short delay. Closing always hides the keyboard first.
 */
package com.selnotro.atwork.modules.wallet.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.BaseDialogFragment;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.statusbar.StatusBarUtils;
import com.selnotro.atwork.modules.wallet.component.PayPsdInputView;
import com.selnotro.atwork.utils.KeyboardUtil;

public class PayPasswordDialog extends BaseDialogFragment {

    public static String EXTRA_ACTION = "DATA_ACTION";
    public static String EXTRA_MONEY = "DATA_MONEY";
    public static String EXTRA_TRANSACTION_DISPLAY_NAME = "DATA_TRANSACTION_DISPLAY_NAME";

    /**
     * Handed to the input view once, in registerListener during onCreateView. A listener set after
     * that never reaches the view.
     */
    private PayPsdInputView.OnDoneListener passwordDoneListener;

    private ImageView backButton;

    private PayPsdInputView passwordInputView;
    private TextView tipView;
    private TextView moneyView;
    private LinearLayout moneyAreaLayout;
    private FrameLayout rootLayout;
    private TextView transactionInfoView;
    private String money;
    private String transactionDisplayName;
    /**
     * One of the PayPasswordMode values; it is 0 when the arguments carry no action.
     */
    private int action;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_NoActionBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_pay_password, null);
        bindViews(view);
        registerListener();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent_70);
        // Arguments must be read before updateTitleByAction, which chooses its branch from action.
        initData();
        updateTitleByAction();

        passwordInputView.requestFocus();
        // The keyboard is requested 300 ms later rather than at once, so the request comes after
        // the dialog is showing and the input has focus.
        passwordInputView.postDelayed(() -> {
            KeyboardUtil.showKeyboard(getActivity(), passwordInputView);
        },300);
    }

    private void bindViews(View view) {
        rootLayout = (FrameLayout) view.findViewById(R.id.fl_root);
        backButton = (ImageView) view.findViewById(R.id.iv_back);
        passwordInputView = (PayPsdInputView) view.findViewById(R.id.v_input_pay);
        tipView = (TextView) view.findViewById(R.id.tv_pay_tip);
        moneyAreaLayout = (LinearLayout) view.findViewById(R.id.ll_money_area);
        moneyView = (TextView) view.findViewById(R.id.tv_give_money);
        transactionInfoView = (TextView) view.findViewById(R.id.tv_transaction_info);
    }

    private void registerListener() {
        // A backdrop tap goes through the overridden dismiss, so the keyboard is hidden as well.
        rootLayout.setOnClickListener(v -> {
            dismiss();
        });

        backButton.setOnClickListener(v -> dismiss());

        passwordInputView.setOnPasswordInputDoneListener(passwordDoneListener);
    }

    /**
     * Stores the mode, amount and transaction name in the fragment arguments, where initData reads
     * them in onViewCreated.
     */
    public void setData(int action, String money, String transactionDisplayName) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_ACTION, action);
        bundle.putString(EXTRA_MONEY, money);
        bundle.putString(EXTRA_TRANSACTION_DISPLAY_NAME, transactionDisplayName);
        setArguments(bundle);
    }

    private void initData() {

        Bundle bundle = getArguments();

        if(null!= bundle) {
            // getInt returns 0 when the key is missing, which equals MODE_CHANGE_MOBILE.
            action = bundle.getInt(EXTRA_ACTION);
            money = bundle.getString(EXTRA_MONEY);
            transactionDisplayName = bundle.getString(EXTRA_TRANSACTION_DISPLAY_NAME);
        }
    }

    private void updateTitleByAction() {
        // Balance and transaction modes both show the amount. Transaction mode also shows the
        // transaction name, and an action matching no mode leaves the layout texts unchanged.
        if(PayPasswordMode.MODE_BALANCE == action) {
            tipView.setText(getString(R.string.pay_balance_by, ""));
            moneyView.setText(money);
            moneyAreaLayout.setVisibility(View.VISIBLE);

        } else if(PayPasswordMode.MODE_CHANGE_MOBILE == action) {
            tipView.setText(getString(R.string.changing_mobile));
            moneyAreaLayout.setVisibility(View.GONE);
        } else if(PayPasswordMode.MODE_TRANSACTION == action) {
            tipView.setText(getString(R.string.pay_balance_by, ""));
            moneyView.setText(money);
            moneyAreaLayout.setVisibility(View.VISIBLE);
            // The transaction line is only set when a display name was supplied.
            if(!StringUtils.isEmpty(transactionDisplayName)) {
                transactionInfoView.setText(getString(R.string.transaction_info, transactionDisplayName));
            }


        }
    }

    public void setOnPasswordInputDoneListener(PayPsdInputView.OnDoneListener passwordDoneListener) {
        this.passwordDoneListener = passwordDoneListener;
    }

    @Override
    protected void setupStatusBar(View view) {
        StatusBarUtils.setColor((ViewGroup) view, getDialog().getWindow(), ContextCompat.getColor(AtworkApplication.baseContext, R.color.transparent_70));
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden while passwordInputView is still attached, before the dialog is
        // removed.
        KeyboardUtil.hideKeyboard(getActivity(), passwordInputView);
        super.dismiss();
    }

    public static class PayPasswordMode {
        public static int MODE_BALANCE = 1;
        /**
         * It has no initializer, so it starts at 0, the same value initData gets when no action
         * was supplied.
         */
        public static int MODE_CHANGE_MOBILE;
        public static int MODE_TRANSACTION = 2;

    }
}
