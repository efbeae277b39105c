/*
 * Static helpers for the red envelope feature: the wallet enable check, the currency name for the
 * current language, formatting of cent amounts, and the decision on tap between grabbing and
 * opening the detail screen. A grab shows a loading dialog and sends the request through
 * WalletRequestHelper. On the result it records the amount, or the snapped-up or expired state,
 * then shows the grab dialog, the detail screen or a toast. Each recording step writes to both the
 * message passed in and its cached copy in ChatMessageCache, saves the message through
 * ChatAsyncStore and refreshes the chat UI.
 */
package com.selnotro.atwork.modules.wallet.redenvelope;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.velbevan.cache.ChatMessageCache;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ResponseCallback;
import com.selnotro.atwork.api.sdk.wallet.requestJson.GrabRedEnvelopeRequest;
import com.selnotro.atwork.api.sdk.wallet.responseJson.GrabRedEnvelopeResponseJson;
import com.selnotro.atwork.component.LoadingDialog2;
import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.RedEnvelopeChatMessage;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.language.LanguageUtil;
import com.selnotro.atwork.modules.chat.async.ChatAsyncStore;
import com.selnotro.atwork.modules.chat.fragment.ChatDetailFragment;
import com.selnotro.atwork.modules.chat.helper.BurnReadHelper;
import com.selnotro.atwork.modules.wallet.activity.RedEnvelopeDetailActivity;
import com.selnotro.atwork.modules.wallet.notify.WalletRequestHelper;
import com.selnotro.atwork.modules.wallet.ui.GrabRedEnvelopeDialog;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.ToastUtil;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 红包辅助类
 */
public class RedEnvelopeHelper {

    /**
     * The cast needs an ArrayList; any other List implementation throws ClassCastException.
     */
    public static void sendSuccessBroadcast(List<String> msgIds) {
        Intent intent = new Intent("ACTION_RED_ENVELOPE_SEND_SUCCESSFULLY");
        intent.putStringArrayListExtra("DATA_MSG_IDS", (ArrayList<String>) msgIds);
        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(intent);
    }

    /**
     * Both the app-level config flag and the domain setting must be on.
     */
    public static boolean isEnable() {
        if (!AppConfig.walletEnabled) {
            return false;
        }

        if (!DomainSettingsManager.getInstance().isWalletEnabled()) {
            return false;
        }

        return true;
    }

    /**
     * Falls back to the R.string.coin resource when the domain has no name for the current
     * language.
     */
    public static String getCurrencyName() {
        String currencyName = getLocalizedCurrencyName();
        if (StringUtils.isEmpty(currencyName)) {
            return AtworkApplication.getResourceString(R.string.coin);
        }

        return currencyName;
    }

    public static String getLocalizedCurrencyName(){
        Context context = AtworkApplication.baseContext;
        // Language codes are compared ignoring case; any language other than these two uses the
        // default name.
        if("zh-cn".equalsIgnoreCase(LanguageUtil.getCurrentLanguage(context))){
            return DomainSettingsManager.getInstance().getCurrencyNameSimplified();
        } else if ("zh-rtw".equalsIgnoreCase(LanguageUtil.getCurrentLanguage(context))){
            return DomainSettingsManager.getInstance().getCurrencyNameTraditional();
        } else{
            return DomainSettingsManager.getInstance().getCurrencyNameDefault();
        }
    }

    public static boolean isSelfSentInDiscussion(RedEnvelopeChatMessage message) {
        return message.isFromDiscussionChat() && User.isLoginUser(AtworkApplication.baseContext, message.from);
    }

    /**
     * When expired, a user with nothing grabbed who is not the sender gets a toast and everyone
     * else gets the detail screen. In one-to-one chats the sender, or anyone once snapped up, sees
     * the detail and others grab. In discussions snapped-up envelopes show the detail, users with
     * nothing grabbed grab, and the rest see the detail. Other chat kinds do nothing.
     */
    public static void openRedEnvelope(Fragment resource, RedEnvelopeChatMessage message) {
        //过期
        if (message.mRedEnvelopeExpired) {
            if (0 >= message.mGrabbedMoney && !User.isLoginUser(AtworkApplication.baseContext, message.from)) {
                ToastUtil.showFormattedToastById(R.string.red_envelope_expired);
            } else {
                openDetail(resource, message);
            }

            return;
        }

        //未过期
        if (message.isFromUserChat()) {
            //单聊, 自己发的
            if(User.isLoginUser(AtworkApplication.baseContext, message.from)){
                openDetail(resource, message);

                return;
            }


            if (message.mSnappedUp) {
                //被抢走
                openDetail(resource, message);
                return;
            }

            //抢
            grabRedEnvelope(resource, message);
        } else if (message.isFromDiscussionChat()) {
            //群聊, 被抢完
            if (message.mSnappedUp) {
                openDetail(resource, message);
                return;
            }


            if (0 >= message.mGrabbedMoney) {
                //抢
                grabRedEnvelope(resource, message);
            } else {
                openDetail(resource, message);
            }

        }
    }

    private static void openDetail(Fragment fragment, RedEnvelopeChatMessage message) {
        // Starting an activity from a fragment that is not attached throws, so a result arriving
        // after the fragment is gone is dropped here.
        if(fragment.isAdded()){
            fragment.startActivity(RedEnvelopeDetailActivity.newIntent(fragment.getActivity(), message));
        }
    }

    public static String getCongratulationsHint() {
        return AtworkApplication.getResourceString(R.string.give_red_envelope_congratulations_hint);
    }

    public static void grabRedEnvelope(Fragment fragment, RedEnvelopeChatMessage message) {
        // The dialog is built from getActivity(), so the fragment must still be attached when a
        // grab starts.
        final LoadingDialog2 loadingDialog = new LoadingDialog2(fragment.getActivity());
        loadingDialog.show();

        GrabRedEnvelopeRequest grabRequest = GrabRedEnvelopeRequest.newBuilder()
                .setTransactionId(message.mTransactionId)
                .setTo(message.to)
                .setToType(message.mToType.stringValue())
                .build();


        // The callback runs later, so the fragment may already be detached; openDetail and
        // showGrabDialog both check isAdded.
        WalletRequestHelper.grabRedEnvelope(grabRequest, new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                GrabRedEnvelopeResponseJson json = (GrabRedEnvelopeResponseJson) data;
                handleGrabSuccess(json);
            }

            public void handleGrabSuccess(GrabRedEnvelopeResponseJson json) {
                loadingDialog.dismiss();

                // saveGrabbedMoney below refreshes the UI again whatever the fragment type.
                if(fragment instanceof ChatDetailFragment){
                    BurnReadHelper.refreshUi();
                }


                // The amount is stored on the message before the dialog gets it, so the dialog
                // sees the updated amount.
                saveGrabbedMoney(message, json.result.amount);
                showGrabDialog(fragment, message);
            }

            @Override
            public void fail(int code, String errorMsg) {
                loadingDialog.dismiss();

                //已被抢完
                if (207043 == code) {
                    markSnappedUp(message);
                    openDetail(fragment, message);
                } else if (207042 == code) {
                    openDetail(fragment, message);
                //已过期
                } else if (207040 == code) {
                    markExpired(message);

                    if(User.isLoginUser(AtworkApplication.baseContext, message.from)){
                        openDetail(fragment, message);
                    }
                    else {
                        ToastUtil.showFormattedToastById(R.string.red_envelope_expired);
                    }

                } else {
                    ErrorHandleUtil.handleError(code, errorMsg);
                }
            }
        });
    }

    private static void showGrabDialog(Fragment fragment, RedEnvelopeChatMessage message) {
        GrabRedEnvelopeDialog dialog = new GrabRedEnvelopeDialog();


        dialog.setMessage(message);

        // The message is set on the dialog first, but the dialog is only shown while the fragment
        // is attached.
        if(fragment.isAdded()){
            dialog.show(fragment.getChildFragmentManager(), "grabRedEnvelope");
        }
    }

    public static String formatMoney(long price) {
        // Divides cents by 100 and rounds toward negative infinity to two decimals, e.g. 12345
        // gives "123.45" and 5 gives "0.05". The decimal separator follows the default locale.
        DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.FLOOR);
        return df.format(price / (double) 100);
    }


    /**
     * Both the passed message and the cached entry are updated, so either object holds the amount
     * if they differ. The message is then saved through ChatAsyncStore and views are told to
     * refresh. markSnappedUp and markExpired follow the same steps.
     */
    public static void saveGrabbedMoney(RedEnvelopeChatMessage message, long grabbedMoney) {

        // The cast below assumes that the cached entry found for a red envelope message is also a
        // RedEnvelopeChatMessage.
        message.updateGrabbedMoney(grabbedMoney);

        ChatPostMessage chatting = ChatMessageCache.getInstance().findMessage(message);

        //更新缓存
        if(null != chatting) {
            ((RedEnvelopeChatMessage) chatting).updateGrabbedMoney(grabbedMoney);

        }

        //更新Async
        ChatAsyncStore.getInstance().saveMessage(message);


        BurnReadHelper.refreshUi();

    }

    public static void markSnappedUp(RedEnvelopeChatMessage message){

        // Updates the snapped-up flag on the passed message first, then on its cached copy if one
        // exists.
        message.updateSnappedUpStatus();

        ChatPostMessage chatting = ChatMessageCache.getInstance().findMessage(message);

        //更新缓存
        if(null != chatting) {
            ((RedEnvelopeChatMessage) chatting).updateSnappedUpStatus();

        }

        //更新Async
        ChatAsyncStore.getInstance().saveMessage(message);


        BurnReadHelper.refreshUi();
    }

    public static void markExpired(RedEnvelopeChatMessage message){
        // Same steps as markSnappedUp, but sets the expired flag, which openRedEnvelope checks
        // before anything else.
        message.updateRedEnvelopeExpiredStatus();

        ChatPostMessage chatting = ChatMessageCache.getInstance().findMessage(message);

        //更新缓存
        if(null != chatting) {
            ((RedEnvelopeChatMessage) chatting).updateRedEnvelopeExpiredStatus();

        }

        //更新Async
        ChatAsyncStore.getInstance().saveMessage(message);


        BurnReadHelper.refreshUi();
    }
}
