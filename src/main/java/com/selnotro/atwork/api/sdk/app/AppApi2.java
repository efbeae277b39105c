/*
 * A singleton holds the blocking app-service calls. Each method fills an ApiEndpoints template
 * with its ids and the token from token(), sends it through HttpClient, and parses the body only
 * once the transport succeeds. Methods that return ApiResponse attach the model with
 * setResultResponse and leave the judgment to the caller. requestServiceMenus and
 * installOrRemoveApps return their model directly, or null. The nested classes are the posted Gson
 * bodies.
 */
package com.selnotro.atwork.api.sdk.app;

import android.content.Context;

import com.selnotro.atwork.api.sdk.ApiEndpoints;
import com.selnotro.atwork.api.sdk.app.model.InstallOrRemoveAppResponseJson;
import com.selnotro.atwork.api.sdk.app.responseJson.AppListResponseJson;
import com.selnotro.atwork.api.sdk.app.responseJson.CheckAppUpdateResponseJson;
import com.selnotro.atwork.api.sdk.app.responseJson.QueryAppResponse;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.api.sdk.util.GsonHelper;
import com.selnotro.atwork.api.sdk.util.JsonFieldParser;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.ServiceApp;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Blocking app requests; run them off the main thread. App bodies are parsed with the app enum
 * adapters (GsonHelper.fromJson with gson).
 */
public class AppApi2 {

    /**
     * It is created when the class loads and has no fields, so all callers share one instance.
     */
    private static final AppApi2 sInstance = new AppApi2();

    private AppApi2() {
    }

    public static AppApi2 getInstance() {
        return sInstance;
    }

    /**
     * The apps the login user has in the organization.
     */
    public ApiResponse requestAppList(Context context, String orgId) {
        // The template arguments are the organization id, then the token.
        String url = String.format(ApiEndpoints.getInstance().getAppListUrl(), orgId, token(context));
        ApiResponse response = HttpClient.getInstance().get(url);
        if (response.isNetSuccess()) {
            response.setResultResponse(GsonHelper.fromJson(response.result, true, AppListResponseJson.class));
        }
        return response;
    }

    public ApiResponse requestApp(Context context, String appId, String domainId) {
        // The template takes domain, app, then token, but the parameters arrive as app then
        // domain, so keep this argument order.
        String url = String.format(ApiEndpoints.getInstance().getQueryAppUrl(), domainId, appId, token(context));
        ApiResponse response = HttpClient.getInstance().get(url);
        if (response.isNetSuccess()) {
            response.setResultResponse(GsonHelper.fromJson(response.result, true, QueryAppResponse.class));
        }
        return response;
    }

    /**
     * The domain's service account menus; null when the request fails.
     */
    public List<ServiceApp.ServiceMenu> requestServiceMenus(Context context, String domainId) {
        String url = String.format(ApiEndpoints.getInstance().getServiceMenusUrl(), domainId, token(context));
        ApiResponse response = HttpClient.getInstance().get(url);
        // A transport error and a nonzero body status both give null, so a caller can't tell them
        // apart. On success only the result field is parsed, with a plain Gson and a list type.
        if (!response.isNetSuccess() || 0 != JsonFieldParser.extractStatus(response.result)) {
            return null;
        }
        return new Gson().fromJson(JsonFieldParser.extractResult(response.result), new TypeToken<List<ServiceApp.ServiceMenu>>() {
        }.getType());
    }

    /**
     * Sends the ids of the apps stored locally; the answer lists what was added, changed or
     * removed since.
     */
    public ApiResponse checkAppUpdates(Context context, List<App> localAccessApps, List<App> localAdminApps, String orgId) {
        CheckAppsRequest request = new CheckAppsRequest();
        // Only ids are sent, under access_apps and admin_apps, not the full App objects.
        request.accessAppIds = App.getAppIds(localAccessApps);
        request.adminAppIds = App.getAppIds(localAdminApps);

        String url = String.format(ApiEndpoints.getInstance().getCheckAppUpdatesUrl(), orgId, token(context));
        ApiResponse response = HttpClient.getInstance().post(url, new Gson().toJson(request));
        if (response.isNetSuccess()) {
            response.setResultResponse(GsonHelper.fromJson(response.result, true, CheckAppUpdateResponseJson.class));
        }
        return response;
    }

    /**
     * Installs (install true) or removes the apps for the login user; null when the request
     * fails.
     */
    public InstallOrRemoveAppResponseJson installOrRemoveApps(Context context, String orgId, List<String> appIds, boolean install) {
        InstallOrRemoveRequest request = new InstallOrRemoveRequest();
        // The operation is sent as text: install true gives INSTALL and false gives REMOVE.
        request.ops = install ? "INSTALL" : "REMOVE";
        // The ids are copied into a new list, so the body holds them as they are now; a null
        // appIds throws here.
        request.appIds = new ArrayList<>(appIds);

        String url = String.format(ApiEndpoints.getInstance().getInstallOrRemoveAppsUrl(), orgId, token(context));
        ApiResponse response = HttpClient.getInstance().post(url, new Gson().toJson(request));
        // Past this check the parsed answer is returned whatever its status, and the caller checks
        // that status, as AppApi.installOrRemoveApps does against 0.
        if (!response.isNetSuccess()) {
            return null;
        }
        return GsonHelper.fromJsonOrNull(response.result, InstallOrRemoveAppResponseJson.class);
    }

    /**
     * The stored token is read on every call, so the next request uses a token replaced after
     * login.
     */
    private static String token(Context context) {
        return LoginUserInfo.getInstance().getLoginUserAccessToken(context);
    }

    static class CheckAppsRequest {

        @SerializedName("access_apps")
        List<String> accessAppIds;

        @SerializedName("admin_apps")
        List<String> adminAppIds;
    }

    static class InstallOrRemoveRequest {

        @SerializedName("ops")
        String ops;

        @SerializedName("app_ids")
        List<String> appIds;
    }
}
