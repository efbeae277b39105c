/*
 * Holds small helpers for the call screens: a dp-to-pixel conversion, a one-time hint whose shown
 * flag lives in the default shared preferences, and AlertDialog builders for confirmations and
 * plain lists.
 */
package com.selnotro.atwork.modules.voip.ringing.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.widget.Toast;

import com.selnotro.atwork.R;

import java.util.List;

/**
 * Sizes and the plain dialogs of the call screens.
 */
public class DensityUtils {

    /**
     * The key under which showHint records that the hint was shown; nothing here ever resets it.
     */
    private static final String KEY_HINT_SHOWN = "voip_video_swipe_hint_shown";

    public static float dp2px(Context context, float dp) {
        // Scales by the screen's density, so 16 dp gives 32 px on a screen with density 2.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Whether the hint that group videos are swiped through was shown once.
     */
    public static boolean hasShownHint(Context context) {
        // This is false until showHint has run once on this install.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_HINT_SHOWN, false);
    }

    public static void showHint(Context context) {
        Toast.makeText(context, R.string.tangsdk_view_video_text, Toast.LENGTH_SHORT).show();
        // apply writes to disk later, but the in-memory value changes at once, so hasShownHint
        // sees true right away.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_HINT_SHOWN, true).apply();
    }

    /**
     * A null cancel text shows the default cancel button.
     */
    public static void showConfirmDialog(String title, String message, String okText, String cancelText, Context context,
                                         DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener,
                                         boolean cancelable) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(okText, okListener)
                .setNegativeButton(null != cancelText ? cancelText : context.getString(R.string.tangsdk_cancel_btn_title), cancelListener)
                .show();
    }

    public static void showListDialog(String title, List<String> items, Context context, DialogInterface.OnClickListener listener) {
        // The listener receives the tapped item's index in the list's order, and a tap also closes
        // the dialog.
        new AlertDialog.Builder(context).setTitle(title).setItems(items.toArray(new String[0]), listener).show();
    }
}
