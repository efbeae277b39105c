/*
 * Shows one red envelope's detail: sender name and avatar, its rule type, the grabbed amount, the
 * remark, a status line and a list of who grabbed what. The envelope arrives either as a
 * RedEnvelopeChatMessage argument or only as an id. getRedEnvelope prefers the message and falls
 * back to the queried gain detail, so the header is drawn at startup and drawn again after the
 * query when no message was given. loadGrabDetail fetches the detail by transaction id, updates
 * the message's snapped-up, expired and grabbed-money state, and fills the list. For an unfinished
 * group envelope sent by the logged-in user, a notify button dispatches a cloned copy of the
 * message. A local broadcast carrying that copy's delivery id then saves it to the chat store.
 */
package com.selnotro.atwork.modules.wallet.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ResponseCallback;
import com.selnotro.atwork.api.sdk.wallet.requestJson.GainDetailRequest;
import com.selnotro.atwork.api.sdk.wallet.responseJson.QueryRedEnvelopeGainDetailResponseJson;
import com.selnotro.atwork.component.LoadingDialog2;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.wallet.RedEnvelopeGrabInfo;
import com.selnotro.atwork.infrastructure.model.wallet.RedEnvelopeInfo;
import com.selnotro.atwork.infrastructure.model.wallet.RedEnvelopeRule;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeChatMessage;
import com.selnotro.atwork.infrastructure.utils.DateUtils;
import com.selnotro.atwork.manager.model.ViewLoadOptions;
import com.selnotro.atwork.modules.chat.async.ChatAsyncStore;
import com.selnotro.atwork.modules.chat.send.ChatMessageDispatcher;
import com.selnotro.atwork.modules.wallet.activity.MyWalletActivity;
import com.selnotro.atwork.modules.wallet.adapter.GrabRedEnvelopeInfoAdapter;
import com.selnotro.atwork.modules.wallet.notify.WalletRequestHelper;
import com.selnotro.atwork.modules.wallet.redenvelope.RedEnvelopeHelper;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.AvatarUtil;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.FileSizeFormatter;
import com.selnotro.atwork.modules.chat.helper.ChatHelper;
import com.selnotro.atwork.utils.ShowNameHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 红包详情界面
 * <p>如果红包被抢完或者过期，则不显示通知按钮
 */
public class RedEnvelopeDetailFragment extends BaseFragment {

    private View mVTitleBar;
    private ImageView backButton;  // 返回按钮
    private TextView mTvTitle; // 标题
    private RecyclerView grabbedInfoRecycler; // 抢红包详情列表
    private GrabRedEnvelopeInfoAdapter grabInfoAdapter;
    private View headerView; // 列表头部
    private ImageView avatarView; // 头像
    private TextView nameText;  // 名字
    private TextView actionText;  // 手气最佳或 成功抢到了xxx的红包
    private TextView moneyInfoText; // 收到的金额
    private TextView unitText; // 单位
    private TextView congratulationsText; // 恭喜发财
    private TextView checkAccountText; // 查看账户
    private TextView grabbedStatusText; // 已领取红包/被抢完/已过期
    private View bottomLine; // 底部线
    private FrameLayout notifyLayout; // 通知按钮布局
    private TextView notifyText; // 通知按钮
    private LoadingDialog2 loadingDialog;
    /**
     * The same list instance is handed to the adapter, so adding to it and notifying the adapter
     * updates the screen.
     */
    private List<RedEnvelopeGrabInfo> grabInfoList;
    /**
     * This is null when the screen is opened with only an envelope id.
     */
    @Nullable
    private RedEnvelopeChatMessage redEnvelopeMessage;

    /**
     * Holds the last dispatched clone; the broadcast receiver matches its deliveryId to recognise
     * a successful send.
     */
    private RedEnvelopeChatMessage sentRedEnvelopeMessage; //保存通知消息, 发送成功后删除
    /**
     * Used as the transaction id only when no message argument was given.
     */
    private String mRedEnvelopeId;

    /**
     * Set only after a successful query, and only when redEnvelopeMessage is null.
     */
    private QueryRedEnvelopeGainDetailResponseJson.GainDetailItem gainDetail;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_red_envelope_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: initData must set grabInfoList and the message before initTitleBar
        // draws the header and initRecycler builds the adapter. loadGrabDetail comes last because
        // its callback fills that adapter's list.
        registerListener();
        registerBroadcast();
        initData();
        initTitleBar();
        initRecycler();
        loadGrabDetail();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerBroadcast in onViewCreated, so the receiver lives only as long as the
        // view.
        unregisterBroadcast();
    }

    private void onSendSucceeded() {
        // 保存通知消息
        ChatAsyncStore.getInstance().saveMessage(AtworkApplication.baseContext, sentRedEnvelopeMessage);
        ChatHelper.refreshSessions();
    }

    @Override
    protected void findViews(View view) {
        mVTitleBar = view.findViewById(R.id.v_title_bar_common);
        backButton = view.findViewById(R.id.title_bar_common_back);
        mTvTitle = view.findViewById(R.id.title_bar_common_title);
        grabbedInfoRecycler = view.findViewById(R.id.rv_grabbed_info);
        bottomLine = view.findViewById(R.id.v_line_bottom);
        notifyLayout = view.findViewById(R.id.fl_notify_red_envelope);
        notifyText = view.findViewById(R.id.tv_notify_red_envelope);
        // The header is inflated here because registerListener, which runs right after, sets a
        // click listener on checkAccountText inside it.
        initHeaderView();
        // One dialog is shared by the detail query and the notify send.
        loadingDialog = new LoadingDialog2(getActivity());
    }

    private void initHeaderView() {
        // Inflated without a parent; it is attached later as the adapter's header view.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_red_envelope_detail_header, null);
        avatarView = headerView.findViewById(R.id.iv_avatar);
        nameText = headerView.findViewById(R.id.tv_name);
        actionText = headerView.findViewById(R.id.tv_action);
        moneyInfoText = headerView.findViewById(R.id.tv_money_info);
        unitText = headerView.findViewById(R.id.tv_unit);
        congratulationsText = headerView.findViewById(R.id.tv_congratulations);
        checkAccountText = headerView.findViewById(R.id.tv_check_account);
        grabbedStatusText = headerView.findViewById(R.id.tv_grabbed_status);
    }

    /**
     * 注册红包发送成功的广播
     */
    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        // This action string must match the one compared in broadcastReceiver and the one used by
        // the sender of the broadcast.
        intentFilter.addAction("ACTION_RED_ENVELOPE_SEND_SUCCESSFULLY");
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).registerReceiver(broadcastReceiver, intentFilter);
    }

    private void unregisterBroadcast() {
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).unregisterReceiver(broadcastReceiver);
    }

    private void registerListener() {
        checkAccountText.setOnClickListener(v -> startActivity(MyWalletActivity.newIntent(getActivity())));
        backButton.setOnClickListener(v -> onBackPressed());
        notifyText.setOnClickListener(v -> {
            // The notify layout is shown only when shouldShowNotify allows it, and that requires a
            // message, so redEnvelopeMessage is non-null here. Repeated taps for the same
            // transaction id are throttled.
            if (!WalletRequestHelper.getInstance().isRequestIntervalExpired(redEnvelopeMessage.mTransactionId)) {
                toast(R.string.handle_too_frequent);
                return;
            }
            // The dialog is dismissed by broadcastReceiver once the matching delivery id arrives.
            loadingDialog.show();
            try {
                // A clone is sent so that the original message keeps its own delivery time and id.
                sentRedEnvelopeMessage = (RedEnvelopeChatMessage)redEnvelopeMessage.clone();
                // 修改送达时间和消息id
                sentRedEnvelopeMessage.deliveryTime = DateUtils.getCurrentTimeMillis();
                // A fresh random delivery id lets the receiver tell this send apart from any other
                // message.
                sentRedEnvelopeMessage.deliveryId = UUID.randomUUID().toString();
                ChatMessageDispatcher.dispatch(null, sentRedEnvelopeMessage);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        });
    }

    private void initData() {
        grabInfoList = new ArrayList<>();
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Either argument may be absent; getTransactionId uses the message first and the plain
            // id second.
            redEnvelopeMessage = (RedEnvelopeChatMessage) arguments.getSerializable("DATA_RED_ENVELOPE_MESSAGE");
            mRedEnvelopeId = arguments.getString("DATA_RED_ENVELOPE_ID");
        }
    }

    @Nullable
    private RedEnvelopeInfo getRedEnvelope() {
        // The message takes priority, so once one exists the gain detail is never used for the
        // header.
        if (redEnvelopeMessage != null) {
            return redEnvelopeMessage;
        }
        return gainDetail;
    }

    private void initRecycler() {
        grabInfoAdapter = new GrabRedEnvelopeInfoAdapter(grabInfoList);
        // The header occupies the first row, above the grab entries.
        grabInfoAdapter.addHeaderView(headerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        grabbedInfoRecycler.setLayoutManager(linearLayoutManager);
        grabbedInfoRecycler.setAdapter(grabInfoAdapter);
    }

    private void initTitleBar() {
        // The title bar turns red with a white back icon and white title, and its bottom line is
        // hidden.
        mVTitleBar.setBackgroundColor(Color.parseColor("#C73E41"));
        backButton.setImageResource(R.mipmap.icon_back_white);
        mTvTitle.setTextColor(ContextCompat.getColor(AtworkApplication.baseContext, R.color.white));
        bottomLine.setVisibility(View.GONE);
        mTvTitle.setText(R.string.red_envelop);
        unitText.setText(RedEnvelopeHelper.getCurrencyName());
        // This is the first render. When only an id was given, each refresh step returns early
        // because gainDetail is still null.
        refreshAllInfo();
    }

    private void adjustListPadding() {
        // The list padding is set once, at the first pre-draw, when the notify layout's height is
        // known, so the last rows are not covered by the button. Returning false skips that frame,
        // and the padding change lays the list out again for the next frame.
        notifyLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                grabbedInfoRecycler.setPadding(0, 0, 0, notifyLayout.getHeight());
                notifyLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    private void refreshAllInfo() {
        showRuleText();

        loadSenderName();
        loadSenderAvatar();
        showGrabbedMoney();
        showRemark();
    }

    private void loadSenderAvatar() {
        RedEnvelopeInfo redEnvelopeInfo = getRedEnvelope();
        if (redEnvelopeInfo == null) {
            return;
        }
        // The avatar is looked up by sender id together with the sender's domain.
        AvatarUtil.loadAvatarWithDomain(avatarView, redEnvelopeInfo.getSenderId(), redEnvelopeInfo.getSenderDomainId(), false, true);
    }

    private void showRemark() {
        RedEnvelopeInfo redEnvelopeInfo = getRedEnvelope();
        if (redEnvelopeInfo == null) {
            return;
        }
        congratulationsText.setText(redEnvelopeInfo.getRemark());
    }

    private void showRuleText() {
        RedEnvelopeInfo redEnvelopeInfo = getRedEnvelope();
        if (redEnvelopeInfo == null) {
            return;
        }
        // Rule values other than EQUIVALENT and RANDOM leave actionText unchanged.
        if (RedEnvelopeRule.EQUIVALENT == redEnvelopeInfo.getRedEnvelopeRule()) {
            actionText.setText(R.string.normal_red_envelope);
        } else if (RedEnvelopeRule.RANDOM == redEnvelopeInfo.getRedEnvelopeRule()) {
            actionText.setText(R.string.lucky_red_envelope);
        }
    }

    /**
     * 展示抢到的金额
     */
    private void showGrabbedMoney() {
        RedEnvelopeInfo redEnvelopeInfo = getRedEnvelope();
        if (redEnvelopeInfo == null) {
            return;
        }
        // Zero or a negative amount hides the amount, the unit and the account link together. The
        // else branch shows all three.
        if (0 >= redEnvelopeInfo.getGrabbedMoney(AtworkApplication.baseContext)) {
            moneyInfoText.setVisibility(View.GONE);
            unitText.setVisibility(View.GONE);
            checkAccountText.setVisibility(View.GONE);
        } else {
            moneyInfoText.setText(RedEnvelopeHelper.formatMoney(redEnvelopeInfo.getGrabbedMoney(AtworkApplication.baseContext)));
            moneyInfoText.setVisibility(View.VISIBLE);
            unitText.setVisibility(View.VISIBLE);
            checkAccountText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载发送者名字
     */
    private void loadSenderName() {
        RedEnvelopeInfo redEnvelopeInfo = getRedEnvelope();
        if (redEnvelopeInfo == null) {
            return;
        }
        // The user id, domain and target view are set on the options first, and ShowNameHelper
        // fills the name in.
        ViewLoadOptions loadOptions = ViewLoadOptions.create()
                .setUserId(redEnvelopeInfo.getSenderId())
                .setDomainId(redEnvelopeInfo.getSenderDomainId())
                .setTextView(nameText);
        if (redEnvelopeInfo.isFromDiscussionChat()) {
            // For a group envelope, the receiver id is also passed as content to the name lookup.
            loadOptions.setContent(redEnvelopeInfo.getReceiverId());
        }
        ShowNameHelper.setDisplayName(loadOptions);
    }

    private void loadGrabDetail() {
        GainDetailRequest gainDetailRequest = GainDetailRequest.newInstance()
                .setTransactionId(getTransactionId());
        // The dialog is dismissed in both the success path (handleGainDetail) and the failure
        // callback.
        loadingDialog.show();
        WalletRequestHelper.queryRedEnvelopeGainDetail(gainDetailRequest, new ResponseCallback<QueryRedEnvelopeGainDetailResponseJson.GainDetailItem>() {
            @Override
            public void onSuccess(QueryRedEnvelopeGainDetailResponseJson.GainDetailItem gainDetail) {
                handleGainDetail(gainDetail);
            }

            @Override
            public void fail(int code, String msg) {
                loadingDialog.dismiss();
                // On failure the status line stays hidden, while the header drawn from the message
                // remains.
                grabbedStatusText.setVisibility(View.GONE);
                ErrorHandleUtil.handleCommonError(code, msg);
            }

            private void handleGainDetail(QueryRedEnvelopeGainDetailResponseJson.GainDetailItem gainResponseJson) {
                loadingDialog.dismiss();
                // This runs first because it can update the grabbed money on the message and
                // redraw the amount before the rest of the screen.
                updateEnvelopeState(gainResponseJson);
                // 设置通知按钮可见性
                if (shouldShowNotify(gainResponseJson)) {
                    notifyLayout.setVisibility(View.VISIBLE);
                    // The padding is adjusted only when the notify button is shown.
                    adjustListPadding();
                } else {
                    notifyLayout.setVisibility(View.GONE);
                }
                // 没有红包消息时，用查询结果刷新界面
                if (null == redEnvelopeMessage) {
                    // Storing the result makes getRedEnvelope return it, and refreshAllInfo then
                    // redraws the header from the server data.
                    gainDetail = gainResponseJson;
                    refreshAllInfo();
                }
                showGrabStatus(gainResponseJson);
                refreshGrabInfoHeader();
                // Entries are appended, not replaced; in this class loadGrabDetail runs only once,
                // from onViewCreated.
                grabInfoList.addAll(gainResponseJson.grabbedInfos);
                grabInfoAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 群聊红包时给列表设置来源id
     */
    private void refreshGrabInfoHeader() {
        RedEnvelopeInfo redEnvelopeInfo = getRedEnvelope();
        if (redEnvelopeInfo == null) {
            return;
        }
        if (redEnvelopeInfo.isFromDiscussionChat()) {
            // Only group envelopes pass a source id to the adapter.
            grabInfoAdapter.setSourceId(redEnvelopeInfo.getReceiverId());
        }
    }

    private String getTransactionId() {
        if (redEnvelopeMessage != null) {
            return redEnvelopeMessage.mTransactionId;
        } else {
            return mRedEnvelopeId;
        }
    }

    /**
     * 未过期的群聊红包，由自己发出且没抢完时显示通知
     */
    private boolean shouldShowNotify(QueryRedEnvelopeGainDetailResponseJson.GainDetailItem gainResponseJson) {
        // A screen opened by id only never offers notify.
        if (null == redEnvelopeMessage) {
            return false;
        }
        if (gainResponseJson.isExpired()) {
            return false;
        }
        // All four conditions must hold: a group envelope, sent by the logged-in user, not fully
        // grabbed, and not marked expired locally.
        return redEnvelopeMessage.isFromDiscussionChat()
                && User.isLoginUser(AtworkApplication.baseContext, redEnvelopeMessage.from)
                && !isAllGrabbed(gainResponseJson)
                && !redEnvelopeMessage.mRedEnvelopeExpired;
    }

    /**
     * 更新显示红包被领取状态
     */
    private void showGrabStatus(QueryRedEnvelopeGainDetailResponseJson.GainDetailItem gainResponseJson) {
        RedEnvelopeInfo redEnvelopeInfo = getRedEnvelope();
        if (redEnvelopeInfo == null) {
            return;
        }
        if (redEnvelopeInfo.isFromDiscussionChat()) {
            // 群聊显示领到红包数量
            if (isAllGrabbed(gainResponseJson)) {
                // Fully grabbed group envelope: the status shows the total amount and the
                // currency.
                grabbedStatusText.setText(getStrings(R.string.red_envelope_grabbed_out_status
                        , new Object[]{RedEnvelopeHelper.formatMoney(gainResponseJson.grabbedMoney)
                        , RedEnvelopeHelper.getCurrencyName()}
                ));
            } else {
                // The count is grabbed entries over total shares. For example, 3 entries for an
                // mCount of 5 gives "3/5".
                String grabbedCount = gainResponseJson.grabbedInfos.size() + "/" + gainResponseJson.mCount;
                String money = RedEnvelopeHelper.formatMoney(gainResponseJson.grabbedMoney);
                String currency = RedEnvelopeHelper.getCurrencyName();

                grabbedStatusText.setText(getStrings(R.string.discussion_red_envelope_grabbed_status, new Object[]{grabbedCount, money, currency}));
            }

        } else {
            // For a one-to-one envelope, the wording depends on whether the logged-in user sent
            // it.
            if (User.isLoginUser(AtworkApplication.baseContext, redEnvelopeInfo.getSenderId())) {
                // 自己发送给对方的普通红包
                if (isAllGrabbed(gainResponseJson)) {
                    // 对方抢完所有
                    grabbedStatusText.setText(getStrings(R.string.user_red_envelope_peer_grabbed_status
                            , new Object[]{RedEnvelopeHelper.formatMoney(gainResponseJson.grabbedMoney)
                            , RedEnvelopeHelper.getCurrencyName()}));

                } else {
                    // 对方未领取
                    grabbedStatusText.setText(getStrings(R.string.user_red_envelope_peer_not_grab
                            , new Object[]{RedEnvelopeHelper.formatMoney(gainResponseJson.grabbedMoney)
                            , RedEnvelopeHelper.getCurrencyName()}));
                }
            } else {
                // 对方发送给自己的普通红包, 自己都是已领取
                grabbedStatusText.setText(getStrings(R.string.user_red_envelope_self_grabbed_status
                        , new Object[]{RedEnvelopeHelper.formatMoney(gainResponseJson.grabbedMoney)
                        , RedEnvelopeHelper.getCurrencyName()}));
            }
        }
        // The status line is shown after any successful query that has envelope info.
        grabbedStatusText.setVisibility(View.VISIBLE);

    }

    private boolean isAllGrabbed(QueryRedEnvelopeGainDetailResponseJson.GainDetailItem gainResponseJson) {
        // Uses >=, so entries at or above the share count mean fully grabbed. For example, 5
        // entries with an mCount of 5 gives true, and an mCount of 0 is true even with no entries.
        return gainResponseJson.grabbedInfos.size() >= gainResponseJson.mCount;
    }

    @Override
    protected boolean onBackPressed() {
        finish();
        return false;
    }

    /**
     * 更新红包状态，是否被抢完或者过期
     */
    private void updateEnvelopeState(QueryRedEnvelopeGainDetailResponseJson.GainDetailItem gainResponseJson) {
        // Only a message carries local state worth updating; a detail-only screen skips this step.
        if (null == redEnvelopeMessage) {
            return;
        }
        // 更新抢到的金额
        updateGrabbedMoney(gainResponseJson);

        // 被抢完
        if (!redEnvelopeMessage.mSnappedUp && isAllGrabbed(gainResponseJson)) {
            // The envelope is marked only when it is not already marked, so repeated views do not
            // mark it again.
            RedEnvelopeHelper.markSnappedUp(redEnvelopeMessage);
        }
        //过期
        if (!redEnvelopeMessage.mRedEnvelopeExpired && gainResponseJson.isExpired()) {
            // Expiry is copied onto the message only once, under the same guard pattern.
            RedEnvelopeHelper.markExpired(redEnvelopeMessage);
        }
    }

    private void updateGrabbedMoney(QueryRedEnvelopeGainDetailResponseJson.GainDetailItem gainResponseJson) {
        if (null == redEnvelopeMessage) {
            return;
        }
        // The server is consulted only when no positive amount is stored on the message yet.
        if (0 >= redEnvelopeMessage.mGrabbedMoney) {
            // When getGrabInfo returns null, nothing is saved and the amount stays hidden.
            RedEnvelopeGrabInfo grabInfo = gainResponseJson.getGrabInfo(AtworkApplication.baseContext);
            if (grabInfo != null) {
                redEnvelopeMessage.mGrabbedMoney = grabInfo.mMoney;
                // 查询出抢到金额，保存到红包消息中
                RedEnvelopeHelper.saveGrabbedMoney(redEnvelopeMessage, redEnvelopeMessage.mGrabbedMoney);
                // 显示抢到金额
                showGrabbedMoney();
            }
        }
    }

    /**
     * Created once with the fragment, so registerBroadcast and unregisterBroadcast act on the same
     * receiver.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 发送成功，删除缓存的通知消息
            if ("ACTION_RED_ENVELOPE_SEND_SUCCESSFULLY".equals(action)) {
                ArrayList<String> msgIds = intent.getStringArrayListExtra("DATA_MSG_IDS");
                // Only the last dispatched clone is matched; broadcasts for other delivery ids
                // leave the dialog open.
                if (sentRedEnvelopeMessage != null && msgIds.contains(sentRedEnvelopeMessage.deliveryId)) {
                    onSendSucceeded();
                    loadingDialog.dismiss();
                    toast(R.string.send_red_envelope_successfully);
                }
            }
        }
    };
}
