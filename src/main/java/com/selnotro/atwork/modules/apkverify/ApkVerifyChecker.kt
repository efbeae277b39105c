/*
 * Checks in the background whether the installed app passes a server-side verification, and if it
 * does not, blocks the activity with a dialog whose only button ends the process. checkApkVerify
 * wraps the activity in a VerifyResultCallback and passes it to requestVerifyInfo. That method
 * runs ApkVerifyTask only after all of its gates pass. The task delivers null, true or false on
 * the main thread. lastCheckTime is shared state: the task sets it and requestVerifyInfo reads it
 * to throttle checks.
 */
package com.selnotro.atwork.modules.apkverify

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.AsyncTask
import android.os.Process
import android.view.KeyEvent
import com.selnotro.atwork.AtworkApplication
import com.selnotro.atwork.R
import com.selnotro.atwork.api.sdk.secure.ApkVerifier
import com.selnotro.atwork.api.sdk.secure.model.response.ApkVerifyInfoResponse
import com.selnotro.atwork.component.alertdialog.AlertDialogCallbacks
import com.selnotro.atwork.component.alertdialog.AtworkAlertDialog
import com.selnotro.atwork.infrastructure.BaseApplication
import com.selnotro.atwork.infrastructure.support.AppConfigSettingsHelper
import com.selnotro.atwork.infrastructure.utils.NetworkUtil
import com.selnotro.atwork.manager.b.SuccessCallback
import com.selnotro.atwork.support.BaseActivity
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ApkVerifyChecker {

    /**
     * -1 means no check has succeeded yet, so the first gap is about the current epoch time in
     * milliseconds and the check runs unless the interval is at least that large.
     */
    private var lastCheckTime = -1L
    /**
     * A single thread, so queued verify tasks run one after another.
     */
    private val executor: ExecutorService = Executors.newFixedThreadPool(1)

    fun checkApkVerify(baseActivity: BaseActivity) {
        val callback = VerifyResultCallback(baseActivity)
        requestVerifyInfo(callback)
    }

    private fun initAndShowDialog(dialog: AtworkAlertDialog, activity: BaseActivity) {
        dialog.setContent(R.string.chaos_tip)
        dialog.setCanceledOnTouchOutside(false)
        dialog.hideCancelButton().setOnConfirmListener(ExitOnConfirmListener)
        dialog.setOnKeyListener(BackKeyListener)

        // The dialog is set up before this check but is shown only while the activity can still
        // host it.
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }

        dialog.show()
    }

    @SuppressLint("StaticFieldLeak")
    private fun requestVerifyInfo(callback: SuccessCallback<Boolean>) {
        // Each early return skips both the task and the callback, so no dialog appears in debug
        // builds, offline, or when app checking is disabled.
        if (BaseApplication.sIsDebug) {
            return
        }

        if (!NetworkUtil.isNetworkAvailable(AtworkApplication.baseContext)) {
            return
        }

        if (!AppConfigSettingsHelper.isAppCheckEnable) {
            return
        }

        // skip while the last successful check is still within the configured interval
        if (AppConfigSettingsHelper.getAppCheckInterval() >= System.currentTimeMillis() - lastCheckTime) {
            return
        }

        ApkVerifyTask(callback).executeOnExecutor(executor)
    }

    private class VerifyResultCallback(private val activity: BaseActivity) : SuccessCallback<Boolean> {
        override fun onSuccess(result: Boolean?) {
            handleResult(result)
        }

        fun handleResult(result: Boolean?) {
            // Only an explicit false shows the dialog; null (network failure) and true are
            // ignored.
            if (result == false) {
                val existDialog = activity.verifyLegalAlertDialog

                if (existDialog?.isShowing == true) {
                    return
                }

                // The activity's own dialog is reused when it has one, otherwise a new SIMPLE
                // dialog is built, and both are reconfigured before showing.
                val dialog = existDialog ?: AtworkAlertDialog(activity, AtworkAlertDialog.Type.SIMPLE)
                initAndShowDialog(dialog, activity)
            }
        }
    }

    private object ExitOnConfirmListener : AlertDialogCallbacks.AlertDialogCallback {
        override fun onClick(dialog: AtworkAlertDialog?) {
            // This ends the app's own process, the dialog's only exit since its cancel button is
            // hidden.
            Process.killProcess(Process.myPid())
        }
    }

    // consumes the back key so the dialog cannot be dismissed
    private object BackKeyListener : DialogInterface.OnKeyListener {
        override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
            return KeyEvent.KEYCODE_BACK == keyCode
        }
    }

    class ApkVerifyTask(private val callback: SuccessCallback<Boolean>) : AsyncTask<Void, Void, Boolean?>() {
        override fun doInBackground(vararg params: Void?): Boolean? {
            return checkApkVerifyInfo(*params)
        }

        override fun onPostExecute(result: Boolean?) {
            deliverResult(result)
        }

        // null when the request itself failed, true when verify info was returned, otherwise false
        protected fun checkApkVerifyInfo(vararg params: Void?): Boolean? {
            val response = ApkVerifier.verifyApk(AtworkApplication.baseContext)
            if (!response.isNetSuccess()) {
                return null
            }

            // A request that the server rejected, or one that returned no verify infos, falls
            // through to false.
            if (response.isRequestSuccess()) {
                val result = (response.resultResponse as ApkVerifyInfoResponse).getVerifyInfos()
                if (result.isNotEmpty()) {
                    // Only this branch refreshes the throttle, so a false or null outcome lets the
                    // next call check again at once.
                    lastCheckTime = System.currentTimeMillis()
                    return true
                }
            }
            return false
        }

        protected fun deliverResult(result: Boolean?) {
            callback.onSuccess(result)
        }
    }


}
