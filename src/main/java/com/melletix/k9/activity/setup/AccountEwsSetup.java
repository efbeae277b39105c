/*
 * Collects an Exchange EWS username, password and server URL for an account looked up by the UUID
 * in the launching intent, verifies them on a worker thread and then opens the account options
 * screen. initData fills the form from the stored store URI and the account's email address. For
 * an organization account opened without ACTION_EDIT, it fills the form from the organization's
 * email settings and submits at once unless the intent flagged an auth error. On an authentication
 * failure the check advances settingsIndex and reruns initData, so organization settings entries
 * are tried one after another before an error dialog appears.
 */
package com.melletix.k9.activity.setup;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnotro.atwork.infrastructure.model.organizationSetting.EmailSettings;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.eim.android.k9master.R;
import com.melletix.k9.Account;
import com.melletix.k9.Preferences;
import com.melletix.k9.ToastHelper;
import com.melletix.k9.activity.K9Activity;
import com.melletix.k9.activity.setup.AccountSetupCheckSettings.CheckDirection;
import com.melletix.k9.controller.MessagingController;
import com.melletix.k9.controller.MessagingListener;
import com.melletix.k9.helper.OrganizationSettingsHelper;
import com.melletix.k9.mail.AuthenticationFailedException;
import com.melletix.k9.mail.CertificateValidationException;
import com.melletix.k9.mail.ConnectionSecurity;
import com.melletix.k9.mail.Folder;
import com.melletix.k9.mail.ServerSettings;
import com.melletix.k9.mail.StoreUris;
import com.melletix.k9.mail.TransportUris;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Prompts the user for the Exchange (EWS) username, password and server,
 * then checks the settings and continues with the account options.
 */
public class AccountEwsSetup extends K9Activity{

	private EditText usernameField;
	private EditText passwordField;
	private EditText serverField;
	private TextView clientCertificateLabel;
	private CheckBox compressionMobile;
	private CheckBox compressionWifi;
	private CheckBox compressionOther;
	private CheckBox syncCalendar;
	private Button nextButton;
	
	private Account mAccount;
	/**
	 * Decides in onBackPressed whether backing out deletes the account; only createIntent sets the
	 * "isNew" extra, so other launches keep the default true.
	 */
	private boolean isNew = true;
	/**
	 * Read from the AUTH_ERROR extra; when true, initData still fills organization settings but
	 * skips the automatic submit.
	 */
	private boolean authError = false;
	/**
	 * Created with the activity on the UI thread, so showErrorDialog can post dialog code to that
	 * thread from the check thread.
	 */
	private Handler mHandler = new Handler();
	private ProgressDialog progressDialog;
	private Thread checkThread;
	/**
	 * Set in onDestroy and read by the check thread and posted runnables to stop further work and
	 * UI changes once the activity is gone.
	 */
	private boolean mDestroyed;
	private boolean mCanceled;
	
	private ProgressBar progressBar;
	private ArrayList<String> attachmentPaths;
	/**
	 * Index into the organization email settings list used to fill the form; it is only
	 * incremented, once per authentication failure, and never reset in this activity instance.
	 */
	private int settingsIndex = 0;
	
	/**
	 * Sets neither ACTION_EDIT nor the isNew or AUTH_ERROR extras, so the account counts as new
	 * and an organization account may be submitted automatically.
	 */
	public static void launchWithAttachments(Activity fromActivity, Account account, ArrayList<String> paths) {
		Intent intent = new Intent(fromActivity, AccountEwsSetup.class);
		intent.putExtra("account", account.getUuid());
		intent.putStringArrayListExtra("ATTACHMENT_PATH", paths);
		fromActivity.startActivity(intent);
	}

	/**
	 * ACTION_EDIT turns off the organization auto-fill, the auto-submit and the retry across
	 * settings entries.
	 */
	public static Intent createIntent(Context context, Account account, boolean isNew,boolean hasError) {
		Intent intent = new Intent(context, AccountEwsSetup.class);
		intent.setAction(Intent.ACTION_EDIT);
		intent.putExtra("isNew", isNew);

		intent.putExtra("account", account.getUuid());
		intent.putExtra("AUTH_ERROR", hasError);
		return intent;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_setup_ews);
		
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
        // Finds the platform's own action bar title view by name; when it is not found, the text
        // colour is simply not applied.
        TextView actionBarTitle = findViewById(Resources.getSystem().getIdentifier("action_bar_title", "id", "android"));
        if (actionBarTitle != null) {
            actionBarTitle.setTextColor(getResources().getColor(R.color.actionbar_text_color));
        }
        
        // May be null; it is only passed on to AccountSetupOptions after a successful check.
        attachmentPaths = getIntent().getStringArrayListExtra("ATTACHMENT_PATH");
        
        usernameField = findViewById(R.id.account_username);
		passwordField = findViewById(R.id.account_password);
		clientCertificateLabel = findViewById(R.id.account_ews_server_label);
		
		serverField = findViewById(R.id.account_server);
        
		compressionMobile = findViewById(R.id.compression_mobile);
        compressionWifi = findViewById(R.id.compression_wifi);
        compressionOther = findViewById(R.id.compression_other);
        syncCalendar = findViewById(R.id.sync_calendar);
        progressBar = findViewById(R.id.progress);

        nextButton = findViewById(R.id.next);

        registerListener();

        initData();
	}

	private void registerListener() {
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitForm();	
			}
		});
	}

	private void initData() {
		String accountUuid = getIntent().getStringExtra("account");
		mAccount = Preferences.getInstance(this).getAccount(accountUuid);
		
		isNew = getIntent().getBooleanExtra("isNew", true);
		authError = getIntent().getBooleanExtra("AUTH_ERROR",false);

		try {
			// Decoding the stored URI can throw; the catch below reports it as a toast and leaves
			// the rest of the form unfilled.
			ServerSettings settings = StoreUris.decodeStoreUri(mAccount.getStoreUri());
			
			if(settings.password != null){
				passwordField.setText(settings.password);
			}

            compressionMobile.setChecked(mAccount.useCompression("MOBILE"));
            compressionWifi.setChecked(mAccount.useCompression("WIFI"));
            compressionOther.setChecked(mAccount.useCompression("OTHER"));
            syncCalendar.setChecked(true);
            
            String emailAddress = mAccount.getEmail();
			
	        // Without a usable address the username and server stay unfilled and no automatic
	        // check runs.
	        if (TextUtils.isEmpty(emailAddress) || !emailAddress.contains("@")) {
	            return;	            
	        }
	        
	        String[] emailParts = emailAddress.split("@");
	        String domain = emailParts[1];
	        
			// The stored username only decides whether the field is filled; the value shown is the
			// local part of the email address.
			if(settings.username != null){
				usernameField.setText(emailParts[0]);
			}
            boolean isAutoCheck = (OrganizationSettingsHelper.isOrganizationAccount(this, mAccount) && !Intent.ACTION_EDIT.equals(getIntent().getAction()));
			if (isAutoCheck) {
				List<EmailSettings> emailSettingsList = OrganizationSettingsHelper.getEmailSettings(this, mAccount.getEmail());
				if (emailSettingsList != null) {
					// fullEmailAsUsername chooses between the whole address and its local part for
					// the entry at the current settingsIndex.
					if (emailSettingsList.get(settingsIndex).fullEmailAsUsername) {
						usernameField.setText(mAccount.getEmail());
					}else {
						usernameField.setText(mAccount.getEmail().split("@")[0]);
					}

					serverField.setText(emailSettingsList.get(settingsIndex).serverUrl);
				}
			} else {
				serverField.setText("https://mail." + domain + "/ews/exchange.asmx");
			}

			// With authError set, the form stays open for editing instead of being submitted
			// again.
			if (isAutoCheck && !authError) {
				submitForm();
			}
		} catch (Exception e) {
			showUriError(e);
		}
	}
	
	private void submitForm() {
    	String username = usernameField.getText().toString();
    	String password = passwordField.getText().toString();
    	String server = serverField.getText().toString();
    	
    	// On failure a toast names the first empty field, and no check thread is started.
    	if (!validateInput(username, password, server)) {
    		return;
    	}
    	
    	startSettingsCheck(username, password, server);
	}
	
	private boolean validateInput(String username, String password, String server) {
		if (TextUtils.isEmpty(username)) {
			ToastHelper.showToast(this, getString(R.string.account_setup_username_not_empty));
			return false;
		}
		
		if (TextUtils.isEmpty(password)) {
			ToastHelper.showToast(this, getString(R.string.account_setup_password_not_empty));
			return false;
		}
		
		return true;
	}
	
	/**
	 * Builds ExchangeEws settings with fixed port 443 and the server URL also stored under the
	 * ServerApi extra, then writes them as both store and transport URI so incoming and outgoing
	 * share them. The calendar checkbox is stored as the SYNC_CAL compression flag.
	 */
	private void saveAccountSettings(String username, String password, String server){
		Map<String ,String> mExtra = new HashMap<>();
		mExtra.put("ServerApi",server);
		ServerSettings settings = new ServerSettings("ExchangeEws", server, 443, ConnectionSecurity.NONE, null,
				username, password, mExtra);
		
		mAccount.setStoreUri(StoreUris.createStoreUri(settings));
		mAccount.setTransportUri(TransportUris.createTransportUri(settings));

        mAccount.setCompression("MOBILE", compressionMobile.isChecked());
        mAccount.setCompression("WIFI", compressionWifi.isChecked());
        mAccount.setCompression("OTHER", compressionOther.isChecked());
        mAccount.setCompression("SYNC_CAL", syncCalendar.isChecked());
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
		// A new account is deleted and basic setup starts again; an existing account is left as it
		// is.
		if (isNew) {
			if(mAccount != null){
				Preferences.getInstance(this).deleteAccount(mAccount);
			}
			AccountSetupBasics.actionNewAccount(this);
			finish();
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Runs the whole check on a new thread; every UI change inside goes back through runOnUiThread
	 * or mHandler.
	 */
	private void startSettingsCheck(final String username, final String password, final String server) {
		checkThread = new Thread() {
			@Override
			public void run() {
				showProgress();
				
				// The account is updated before the check, so checkSettings and the folder and
				// inbox sync below use the values just entered.
				saveAccountSettings(username, password, server);
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				try {
					// Both flags are tested before and after the network steps; onDestroy sets
					// them together, so a destroyed activity opens no further screen.
					if(mDestroyed){
						return;
					}
					if(mCanceled){
						finish();
						return;
					}
					
					MessagingController mController = MessagingController.getInstance(getApplication());
					mController.clearCertificateErrorNotifications(AccountEwsSetup.this, mAccount,CheckDirection.INCOMING);
					mController.clearCertificateErrorNotifications(AccountEwsSetup.this, mAccount,CheckDirection.OUTGOING);
					
					// A failure here or in the folder listing and inbox sync ends up in one of the
					// catch blocks below.
					mAccount.getRemoteStore().checkSettings();
					
					boolean isSyncInboxFolder = true;
					MessagingController.getInstance(getApplication()).listFoldersSynchronous(mAccount, isSyncInboxFolder, null);
					
					MessagingController.getInstance(getApplication()).synchronizeMailbox(mAccount, mAccount.getInboxFolderName(),
							(MessagingListener) null, (Folder) null);
					
					if(mDestroyed){
						return;
					}
					if(mCanceled){
						finish();
						return;
					}
					
					mAccount.setDeletePolicy(2);
					hideProgress();
					
					AccountSetupOptions.actionOptions(AccountEwsSetup.this, mAccount, true, attachmentPaths);
					finish();
				} catch (AuthenticationFailedException e) {
					// A retry happens only outside ACTION_EDIT while a later entry exists: with
					// three entries, failures at index 0 and 1 move on to 1 and 2, and a failure
					// at 2 shows the dialog.
					List<EmailSettings> emailSettingsList = OrganizationSettingsHelper.getEmailSettings(AccountEwsSetup.this, mAccount.getEmail());
					// Try the next configured settings entry before reporting the failure
					if (emailSettingsList != null && settingsIndex < emailSettingsList.size() - 1
							&& !Intent.ACTION_EDIT.equals(getIntent().getAction())) {
						settingsIndex++;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// initData runs again on the UI thread with the new index and, if
								// the auto-check conditions still hold, submits again on a fresh
								// check thread.
								initData();
							}
						});
					}else{
						showErrorDialog(R.string.account_setup_failed_dlg_auth_message_fmt);
					}
				} catch (CertificateValidationException e) {
					// Certificate errors are logged and reported with the server error dialog.
					Log.e("k9", "Error while testing settings", e);
					showErrorDialog(R.string.account_setup_failed_dlg_server_message_fmt);
				} catch (Throwable t) {
					Log.e("k9", "Error while testing settings", t);
					Logger.error("k9", "k9 -> " + android.util.Log.getStackTraceString(t));
                    // Before Lollipop any other failure is reported as the service not being
                    // supported; from Lollipop on the general server error message is shown.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        showErrorDialog(R.string.account_exchange_service_not_support);
                    } else {
                        showErrorDialog(R.string.account_setup_failed_dlg_server_message_fmt);
                    }
                }	finally {
					// Runs on every exit path, including the early returns and the retry;
					// hideProgress does nothing if the dialog is not showing.
					hideProgress();
				}
			}
		};
		checkThread.start();
		
	}
	
	/**
	 * Posts to the UI thread and does nothing once the activity is destroyed; the only button
	 * closes the dialog and leaves the form open for editing.
	 */
	private void showErrorDialog(final int msgResId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mDestroyed){
                    return ;
                }
                progressBar.setIndeterminate(false);
                new AlertDialog.Builder(AccountEwsSetup.this)
                        .setTitle(getString(R.string.account_setup_failed_dlg_title))
                        .setMessage(getString(msgResId))
                        .setCancelable(false)
                        .setNeutralButton(
                                getString(R.string.account_setup_failed_dlg_edit_details_action),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
            }
        });
	}
	
	/**
	 * Shows the progress dialog on the UI thread.
	 */
    private void showProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog is created on first use and reused by later checks;
				// ProgressDialog.show already displays it, so the isShowing test avoids showing it
				// twice.
				if(progressDialog == null){
					progressDialog = ProgressDialog.show(AccountEwsSetup.this, "", "");
				}
				if(progressDialog.isShowing()){
					return;
				}
				progressDialog.show();
			}
		});
	}
    
    private void hideProgress() {
    	runOnUiThread(new Runnable() {
    		@Override
			public void run() {
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
			}
    	});
    }
    
    
    /**
     * The check thread may still be running, so these flags tell it to stop touching the UI, and
     * any visible progress dialog is dismissed.
     */
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	this.mDestroyed = true;
    	this.mCanceled = true;
    	if (progressDialog != null && progressDialog.isShowing()) {
    		progressDialog.dismiss();
    	}
    }
	
    /**
     * Logs the exception and shows its message inside the bad-URI text as an error toast.
     */
    private void showUriError(Exception e) {
        Log.e("k9", "Failure", e);
        String errorMessage = getString(R.string.account_setup_bad_uri, e.getMessage());
        ToastHelper.showErrorToast(getApplication(),errorMessage);
    }
}
