/*
 * Runs organization requests off the main thread and hands their results to callbacks.
 * checkOrgApplying starts an AsyncTask on the executor supplied by ExecutorProvider and calls
 * OrgApi.getApplyingCheck in the background. Back on the main thread, it passes the parsed list to
 * onLoaded or forwards the failure to ResponseDispatcher.dispatchError. The two other callback
 * interfaces also declare list results, but no method shown here calls them.
 */
package com.selnotro.atwork.api.sdk.organization;

import android.content.Context;
import android.os.AsyncTask;

import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.util.ResponseDispatcher;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.organization.responseModel.EmployeesTreeResponseJson;
import com.selnotro.atwork.api.sdk.organization.responseModel.OrgApplyingCheckResponseJson;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.velbevan.executor.ExecutorProvider;

import java.util.List;

public class OrgManager {

    private static final String TAG = "a";

    private static OrgManager sInstance = new OrgManager();

    private OrgManager() {

    }

    public static OrgManager getInstance() {
        return sInstance;
    }


    public void checkOrgApplying(final Context context, OrgApplyingCheckCallback callback) {
        // executeOnExecutor sends the task to the shared executor instead of AsyncTask's default
        // serial one.
        new AsyncTask<Void, Void, ApiResponse>() {

            @Override
            protected ApiResponse doInBackground(Void[] params) {
                return OrgApi.getInstance().getApplyingCheck(context);
            }

            @Override
            protected void onPostExecute(ApiResponse apiResponse) {
                onResult(apiResponse);
            }

            protected void onResult(ApiResponse apiResponse) {
                // Success here depends on isRequestSuccess rather than only the network check made
                // in OrgApi, so the cast below expects the model that getApplyingCheck attached.
                if (apiResponse.isRequestSuccess()) {
                    OrgApplyingCheckResponseJson response = (OrgApplyingCheckResponseJson) apiResponse.resultResponse;
                    callback.onLoaded(response.results);
                } else {
                    // Every failure, whether from the network or from the server, goes through
                    // ResponseDispatcher, which is why the callback interfaces extend ApiCallback.
                    ResponseDispatcher.dispatchError(apiResponse, callback);
                }
            }
        }.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    public interface OrgApplyingCheckCallback extends ApiCallback {
        void onLoaded(List<OrgApplyingCheckResponseJson.OrgApplyingItem> results);
    }

    public interface EmployeeListCallback extends ApiCallback {
        void onLoaded(List<Employee> employees);
    }

    public interface OrgTreeCallback extends ApiCallback {
        void onLoaded(List<EmployeesTreeResponseJson.Organization> organizations);
    }

}
