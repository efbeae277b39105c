/*
 * Reads and writes a ConfigSetting through SettingDao on the shared ExecutorProvider executor,
 * keeping database work off the caller's thread. loadConfigSetting looks up a setting by config
 * id, source type and business case and hands it to the callback through onPostExecute.
 * saveConfigSetting writes in the background and reports nothing back.
 */
package com.selnotro.atwork.manager;

import android.os.AsyncTask;

import com.velbevan.executor.ExecutorProvider;
import com.velbevan.db.service.dao.SettingDao;
import com.selnotro.atwork.infrastructure.model.setting.BusinessCase;
import com.selnotro.atwork.infrastructure.model.setting.ConfigSetting;
import com.selnotro.atwork.infrastructure.model.setting.SourceType;
import com.selnotro.atwork.manager.b.SuccessCallback;

public class ConfigSettingTasks {
    public static void loadConfigSetting(final String configId, final SourceType sourceType, final BusinessCase businessCase, final SuccessCallback<ConfigSetting> successCallback) {
        new AsyncTask<Void, Void, ConfigSetting>() {

            @Override
            protected ConfigSetting doInBackground(Void... voids) {
                // Runs on the executor thread, so the DAO query never blocks the main thread.
                return loadSetting();
            }

            @Override
            protected void onPostExecute(ConfigSetting config) {
                // onPostExecute runs on the main thread. Whatever the DAO returned, null included,
                // is passed to the callback unchanged.
                notifySuccess(config);
            }

            protected ConfigSetting loadSetting() {
                return SettingDao.loadSetting(configId, sourceType, businessCase);
            }

            protected void notifySuccess(ConfigSetting configSetting) {
                successCallback.onSuccess(configSetting);
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    public static void saveConfigSetting(final ConfigSetting configSetting) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {


                // There is no callback, so callers cannot tell when the write finished or whether
                // it succeeded.
                SettingDao.saveSetting(configSetting);

                return null;
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }
}
