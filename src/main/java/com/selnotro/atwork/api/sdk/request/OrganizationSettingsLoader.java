/*
 * Loads organization settings keyed by string, merges them into the cached map held by AppSettings
 * and delivers the result on the main thread. loadOrganizationSettings runs an AsyncTask on the
 * ExecutorProvider executor. The background step calls
 * NetRequestHelper.requestOrganizationSettings, pulls the result JSON out of the body and writes
 * the merged map back as JSON through AppSettings. onPostExecute then passes the map and the
 * domain id to the callback.
 */
package com.selnotro.atwork.api.sdk.request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.util.JsonFieldParser;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.infrastructure.model.OrganizationSettings;
import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.velbevan.executor.ExecutorProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class OrganizationSettingsLoader {
    public static final String TAG = "b";

    private static OrganizationSettingsLoader instance = new OrganizationSettingsLoader();

    public static OrganizationSettingsLoader getInstance() {
        synchronized (TAG) {
            if (instance == null) {
                instance = new OrganizationSettingsLoader();
            }
            return instance;
        }
    }

    @SuppressLint("StaticFieldLeak")
    public void loadOrganizationSettings(final Context context, final String domainId, final long updateTime, final OrganizationSettingsCallback callback) {
        new AsyncTask<Void, Void, Map<String, OrganizationSettings>>() {
            @Override
            protected Map<String, OrganizationSettings> doInBackground(Void... params) {
                return fetchSettings(params);
            }

            @Override
            protected void onPostExecute(Map<String, OrganizationSettings> settingsMap) {
                deliverResult(settingsMap);
            }

            protected Map<String, OrganizationSettings> fetchSettings(Void... params) {
                ApiResponse response = NetRequestHelper.getInstance().requestOrganizationSettings(context, domainId, updateTime);
                // The cache is read before parsing so that it is still returned when the request
                // fails with a null response or the result is empty or "{}". It may itself be null
                // when nothing was cached.
                Map<String, OrganizationSettings> cacheSettingsMap = AppSettings.getInstance().getOrganizationSettingsMap(context);

                if (response!=null) {
                    String json = JsonFieldParser.extractResult(response.result);
                    if (!TextUtils.isEmpty(json) && !"{}".equalsIgnoreCase(json)) {
                        Map<String, OrganizationSettings> settingsMap = new Gson().fromJson(json,
                                new TypeToken<Map<String, OrganizationSettings>>() {
                                }.getType());

                        // With no cache, the raw server JSON is stored as it is. Otherwise putAll
                        // lets server entries replace cached ones with the same key, so cached
                        // {a:x, b:y} plus server {b:z, c:w} gives {a:x, b:z, c:w}, which is
                        // re-serialized and stored.
                        if (cacheSettingsMap == null) {
                            cacheSettingsMap = settingsMap;
                            AppSettings.getInstance().setOrganizationSettingsJson(context, json);
                        } else {
                            cacheSettingsMap.putAll(settingsMap);
                            String updatedJson = new Gson().toJson(cacheSettingsMap);
                            AppSettings.getInstance().setOrganizationSettingsJson(context, updatedJson);
                        }
                    }
                }

                return cacheSettingsMap;
            }

            protected void deliverResult(Map<String, OrganizationSettings> settingsMap) {
                super.onPostExecute(settingsMap);
                // A null callback is allowed, and the cache has already been updated in the
                // background step.
                if (callback == null) {
                    return;
                }

                callback.onOrganizationSettings(settingsMap, domainId);
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    public interface DomainSettingsCallback extends ApiCallback {
        void onDomainSettings(DomainSettings domainSettings);
        void onDomainSettingsError();
    }

    /**
     * Receives the merged map, which can be null, together with the domain id that was requested.
     */
    public interface OrganizationSettingsCallback extends ApiCallback {
        void onOrganizationSettings(Map<String, OrganizationSettings> settingsMap, String domainId);
    }

}
