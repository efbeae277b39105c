package com.selnotro.atwork.modules.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selnotro.atwork.R;
import com.selnotro.atwork.support.AtworkBaseActivity;

/**
 * The main screen the user lands on after login.
 */
public class MainActivity extends AtworkBaseActivity {

    public static final String DATA_FROM_LOGIN = "DATA_FROM_LOGIN";

    /**
     * Brings the main screen back on top of the task, closing the screens above it.
     *
     * @param fromLogin whether the user comes straight from logging in
     */
    public static Intent createIntent(Context context, boolean fromLogin) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(DATA_FROM_LOGIN, fromLogin);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
