/*
 * Wraps the organization endpoints as a stateless singleton whose methods each run one HTTP call
 * and return its ApiResponse. Each method fills a format template from ApiEndpoints with its
 * arguments and the logged-in user's access token, sends the request through HttpClient, and
 * attaches a response model parsed by GsonHelper with setResultResponse, but only when the network
 * call succeeded. Each method returns only after the request completes, which is why OrgManager
 * runs getApplyingCheck inside an AsyncTask. Callers then read resultResponse and cast it to the
 * model type that the method they called attaches.
 */
package com.selnotro.atwork.api.sdk.organization;

import android.content.Context;

import com.selnotro.atwork.api.sdk.ApiEndpoints;
import com.selnotro.atwork.api.sdk.util.GsonHelper;
import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.BaseApi;
import com.selnotro.atwork.api.sdk.net.HttpClient;
import com.selnotro.atwork.api.sdk.organization.request.OrgCheckRequest;
import com.selnotro.atwork.api.sdk.organization.request.OrganizationState;
import com.selnotro.atwork.api.sdk.organization.responseModel.CheckOrgsUpdateResponseJson;
import com.selnotro.atwork.api.sdk.organization.responseModel.EmployeesTreeResponseJson;
import com.selnotro.atwork.api.sdk.organization.responseModel.OrgApplyingCheckResponseJson;
import com.selnotro.atwork.api.sdk.organization.responseModel.OrganizationListResponse;
import com.selnotro.atwork.api.sdk.organization.responseModel.QueryOrgResponseJson;
import com.selnotro.atwork.api.sdk.organization.responseModel.RecursionEmpListResponseJson;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.google.gson.Gson;

public class OrgApi extends BaseApi {

    private static final String TAG = "b";

    /**
     * Created eagerly when the class loads; the class keeps no fields besides this, so one shared
     * instance serves every caller.
     */
    private static OrgApi sInstance = new OrgApi();

    private OrgApi() {
    }

    public static OrgApi getInstance() {
        return sInstance;
    }


    /**
     * The access token is the only value filled into this template.
     */
    public ApiResponse getOrgList(Context context) {
        String orgListUrl = String.format(ApiEndpoints.getInstance().getOrgListUrl(), LoginUserInfo.getInstance().getLoginUserAccessToken(context));

        ApiResponse apiResponse = HttpClient.getInstance().doGet(orgListUrl);

        // Parsing is gated on network success only, so a body that reports a server-side failure
        // is still parsed and attached; OrgManager checks isRequestSuccess afterwards to tell the
        // two apart.
        if (apiResponse.isNetSuccess()) {
            OrganizationListResponse orgListResponse = GsonHelper.fromJsonOrNull(apiResponse.result, OrganizationListResponse.class);
            apiResponse.setResultResponse(orgListResponse);
        }

        return apiResponse;
    }

    public ApiResponse queryEmployeesTree(Context context, OrganizationState organizationState) {
        String accessToken = LoginUserInfo.getInstance().getLoginUserAccessToken(context);
        String orgCode = organizationState.getOrgCode();
        boolean enabled = organizationState.isEnabled();
        boolean showOrgName = organizationState.isShowOrgName();
        boolean showOrgId = organizationState.isShowOrgId();
        int limit = organizationState.getConfig().getLimit();
        int offset = organizationState.getConfig().getOffset();
        int maxCount = organizationState.getConfig().getMaxCount();
        int total = organizationState.getConfig().getTotal();
        // The argument order must match the template's placeholders: org code, enabled,
        // showOrgName, showOrgId, limit, offset, maxCount, total, then the token, nine values in
        // all. Reordering these or the template shifts every value into the wrong parameter.
        String url = String.format(ApiEndpoints.getInstance().getEmployeesTreeUrl(), orgCode, enabled, showOrgName, showOrgId, limit, offset, maxCount, total, accessToken);

        ApiResponse apiResponse = HttpClient.getInstance().doGet(url);

        if (apiResponse.isNetSuccess()) {
            EmployeesTreeResponseJson employeesTreeResponse = GsonHelper.fromJsonOrNull(apiResponse.result, EmployeesTreeResponseJson.class);
            apiResponse.setResultResponse(employeesTreeResponse);
        }

        return apiResponse;
    }

    /**
     * Builds the same request as queryEmployeesTree but with the org id inserted right after the
     * org code, ten format values in all, and parses the reply into the same
     * EmployeesTreeResponseJson model.
     */
    public ApiResponse queryEmployeesRecursion(Context context, OrganizationState organizationState) {
        String accessToken = LoginUserInfo.getInstance().getLoginUserAccessToken(context);
        String orgCode = organizationState.getOrgCode();
        String orgId = organizationState.getOrgId();
        boolean enabled = organizationState.isEnabled();
        boolean showOrgName = organizationState.isShowOrgName();
        boolean showOrgId = organizationState.isShowOrgId();
        int limit = organizationState.getConfig().getLimit();
        int offset = organizationState.getConfig().getOffset();
        int maxCount = organizationState.getConfig().getMaxCount();
        int total = organizationState.getConfig().getTotal();
        String url = String.format(ApiEndpoints.getInstance().getEmployeesRecursionUrl(), orgCode, orgId, enabled, showOrgName, showOrgId, limit, offset, maxCount, total, accessToken);

        ApiResponse apiResponse = HttpClient.getInstance().doGet(url);

        if (apiResponse.isNetSuccess()) {
            EmployeesTreeResponseJson employeesTreeResponse = GsonHelper.fromJsonOrNull(apiResponse.result, EmployeesTreeResponseJson.class);
            apiResponse.setResultResponse(employeesTreeResponse);
        }

        return apiResponse;
    }


    /**
     * Takes the same ten values in the same order as queryEmployeesRecursion but uses its own
     * template, and attaches a RecursionEmpListResponseJson instead of a tree model.
     */
    public ApiResponse queryRecursionEmployees(Context context, OrganizationState organizationState) {
        String accessToken = LoginUserInfo.getInstance().getLoginUserAccessToken(context);
        String orgCode = organizationState.getOrgCode();
        String orgId = organizationState.getOrgId();
        boolean enabled = organizationState.isEnabled();
        boolean showOrgName = organizationState.isShowOrgName();
        boolean showOrgId = organizationState.isShowOrgId();
        int limit = organizationState.getConfig().getLimit();
        int offset = organizationState.getConfig().getOffset();
        int maxCount = organizationState.getConfig().getMaxCount();
        int total = organizationState.getConfig().getTotal();
        String url = String.format(ApiEndpoints.getInstance().getRecursionEmployeesUrl(), orgCode, orgId, enabled, showOrgName, showOrgId, limit, offset, maxCount, total, accessToken);

        ApiResponse apiResponse = HttpClient.getInstance().doGet(url);

        if (apiResponse.isNetSuccess()) {
            RecursionEmpListResponseJson employeesTreeResponse = GsonHelper.fromJsonOrNull(apiResponse.result, RecursionEmpListResponseJson.class);
            apiResponse.setResultResponse(employeesTreeResponse);
        }

        return apiResponse;
    }


    /**
     * The only method here that sends a JSON body: the request is serialized with a fresh Gson
     * instance, and the token travels in the URL rather than in the body.
     */
    public ApiResponse checkOrgsUpdate(Context context, OrgCheckRequest orgCheckRequest) {
        String accessToken = LoginUserInfo.getInstance().getLoginUserAccessToken(context);
        String url = String.format(ApiEndpoints.getInstance().getCheckOrgsUpdateUrl(), accessToken);
        ApiResponse apiResponse = HttpClient.getInstance().doPost(url, new Gson().toJson(orgCheckRequest));

        if(apiResponse.isNetSuccess()) {
            CheckOrgsUpdateResponseJson checkOrgsUpdateResponseJson = GsonHelper.fromJsonOrNull(apiResponse.result, CheckOrgsUpdateResponseJson.class);
            apiResponse.setResultResponse(checkOrgsUpdateResponseJson);
        }

        return apiResponse;
    }


    /**
     * Sent as a POST without a body; the org code and the token go in the URL, and the reply is
     * parsed only into the generic BasicResponseJSON.
     */
    public ApiResponse fetchBasicInfo(Context context, String orgCode) {
        String url = String.format(ApiEndpoints.getInstance().getOrgBasicInfoUrl(), orgCode, LoginUserInfo.getInstance().getLoginUserAccessToken(context));

        ApiResponse apiResponse = HttpClient.getInstance().doPostWithoutBody(url);

        if(apiResponse.isNetSuccess()) {
            BasicResponseJSON basicResponseJSON = GsonHelper.fromJsonOrNull(apiResponse.result, BasicResponseJSON.class);
            apiResponse.setResultResponse(basicResponseJSON);
        }

        return apiResponse;
    }


    /**
     * Like getOrgList, only the token is filled in; OrgManager.checkOrgApplying calls this and
     * casts the result to OrgApplyingCheckResponseJson.
     */
    public ApiResponse getApplyingCheck(Context context) {
        String orgListUrl = String.format(ApiEndpoints.getInstance().getOrgApplyingCheckUrl(), LoginUserInfo.getInstance().getLoginUserAccessToken(context));

        ApiResponse apiResponse = HttpClient.getInstance().doGet(orgListUrl);

        if (apiResponse.isNetSuccess()) {
            OrgApplyingCheckResponseJson orgApplyingCheckResponseJson = GsonHelper.fromJsonOrNull(apiResponse.result, OrgApplyingCheckResponseJson.class);
            apiResponse.setResultResponse(orgApplyingCheckResponseJson);
        }

        return apiResponse;
    }


    public ApiResponse queryOrg(Context context, String orgId) {
        // Fills the org id first and the token second.
        String url = String.format(ApiEndpoints.getInstance().getQueryOrgUrl(), orgId, LoginUserInfo.getInstance().getLoginUserAccessToken(context));

        ApiResponse apiResponse = HttpClient.getInstance().doGet(url);

        if (apiResponse.isNetSuccess()) {
            QueryOrgResponseJson queryOrgResponseJson = GsonHelper.fromJsonOrNull(apiResponse.result, QueryOrgResponseJson.class);
            apiResponse.setResultResponse(queryOrgResponseJson);
        }

        return apiResponse;
    }


}
