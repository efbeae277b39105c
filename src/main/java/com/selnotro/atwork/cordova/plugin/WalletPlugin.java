/*
 * Handles wallet actions from Cordova JavaScript: returning wallet settings, opening a
 * red-envelope detail screen, and running a payment. A payment first checks the wallet account.
 * With an account, the UI thread parses the first argument object and shows a PayPasswordDialog.
 * The entered password is added to that object, which is then posted through WalletApi on a
 * background executor, and the JSON response or an error goes back to JavaScript. Without an
 * account, the bind-mobile screen is opened and the call fails at once. Loading dialogs cover the
 * account check and the submission.
 */
package com.selnotro.atwork.cordova.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.request.OrganizationSettingsLoader.DomainSettingsCallback;
import com.selnotro.atwork.api.sdk.util.GsonHelper;
import com.selnotro.atwork.api.sdk.wallet.WalletApi;
import com.selnotro.atwork.component.LoadingDialog2;
import com.selnotro.atwork.cordova.plugin.model.RedEnvelopeRequest;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;
import com.selnotro.atwork.manager.DomainManager;
import com.selnotro.atwork.modules.wallet.notify.WalletRequestHelper;
import com.selnotro.atwork.modules.wallet.redenvelope.RedEnvelopeHelper;
import com.selnotro.atwork.modules.wallet.ui.PayPasswordDialog;
import com.selnotro.atwork.modules.wallet.activity.RedEnvelopeDetailActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletBindMobileActivity;
import com.selnotro.atwork.utils.EmployeeJsonUtil;

import com.velbevan.executor.ExecutorProvider;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, final String rawArgs, final CallbackContext callbackContext) throws JSONException {
         if ("getSettings".equals(action)) {
            getWalletSettings(callbackContext);

            return true;

        } else if ("routeRedEnvelopeDetail".equals(action)) {
             openRedEnvelopeDetail(rawArgs);

             return true;

         } else if("transactions".equals(action)){
             startTransactions(rawArgs, callbackContext);

             return true;
         }

        return false;

    }

    private void startTransactions(String rawArgs, CallbackContext callbackContext) {
        WalletRequestHelper.checkWalletAccount(new WalletRequestHelper.AccountCheckCallback() {
            // The callback captures the activity when it is created. loadingDialog stays null
            // unless showLoading ran, so onAccountChecked dismisses it only in that case.
            private final Activity activity = cordova.getActivity();
            LoadingDialog2 loadingDialog = null;

            @Override
            public void onAccountChecked(boolean hasWalletAccount) {
                if(null != loadingDialog) {
                    loadingDialog.dismiss();
                }

                if(hasWalletAccount) {
                    // The password dialog is a fragment shown through a FragmentManager, so it is
                    // built on the UI thread.
                    activity.runOnUiThread(()->{
                        requestPasswordAndPay(rawArgs,callbackContext);
                    });

                } else {
                    // The bind screen opens with the INIT action and the JavaScript call fails
                    // immediately with no message. It is not resumed after binding.
                    Intent intent = WalletBindMobileActivity.newIntentWithAction(activity, WalletBindMobileActivity.BindMobileAction.INIT);
                    activity.startActivity(intent);
                    callbackContext.error();
                }
            }

            @Override
            public void showLoading() {
                loadingDialog = new LoadingDialog2(activity);
                loadingDialog.show();
            }
        });
    }

    private void getWalletSettings(final CallbackContext callbackContext) {
        //获取钱包配置
        if(BaseApplication.sDomainSettings.getWalletSettings() != null) {
            EmployeeJsonUtil.sendJsonResult(BaseApplication.sDomainSettings.getWalletSettings(), callbackContext);
        } else {
            DomainManager.getInstance().loadDomainSettings(AtworkApplication.baseContext, true, new DomainSettingsCallback() {
                @Override
                public void onDomainSettings(DomainSettings domainSettings) {
                    EmployeeJsonUtil.sendJsonResult(domainSettings.getWalletSettings(), callbackContext);
                }

                @Override
                public void onDomainSettingsError() {
                    EmployeeJsonUtil.sendErrorResource(R.string.network_not_avaluable, callbackContext);
                }

                @Override
                public void fail(int errorCode, String errorMsg) {
                    EmployeeJsonUtil.sendErrorResource(R.string.network_not_avaluable, callbackContext);
                }
            });
        }
    }

    private void openRedEnvelopeDetail(String req) {
        // req is parsed as a JSON array into one RedEnvelopeRequest. If parsing yields null,
        // nothing opens.
        RedEnvelopeRequest redEnvelopeRequest = GsonHelper.fromJsonArray(req, RedEnvelopeRequest.class);
        if(redEnvelopeRequest != null) {
            Intent intent = RedEnvelopeDetailActivity.newIntentById(cordova.getActivity(), redEnvelopeRequest.mTransactionId);
            cordova.getActivity().startActivity(intent);
        }
    }

    private void requestPasswordAndPay(String args,CallbackContext callbackContext) {
        try {
            // Expected shape: [{"amount":1234,"display_name":"..."}]. Only the first element is
            // used. A missing or non-object element, or a missing amount, throws JSONException,
            // which the outer catch turns into error().
            JSONArray array = new JSONArray(args);
            final JSONObject json = array.getJSONObject(0);

            if (json == null) {
                callbackContext.error();
                return;
            }

            Fragment fragment = cordova.getFragment();
            if(null == fragment) {
                callbackContext.error();
                return;
            }

            FragmentManager fm = fragment.getFragmentManager();
            if(null == fm) {
                callbackContext.error();
                return;
            }

            // display_name is optional (optString gives "" when absent), but amount is required.
            final String display_name = json.optString("display_name");
            final long amount = json.getLong("amount");
            PayPasswordDialog payPasswordDialog=new PayPasswordDialog();
            payPasswordDialog.setData(PayPasswordDialog.PayPasswordMode.MODE_TRANSACTION, RedEnvelopeHelper.formatMoney(amount),display_name);
            payPasswordDialog.setOnPasswordInputDoneListener(password -> {
                payPasswordDialog.dismiss();
                try {
                    // The password is written into the same object, so the submitted payload keeps
                    // every caller field plus "password".
                    json.put("password",password);
                    submitPayment(json,callbackContext);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackContext.error();
                }
            });
            payPasswordDialog.show(fm,"inputPayPassword");

        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void submitPayment(JSONObject payload,CallbackContext callbackContext) {
        // The loading dialog is shown before the task starts and dismissed in onPaymentResult on
        // the UI thread.
        LoadingDialog2 loadingDialog = new LoadingDialog2(cordova.getActivity());
        loadingDialog.show(false);
        new AsyncTask<Void, Void, ApiResponse>(){
            @Override
            protected ApiResponse doInBackground(Void... voids) {
                // The network call runs on the executor thread with the payload serialized to a
                // string.
                return WalletApi.postTransaction(AtworkApplication.baseContext, payload.toString()
                );
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                onPaymentResult(apiResponse);
            }

            private void onPaymentResult(ApiResponse apiResponse) {
                loadingDialog.dismiss();
                // Success needs both isSuccess() and a result that parses as a JSON object. A
                // successful response whose body is not an object falls through to error().
                if (apiResponse.isSuccess()) {
                    try {
                        JSONObject response = new JSONObject(apiResponse.result);
                        callbackContext.success(response);
                        return;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                callbackContext.error();
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }
}
