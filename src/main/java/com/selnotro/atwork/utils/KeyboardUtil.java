package com.selnotro.atwork.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers.
 */
public class KeyboardUtil {

    /** The "@name " text drawn as a bitmap, so the @ in the input field is deleted as one piece. */
    public static Bitmap createAtBitmap(Activity activity, String name) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(16 * activity.getResources().getDisplayMetrics().scaledDensity);
        paint.setColor(Color.rgb(0x1a, 0x73, 0xe8));
        Paint.FontMetrics fm = paint.getFontMetrics();
        int width = Math.max(1, (int) Math.ceil(paint.measureText(name)));
        int height = Math.max(1, (int) Math.ceil(fm.descent - fm.ascent));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(name, 0, -fm.ascent, paint);
        return bitmap;
    }

    /** Text with the shown "@all" label (at_all_group) replaced by the plain "@all". */
    public static String convertAtAllText(String text) {
        String label = "@" + com.selnotro.atwork.AtworkApplication.getResourceString(com.selnotro.atwork.R.string.at_all_group);
        return null == text ? null : text.replace(label, "@all");
    }

    /**
     * Hides the soft keyboard from the activity's focused view, if there is one.
     */
    public static void hideKeyboard(Activity activity) {
        if (null == activity) {
            return;
        }
        View focused = activity.getCurrentFocus();
        if (null == focused) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    /**
     * Hides the soft keyboard from the given field.
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = null == activity ? null : (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm && null != view) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Focuses the field and shows the soft keyboard for it.
     */
    public static void showKeyboard(Activity activity, View view) {
        InputMethodManager imm = null == activity ? null : (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm && null != view) {
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Whether a phone call (ringing or off hook) holds the device.
     */
    public static boolean isInSystemCall() {
        android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) com.selnotro.atwork.AtworkApplication.baseContext.getSystemService(Context.TELEPHONY_SERVICE);
        return null != tm && android.telephony.TelephonyManager.CALL_STATE_IDLE != tm.getCallState();
    }

    /**
     * A dialog telling that the permission is needed; the caller sets its text and buttons.
     */
    public static com.selnotro.atwork.component.alertdialog.AtworkAlertDialog createPermissionDialog(Context context, String permission) {
        return new com.selnotro.atwork.component.alertdialog.AtworkAlertDialog(context, com.selnotro.atwork.component.alertdialog.AtworkAlertDialog.Type.SIMPLE)
                .setContentText(context.getString(com.selnotro.atwork.R.string.require_auth_content_need_reload, context.getString(com.selnotro.atwork.R.string.app_name), permission, ""));
    }

    /**
     * Whether new messages show in a floating tip over other screens (a setting of the user).
     */
    public static boolean shouldShowFloatTip(Context context) {
        return com.selnotro.atwork.infrastructure.utils.PreferenceUtil.getBoolean(context, "SP_FLOAT_TIP", "FLOAT_TIP_SHOWN", false);
    }

    /**
     * Whether the about page holds news the user has not opened yet (its row then shows a mark).
     */
    public static boolean isAboutHidden(Context context) {
        return com.selnotro.atwork.infrastructure.utils.PreferenceUtil.getBoolean(context, "SP_ABOUT", "ABOUT_HIDDEN", false);
    }

    /**
     * The names of the files in the login user's download folder; empty when there are none.
     */
    public static String[] getDownloadedFileNames(Context context) {
        String username = com.selnotro.atwork.infrastructure.shared.LoginUserInfo.getInstance().getLoginUserUserName(context);
        String[] names = new java.io.File(com.selnotro.atwork.infrastructure.utils.FileUtils.getInstance().getUserDownloadPath(username)).list();
        return null == names ? new String[0] : names;
    }

    /** The label of an info field: its alias, else the property name. */
    public static String getSchemaLabel(com.selnotro.atwork.infrastructure.model.employee.DataSchema schema) {
        return null != schema.mAlias && !schema.mAlias.isEmpty() ? schema.mAlias : schema.mProperty;
    }

    /** A touch on the view hides the soft keyboard; its click still goes to its own listener. */
    public static void hideOnClick(View view) {
        view.setOnTouchListener((v, event) -> {
            if (android.view.MotionEvent.ACTION_UP == event.getAction() && v.getContext() instanceof Activity) {
                hideKeyboard((Activity) v.getContext());
            }
            return false;
        });
    }

    /** Tells the user that the permission was denied, so the action can't be done. */
    public static void showPermissionDeniedTip(Context context, String permission) {
        ToastUtil.showToast(context.getString(com.selnotro.atwork.R.string.permission_denied_tip, permission));
    }

    /** The same as a dialog with a way to the app's settings. */
    public static void showPermissionDeniedAlert(Context context, String permission) {
        createPermissionDialog(context, permission).show();
    }

    /** Hides the keyboard of the activity, if it is still there. */
    public static void hideKeyboardSafely(java.lang.ref.WeakReference<Activity> activityRef) {
        Activity activity = null == activityRef ? null : activityRef.get();
        if (null != activity && !activity.isFinishing()) {
            hideKeyboard(activity);
        }
    }
}
