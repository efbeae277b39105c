/*
 * Reports whether a package name appears in the installed-app list from AtworkApplication. It
 * returns false for an empty list, an empty name or any exception.
 */
package com.selnotro.atwork.utils;

import android.content.Context;
import android.text.TextUtils;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;

import java.util.List;

public class InstalledAppChecker {

    /**
     * 判断应用是否被安装
     * @param context
     * @param packageName
     * @return
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Membership is an exact string match against this list.
            List<String> installedApps = AtworkApplication.getInstalledApps();

            if (CollectionUtil.isEmpty(installedApps)) {
                return false;
            }

            if (TextUtils.isEmpty(packageName)) {
                return false;
            }

            /**
             * 判断是否包含包名，判定app是否安装
              */
            return installedApps.contains(packageName);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
