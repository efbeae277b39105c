/*
 * Lets the user choose POP3, IMAP, WebDAV or Exchange EWS for an account loaded by UUID, rewrites
 * the account's store URI to the matching scheme and moves on to the next setup screen. For POP3
 * and IMAP it also rewrites the transport URI. When the organization settings name a type,
 * onCreate runs that setup at once without waiting for a click. Each setup method keeps the old
 * URI's user info, host and port and drops path, query and fragment. A URI error is shown as a
 * toast and the screen stays open, while backing out deletes the account and restarts basic setup.
 */
package com.melletix.k9.activity.setup;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.selnotro.eim.android.k9master.R;
import com.melletix.k9.Account;
import com.melletix.k9.Preferences;
import com.melletix.k9.ToastHelper;
import com.melletix.k9.activity.K9Activity;
import com.melletix.k9.helper.OrganizationSettingsHelper;

import java.net.URI;
import java.util.ArrayList;

public class AccountSetupAccountType extends K9Activity implements View.OnClickListener {
    private Account mAccount;

    /**
     * Read from the intent and forwarded only to AccountSetupIncoming; the EWS path does not pass
     * it on.
     */
    private boolean makeDefault;
    /**
     * Null when started through launchSetup; passed to the next screen unchanged.
     */
    private ArrayList<String> attachmentPaths;

    public static void launchSetup(Context context, Account account, boolean makeDefault) {
        Intent i = new Intent(context, AccountSetupAccountType.class);
        i.putExtra("account", account.getUuid());
        i.putExtra("makeDefault", makeDefault);
        context.startActivity(i);
    }

    public static void launchSetupWithAttachments(Context context, Account account, boolean makeDefault, ArrayList<String> attachmentPaths) {
        Intent i = new Intent(context, AccountSetupAccountType.class);
        i.putExtra("account", account.getUuid());
        i.putExtra("makeDefault", makeDefault);
        i.putStringArrayListExtra("ATTACHMENT_PATH", attachmentPaths);
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.account_setup_account_type);

        findViewById(R.id.pop).setOnClickListener(this);
        findViewById(R.id.imap).setOnClickListener(this);
        findViewById(R.id.webdav).setOnClickListener(this);
        findViewById(R.id.exchange_ews).setOnClickListener(this);

        String accountUuid = getIntent().getStringExtra("account");
        mAccount = Preferences.getInstance(this).getAccount(accountUuid);
        makeDefault = getIntent().getBooleanExtra("makeDefault", false);

        attachmentPaths = getIntent().getStringArrayListExtra("ATTACHMENT_PATH");

        ActionBar actionBar = getActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            Drawable drawableIC = getResources().getDrawable(R.drawable.navigation);
            actionBar.setIcon(drawableIC);
            Drawable drawableBG = getResources().getDrawable(R.drawable.Actionbar_display_home_bg);
            actionBar.setBackgroundDrawable(drawableBG);
        }

        TextView actionBarTitle = findViewById(Resources.getSystem().getIdentifier("action_bar_title", "id", "android"));
        if (actionBarTitle != null) {
            actionBarTitle.setTextColor(getResources().getColor(R.color.actionbar_text_color));
        }

        // Preconfigured organization settings: 1 = IMAP, 2 = POP3, 3 = Exchange EWS
        int settings = OrganizationSettingsHelper.getSettingsType(this, mAccount);
        // Any other value leaves the choice to the user's click.
        if(settings == 1) {
            setupImap();
        } else if (settings == 2) {
            setupPop3();
        } else if (settings == 3) {
            setupExchangeEws();
        }

	}

    private void setupPop3(){
        try {
            URI oldUri = new URI(mAccount.getStoreUri());
            // A port of -1 is left out of the new URI; an old URI with host mail.example.com and
            // port 995 becomes pop3+ssl+://, then the old user info, @mail.example.com:995.
            URI newUri = new URI("pop3+ssl+", oldUri.getUserInfo(), oldUri.getHost(),
                    oldUri.getPort(), null, null, null);
            mAccount.setStoreUri(newUri.toString());
            URI oldTranUri = new URI(mAccount.getTransportUri());
            // The outgoing side is switched to smtp+tls+ the same way and keeps its own user info,
            // host and port.
            URI newTranUri = new URI("smtp+tls+", oldTranUri.getUserInfo(),
                    oldTranUri.getHost(), oldTranUri.getPort(), null, null, null);
            mAccount.setTransportUri(newTranUri.toString());

            AccountSetupIncoming.actionIncomingSettings(this, mAccount, makeDefault, attachmentPaths);
            finish();
        } catch (Exception e) {
            showUriError(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The account created for this setup is deleted on the way back so that a half-configured
        // account is not kept, and basic setup starts again.
        super.onBackPressed();
        if(mAccount != null){
            Preferences.getInstance(AccountSetupAccountType.this).deleteAccount(mAccount);
        }
        AccountSetupBasics.actionNewAccount(this);
        finish();
    }

    private void setupImap(){
        try {
            URI oldUri = new URI(mAccount.getStoreUri());
            URI newUri = new URI("imap+ssl+", oldUri.getUserInfo(), oldUri.getHost(),
                    oldUri.getPort(), null, null, null);
            mAccount.setStoreUri(newUri.toString());
            URI oldTranUri = new URI(mAccount.getTransportUri());
            URI newTranUri = new URI("smtp+tls+", oldTranUri.getUserInfo(),
                    oldTranUri.getHost(), oldTranUri.getPort(), null, null, null);
            mAccount.setTransportUri(newTranUri.toString());

            AccountSetupIncoming.actionIncomingSettings(this, mAccount, makeDefault, attachmentPaths);
            finish();
        } catch (Exception e) {
            showUriError(e);
        }
    }

    private void setupWebdav(){
        try {
            URI oldUri = new URI(mAccount.getStoreUri());
            URI newUri = new URI("webdav+ssl+", oldUri.getUserInfo(), oldUri.getHost(),
                    oldUri.getPort(), null, null, null);
            // WebDAV leaves the transport URI as it was.
            mAccount.setStoreUri(newUri.toString());
            AccountSetupIncoming.actionIncomingSettings(this, mAccount, makeDefault, attachmentPaths);
            finish();
        } catch (Exception e) {
            showUriError(e);
        }
    }

    private void setupExchangeEws(){
        try {
            URI oldUri = new URI(mAccount.getStoreUri());
            // Uses the raw, still percent-encoded user info, where the other setup methods pass
            // the decoded form.
            URI newUri = new URI("exchangeEws", oldUri.getRawUserInfo(), oldUri.getHost(),
                    oldUri.getPort(), null, null, null);
            mAccount.setStoreUri(newUri.toString());
            
            // EWS skips AccountSetupIncoming; AccountEwsSetup collects the server itself and gets
            // only the account and attachment paths.
            AccountEwsSetup.launchWithAttachments(this, mAccount, attachmentPaths);
            finish();
        } catch (Exception e) {
            showUriError(e);
        }
    }
    
	@Override
	public void onClick(View v) {
        // Each button maps to one setup method; the organization-chosen path in onCreate calls the
        // same methods.
        int id = v.getId();
        if (id == R.id.pop) {
            setupPop3();
        } else if (id == R.id.imap) {
            setupImap();
        } else if (id == R.id.webdav) {
            setupWebdav();
        } else if (id == R.id.exchange_ews) {
            setupExchangeEws();
        }
	}

    private void showUriError(Exception e) {
        Log.e("k9", "Failure", e);
        String errorMessage = getString(R.string.account_setup_bad_uri, e.getMessage());
        ToastHelper.showErrorToast(getApplication(),errorMessage);
    }
}
