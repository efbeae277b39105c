/*
 * Shows the user's wallet: a header with coin and bonus-point balances above a list of wallet
 * functions, with a title bar and an optional help link. onViewCreated builds the list and
 * adapter, wires up clicks and shows the cached account; every onStart then queries the server and
 * refreshes the balances and the list. The functions field is shared state: buildFunctions fills
 * it, updateDiscussionEntry adds or removes the give-envelope entry at its head, and item clicks
 * look entries up in it by position. Giving an envelope chains an account check, a discussion
 * picker started for result, and onActivityResult.
 */
package com.selnotro.atwork.modules.wallet.ui;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbevan.workplus.ui.component.helper.DialogWindowHelper;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ResponseCallback;
import com.selnotro.atwork.component.LoadingDialog2;
import com.selnotro.atwork.infrastructure.model.wallet.WalletAccount;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.statusbar.StatusBarUtils;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.group.activity.SelectDiscussionListActivity;
import com.selnotro.atwork.modules.group.module.DiscussionSelectControlAction;
import com.selnotro.atwork.modules.wallet.activity.GiveRedEnvelopeActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletBindMobileActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletPayManagerActivity;
import com.selnotro.atwork.modules.wallet.adapter.MyWalletFunctionAdapter;
import com.selnotro.atwork.modules.wallet.model.MyWalletFunctionType;
import com.selnotro.atwork.modules.wallet.model.WalletFunction;
import com.selnotro.atwork.modules.wallet.notify.WalletRequestHelper;
import com.selnotro.atwork.modules.wallet.redenvelope.RedEnvelopeHelper;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;

import java.util.ArrayList;
import java.util.List;

public class MyWalletFragment extends BaseFragment {


    /**
     * Request code for the discussion picker started in giveRedEnvelope; onActivityResult matches
     * results against it.
     */
    public static int REQUEST_SELECT_DISCUSSION = 0x1111;
    private TextView exchangeCoinView;
    private TextView exchangeBonusPointView;
    private TextView helpDocView;
    private RecyclerView functionList;
    private View headerView;
    private View walletHeaderLayout;
    private ImageView backButton;
    private RelativeLayout titleBarLayout;
    private TextView coinBalanceView;
    private TextView unitView;
    private TextView bonusPointBalanceView;
    private TextView coinBalanceLabelView;

    private MyWalletFunctionAdapter functionAdapter;
    /**
     * Entries of the function list, in display order. It is a field so that later account updates
     * can change it in place.
     */
    private List<WalletFunction> functions = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_wallet, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The help link is shown only when a help URL is configured; otherwise it keeps the
        // visibility the layout declares.
        if(!StringUtils.isEmpty(AppConfig2.walletConfig.getWalletHelpUrl())){
            helpDocView.setVisibility(View.VISIBLE);
        }
        // initFunctionList must come before registerListener, which sets the item listener on the
        // functionAdapter that initFunctionList creates.
        adjustTitleBarMargin();
        initFunctionList();
        registerListener();
        StatusBarUtils.setStatusBarTranslucent(getActivity(), null);

        // Shows the locally cached account at once. A null account leaves the header as inflated
        // until the server query in onStart answers.
        updateBalance(AppSettings.getInstance().getWalletAccount(AtworkApplication.baseContext));
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs every time the fragment becomes visible again, for example after returning
        // from the give-envelope screen, so balances are re-queried each time.
        loadWalletInfo();
    }

    private void adjustTitleBarMargin() {
        // Without immersive status-bar support, the title bar's top margin is reduced by the
        // status-bar height. For example, a 72 px margin with a 24 px status bar becomes 48 px.
        if(!DialogWindowHelper.supportsImmersiveStatusBar()){
            RelativeLayout.LayoutParams titleBarParams = (RelativeLayout.LayoutParams) titleBarLayout.getLayoutParams();
            titleBarParams.setMargins(0, titleBarParams.topMargin  - StatusBarUtils.getStatusBarHeight(AtworkApplication.baseContext), 0, 0);
            titleBarLayout.setLayoutParams(titleBarParams);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored here, so data is only read when the result is RESULT_OK.
        if(Activity.RESULT_OK != resultCode) {
            return;
        }

        if(MyWalletFragment.REQUEST_SELECT_DISCUSSION == requestCode) {

            // The selected discussions are passed on unchanged to the give-envelope screen for
            // multiple discussions.
            ArrayList discussionIdList =  data.getParcelableArrayListExtra("DATA_DISCUSSION_LIST");

            Intent intent = GiveRedEnvelopeActivity.newIntentForDiscussions(getActivity(), discussionIdList);

            startActivity(intent);
        }
    }


    @Override
    protected void bindViews(View view) {

        titleBarLayout = (RelativeLayout) view.findViewById(R.id.rl_title_bar_inner);

        backButton = (ImageView) view.findViewById(R.id.title_bar_common_back);
        helpDocView = (TextView) view.findViewById(R.id.tv_help_doc);
        functionList = (RecyclerView) view.findViewById(R.id.rv_wallet_functions);
        // The header is inflated here, so its views exist before onViewCreated builds the list and
        // fills in the balances.
        initHeaderView();
    }

    private void initHeaderView() {
        // Inflated without a parent; initFunctionList attaches it to the adapter as the header
        // row.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_header_my_wallet, null);
        walletHeaderLayout = headerView.findViewById(R.id.rl_wallet_header);
        coinBalanceView = (TextView) headerView.findViewById(R.id.tv_coin_balance);
        unitView = (TextView) headerView.findViewById(R.id.tv_unit);
        bonusPointBalanceView = (TextView) headerView.findViewById(R.id.tv_bonus_point_balance);
        exchangeCoinView = (TextView) headerView.findViewById(R.id.tv_exchange_coin);
        exchangeBonusPointView = (TextView) headerView.findViewById(R.id.tv_exchange_bonus_point);
        coinBalanceLabelView = (TextView) headerView.findViewById(R.id.tv_coin_balance_label);
    }

    private void registerListener() {

        backButton.setOnClickListener(v -> onBackPressed());

        exchangeCoinView.setOnClickListener(v -> {

        });

        exchangeBonusPointView.setOnClickListener(v -> {

        });

        helpDocView.setOnClickListener(view -> {
            WebViewControlAction webViewControlAction = WebViewControlAction.newAction()
                    .setUrl(AppConfig2.walletConfig.getWalletHelpUrl())
                    .setNeedShare(false);
            startActivity(WebViewActivity.getIntent(getActivity(), webViewControlAction));
        });

        // The clicked position is used as an index into functions. Types without a case here do
        // nothing when tapped.
        functionAdapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
            WalletFunction item = functions.get(position);
            switch (item.type) {
                case DISCUSSION_ENVELOPE:
                    giveRedEnvelope();
                    break;
                case MY_ENVELOPE:
                    openMyEnvelope();
                    break;
                case INCOME_EXPENSES_DETAIL:
                    openIncomeExpensesDetail();
                    break;
                case PAY_PASSWORD_MANAGER:
                    openPayPasswordManager();
                    break;
                default:
                    break;
            }
        });
    }

    private void openPayPasswordManager() {


        // The account check may first call showLoading. onAccountChecked closes that dialog, then
        // opens the pay-password manager on a positive result or the mobile-binding screen in INIT
        // mode otherwise.
        WalletRequestHelper.checkWalletAccount(new WalletRequestHelper.AccountCheckCallback() {
            // Belongs to this one callback object; it stays null if showLoading was never called,
            // hence the null check before dismissing.
            LoadingDialog2 loadingDialog = null;
            @Override
            public void onAccountChecked(boolean result) {
                if(null != loadingDialog) {
                    loadingDialog.dismiss();
                }

                if(result) {
                    Intent intent = WalletPayManagerActivity.newIntent(getActivity());
                    startActivity(intent);
                } else {
                    Intent intent = WalletBindMobileActivity.newIntentWithAction(getActivity(), WalletBindMobileActivity.BindMobileAction.INIT);
                    startActivity(intent);
                }
            }

            @Override
            public void showLoading() {
                loadingDialog = new LoadingDialog2(getActivity());
                loadingDialog.show();
            }
        });

    }

    private void giveRedEnvelope() {
        // Same account check as for the pay-password manager, but a positive result opens the
        // discussion picker instead.
        WalletRequestHelper.checkWalletAccount(new WalletRequestHelper.AccountCheckCallback() {
            LoadingDialog2 loadingDialog = null;
            @Override
            public void onAccountChecked(boolean result) {
                if(null != loadingDialog) {
                    loadingDialog.dismiss();
                }

                if(result) {
                    DiscussionSelectControlAction discussionSelectControlAction = new DiscussionSelectControlAction();
                    // The maximum number of discussions comes from the wallet config, and the
                    // limit tip is formatted with that same number; for example, a max of 5 puts
                    // "5" into the tip.
                    discussionSelectControlAction.setMax(AppConfig2.walletConfig.getRedEnvelopeDiscussionMax());
                    discussionSelectControlAction.setMaxTip(AtworkApplication.baseContext.getString(R.string.give_multi_discussion_max, "" + AppConfig2.walletConfig.getRedEnvelopeDiscussionMax()));
                    discussionSelectControlAction.setViewTitle(getStrings(R.string.select));
                    Intent intent = SelectDiscussionListActivity.newIntent(getActivity(), discussionSelectControlAction);
                    // Started for result, so the chosen discussions come back through
                    // onActivityResult under REQUEST_SELECT_DISCUSSION.
                    startActivityForResult(intent, REQUEST_SELECT_DISCUSSION);
                } else {
                    Intent intent = WalletBindMobileActivity.newIntentWithAction(getActivity(), WalletBindMobileActivity.BindMobileAction.INIT);
                    startActivity(intent);
                }
            }

            @Override
            public void showLoading() {
                loadingDialog = new LoadingDialog2(getActivity());
                loadingDialog.show();
            }
        });



    }

    private void openMyEnvelope() {
        // Opens a page bundled in the app's assets in the in-app web view, with sharing turned
        // off.
        WebViewControlAction webViewControlAction = WebViewControlAction.newAction()
                .setUrl("file:///android_asset/www/red-envelope/home.html?theme=red_envelope")
                .setNeedShare(false);
        startActivity(WebViewActivity.getIntent(getActivity(), webViewControlAction));
    }

    private void openIncomeExpensesDetail() {
        WebViewControlAction webViewControlAction = WebViewControlAction.newAction()
                .setUrl("file:///android_asset/www/red-envelope/detail.html")
                .setNeedShare(false);
        startActivity(WebViewActivity.getIntent(getActivity(), webViewControlAction));
    }

    private void initFunctionList() {

        List<WalletFunction> walletFunctions = buildFunctions();

        // The adapter receives the list that buildFunctions returns, which is the functions field
        // itself.
        functionAdapter = new MyWalletFunctionAdapter(getActivity(), walletFunctions);

        // The header is added before the adapter is attached, so it is the first row from the
        // start.
        functionAdapter.addHeaderView(headerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        functionList.setLayoutManager(layoutManager);
        functionList.setAdapter(functionAdapter);

    }

    @NonNull
    private List<WalletFunction> buildFunctions() {

        // Decides on the give-envelope entry while functions is still empty, so it lands at index
        // 0. For example, a cached account allowed to give yields DISCUSSION_ENVELOPE,
        // MY_ENVELOPE, INCOME_EXPENSES_DETAIL, PAY_PASSWORD_MANAGER; a null or disallowed account
        // yields only the last three.
        WalletAccount walletAccount = AppSettings.getInstance().getWalletAccount(AtworkApplication.baseContext);
        updateDiscussionEntry(walletAccount);

        WalletFunction myEnvelopeFunction = WalletFunction.newInstance()
                .setType(MyWalletFunctionType.MY_ENVELOPE)
                .setTitleRes(R.string.my_red_envelope)
                .setIconRes(R.mipmap.icon_my_red_envelope);
        functions.add(myEnvelopeFunction);

        WalletFunction topBonusPointChampionList = WalletFunction.newInstance()
                .setType(MyWalletFunctionType.TOP_BONUS_POINT_CHAMPION_LIST)
                .setTitleRes(R.string.top_bonus_point_champion_list)
                .setIconRes(R.mipmap.icon_top_bonus_point_champion_list);

        WalletFunction topBonusPointDetail = WalletFunction.newInstance()
                .setType(MyWalletFunctionType.BONUS_POINT_DETAIL)
                .setTitleRes(R.string.bonus_point_detail)
                .setIconRes(R.mipmap.icon_bonus_point_detail);


        WalletFunction incomeExpensesDetail = WalletFunction.newInstance()
                .setType(MyWalletFunctionType.INCOME_EXPENSES_DETAIL)
                .setTitleRes(R.string.income_expenses_detail)
                .setIconRes(R.mipmap.icon_income_expenses_detail);
        functions.add(incomeExpensesDetail);

        WalletFunction payPasswordManager = WalletFunction.newInstance()
                .setType(MyWalletFunctionType.PAY_PASSWORD_MANAGER)
                .setTitleRes(R.string.pay_password_manager)
                .setIconRes(R.mipmap.icon_pay_password_manager);
        functions.add(payPasswordManager);

        // Returns the field itself, not a new list. Entries are appended without clearing, so a
        // second call would add them again.
        return functions;
    }

    private void updateDiscussionEntry(WalletAccount walletAccount) {
        // With no account, or one that may not give envelopes, the first DISCUSSION_ENVELOPE entry
        // found is removed. Only one entry is searched for and removed.
        if(null == walletAccount || !walletAccount.canGiveRedEnvelope) {
            WalletFunction target = null;
            for(WalletFunction function : functions) {
                if(MyWalletFunctionType.DISCUSSION_ENVELOPE == function.type) {
                    target = function;
                    break;
                }
            }
            if(null != target) {
                functions.remove(target);
            }
            return;
        }

        WalletFunction giveRedEnvelope = WalletFunction.newInstance()
                .setType(MyWalletFunctionType.DISCUSSION_ENVELOPE)
                .setTitleRes(R.string.give_red_envelope)
                .setIconRes(R.mipmap.icon_discussion_red_envelope);

        // Inserts the entry at the head only when indexOf finds none; indexOf matches entries
        // through WalletFunction's equals.
        if (-1 == functions.indexOf(giveRedEnvelope)) {
            functions.add(0, giveRedEnvelope);
        }
    }

    @Override
    protected boolean onBackPressed() {
        // Closes the host activity and returns false.
        finish();
        return false;
    }

    private void loadWalletInfo() {
        WalletRequestHelper.queryWalletAccount(new ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                // The success response of queryWalletAccount is cast to WalletAccount before use.
                handleWalletAccount((WalletAccount) response);
            }

            // The adapter is notified last, after both the balances and the functions list have
            // been updated, so it redraws with the new entries.
            private void handleWalletAccount(WalletAccount account) {
                //更新余额
                MyWalletFragment.this.updateBalance(account);
                //更新讨论组红包入口
                MyWalletFragment.this.updateDiscussionEntry(account);
                //刷新钱包控件
                MyWalletFragment.this.functionAdapter.notifyDataSetChanged();
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                // On failure the error goes to ErrorHandleUtil, and the balances and list keep
                // their previous values.
                ErrorHandleUtil.handleError(errorCode, errorMsg);
            }
        });
    }

    private void updateBalance(WalletAccount walletAccount) {
        // A null account leaves every header text as it was.
        if(null == walletAccount) {
            return;
        }
        // The coin balance goes through formatMoney, while bonus points are shown as the raw
        // number.
        coinBalanceView.setText("" + RedEnvelopeHelper.formatMoney(walletAccount.balance));
        unitView.setText(RedEnvelopeHelper.getCurrencyName());
        bonusPointBalanceView.setText("" + walletAccount.bonusPoint);
        coinBalanceLabelView.setText(getStrings(R.string.coin_balance, ""));
        // The exchange label is filled with the current currency name.
        exchangeCoinView.setText(getStrings(R.string.exchange_coin, RedEnvelopeHelper.getCurrencyName()));
    }
}
