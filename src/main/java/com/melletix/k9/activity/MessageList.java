package com.melletix.k9.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.support.BaseActivity;

/**
 * The mail list of one folder of a mail account, given by the "account" and "folder" extras.
 * For now it shows which account and folder it was opened for.
 */
public class MessageList extends BaseActivity {

    public static final String EXTRA_ACCOUNT = "account";

    public static final String EXTRA_FOLDER = "folder";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_message_list);

        String account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        String folder = getIntent().getStringExtra(EXTRA_FOLDER);

        TextView titleView = findViewById(R.id.title_bar_common_title);
        titleView.setText(folder);
        TextView accountView = findViewById(R.id.tv_mail_account);
        accountView.setText(account);
        findViewById(R.id.title_bar_common_back).setOnClickListener(v -> onBackPressed());
    }
}
