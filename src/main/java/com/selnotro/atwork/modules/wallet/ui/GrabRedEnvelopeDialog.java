/*
 * Shows a full-screen dialog with the result of grabbing a red envelope: who gave it, the amount
 * received or a sold-out notice, the envelope kind and its remark. The caller passes a
 * RedEnvelopeChatMessage through setMessage, which stores it in the fragment arguments.
 * onCreateView binds the views and click handlers, then onViewCreated reads the message back and
 * fills the views. Every content step reads the message field, so setMessage must be called before
 * the dialog is shown.
 */
package com.selnotro.atwork.modules.wallet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.component.BaseDialogFragment;
import com.selnotro.atwork.infrastructure.model.wallet.RedEnvelopeRule;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeChatMessage;
import com.selnotro.atwork.infrastructure.utils.statusbar.StatusBarUtils;
import com.selnotro.atwork.manager.model.ViewLoadOptions;
import com.selnotro.atwork.modules.wallet.activity.RedEnvelopeDetailActivity;
import com.selnotro.atwork.modules.wallet.redenvelope.RedEnvelopeHelper;
import com.selnotro.atwork.utils.AvatarUtil;
import com.selnotro.atwork.utils.ShowNameHelper;

public class GrabRedEnvelopeDialog extends BaseDialogFragment {

    private ImageView cancelIcon;
    /**
     * The envelope message being displayed. It is null until initData restores it from the
     * arguments in onViewCreated.
     */
    private RedEnvelopeChatMessage message;
    private ImageView giverAvatarView;
    private TextView giverNameView;
    private TextView nameActionView;
    private LinearLayout moneyAreaLayout;
    private TextView moneyInfoView;
    private TextView moneyUnitView;
    private TextView remarkView;
    private TextView checkDetailView;
    private RelativeLayout mRlRoot;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses an activity theme without an action bar instead of a dialog theme, so the content
        // spreads over the whole window behind the translucent background set in onViewCreated.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_NoActionBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grab_red_envelope, container, false);
        // Views are bound before listeners are registered, because registerListener sets handlers
        // on the bound view fields.
        bindViews(view);
        registerListener();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Dims whatever is behind the dialog with the same translucent colour that setupStatusBar
        // applies to the status bar.
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent_70);
        // initData must run before refreshContent, which reads message in every step.
        initData();
        refreshContent();
    }

    private void bindViews(View view) {
        mRlRoot = (RelativeLayout) view.findViewById(R.id.rl_root);
        giverAvatarView = (ImageView) view.findViewById(R.id.iv_giver_avatar);
        giverNameView = (TextView) view.findViewById(R.id.tv_name);
        nameActionView = (TextView) view.findViewById(R.id.tv_name_action);
        moneyAreaLayout = (LinearLayout) view.findViewById(R.id.ll_money_area);
        moneyInfoView = (TextView) view.findViewById(R.id.tv_money_info);
        moneyUnitView = (TextView) view.findViewById(R.id.tv_unit);
        remarkView = (TextView) view.findViewById(R.id.tv_congratulations_remark);
        checkDetailView = (TextView) view.findViewById(R.id.tv_check_detail);
        cancelIcon = (ImageView) view.findViewById(R.id.iv_cancel);
    }

    private void refreshContent() {
        bindGiverInfo();
        // The sender's avatar is looked up by user id together with the sender's domain.
        AvatarUtil.loadAvatarWithDomain(giverAvatarView, message.from, message.mFromDomain, false, true);
        moneyUnitView.setText(RedEnvelopeHelper.getCurrencyName());
        remarkView.setText(message.mRemark);
        // Only a positive grabbed amount is shown as money with its currency unit. For example,
        // mGrabbedMoney of 0 hides the unit and shows the grab_out text instead.
        if(0 < message.mGrabbedMoney) {
            moneyUnitView.setVisibility(View.VISIBLE);
            moneyInfoView.setText(RedEnvelopeHelper.formatMoney(message.mGrabbedMoney));
        } else {
            moneyUnitView.setVisibility(View.GONE);
            moneyInfoView.setText(R.string.grab_out);
        }

        // Equal-amount envelopes are labelled normal and random ones lucky. Any other rule leaves
        // the label text from the layout unchanged.
        if(RedEnvelopeRule.EQUIVALENT == message.mRedEnvelopeRule) {
            nameActionView.setText(R.string.normal_red_envelope);
        } else if(RedEnvelopeRule.RANDOM == message.mRedEnvelopeRule) {
            nameActionView.setText(R.string.lucky_red_envelope);
        }
    }

    /**
     * Builds a display-name request for the sender's id and domain. ShowNameHelper resolves the
     * name and writes it into giverNameView.
     */
    private void bindGiverInfo() {
        ViewLoadOptions options = ViewLoadOptions.create()
                .setUserId(message.from)
                .setDomainId(message.mFromDomain)
                .setTextView(giverNameView);

        // For messages from a discussion chat, the message's to value is also passed as content
        // for the name lookup.
        if(message.isFromDiscussionChat()){
            options.setContent(message.to);
        }

        ShowNameHelper.setDisplayName(options);
    }

    private void registerListener() {
        cancelIcon.setOnClickListener(view -> dismiss());

        // Opens the detail screen for this same message, then closes the dialog so it is gone when
        // the user comes back.
        checkDetailView.setOnClickListener(v -> {
            Intent intent = RedEnvelopeDetailActivity.newIntent(getActivity(), message);
            startActivity(intent);
            dismiss();
        });

        // A tap anywhere on the backdrop closes the dialog. The cancel icon and detail link have
        // their own click handlers, so they handle their own taps.
        mRlRoot.setOnClickListener(v -> {
            dismiss();
        });
    }

    @Override
    protected void setupStatusBar(View root) {
        // Tints the status bar with the backdrop colour so the dimming also covers the status-bar
        // area.
        StatusBarUtils.setColor((ViewGroup) root, getDialog().getWindow(), ContextCompat.getColor(AtworkApplication.baseContext, R.color.transparent_70));
    }

    /**
     * Keeps the message in the fragment arguments rather than a plain field, so it is still
     * available if the fragment is recreated.
     */
    public void setMessage(RedEnvelopeChatMessage message) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATA_RED_ENVELOPE_MESSAGE", message);
        setArguments(bundle);
    }

    private void initData() {
        Bundle bundle = getArguments();
        // Without arguments, message stays null.
        if(null != bundle) {
            message = (RedEnvelopeChatMessage) bundle.getSerializable("DATA_RED_ENVELOPE_MESSAGE");
        }
    }
}
