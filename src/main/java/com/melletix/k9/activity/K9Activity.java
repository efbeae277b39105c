package com.melletix.k9.activity;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The base of the mail screens, with the plain column of fields and buttons most of them show.
 */
public class K9Activity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        com.melletix.k9.helper.LockScreenHelper.showLockScreenIfNeeded(this);
    }

    /**
     * Leaving a mail screen is leaving the app's screen: the time the code-lock timeout counts
     * from, and a lock check due when a mail screen comes back.
     */
    @Override
    protected void onPause() {
        super.onPause();
        com.selnotro.atwork.infrastructure.shared.LoginUserInfo.getInstance().mLastCodeLockTime = System.currentTimeMillis();
        com.selnotro.atwork.infrastructure.shared.ScreenLockSettings.setLockState(this, true);
    }

    /**
     * A column to add views to, set as the screen's content (scrolling when scroll is set).
     */
    protected LinearLayout createColumn(boolean scroll) {
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        column.setPadding(padding, padding, padding, padding);
        if (scroll) {
            ScrollView scrollView = new ScrollView(this);
            scrollView.addView(column);
            setContentView(scrollView);
        } else {
            setContentView(column);
        }
        return column;
    }

    public static EditText addEdit(ViewGroup parent, int id, String hint, boolean password) {
        EditText edit = new EditText(parent.getContext());
        edit.setId(id);
        edit.setHint(hint);
        if (password) {
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        parent.addView(edit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return edit;
    }

    public static TextView addText(ViewGroup parent, int id, String text) {
        TextView view = new TextView(parent.getContext());
        view.setId(id);
        view.setText(text);
        parent.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    public static Button addButton(ViewGroup parent, int id, String text, View.OnClickListener listener) {
        Context context = parent.getContext();
        Button button = new Button(context);
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(listener);
        parent.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return button;
    }
}
