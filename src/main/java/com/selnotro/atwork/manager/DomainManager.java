package com.selnotro.atwork.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.velbevan.executor.ExecutorProvider;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.request.NetRequestHelper;
import com.selnotro.atwork.api.sdk.request.OrganizationSettingsLoader;
import com.selnotro.atwork.api.sdk.util.JsonFieldParser;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;
import com.selnotro.atwork.infrastructure.shared.DomainSettingsManager2;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;

/**
 * Loads the settings of the app's domain (login config, wallet, QR code ...), keeps them in
 * preferences and in BaseApplication.sDomainSettings.
 */
public class DomainManager {

    private static DomainManager sInstance = new DomainManager();

    private DomainManager() {
    }

    public static DomainManager getInstance() {
        return sInstance;
    }

    /**
     * With fromServer the settings are requested from the server; otherwise the saved settings
     * are handed over when there are any, and the server is asked only when nothing is saved.
     * The callback runs on the main thread: onDomainSettings with the settings, or
     * onDomainSettingsError when none could be had.
     */
    @SuppressLint("StaticFieldLeak")
    public void loadDomainSettings(final Context context, final boolean fromServer, final OrganizationSettingsLoader.DomainSettingsCallback callback) {
        new AsyncTask<Void, Void, DomainSettings>() {
            @Override
            protected DomainSettings doInBackground(Void... params) {
                if (!fromServer) {
                    DomainSettings saved = DomainSettingsManager2.getInstance().getDomainSettings(context);
                    if (saved != null) {
                        return saved;
                    }
                }
                return requestDomainSettings(context);
            }

            @Override
            protected void onPostExecute(DomainSettings domainSettings) {
                if (domainSettings != null) {
                    BaseApplication.sDomainSettings = domainSettings;
                    callback.onDomainSettings(domainSettings);
                } else {
                    callback.onDomainSettingsError();
                }
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    /**
     * Blocking. Null when the request fails or its result is empty; a parsed result is saved.
     */
    private DomainSettings requestDomainSettings(Context context) {
        ApiResponse response = NetRequestHelper.getInstance().requestDomainInfo(context, AppConfig2.DOMAIN_ID);
        if (response == null) {
            return null;
        }
        String json = JsonFieldParser.extractResult(response.result);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        DomainSettings domainSettings = JsonUtil.fromJson(json, DomainSettings.class);
        if (domainSettings != null) {
            DomainSettingsManager2.getInstance().saveDomainSettings(context, json);
        }
        return domainSettings;
    }
}
