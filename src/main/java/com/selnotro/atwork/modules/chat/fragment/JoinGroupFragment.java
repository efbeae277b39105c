/*
 * Shows the avatar and name of a group read from a QR code scan and lets the user join it. The
 * group info comes from the "data_group_scan_info" argument. The join button sends a join request
 * through DiscussionManager and, on success, opens the group's chat session. A canJoin flag blocks
 * repeat requests while one is pending. It is set back to true only when the failure path sends a
 * local "action_canclick" broadcast, which this fragment's own receiver catches. The receiver is
 * registered in onActivityCreated and unregistered in onDestroy.
 */
package com.selnotro.atwork.modules.chat.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.discussion.DiscussionAsyncNetService.DiscussionSuccessCallback;
import com.selnotro.atwork.api.sdk.qrcode.responseModel.WorkplusQrCodeInfo;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.utils.ClickUtils;
import com.selnotro.atwork.manager.DiscussionManager;
import com.selnotro.atwork.modules.chat.model.SessionBuilder;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.ImageLoaderHelper;

public class JoinGroupFragment extends BaseFragment {

    private ImageView avatarView;
    private TextView nameView;


    private WorkplusQrCodeInfo groupInfo;
    private TextView joinView;
    private ImageView backView;
    private TextView mTvTitle;

    /**
     * Re-enables the join button after a failed join; the fail callback is the only code here that
     * sends this broadcast.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            canJoin = true;
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_scan_add, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        mTvTitle.setText(R.string.join_group);
        // With no scanned info in the arguments, the avatar and name stay as laid out; only the
        // title is set.
        if(groupInfo != null){
            ImageLoaderHelper.displayMedia(groupInfo.avatar, avatarView, ImageLoaderHelper.createSquareOptions(R.mipmap.default_groupchat));
            nameView.setText(groupInfo.name);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListeners();
        registerRetryReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterRetryReceiver();
    }

    @Override
    protected void findViews(View view) {
        backView = view.findViewById(R.id.title_bar_common_back);
        mTvTitle = view.findViewById(R.id.title_bar_common_title);
        avatarView = view.findViewById(R.id.iv_group_avatar);
        nameView = view.findViewById(R.id.tv_group_name);
        joinView = view.findViewById(R.id.tv_join);
    }

    private void initData() {
        if (getArguments() != null) {
            // The key must match the one the caller used when it put the parcelable into the
            // arguments.
            groupInfo = getArguments().getParcelable("data_group_scan_info");
        }
    }

    private void setListeners() {
        backView.setOnClickListener(v -> onBackPressed());
        joinView.setOnClickListener(v -> {
            //防止连点
            if (ClickUtils.isFastClick(3000)) {
                return;
            }
            // After a successful join, canJoin stays false, so further taps send no new request.
            if (canJoin) {
                canJoin = false;
                DiscussionManager.getInstance().joinDiscussionByQrCode(mActivity, groupInfo, new DiscussionSuccessCallback() {
                    @Override
                    public void success() {
                        // The session is built from the scanned discussion id and domain id, so
                        // the opened chat is the group just joined.
                        SessionBuilder sessionBuilder = SessionBuilder.newBuilder().setType(SessionType.Discussion).setName(groupInfo.name).setIdentifier(groupInfo.getDiscussionId()).setDomainId(groupInfo.getDomainId());
                        DiscussionManager.getInstance().openChat(mActivity, sessionBuilder);
                    }

                    @Override
                    public void fail(int errorCode, String errorMsg) {
                        // Sends the broadcast that resets canJoin through mReceiver, so the user
                        // can retry after the error is handled.
                        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent("action_canclick"));
                        ErrorHandleUtil.handleError(errorCode, errorMsg);
                    }
                });
            }

        });
    }

    /**
     * Starts true so the first tap can send a request; only the click handler and mReceiver change
     * it.
     */
    private boolean canJoin  = true;
    @Override
    protected boolean onBackPressed() {
        // Back, whether from the title-bar arrow or the system, finishes the screen.
        finish();
        return false;
    }

    private void registerRetryReceiver(){
        // A local broadcast manager keeps the retry signal inside this app's process.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mReceiver, new IntentFilter("action_canclick"));
    }

    private void unregisterRetryReceiver(){
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mReceiver);
    }
}
