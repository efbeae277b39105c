/*
 * Screen for sending a red envelope to one user, to one discussion or to several selected
 * discussions. The arguments set the source type and mode, which choose the visible inputs and the
 * default split rule. Text watchers on the count and amount fields recompute the shown total, its
 * colour and the send button state against the configured limits and the wallet balance. Sending
 * checks that each share is at least one hundredth, asks for the pay password and posts a request.
 * A multi-discussion send finishes in its callback; a single send finishes only when a local
 * broadcast reports the returned message's delivery id.
 */
package com.selnotro.atwork.modules.wallet.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ResponseCallback;
import com.selnotro.atwork.api.sdk.discussion.DiscussionAsyncNetService.DiscussionItemCallback;
import com.selnotro.atwork.api.sdk.wallet.requestJson.GiveMultiRedEnvelopeRequest;
import com.selnotro.atwork.api.sdk.wallet.requestJson.GiveRedEnvelopeRequest;
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog;
import com.selnotro.atwork.component.alertdialog.AlertDialogCallbacks;
import com.selnotro.atwork.component.LoadingDialog2;
import com.selnotro.atwork.component.editText.InputRangeFilter;
import com.selnotro.atwork.infrastructure.model.SourceInfo;
import com.selnotro.atwork.infrastructure.model.setting.SourceType;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.wallet.RedEnvelopeRule;
import com.selnotro.atwork.infrastructure.model.wallet.WalletAccount;
import com.selnotro.atwork.infrastructure.newmessage.messageEnum.ParticipantType;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeChatMessage;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.ViewUtils;
import com.selnotro.atwork.infrastructure.utils.DensityUtil;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.manager.DiscussionManager;
import com.selnotro.atwork.modules.wallet.activity.GiveRedEnvelopeActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletForcedSetPayPasswordActivity;
import com.selnotro.atwork.modules.wallet.notify.WalletRequestHelper;
import com.selnotro.atwork.modules.wallet.redenvelope.RedEnvelopeHelper;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.EditTextLengthFilter;
import com.selnotro.atwork.utils.KeyboardUtil;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

public class GiveRedEnvelopeFragment extends BaseFragment {

    private LoadingDialog2 loadingDialog;
    /**
     * Lazily filled from AppSettings by getWalletAccount, then replaced by the result of
     * loadWalletAccount.
     */
    private WalletAccount walletAccount;

    private RelativeLayout titleBar;
    private ImageView backButton;
    private TextView mTvTitle;

    private LinearLayout contentLayout;
    private ScrollView scrollView;
    private LinearLayout redEnvelopeTypeLayout;
    private TextView ruleTipText;
    private RelativeLayout inputCountLayout;
    private RelativeLayout inputMoneyLayout;
    private TextView discussionMemberCountText;
    private TextView giveMoneyLabel;
    private TextView normalTypeText;
    private TextView luckyTypeText;
    private TextView inputCountHint;
    private TextView inputMoneyHint;
    private EditText inputCountEdit;
    private EditText inputMoneyEdit;
    private EditText congratulationsEdit;
    private TextView giveMoneyUnitText;
    private TextView giveMoneyText;
    private TextView giveButton;
    private TextView balanceAreaText;
    private TextView giveUnitMoneyLabel;
    private TextView giveUnitGeLabel;
    private TextView rollbackTipText;

    private SourceInfo sourceInfo;
    /**
     * Stays USER when the fragment has no arguments; initData switches it to DISCUSSION when
     * arguments are present but carry no source info.
     */
    private SourceType sourceType = SourceType.USER;

    private List<Discussion> discussionList;
    private GiveRedEnvelopeActivity.Mode mode = GiveRedEnvelopeActivity.Mode.NORMAL;
    /**
     * Decides whether the typed amount is per envelope (EQUIVALENT, multiplied by the count in
     * discussions) or the total to split (RANDOM).
     */
    private RedEnvelopeRule mRedEnvelopeRule;
    /**
     * Set by the single-send callback; the broadcast receiver compares its delivery id against the
     * broadcast ids to detect completion.
     */
    private RedEnvelopeChatMessage redEnvelopeMessage;

    /**
     * Last amount and count seen by the limit checks; a warning fires only when a value above a
     * limit is larger than the previous one, so shrinking an over-limit value does not warn again.
     */
    private double lastMoney;
    private double lastCount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_give_red_envelope, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerListener();
        registerBroadcast();
        initData();
        updateTitleByAction();
        updateBalanceText();
        loadWalletAccount();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerBroadcast in onViewCreated so the receiver does not outlive the view
        // it updates.
        unregisterBroadcast();
    }

    /**
     * Shows a non-cancelable loading dialog, stores the fetched account and redraws the balance
     * line. On failure the wallet error handler runs and the line is redrawn from whatever
     * getWalletAccount still has.
     */
    private void loadWalletAccount() {
        loadingDialog.show(false);
        WalletRequestHelper.queryWalletAccount(new ResponseCallback<WalletAccount>() {
            @Override
            public void onSuccess(WalletAccount data) {
                loadingDialog.dismiss();
                walletAccount = data;
                updateBalanceText();
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                loadingDialog.dismiss();
                ErrorHandleUtil.handleWalletError(errorCode, errorMsg);
                updateBalanceText();
            }
        });
    }

    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_RED_ENVELOPE_SEND_SUCCESSFULLY");
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).registerReceiver(receiver, filter);
    }

    private void unregisterBroadcast() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).unregisterReceiver(receiver);
    }

    /**
     * Builds startTip + body + endTip and colours only the body, which holds the formatted balance
     * and currency name, blue. The span begins right after startTip and runs for the body's
     * length, so if startTip is 4 characters and the body 10, the span covers characters 4 to 14.
     */
    private void updateBalanceText() {
        String moneyUnit = RedEnvelopeHelper.getCurrencyName();
        String money = RedEnvelopeHelper.formatMoney(getWalletAccount().balance);
        String formatBody = getStrings(R.string.use_balance_give_body, "", money, moneyUnit);
        String startTip = getStrings(R.string.use_balance_give_start);
        String endTip = getStrings(R.string.use_balance_give_end);
        String balanceAreaText = startTip + formatBody + endTip;
        int blueLength = formatBody.length();
        int start = balanceAreaText.indexOf(startTip) + startTip.length();
        int end = start + blueLength;
        SpannableString spannableString = new SpannableString(balanceAreaText);
        spannableString.setSpan(
                new ForegroundColorSpan(ContextCompat.getColor(AtworkApplication.baseContext, R.color.common_blue_bg)),
                start,
                end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.balanceAreaText.setText(spannableString);
    }

    @Override
    protected void findViews(View rootView) {
        scrollView = (ScrollView) rootView.findViewById(R.id.sv_content);
        contentLayout =  (LinearLayout) rootView.findViewById(R.id.ll_main_content);
        titleBar = (RelativeLayout) rootView.findViewById(R.id.v_title_bar_common);
        backButton = (ImageView) rootView.findViewById(R.id.title_bar_common_back);
        mTvTitle = (TextView) rootView.findViewById(R.id.title_bar_common_title);
        redEnvelopeTypeLayout = (LinearLayout) rootView.findViewById(R.id.ll_select_red_envelope_type);
        ruleTipText = (TextView) rootView.findViewById(R.id.tv_red_envelope_rule_tip);
        inputCountLayout = (RelativeLayout) rootView.findViewById(R.id.rl_input_give_count);
        inputMoneyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_input_money);
        discussionMemberCountText = (TextView) rootView.findViewById(R.id.tv_discussion_member_count);
        giveMoneyLabel = (TextView) rootView.findViewById(R.id.tv_label_give_red_envelope_money);
        normalTypeText = (TextView) rootView.findViewById(R.id.tv_normal_red_envelope_type);
        luckyTypeText = (TextView) rootView.findViewById(R.id.tv_lucky_red_envelope_type);
        inputCountHint = (TextView) rootView.findViewById(R.id.tv_input_envelope_count_hint);
        inputMoneyHint = (TextView) rootView.findViewById(R.id.tv_input_envelope_money_hint);
        inputMoneyEdit = (EditText) rootView.findViewById(R.id.et_input_envelope_money);
        inputCountEdit = (EditText) rootView.findViewById(R.id.et_input_envelope_count);
        congratulationsEdit = (EditText) rootView.findViewById(R.id.et_input_congratulations);
        giveMoneyUnitText = (TextView) rootView.findViewById(R.id.tv_give_money_unit);
        giveMoneyText = (TextView) rootView.findViewById(R.id.tv_give_money);
        giveButton = (TextView) rootView.findViewById(R.id.tv_give);
        balanceAreaText = (TextView) rootView.findViewById(R.id.tv_balance_area);
        giveUnitMoneyLabel = (TextView) rootView.findViewById(R.id.tv_label_give_unit_money);
        giveUnitGeLabel = (TextView) rootView.findViewById(R.id.tv_label_give_unit_ge);
        rollbackTipText = (TextView) rootView.findViewById(R.id.tv_rollback_tip);
        loadingDialog = new LoadingDialog2(getActivity());
    }

    private void initData() {
        // The source info and the mode are both read under the same key. A missing mode falls back
        // to NORMAL.
        Bundle bundle = getArguments();
        if (bundle != null) {
            sourceInfo = bundle.getParcelable("DATA_SOURCE_INFO");
            mode = (GiveRedEnvelopeActivity.Mode) bundle.getSerializable("DATA_SOURCE_INFO");
            if (mode == null) {
                mode = GiveRedEnvelopeActivity.Mode.NORMAL;
            }
            discussionList = bundle.getParcelableArrayList("DATA_DISCUSSION_LIST");
            if (sourceInfo != null) {
                sourceType = sourceInfo.mSourceType;
            } else {
                sourceType = SourceType.DISCUSSION;
            }
        }

        // Discussions default to a random split; a single user always gets an equal-rule envelope
        // with a count of 1.
        if (SourceType.DISCUSSION == sourceType) {
            mRedEnvelopeRule = RedEnvelopeRule.RANDOM;
        } else {
            mRedEnvelopeRule = RedEnvelopeRule.EQUIVALENT;
        }
    }

    /**
     * Paints the red title bar, fills the currency label, then configures the source and rule
     * views. It positions the rollback tip, focuses the first input and sets the initial, normally
     * disabled, send button state.
     */
    private void updateTitleByAction() {
        backButton.setImageResource(R.mipmap.icon_back_white);
        titleBar.setBackgroundColor(ContextCompat.getColor(AtworkApplication.baseContext, R.color.wallet_light_red));
        mTvTitle.setTextColor(ContextCompat.getColor(AtworkApplication.baseContext, R.color.white));
        mTvTitle.setText(R.string.give_red_envelope);

        giveUnitMoneyLabel.setText(RedEnvelopeHelper.getCurrencyName());

        setupSourceViews();
        setupRuleViews();

        adjustRollbackTipPosition();

        focusInput();

        refreshGiveButton();
    }

    private void focusInput() {
        // Discussions start on the count field because the count drives the total; a single user
        // starts on the amount.
        if (SourceType.DISCUSSION == sourceType) {
            inputCountEdit.requestFocus();
        } else if (SourceType.USER == sourceType) {
            inputMoneyEdit.requestFocus();
        }
    }

    private void adjustRollbackTipPosition() {
        // The pre-draw listener runs once, after layout has measured the heights, then removes
        // itself. Returning false skips that one frame, so the tip is drawn already in place.
        scrollView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Only when the content does not fill the scroll view is the tip pushed toward the
                // bottom. Its top margin is screen height minus content, title bar, tip height and
                // 50dp. For example 1920 − 1200 − 150 − 60 − 150 (50dp at density 3) = 360px.
                if (!canScroll()) {
                    int showPartHeight = com.melletix.k9.activity.setup.DisplayUtil.getScreenHeight(AtworkApplication.baseContext) - contentLayout.getHeight() - titleBar.getHeight() - ViewUtils.getViewHeight(rollbackTipText) - DensityUtil.dip2px(AtworkApplication.baseContext, 50);

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rollbackTipText.getLayoutParams();

                    // A zero or negative gap keeps the layout margin so the tip is not pulled
                    // upward.
                    if (showPartHeight > 0) {
                        layoutParams.setMargins(0, showPartHeight, 0, 0);
                        rollbackTipText.setLayoutParams(layoutParams);
                    }

                }

                rollbackTipText.setVisibility(View.VISIBLE);

                scrollView.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    /**
     * True when the scroll view's first child is taller than the scroll view itself; with no child
     * it returns false.
     */
    public boolean canScroll() {
        boolean result = false;
        View contentView = scrollView.getChildAt(0);
        if (contentView != null) {
            int contentHeight = contentView.getHeight();
            int scrollHeight = scrollView.getHeight();
            result = scrollHeight < contentHeight;
        }
        return result;
    }

    /**
     * Discussions show the rule selector, rule tip, count row and a context line. In NORMAL mode
     * that line is the member count, fetched asynchronously; in multi mode it is the number of
     * selected discussions. Any other source hides all four.
     */
    private void setupSourceViews() {
        switch (sourceType) {
            case DISCUSSION:
                redEnvelopeTypeLayout.setVisibility(View.VISIBLE);
                ruleTipText.setVisibility(View.VISIBLE);
                inputCountLayout.setVisibility(View.VISIBLE);
                discussionMemberCountText.setVisibility(View.VISIBLE);

                if (GiveRedEnvelopeActivity.Mode.NORMAL == mode) {
                    DiscussionManager.getInstance().getDiscussionAsync(AtworkApplication.baseContext, sourceInfo.mSourceId, new DiscussionItemCallback() {
                        @Override
                        public void onDiscussionLoaded(@NonNull Discussion discussion) {
                            discussionMemberCountText.setText(getStrings(R.string.discussion_member_count_tip, discussion.mMemberList.size()));
                        }

                        @Override
                        public void fail(int errorCode, String errorMsg) {
                            ErrorHandleUtil.handleDiscussionError(errorCode, errorMsg);
                        }
                    });
                } else if (GiveRedEnvelopeActivity.Mode.MULTI_DISCUSSIONS == mode) {
                    discussionMemberCountText.setText(getStrings(R.string.select_discussion_tip, discussionList.size()));
                }
                break;

            default:
                redEnvelopeTypeLayout.setVisibility(View.GONE);
                ruleTipText.setVisibility(View.GONE);
                inputCountLayout.setVisibility(View.GONE);
                discussionMemberCountText.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Swaps the highlighted and plain backgrounds of the two rule buttons. It also switches the
     * amount label between per-envelope and total wording.
     */
    private void setupRuleViews() {
        switch (mRedEnvelopeRule) {
            case EQUIVALENT:
                ruleTipText.setText(R.string.give_normal_red_envelope_tip);
                giveMoneyLabel.setText(R.string.give_red_envelope_money_per);
                normalTypeText.setBackgroundResource(R.drawable.shape_normal_red_envelope_bg_red);
                normalTypeText.setTextColor(ContextCompat.getColor(AtworkApplication.baseContext, R.color.white));
                luckyTypeText.setBackgroundResource(R.drawable.shape_lucky_red_envelope_bg_white);
                luckyTypeText.setTextColor(ContextCompat.getColor(AtworkApplication.baseContext, R.color.wallet_light_red));
                break;

            case RANDOM:
                ruleTipText.setText(R.string.give_lucky_red_envelope_tip);
                giveMoneyLabel.setText(R.string.give_red_envelope_money_sum);
                normalTypeText.setBackgroundResource(R.drawable.shape_normal_red_envelope_bg_white);
                normalTypeText.setTextColor(ContextCompat.getColor(AtworkApplication.baseContext, R.color.wallet_light_red));
                luckyTypeText.setBackgroundResource(R.drawable.shape_lucky_red_envelope_bg_red);
                luckyTypeText.setTextColor(ContextCompat.getColor(AtworkApplication.baseContext, R.color.white));
                break;
        }
    }

    /**
     * Greys out the total while the raw amount is empty or parses to zero, for example "0." or
     * "0.00"; otherwise uses the normal text colour.
     */
    private void updateMoneyColor() {
        if (StringUtils.isEmpty(inputMoneyEdit.getText().toString())) {
            setMoneyColorInactive();
        } else {
            if (0 == Double.valueOf(inputMoneyEdit.getText().toString())) {
                setMoneyColorInactive();
            } else {
                setMoneyColorActive();
            }
        }
    }

    /**
     * For discussions, the count must be between 1 and the configured maximum. The displayed
     * total, including the multi-discussion factor, must then be non-zero, within the maximum
     * amount and covered by the balance. Any parse failure also disables the button.
     */
    private void refreshGiveButton() {
        try {
            if (SourceType.DISCUSSION == sourceType) {
                int count = getCount();
                if (count <= 0) {
                    disableGiveButton();
                    return;
                }
                if (AppConfig2.walletConfig.getRedEnvelopeMaxCount() < count) {
                    disableGiveButton();
                    return;
                }
            }

            double money = Double.valueOf(getMoneyText(false));

            if (0 == money) {
                disableGiveButton();
                return;
            }

            if (AppConfig2.walletConfig.getRedEnvelopeMaxMoney() < money) {
                disableGiveButton();
                return;
            }

            // The balance is compared with the amount times 100, the same hundredths unit that
            // getMoneyInCents produces.
            if (getWalletAccount().balance < money * 100) {
                disableGiveButton();
                return;
            } else {
                enableGiveButton();
            }
        } catch (NumberFormatException e) {
            disableGiveButton();
            e.printStackTrace();
        }
    }

    private void enableGiveButton() {
        giveButton.setAlpha(1.0f);
        giveButton.setEnabled(true);
    }

    private void disableGiveButton() {
        giveButton.setAlpha(0.5f);
        giveButton.setEnabled(false);
    }

    private void setMoneyColorActive() {
        giveMoneyUnitText.setTextColor(ContextCompat.getColor(AtworkApplication.baseContext, R.color.common_text_color));
        giveMoneyText.setTextColor(ContextCompat.getColor(AtworkApplication.baseContext, R.color.common_text_color));
    }

    private void setMoneyColorInactive() {
        giveMoneyUnitText.setTextColor(ContextCompat.getColor(AtworkApplication.baseContext, R.color.common_gray_bg));
        giveMoneyText.setTextColor(ContextCompat.getColor(AtworkApplication.baseContext, R.color.common_gray_bg));
    }

    /**
     * Wires every input. The greeting is capped at 40 by the length filter, with its own hint
     * message. Touching the scroll view hides the keyboard but returns false so scrolling still
     * works. Switching the rule clears both inputs, because the meaning of the amount changes.
     */
    private void registerListener() {
        EditTextLengthFilter.setMaxByteLengthFilter(congratulationsEdit, 40, true, getStrings(R.string.red_envelope_congratulations_hint_limit));

        scrollView.setOnTouchListener((v, event) -> {

            KeyboardUtil.hideKeyboard(getActivity());
            return false;
        });

        backButton.setOnClickListener(v -> {
            KeyboardUtil.hideKeyboard(getActivity());
            onBackPressed();
        });

        normalTypeText.setOnClickListener(v -> {
            mRedEnvelopeRule = RedEnvelopeRule.EQUIVALENT;
            setupRuleViews();
            clearInputs();
        });
        luckyTypeText.setOnClickListener(v -> {
            mRedEnvelopeRule = RedEnvelopeRule.RANDOM;
            setupRuleViews();
            clearInputs();
        });

        // The count changes the total under the equal rule, so the amount display is redrawn
        // before the limits are checked.
        inputCountEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (StringUtils.isEmpty(s.toString())) {
                    inputCountHint.setVisibility(View.VISIBLE);
                } else {
                    inputCountHint.setVisibility(View.GONE);
                }

                updateMoneyDisplay(inputMoneyEdit.getText().toString());

                refreshLimits();
            }
        });

        // Restricts the count field to the given integer range as the user types.
        inputCountEdit.setFilters(new InputFilter[] { new InputRangeFilter(0, Integer.MAX_VALUE) });

        inputCountHint.setOnClickListener(v -> KeyboardUtil.showKeyboard(mActivity, inputCountEdit));
        inputCountLayout.setOnClickListener(v -> KeyboardUtil.showKeyboard(mActivity, inputCountEdit));

        // Normalises the typed amount: ".5" becomes "0.5", and "1.234" has a decimal point at
        // index 1 with 3 digits after it, so it is cut to substring(0, 4), "1.23".
        inputMoneyEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String money = s.toString();
                LogUtil.e("afterTextChanged -> " + money);

                // prefix a leading "." with "0" and keep at most two decimal places
                int index = money.indexOf(".");
                if (index == 0) {
                    money = "0" + money;
                } else if (index > 0 && 2 < money.length() - index - 1) {
                    money = money.substring(0, index + 2 + 1);
                }

                // The watcher is detached while the text is rewritten, so setText does not
                // re-enter it. The cursor is moved to the end so typing continues after the
                // corrected text.
                if (!inputMoneyEdit.getText().toString().equals(money)) {
                    inputMoneyEdit.removeTextChangedListener(this);
                    inputMoneyEdit.setText(money);
                    inputMoneyEdit.setSelection(money.length());
                    inputMoneyEdit.addTextChangedListener(this);
                }

                if (StringUtils.isEmpty(money)) {
                    inputMoneyHint.setVisibility(View.VISIBLE);
                } else {
                    inputMoneyHint.setVisibility(View.GONE);
                }

                updateMoneyDisplay(money);

                checkMoneyLimit();
            }
        });

        inputMoneyHint.setOnClickListener(v -> KeyboardUtil.showKeyboard(mActivity, inputMoneyEdit));
        inputMoneyLayout.setOnClickListener(v -> KeyboardUtil.showKeyboard(mActivity, inputMoneyEdit));

        // A share below one hundredth shows a warning and stops; otherwise the pay password is
        // requested.
        giveButton.setOnClickListener(v -> {
            if (checkPerMoneyWarn()) {
                return;
            }
            showPayPasswordDialog();
        });
    }

    /**
     * Setting both fields to "" triggers their watchers. The explicit updateMoneyDisplay also
     * resets the total to "0.00" and refreshes the button.
     */
    private void clearInputs() {
        inputCountEdit.setText("");
        inputMoneyEdit.setText("");
        updateMoneyDisplay("");
    }

    /**
     * Shows the grand total, with the count and discussion-count factors applied, then updates its
     * colour and the button state.
     */
    private void updateMoneyDisplay(String money) {
        String formatMoney = formatMoney(money, false);
        giveMoneyText.setText(formatMoney);

        updateMoneyColor();
        refreshGiveButton();
    }

    /**
     * Splits the amount in hundredths by the envelope count, with a count of 1 for a single user.
     * For example 0.05 over 6 envelopes gives 5 / 6 = 0 and opens the warning dialog, returning
     * true so the send is aborted.
     */
    private boolean checkPerMoneyWarn() {
        long moneyInCents = getMoneyInCents(true);
        int count = 0;
        if (SourceType.DISCUSSION == sourceType) {
            count = getCount();
        } else if (SourceType.USER == sourceType) {
            count = 1;
        }

        long perMoney = moneyInCents / count;
        if (perMoney < 1) {
            String currencyName = RedEnvelopeHelper.getCurrencyName();
            new AtworkAlertDialog(getActivity(), AtworkAlertDialog.Type.SIMPLE).setContentText(getStrings(R.string.input_give_red_envelope_per_money_warn, currencyName)).hideCancelButton().show();
            return true;
        }

        return false;
    }

    /**
     * When the count warning fires, lastMoney is updated silently so the same edit does not also
     * raise a money dialog.
     */
    private void refreshLimits() {
        if (checkCountLimit()) {
            lastMoney = Double.valueOf(getMoneyText(true));
        } else {
            checkMoneyLimit();
        }
    }

    /**
     * Uses the amount without the discussion multiplier. It warns about the balance first and the
     * maximum amount second, each only when the amount grew since the last check. Returns true
     * when a warning was shown.
     */
    private boolean checkMoneyLimit() {
        double money = Double.valueOf(getMoneyText(true));
        if (getWalletAccount().balance < money * 100 && lastMoney < money) {
            showLimitWarning(getStrings(R.string.wallet_balance_not_enough, ""));
        } else if (AppConfig2.walletConfig.getRedEnvelopeMaxMoney() < money && lastMoney < money) {
            showLimitWarning(getStrings(R.string.red_envelope_give_amount_limit, AppConfig2.walletConfig.getRedEnvelopeMaxMoney()));
        } else {
            lastMoney = money;
            return false;
        }
        lastMoney = money;
        return true;
    }

    /**
     * Warns when the count exceeds the configured maximum and is larger than the previous count.
     * For example, with a maximum of 100, typing 101 warns, but going down from 120 to 119 does
     * not.
     */
    private boolean checkCountLimit() {
        int count = getCount();
        if ((AppConfig2.walletConfig.getRedEnvelopeMaxCount() < count && lastCount < count)) {
            showLimitWarning(getStrings(R.string.red_envelope_give_count_limit, AppConfig2.walletConfig.getRedEnvelopeMaxCount()));
        } else {
            lastCount = count;
            return false;
        }
        lastCount = count;
        return true;
    }

    private void showLimitWarning(String warning) {
        new AtworkAlertDialog(getActivity(), AtworkAlertDialog.Type.SIMPLE).setContentText(warning).hideCancelButton().show();
    }

    /**
     * The dialog shows the grand total. After the password is entered it closes and sends through
     * the single or multi request according to mode. The wrong-password dialog calls this method
     * again for a retry.
     */
    private void showPayPasswordDialog() {
        PayPasswordDialog payPasswordDialog = new PayPasswordDialog();

        payPasswordDialog.setData(PayPasswordDialog.PayPasswordMode.MODE_BALANCE, getMoneyText(false), "");
        payPasswordDialog.setOnPasswordInputDoneListener(password -> {
            payPasswordDialog.dismiss();
            if (GiveRedEnvelopeActivity.Mode.NORMAL == mode) {
                giveRedEnvelope(password);
            } else if (GiveRedEnvelopeActivity.Mode.MULTI_DISCUSSIONS == mode) {
                giveMultiRedEnvelope(password);
            }
        });

        payPasswordDialog.show(getChildFragmentManager(), "inputPayPassword");
    }

    /**
     * Sends the amount in hundredths without the discussion multiplier, with the rule, the count
     * (1 for a user) and the recipient from sourceInfo. On success only the returned message is
     * stored; the loading dialog stays up until the receiver sees its delivery id and calls
     * onGiveSuccess.
     */
    private void giveRedEnvelope(String password) {
        loadingDialog.show(false);
        long moneyInCents = getMoneyInCents(true);
        GiveRedEnvelopeRequest giveRequest =
                GiveRedEnvelopeRequest.newInstance()
                        .setRule(mRedEnvelopeRule)
                        .setMoney(moneyInCents)
                        .setPayPassword(password);

        if (SourceType.DISCUSSION == sourceType) {
            giveRequest.setCount(getCount());
            giveRequest.setParticipantType(ParticipantType.Discussion);

        } else if (SourceType.USER == sourceType) {
            giveRequest.setCount(1);
            giveRequest.setParticipantType(ParticipantType.User);
        }

        giveRequest.setParticipantId(sourceInfo.mSourceId)
                .setParticipantDomainId(sourceInfo.mDomainId)
                .setParticipantName(sourceInfo.mName)
                .setCongratulations(getCongratulations());

        WalletRequestHelper.giveRedEnvelope(giveRequest, new ResponseCallback<RedEnvelopeChatMessage>() {
            @Override
            public void onSuccess(RedEnvelopeChatMessage data) {
                redEnvelopeMessage = data;
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                loadingDialog.dismiss();
                // This error code opens the retry/reset dialog instead of the generic wallet-pay
                // error handling.
                if (207006 == errorCode) {
                    showPasswordWrongDialog();
                } else {
                    ErrorHandleUtil.handleError(ErrorHandleUtil.Module.WalletPay, errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Sends one request carrying the per-discussion amount, the count, the greeting and the whole
     * discussion list; success finishes the screen directly.
     */
    private void giveMultiRedEnvelope(String password) {
        loadingDialog.show(false);
        long moneyInCents = getMoneyInCents(true);
        GiveMultiRedEnvelopeRequest giveRequest =
                GiveMultiRedEnvelopeRequest.newInstance()
                        .setRule(mRedEnvelopeRule)
                        .setMoney(moneyInCents)
                        .setPayPassword(password)
                        .setCount(getCount())
                        .setCongratulations(getCongratulations())
                        .setDiscussions(discussionList);

        WalletRequestHelper.giveMultiDiscussionRedEnvelope(giveRequest, new ResponseCallback<List<RedEnvelopeChatMessage>>() {
            @Override
            public void onSuccess(List<RedEnvelopeChatMessage> data) {
                onGiveSuccess();
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                loadingDialog.dismiss();
                if (207006 == errorCode) {
                    showPasswordWrongDialog();
                } else {
                    ErrorHandleUtil.handleError(ErrorHandleUtil.Module.WalletPay, errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Shared end of both send paths: closes the loading dialog and keyboard, shows a toast and
     * closes the screen.
     */
    private void onGiveSuccess() {
        loadingDialog.dismiss();
        KeyboardUtil.hideKeyboard(getActivity());
        toast(R.string.send_red_envelope_successfully);
        finish();
    }

    /**
     * The right button re-opens the password dialog. The left opens the pay-password screen in
     * MODIFY mode.
     */
    private void showPasswordWrongDialog() {
        new AtworkAlertDialog(getActivity(), AtworkAlertDialog.Type.SIMPLE)
                .setContent(R.string.input_password_wrong)
                .setRightButtonText(R.string.input_again).setLeftButtonText(R.string.find_back_password)
                .setOnConfirmListener((AlertDialogCallbacks.AlertDialogCallback) dialog -> showPayPasswordDialog())
                .setNegativeListener((AlertDialogCallbacks.AlertDialogCallback) dialog -> startActivity(WalletForcedSetPayPasswordActivity.newIntentWithCode(getActivity(), WalletForcedSetPayPasswordActivity.ForcedSetPayPasswordAction.MODIFY, null)))
                .show();
    }

    /**
     * Converts the formatted two-decimal string to hundredths, rounded to the nearest cent, so
     * "4.50" gives 450 and "0.29" gives 29.
     */
    private long getMoneyInCents(boolean getSumMoney) {
        // Math.round keeps results like 100 × 0.29 = 28.999… at 29.
        return Math.round(100 * Double.valueOf(getMoneyText(getSumMoney)));
    }

    /**
     * Reads the raw amount field and formats it; the flag chooses whether the multi-discussion
     * factor is left out.
     */
    private String getMoneyText(boolean getSumMoney) {
        String money = inputMoneyEdit.getText().toString();
        return formatMoney(money, getSumMoney);
    }

    /**
     * Empty, "0." and "0.0" become "0.00". Otherwise the amount is multiplied by the count for a
     * discussion under the equal rule, and, unless getSumMoney is set, by the number of
     * discussions in multi mode. The result is formatted with two decimals rounded down. For
     * example "1.5" with 3 envelopes gives 4.50, and with 2 discussions the total becomes 9.00.
     */
    private String formatMoney(String money, boolean getSumMoney) {
        if (StringUtils.isEmpty(money) || "0.".equals(money) || "0.0".equals(money)) {
            money = "0.00";
        } else {
            Double dollars = Double.valueOf(money);

            if (SourceType.DISCUSSION == sourceType && RedEnvelopeRule.EQUIVALENT == mRedEnvelopeRule) {
                int count = getCount();
                dollars *= count;
            }

            if (!getSumMoney) {
                if (GiveRedEnvelopeActivity.Mode.MULTI_DISCUSSIONS == mode) {
                    int discussionCount = discussionList.size();
                    dollars *= discussionCount;
                }
            }

            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            decimalFormat.setRoundingMode(RoundingMode.FLOOR);
            money = decimalFormat.format(dollars);
        }

        return money;
    }

    /**
     * An empty field counts as 0, which keeps the send button disabled for discussions.
     */
    private int getCount() {
        String countText = inputCountEdit.getText().toString();
        if (StringUtils.isEmpty(countText)) {
            return 0;
        } else {
            return Integer.valueOf(countText);
        }
    }

    /**
     * An empty greeting is replaced by the hint text from RedEnvelopeHelper, so a request always
     * carries one.
     */
    private String getCongratulations() {
        if (StringUtils.isEmpty(congratulationsEdit.getText().toString())) {
            return RedEnvelopeHelper.getCongratulationsHint();
        } else {
            return congratulationsEdit.getText().toString();
        }
    }

    /**
     * Uses the account from AppSettings until the network query replaces it; an empty one while
     * none was ever fetched.
     */
    private WalletAccount getWalletAccount() {
        if (walletAccount == null) {
            walletAccount = AppSettings.getInstance().getWalletAccount(AtworkApplication.baseContext);
        }
        return null == walletAccount ? new WalletAccount() : walletAccount;
    }

    /**
     * Fires for every successful-send broadcast, but finishes only when the stored single-send
     * message's delivery id is in the broadcast's id list.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_RED_ENVELOPE_SEND_SUCCESSFULLY".equals(intent.getAction())) {
                List<String> deliveryIds = intent.getStringArrayListExtra("DATA_MSG_IDS");
                if (null != redEnvelopeMessage && deliveryIds.contains(redEnvelopeMessage.deliveryId)) {
                    onGiveSuccess();
                }
            }
        }
    };

    @Override
    protected boolean onBackPressed() {

        finish();
        return false;
    }
}
