/*
 * Loads the current organisation's apps on a background thread and keeps only the service apps.
 */
package com.selnotro.atwork.modules.app.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.velbevan.db.service.dao.AppDao;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.shared.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class AppListLoader  extends AsyncTaskLoader {

    public AppListLoader(Context context) {
        super(context);
    }

    @Override
    public Object loadInBackground() {
        return loadApps();
    }

    public List<App> loadApps() {
        // The organisation code is read from AppSettings with the application context, so the
        // result follows whichever organisation is current when the load runs.
        List<App> appListSelects = AppDao.getInstance().getServeNoApps(AppSettings.getInstance().getCurrentOrgCode(AtworkApplication.baseContext));

        List<App> appListServe = new ArrayList<>();
        // Filtering keeps the DAO's order, and an empty query result yields an empty list.
        for (App app: appListSelects){
            if (app.isServiceApp()) {
                appListServe.add(app);
            }
        }
        return appListServe;
    }

}
