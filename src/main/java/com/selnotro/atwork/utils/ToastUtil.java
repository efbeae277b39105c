/*
 * Shows short messages in one of two ways. They can be broadcast over LocalBroadcastManager with
 * ErrorCode.TOAST_ACTION for a receiver to display, or shown directly as a centered Toast inflated
 * from R.layout.toast. Direct display keeps a single static Toast: each new toast cancels the
 * previous one, and a Handler callback cancels it after the chosen duration and clears
 * toastShowing. While a toast is showing, showToast drops a request whose text equals the current
 * view's tag. The Handler binds to the calling thread's Looper, so direct display must come from a
 * thread that has one, normally the main thread.
 */
package com.selnotro.atwork.utils;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.support.ErrorCode;

public class ToastUtil {

    /**
     * The most recently created toast; it is replaced on every display and compared by identity in
     * the delayed cancel.
     */
    private static Toast toast;
    /**
     * True from show until the delayed cancel of that same toast runs; it gates the duplicate
     * check.
     */
    private static boolean toastShowing = false;

    public static void showToastById(int resId) {
        // Unlike showFormattedToastById, this goes through the broadcast rather than showToast.
        broadcastToast(AtworkApplication.getResourceString(resId));
    }

    public static void broadcastToast(String content){
        Intent intent = new Intent(ErrorCode.TOAST_ACTION);
        intent.putExtra(ErrorCode.TOAST_CONTENT, content);

        LocalBroadcastManager.getInstance(AtworkApplication.baseContext).sendBroadcast(intent);
    }


    public static void showFormattedToastById(int resId, Object... objArray) {
        ToastUtil.showToast(AtworkApplication.getResourceString(resId, objArray));
    }

    public static void showToast(final String toastContent) {

        // Failures during inflation or display are printed and swallowed here; showLongToast has
        // no such guard.
        try {
            View view = View.inflate(AtworkApplication.baseContext, R.layout.toast, null);

            if(toast != null) {

                if(toastShowing) {

                    View currentView = toast.getView();

                    // The tag holds the text of the showing toast; it is set at creation and
                    // cleared to an empty string on expiry.
                    String currentContent = (String) currentView.getTag();

                    if(currentContent != null && currentContent.equals(toastContent)) {
                        return;
                    }
                }
            }


            view.setTag(toastContent);
            setToastText(toastContent, view, -1);
            showToastView(view, Toast.LENGTH_SHORT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void showLongToast(final String toastContent) {

        View view = View.inflate(AtworkApplication.baseContext, R.layout.toast, null);
        setToastText(toastContent, view, -1);
        showToastView(view, Toast.LENGTH_LONG);
    }

    private static void showToastView(View view, int duration) {
        displayToast(view, duration);
    }

    private static void displayToast(View view, int duration) {
        if (toast != null) {
            toast.cancel();
        }

        toast = new Toast(AtworkApplication.baseContext);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(view);
        showToastWithDuration(duration);
    }

    private static void showToastWithDuration(int duration) {

        //default duration
        int actualDuration = 2000;


        // LENGTH_SHORT maps to 2000 ms and LENGTH_LONG to 3500 ms. Any other non-negative value is
        // used as milliseconds, e.g. 5000 keeps the toast for 5 s, and a negative value keeps
        // 2000.
        if(duration != Toast.LENGTH_SHORT) {

            if(Toast.LENGTH_LONG == duration) {

                actualDuration = 3500;

            } else {

                if(duration >= 0) {
                    actualDuration = duration;
                }
            }
        }

        if(actualDuration > 0) {


            toast.show();
            toastShowing = true;



            final Toast shownToast = toast;
            new Handler().postDelayed(() -> {
                // A newer toast replaces the static field, so this check stops an older callback
                // from cancelling it; e.g. a toast shown 1 s after another is not cut short by the
                // first one's timer.
                if (toast != null && toast == shownToast) {
                    View currentView = toast.getView();
                    // Clearing the tag keeps the duplicate check from matching a toast that is
                    // gone.
                    currentView.setTag("");
                    toast.cancel();

                    toastShowing = false;
                }

            }, actualDuration);

        }
    }

    private static void setToastText(String toastContent, View view, int position) {
        TextView textView = view.findViewById(R.id.toast_desc);
        textView.setText(toastContent);

    }
}
