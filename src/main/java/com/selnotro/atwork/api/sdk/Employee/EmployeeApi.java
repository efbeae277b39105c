/*
 * Each method reads the login user's access token (and, for one query, the user id) from
 * LoginUserInfo, fills an ApiEndpoints template with String.format, and sends it through the
 * shared HttpClient. When the request reaches the server, the body is run through
 * GsonHelper.fromJsonOrNull into a response model and attached to the ApiResponse. The ApiResponse
 * is returned in every case, so callers must check its status themselves.
 */
package com.selnotro.atwork.api.sdk.Employee;

import android.content.Context;
import android.text.TextUtils;

import com.selnotro.atwork.api.sdk.ApiEndpoints;
import com.selnotro.atwork.api.sdk.Employee.request.EmployeeQueryRequest;
import com.selnotro.atwork.api.sdk.Employee.responseModel.QueryEmployeeListResponse;
import com.selnotro.atwork.api.sdk.Employee.responseModel.QueryEmployeeResponseJson;
import com.selnotro.atwork.api.sdk.Employee.responseModel.QueryOrgAndEmpListResponse;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.BaseApi;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.api.sdk.util.GsonHelper;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.google.gson.Gson;

import java.util.List;

/**
 * Blocking employee requests; run them off the main thread. The body is parsed into resultResponse
 * only on network success.
 */
public class EmployeeApi extends BaseApi {

    /**
     * Built eagerly when the class loads; the instance holds no state, so every caller shares it.
     */
    private static final EmployeeApi sInstance = new EmployeeApi();

    private EmployeeApi() {
    }

    public static EmployeeApi getInstance() {
        return sInstance;
    }

    /**
     * The organizations of orgCode the login user belongs to, each with the user's employee record.
     */
    public ApiResponse queryOrgAndEmployees(Context context, String orgCode, boolean enabled, boolean showEmployee) {
        String token = LoginUserInfo.getInstance().getLoginUserAccessToken(context);
        String userId = LoginUserInfo.getInstance().getLoginUserId(context);
        // The arguments must follow the template's order: org code, user id, enabled, show
        // employee, token. The booleans format as "true" or "false", so enabled=true yields
        // "enabled=true".
        String url = String.format(ApiEndpoints.getInstance().getOrgAndEmployeesUrl(), orgCode, userId, enabled, showEmployee, token);
        ApiResponse response = HttpClient.getInstance().get(url);
        if (response.isNetSuccess()) {
            response.setResultResponse(GsonHelper.fromJsonOrNull(response.result, QueryOrgAndEmpListResponse.class));
        }
        return response;
    }

    public ApiResponse queryEmployeeList(Context context, EmployeeQueryRequest request) {
        String token = LoginUserInfo.getInstance().getLoginUserAccessToken(context);
        String url = String.format(ApiEndpoints.getInstance().getSearchEmployeesUrl(), token);
        // The request object is serialized with a fresh Gson and sent as the POST body, while the
        // token travels only in the query string.
        ApiResponse response = HttpClient.getInstance().post(url, new Gson().toJson(request));
        if (response.isNetSuccess()) {
            response.setResultResponse(GsonHelper.fromJsonOrNull(response.result, QueryEmployeeListResponse.class));
        }
        return response;
    }

    public ApiResponse queryEmployee(Context context, String orgCode, String userId) {
        String token = LoginUserInfo.getInstance().getLoginUserAccessToken(context);
        String url = String.format(ApiEndpoints.getInstance().getQueryEmployeeUrl(), orgCode, userId, token);
        ApiResponse response = HttpClient.getInstance().get(url);
        if (response.isNetSuccess()) {
            response.setResultResponse(GsonHelper.fromJsonOrNull(response.result, QueryEmployeeResponseJson.class));
        }
        return response;
    }

    /**
     * The employee records of several users in one organization; ids are joined with commas.
     */
    public ApiResponse queryEmployees(Context context, List<String> userIds, String orgCode) {
        String token = LoginUserInfo.getInstance().getLoginUserAccessToken(context);
        // For example, ["a", "b"] becomes "a,b". An empty list becomes "", which leaves user_ids
        // empty in the query.
        String ids = TextUtils.join(",", userIds);
        // The template wants the org code first, even though this method takes the user ids as its
        // first list argument.
        String url = String.format(ApiEndpoints.getInstance().getQueryEmployeesUrl(), orgCode, ids, token);
        ApiResponse response = HttpClient.getInstance().get(url);
        if (response.isNetSuccess()) {
            response.setResultResponse(GsonHelper.fromJsonOrNull(response.result, QueryEmployeeListResponse.class));
        }
        return response;
    }
}
