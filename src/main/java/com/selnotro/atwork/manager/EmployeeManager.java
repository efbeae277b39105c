/*
 * Singleton that resolves employee records and answers who may chat with whom, built around one
 * blocking lookup that reads EmployeeCache, then the database, then the server, and writes what it
 * finds back to both. Chat permission checks, getEmployee, fetchEmployeeInfo and the resolver
 * handed to ChatPermissionManager all go through that lookup. Asynchronous loaders wrap the
 * blocking work in AsyncTask instances run on ExecutorProvider's executor and deliver results in
 * onPostExecute. The same class also builds the JSON body for an employee property update and the
 * text of organization invite messages.
 */
package com.selnotro.atwork.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.velbevan.cache.EmployeeCache;
import com.velbevan.db.service.dao.EmployeeDbService;
import com.velbevan.db.service.dao.OrganizationDao;
import com.velbevan.executor.ExecutorProvider;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.Employee.EmployeeApi;
import com.selnotro.atwork.api.sdk.Employee.EmployeeCallbacks;
import com.selnotro.atwork.api.sdk.Employee.request.EmployeeQueryRequest;
import com.selnotro.atwork.api.sdk.Employee.responseModel.QueryEmployeeListResponse;
import com.selnotro.atwork.api.sdk.Employee.responseModel.QueryEmployeeResponseJson;
import com.selnotro.atwork.api.sdk.Employee.responseModel.QueryOrgAndEmpListResponse;
import com.selnotro.atwork.api.sdk.util.ResponseDispatcher;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.net.RequestDeduplicator;
import com.selnotro.atwork.infrastructure.manager.ChatPermissionManager;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.employee.DataSchema;
import com.selnotro.atwork.infrastructure.model.employee.EmployeePropertyRecord;
import com.selnotro.atwork.infrastructure.model.employee.Position;
import com.selnotro.atwork.infrastructure.model.orgization.OrgRelationship;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ShareChatMessage;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.utils.ByteArrayUtils;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.data.store.EmployeeStore;
import com.selnotro.atwork.data.store.OrganizationStore;
import com.selnotro.atwork.manager.b.SuccessCallback;
import com.selnotro.atwork.manager.model.ApiResult;
import com.selnotro.atwork.manager.model.CheckTalkAuthResult;
import com.selnotro.atwork.manager.model.RequestOptions;
import com.selnotro.atwork.modules.contact.avatar.SeniorFlagResolver;
import com.selnotro.atwork.modules.contact.data.ContactDataManager;
import com.selnotro.atwork.utils.ErrorHandleUtil;
import com.selnotro.atwork.utils.PropertyUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-call state apart from the eagerly created singleton, so every public method can be
 * called on the shared instance.
 */
public class EmployeeManager {

    /** 类标识 */
    private static final String TAG = "v";

    /** 单实例对象 */
    private static EmployeeManager instance = new EmployeeManager();

    /**
     * Registered from the constructor, so the resolver is in place as soon as the class is loaded.
     */
    private EmployeeManager() {
        // Hands getEmployee to ChatPermissionManager as its employee resolver; its lookups
        // therefore use the same cache, database and server order as this class.
        ChatPermissionManager.getInstance().registerEmployeeResolver(this::getEmployee);
    }

    /**
     * 得到实例对象
     * @return EmployeeManager 返回管理器
     */
    public static EmployeeManager getInstance() {
        // Created in the static initializer, so no locking is needed here.
        return instance;
    }


    /**
     * With restriction off, or with a target whose senior flag is false, the result is MAY_TALK
     * without any lookup. Only a senior target in a restricted organization reaches queryTalkAuth,
     * which can block on a server request.
     */
    public CheckTalkAuthResult checkTalkAuth(Context context, @NonNull Employee employee) {
        // isTalkExempt returns true for any organization without talk restriction and for
        // non-senior targets.
        return isTalkExempt(context, employee)
                ? CheckTalkAuthResult.MAY_TALK
                : queryTalkAuth(context, employee);
    }

    /**
     * Checks run in a fixed order, and the first decisive one wins: an existing contact, then the
     * current user's own record, then seniority, then the configured path levels.
     */
    @Nullable
    public CheckTalkAuthResult queryTalkAuth(Context context, @NonNull Employee employee) {
        // Existing contacts may always talk, whatever the organization's settings.
        if (ContactDataManager.getContactMap().containsKey(employee.userId)) {
            return CheckTalkAuthResult.MAY_TALK;
        }
        String curUserId = LoginUserInfo.getInstance().getLoginUserId(context);
        // Looks up the current user in the target's organization; this may fall through to a
        // blocking server query.
        Employee curEmployee = getInstance().getEmployee(context, curUserId, employee.orgCode);
        // A null here means the record is neither stored locally nor returned by the server, which
        // is reported as a network failure rather than a denial.
        if (curEmployee == null) {
            return CheckTalkAuthResult.NETWORK_FAILED;
        }
        // A senior current user may talk to anyone in the organization.
        if (curEmployee.senior) {
            return CheckTalkAuthResult.MAY_TALK;
        }
        String[] authPathLevels = ChatPermissionManager.getInstance().getTalkLevels(context, employee.orgCode);
        // With restriction on and no configured levels, nobody below senior may reach the target.
        if (ByteArrayUtils.isEmpty(authPathLevels)) {
            return CheckTalkAuthResult.MAY_NOT_TALK;
        }
        boolean allowTalk = matchesPositionPath(employee, curEmployee, authPathLevels);
        return allowTalk ? CheckTalkAuthResult.MAY_TALK : CheckTalkAuthResult.MAY_NOT_TALK;
    }

    /**
     * True means no further check is needed.
     */
    private boolean isTalkExempt(Context context, @NonNull Employee employee) {
        boolean isTalkAuthOpen = ChatPermissionManager.getInstance().isTalkRestricted(context, employee.orgCode);
        if (!isTalkAuthOpen) {
            return true;
        }
        // With restriction on, only senior targets need a permission check; everyone else is
        // reachable.
        return !employee.senior;
    }

    /**
     * Tries every pair of target position and current-user position against every level. One match
     * in any combination grants permission.
     */
    private boolean matchesPositionPath(Employee targetEmployee, Employee loginEmployee, String[] authPathLevels) {
        for (Position targetPosition : targetEmployee.positions) {
            for (Position loginPosition : loginEmployee.positions) {

                for (String level : authPathLevels) {
                    // Each level entry must be an integer string, because Integer.parseInt throws
                    // NumberFormatException on anything else.
                    if (isPathWithinLevel(targetPosition.path, loginPosition.path, Integer.parseInt(level))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * myPath is the target's position path and otherPath is the current user's. A positive level
     * lets the target sit up to that many steps below the current user. A negative level lets the
     * target sit up to that many steps above.
     */
    private boolean isPathWithinLevel(String myPath, String otherPath, int level) {
        // Level 0 means same-node only.
        if (0 == level) {
            return myPath.equals(otherPath);
        }
        // For any non-zero level, identical paths do not count.
        if (myPath.equals(otherPath)) {
            return false;
        }
        // Only negative levels reach the swap, since zero returned above. After the swap, the
        // current user's path must lie beneath the target's.
        if (level <= 0) {
            String temp = myPath;
            myPath = otherPath;
            otherPath = temp;
        }
        // Containment is a plain string prefix test on the path text.
        if (!myPath.startsWith(otherPath)) return false;
        // Depth is the count of "/"-separated segments. For example "a/b/c" gives 3 and "a" gives
        // 1.
        int myLevel = myPath.split("/").length;
        int otherLevel = otherPath.split("/").length;

        // Continuing that example, the difference is 3 − 1 = 2, so a level of 2 or −2 accepts it
        // and 1 does not.
        return Math.abs(level) >= myLevel - otherLevel;
    }

    /**
     * Returns cached employees first, then database ones, so the order may differ from userIds.
     * Ids found in neither source are simply absent, with no server call.
     */
    public List<Employee> loadEmployeesByIds(List<String> userIds, String orgCode) {
        List<Employee> employees = new ArrayList<>();
        List<String> remainIds = new ArrayList<>();

        for (String userId : userIds) {
            Employee employee = EmployeeCache.getInstance().getEmployee(userId, orgCode);
            if (employee != null) {
                employees.add(employee);
            } else {
                remainIds.add(userId);
            }

        }

        // Only cache misses go to the database, in a single batched query.
        if (!CollectionUtil.isEmpty(remainIds)) {
            employees.addAll(EmployeeDbService.getInstance().queryEmployeesByIds(remainIds, orgCode));
        }
        return employees;
    }

    @SuppressLint("StaticFieldLeak")
    public void loadEmployeesAsync(String orgCode, SuccessCallback<List<Employee>> callback) {
        // doInBackground runs on the shared executor, and onPostExecute delivers the list on the
        // main thread.
        AsyncTask<Void, Void, List<Employee>> task = new AsyncTask<Void, Void, List<Employee>>() {
            @Override
            protected List<Employee> doInBackground(Void... voids) {
                return getEmployeesByOrg(orgCode);
            }

            @Override
            protected void onPostExecute(List<Employee> employees) {
                callback.onSuccess(employees);
            }
        };
        task.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    /**
     * Blocking: serves the employees of orgCode and its organizations from the database. Only when
     * the database has none does it fetch from the server, which also saves the fetched data.
     */
    public List<Employee> getEmployeesByOrg(String orgCode) {
        // Without known organizations nothing is queried, and an immutable empty list is returned.
        List<Organization> organizations = OrganizationManager.getInstance().findOrganizations(orgCode);
        if (CollectionUtil.isEmpty(organizations)) {
            return Collections.EMPTY_LIST;
        }

        List<String> orgCodes = Organization.getOrgCodes(organizations);
        // The first argument is the root organization and the list holds the codes of all its
        // organizations, as returned by findOrganizations.
        List<Employee> employees = EmployeeDbService.getInstance().queryEmployeesByOrgCodes(orgCode, orgCodes);
        if (!CollectionUtil.isEmpty(employees)) {
            // Database rows get the organization name and path attached and are sorted before they
            // are returned.
            fillOrgInfo(employees, organizations);
            return employees;
        }

        // No context parameter is available here, so the application base context is used for the
        // server call.
        EmployeeFetchResult fetchResult = fetchOrgAndEmployees(AtworkApplication.baseContext, orgCode);
        if (!CollectionUtil.isEmpty(fetchResult.employees)) {
            fillOrgInfo(fetchResult.employees, fetchResult.organizations);
            // Appends into the list the database query returned, so the caller sees the fetched
            // employees in that same list.
            employees.addAll(fetchResult.employees);
        }

        return employees;
    }

    /**
     * Attaches each employee's organization by a case-insensitive code match and then sorts the
     * whole list in place using Employee's natural order.
     */
    private void fillOrgInfo(List<Employee> employees, List<Organization> organizations) {
        if (CollectionUtil.isEmpty(employees) || CollectionUtil.isEmpty(organizations)) {
            return;
        }
        for (Employee employee : employees) {
            for (Organization organization : organizations) {
                if (organization.mOrgCode.equalsIgnoreCase(employee.orgCode)) {
                    employee.setOrgInfo(organization.mName, organization.mPath);
                    // Only the first matching organization is used.
                    break;
                }
            }

        }
        Collections.sort(employees);
    }

    @SuppressLint("StaticFieldLeak")
    public void loadOrgEmployeesAsync(Context context, String orgCode, @Nullable OrgEmployeeCallback callback) {
        // onPostExecute can rely on fetchResult.response, because fetchOrgAndEmployees always sets
        // it.
        AsyncTask<Void, Void, EmployeeFetchResult> task = new AsyncTask<Void, Void, EmployeeFetchResult>() {
            @Override
            protected EmployeeFetchResult doInBackground(Void... voids) {
                return fetchOrgAndEmployees(context, orgCode);
            }

            @Override
            protected void onPostExecute(EmployeeFetchResult fetchResult) {
                ApiResponse response = fetchResult.response;
                if (response.isSuccess()) {
                    // The callback is nullable, so a caller may fire the fetch only for its side
                    // effect of saving data.
                    if (callback != null) {
                        callback.onLoaded(fetchResult.organizations, fetchResult.employees);
                    }
                } else {
                    // 请求失败
                    if (callback != null) {
                        callback.onFailed();
                    }
                }
            }
        };
        task.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    /**
     * Blocking server fetch of the organizations and employees under orgCode. On success it stores
     * them, rebuilds the relationship list and may refresh the cached org codes. The lists stay
     * null unless the response succeeded with the expected type.
     */
    @NonNull
    private EmployeeFetchResult fetchOrgAndEmployees(Context context, String orgCode) {
        EmployeeFetchResult fetchResult = new EmployeeFetchResult();
        // Both boolean flags are passed as true, so organizations and employees are requested
        // together.
        ApiResponse response = EmployeeApi.getInstance().queryOrgAndEmployees(context, orgCode, true, true);
        fetchResult.response = response;

        if (response.isSuccess() && response.resultResponse instanceof QueryOrgAndEmpListResponse) {
            QueryOrgAndEmpListResponse items = (QueryOrgAndEmpListResponse) response.resultResponse;
            List<Organization> orgs = new ArrayList<>();
            List<Employee> employees = new ArrayList<>();
            fetchResult.organizations = orgs;
            fetchResult.employees = employees;
            // A successful but empty reply yields two empty, non-null lists and skips all saving.
            if (CollectionUtil.isEmpty(items.items)) {
                return fetchResult;
            }
            // 保存组织和员工数据
            for(QueryOrgAndEmpListResponse.OrgEmployeeItem item : items.items) {
                // Items missing either half are dropped, so each kept employee has its
                // organization name and path set from its own item.
                if (item.organization != null && item.employee != null) {
                    orgs.add(item.organization);
                    item.employee.setOrgInfo(item.organization.mName, item.organization.mPath);
                    employees.add(item.employee);
                }
            }
            // Sorted before saving so that the stored order and the returned order match
            // Employee's natural order.
            Collections.sort(employees);
            OrganizationStore.getInstance().saveOrganizations(orgs);
            EmployeeStore.getInstance().saveEmployees(employees);
            // 获取关系列表
            List<OrgRelationship> orgRelationships = OrgRelationship.createList(orgCode, 0, orgs);
            // Relationships are built and saved at level 0 for orgCode from the organizations just
            // received.
            OrganizationStore.getInstance().saveRelations(orgCode, 0,  orgRelationships);
            // The cached org code set is replaced only when the logged-in user belongs to this
            // organization.
            if (User.isOrgMember(context, orgCode)) {
                OrganizationManager.getInstance().resetCachedOrgCodes(OrgRelationship.getOrgCodes(orgRelationships));
            }
        }
        return fetchResult;
    }

    /**
     * Returns a JSON string for one property change. A property backed by its own field goes in as
     * a top-level key, and anything else is written as the full properties array with the one
     * value replaced or added.
     */
    public String buildPropertyUpdateJson(Employee employee, DataSchema dataSchema, String propertyValue) {
        JSONObject payload = new JSONObject();
        try {
            if (PropertyUtil.havingFieldByProperty(dataSchema.mProperty)) {
                // The birthday value must be a numeric string; Long.valueOf throws
                // NumberFormatException otherwise, and that exception is not caught here.
                if ("birthday".equalsIgnoreCase(dataSchema.mProperty)) {
                    payload.put(dataSchema.mProperty, Long.valueOf(propertyValue));
                } else {
                    payload.put(dataSchema.mProperty, propertyValue);
                }
            } else {
                boolean updated = false;
                List<EmployeePropertyRecord> records = new ArrayList<>();
                if (!CollectionUtil.isEmpty(employee.properties)) {
                    // records is a new list, but it holds the employee's own record objects, so
                    // the value written below also changes employee.properties in place.
                    records.addAll(employee.properties);
                    for (EmployeePropertyRecord record : records) {
                        if (record != null && dataSchema.mProperty.equalsIgnoreCase(record.mProperty)) {
                            // Both the array form and the single-value form are set, so either
                            // reading gives the new value.
                            record.mValues = new String[]{propertyValue};
                            record.mValue = propertyValue;

                            updated = true;
                            break;
                        }
                    }
                }
                // When no existing record matches, a new record is keyed by the schema id rather
                // than by property name.
                if (!updated) {
                    EmployeePropertyRecord updateRecord = new EmployeePropertyRecord();
                    updateRecord.mPropertyId = String.valueOf(dataSchema.mId);
                    updateRecord.mValues = new String[]{propertyValue};
                    updateRecord.mValue = propertyValue;
                    records.add(updateRecord);
                }
                // Gson output is parsed back into a JSONArray, so it nests as an array rather than
                // as a quoted string.
                String propertiesJson = new Gson().toJson(records);
                payload.put("properties", new JSONArray(propertiesJson));
            }
        } catch (JSONException e) {
            // On a JSONException the keys put so far are kept, and the partial object is still
            // returned.
            e.printStackTrace();
        }

        return payload.toString();
    }

    /**
     * Wraps the single organization in a one-element list.
     */
    public void searchEmployees(Context context, String orgCode, String tag, String hint,
                                @NonNull RequestOptions options, EmployeeListCallback callback) {
        List<String> orgCodes = new ArrayList<>();
        orgCodes.add(orgCode);
        searchEmployees(context, orgCodes, tag, hint, options, callback);
    }

    /**
     * An empty list makes the general overload search the login user's primary organizations.
     */
    public void searchEmployees(Context context, String tag, String hint,
                                @NonNull RequestOptions options, EmployeeListCallback callback) {
        List<String> orgCodes = new ArrayList<>();
        searchEmployees(context, orgCodes, tag, hint, options, callback);
    }

    /**
     * Searches on the server and reports through callback on the main thread. Successful results
     * also update online status and are stored.
     */
    @SuppressLint("StaticFieldLeak")
    public void searchEmployees(Context context, List<String> orgCodes, String tag, String hint,
                                @NonNull RequestOptions options, EmployeeListCallback callback) {
        AsyncTask<Void, Void, ApiResponse> task = new AsyncTask<Void, Void, ApiResponse>() {
            @Override
            protected ApiResponse doInBackground(Void... voids) {
                List<String> codes = new ArrayList<>();
                // No codes given means the login user's primary organizations are read from the
                // database.
                if (CollectionUtil.isEmpty(orgCodes)) {
                    OrganizationDao orgDB = OrganizationDao.getInstance();
                    codes = orgDB.getLoginUserPrimaryOrgCodes(context);
                } else {
                    codes.addAll(orgCodes);
                }

                // The seniority flag is resolved against the single requested organization, or
                // else the login organization when there are several or none.
                String orgCode = (1 == codes.size()) ? codes.get(0) : AppSettings.getInstance().getLoginOrgCode(context);
                Boolean seniorFlag = SeniorFlagResolver.resolveSeniorFlag(context, options, orgCode);
                // When no flag can be resolved, no request is sent. The bare ApiResponse goes to
                // onPostExecute, which takes whichever branch its isSuccess reports.
                if (seniorFlag == null) {
                    return new ApiResponse();
                }
                // A request made with showProgress false is sent with noProgress set.
                boolean background = !options.showProgress;
                EmployeeQueryRequest request = new EmployeeQueryRequest();
                request.orgCodes = codes;
                request.query = hint;
                request.seniorFlag = seniorFlag;
                request.enabled = options.enabled;
                request.includeAll = true;
                request.noProgress = background;
                return EmployeeApi.getInstance().queryEmployeeList(context, request);
            }

            @Override
            protected void onPostExecute(ApiResponse response) {
                if (response.isSuccess()) {
                    QueryEmployeeListResponse responseJson = (QueryEmployeeListResponse) response.resultResponse;
                    // Online flags are updated before the callback, so the callback already sees
                    // them in ReadStatusManager.
                    updateOnlineStatus(responseJson);
                    callback.onEmployeesLoaded(tag, responseJson.employees);
                    // Results are stored after the callback has run.
                    EmployeeStore.getInstance().saveQueriedEmployees(responseJson.employees);
                } else {
                    // EmployeeListCallback extends ApiCallback, which lets the dispatcher route
                    // the error.
                    ResponseDispatcher.dispatchError(response, callback);
                }
            }
        };
        task.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    /**
     * Records each returned employee's online state in ReadStatusManager, keyed by userId.
     */
    private void updateOnlineStatus(QueryEmployeeListResponse responseJson) {
        if (CollectionUtil.isEmpty(responseJson.employees)) {
            return;
        }
        for (Employee employee : responseJson.employees) {
            ReadStatusManager.getInstance().setEnabled(employee.userId, employee.isOnline());
        }
    }

    /**
     * An empty org list is passed straight to the database search, which decides how to treat it.
     */
    public void queryEmployees(Context context, String tag, String hint, SimpleEmployeeListCallback callback) {
        List<String> orgCodes = new ArrayList<>();
        queryEmployees(context, orgCodes, tag, hint, callback);
    }

    public void queryEmployees(Context context, String orgCode, String tag, String hint, SimpleEmployeeListCallback callback) {
        List<String> orgCodes = new ArrayList<>();
        orgCodes.add(orgCode);
        queryEmployees(context, orgCodes, tag, hint, callback);
    }

    /**
     * Local database search only; no server request is made and there is no error path.
     */
    @SuppressLint("StaticFieldLeak")
    public void queryEmployees(Context context, List<String> orgCodes, String tag, String hint, SimpleEmployeeListCallback callback) {
        AsyncTask<Void, Void, List<Employee>> task = new AsyncTask<Void, Void, List<Employee>>() {
            @Override
            protected List<Employee> doInBackground(Void... voids) {
                EmployeeDbService employeeDb = EmployeeDbService.getInstance();
                return employeeDb.search(context, hint, orgCodes);
            }

            @Override
            protected void onPostExecute(List<Employee> employees) {
                callback.onEmployeesLoaded(tag, employees);
            }
        };
        task.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    /**
     * Runs the blocking lookup in the background and delivers either the employee or an error on
     * the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    public void fetchEmployeeInfo(Context context, String userId, String orgCode, EmployeeCallbacks.EmployeeInfoCallback callback) {
        AsyncTask<Void, Void, ApiResult<Employee>> task = new AsyncTask<Void, Void, ApiResult<Employee>>() {
            @Override
            protected ApiResult<Employee> doInBackground(Void... voids) {
                return queryEmployeeResult(context, userId, orgCode);
            }

            @Override
            protected void onPostExecute(ApiResult<Employee> result) {
                // Null when the lookup failed, or when the server replied successfully without an
                // employee.
                Employee employee = extractEmployee(result);
                if (employee != null) {
                    callback.onEmployeeLoaded(employee);
                } else {
                    // result.response is null when nothing was fetched, for example after a failed
                    // server call.
                    ResponseDispatcher.dispatchError(result.response, callback);
                }
            }
        };
        task.executeOnExecutor(ExecutorProvider.getExecutor());
    }

    /**
     * Synchronous form of fetchEmployeeInfo; it can block on the network, so callers must be off
     * the main thread.
     */
    @Nullable
    public Employee getEmployee(Context context, String userId, String orgCode) {
        return extractEmployee(queryEmployeeResult(context, userId, orgCode));

    }

    /**
     * Reads the employee out of a queryEmployeeResult result, preferring the locally found record
     * in data over a fetched response.
     */
    @Nullable
    public Employee extractEmployee(ApiResult<Employee> result) {
        if (result == null) {
            return null;
        }
        if (result.data != null) {
            return result.data;
        }
        // A successful response is assumed to carry a QueryEmployeeResponseJson; other types would
        // fail the cast.
        if (result.response != null && result.response.isSuccess()) {
            QueryEmployeeResponseJson extraJson = (QueryEmployeeResponseJson) result.response.resultResponse;
            return extraJson.employee;
        }
        return null;
    }

    /**
     * Blocking lookup that reads the cache, then the DB, and asks the server only when needed. A
     * locally found employee goes into data. A successful fetch goes into response. A failed fetch
     * leaves both fields empty. The employee found goes into EmployeeCache.
     */
    public ApiResult<Employee> queryEmployeeResult(Context context, String userId, String orgCode) {
        // Starts with both data and response null, which is the failure shape returned when a
        // server query is needed and fails.
        ApiResult<Employee> result = new ApiResult<>();

        // 本地读取
        Employee employee = EmployeeCache.getInstance().getEmployee(userId, orgCode);
        // The database is read only on a cache miss.
        if (employee == null) {
            employee = EmployeeDbService.getInstance().queryEmployee(userId, orgCode);
        }
        // 判断本地信息是否有效， 与服务器同步
        boolean doQuery = false;
        // 本地没有
        if (employee == null) doQuery = true;

        // 职位信息不合法时，在请求频次允许的情况下与服务器同步
        if (employee != null && !employee.checkPositionLegal()) {
            // The dedup key is per user and organization, so re-checks for one employee do not
            // suppress re-checks for another.
            String bucket = "empInfo_" + userId + "_" + orgCode;
            // A record with invalid positions is re-fetched only when the deduplicator treats this
            // bucket as new; otherwise the stale local record is returned as data.
            if (RequestDeduplicator.INSTANCE.isNewRequest(bucket)) {
                doQuery = true;
            }
            // The bucket is marked whether or not a query is sent.
            RequestDeduplicator.INSTANCE.markRequest(bucket);
        }
        // When the query runs, a local record with invalid positions is not returned even if the
        // server call fails.
        if (doQuery) {
            ApiResponse response = EmployeeApi.getInstance().queryEmployee(context, orgCode, userId);
            // A successful reply is stored in the database only when it contains an employee, but
            // its response is kept either way.
            if (response.isSuccess()) {
                QueryEmployeeResponseJson extraJson = (QueryEmployeeResponseJson) response.resultResponse;
                employee = extraJson.employee;
                if (employee != null) {
                    EmployeeDbService.getInstance().saveEmployee(employee);
                }
                result.response = response;
            }
        } else {
            result.data = employee;
        }
        // The cache receives whatever the caller will get through extractEmployee, whether it came
        // from local data or from the server reply.
        EmployeeCache.getInstance().putEmployee(extractEmployee(result));
        return result;
    }

    /**
     * Shows the invite text when an inviter name is known, otherwise the content's description.
     * When both are empty, the TextView keeps its current text.
     */
    public void bindShareInviteText(ShareChatMessage chatMessage, TextView textView) {
        // 优先使用邀请人名称，否则使用 mMyName
        String myName = !StringUtils.isEmpty(chatMessage.getContent().mOrgInviterName) ? chatMessage.getContent().mOrgInviterName : chatMessage.mMyName;

        // The name resolved above comes from the inviter field, or from mMyName when that is
        // empty.
        if (!StringUtils.isEmpty(myName)) {
            String inviterName = myName;
            String orgOwner = chatMessage.getContent().mOrgOwner;
            String orgName = chatMessage.getContent().mOrgName;
            String msgFrom = chatMessage.from;
            String inviteMessage = buildInviteMessage(textView.getContext(), orgOwner, orgName, msgFrom, inviterName);

            textView.setText(inviteMessage);
        } else {
            // Fallback text used when no inviter name can be shown.
            if (!StringUtils.isEmpty(chatMessage.getContent().mDescription)) {
                textView.setText(chatMessage.getContent().mDescription);
            }
        }
    }


    /**
     * 以100个为一组进行组织员工的请求
     *  @param context       context
     * @param userIds       需要更新员工信息的list
     * @param orgCode  组织编码
     */
    public void syncEmployeesInBatches(Context context, List<String> userIds, String orgCode) {
        // Blocking: each batch below is a synchronous server call made in turn on the caller's
        // thread.
        EmployeeDbService employeeDB = EmployeeDbService.getInstance();
        // 过滤已保存的员工信息
        List<String> newUserIds = employeeDB.findMissingIds(userIds, orgCode);
        // Only ids missing from the database are requested; with none missing, no call is made.
        if (!CollectionUtil.isEmpty(newUserIds)) {
            int groupMax = 100;
            // The loop runs groupCount + 1 times. For 250 new ids, groupCount is 2, giving the
            // ranges [0,100), [100,200) and [200,250).
            int groupCount = newUserIds.size() / groupMax;
            for (int i = 0; i <= groupCount; i++) {
                int fromIndex = i * groupMax;
                int toIndex = (i+1) * groupMax;
                if (toIndex > newUserIds.size()) {
                    toIndex = newUserIds.size();
                }
                // subList returns a view of newUserIds, not a copy.
                List<String> userIdList = newUserIds.subList(fromIndex, toIndex);
                fetchAndSaveEmployees(context, orgCode, userIdList);
            }
        }
    }

    /**
     * Stores the employees from a successful reply. A failure with a response body is passed to
     * ErrorHandleUtil, and a failure without a body is ignored.
     */
    private void fetchAndSaveEmployees(Context context, String orgCode, List<String> userIdList) {
        ApiResponse response = EmployeeApi.getInstance().queryEmployees(context, userIdList, orgCode);
        if (response.isSuccess()) {
            QueryEmployeeListResponse responseJson = (QueryEmployeeListResponse) response.resultResponse;
            List<Employee> employees = responseJson.employees;
            if (!CollectionUtil.isEmpty(employees)) {
                EmployeeDbService employeeDB = EmployeeDbService.getInstance();
                employeeDB.saveEmployees(employees);
            }
        } else if (response.resultResponse != null) {
            // Uses the status and message carried in the failed response.
            ErrorHandleUtil.handleError(response.resultResponse.status, response.resultResponse.message);
        }
    }

    /**
     * The owner variant is chosen when the message sender is the organization owner. Both strings
     * are formatted with the inviter name, the app name and the organization name.
     */
    public String buildInviteMessage(Context context, String orgOwner, String orgName, String msgFrom, String inviterName) {
        if (msgFrom.equals(orgOwner)) {
            return context.getString(R.string.org_owner_invite, inviterName, context.getString(R.string.app_name), orgName);
        } else {
            return context.getString(R.string.org_invite, inviterName, context.getString(R.string.app_name), orgName);
        }
    }

    /**
     * Carries one fetchOrgAndEmployees outcome. response is always set; the lists are null unless
     * the fetch succeeded with the expected response type.
     */
    class EmployeeFetchResult {
        public ApiResponse response;
        public List<Employee> employees;
        public List<Organization> organizations;
    }

    /**
     * Extends ApiCallback so that server errors can be routed through
     * ResponseDispatcher.dispatchError.
     */
    public interface EmployeeListCallback extends ApiCallback {
        void onEmployeesLoaded(String tag, List<Employee> employees);
    }

    /**
     * Used by the database-only queryEmployees path, which has no error branch.
     */
    public interface SimpleEmployeeListCallback {
        void onEmployeesLoaded(String tag, List<Employee> employees);
    }

    /**
     * onFailed is called when the server response is not successful; successful results come
     * through onLoaded.
     */
    public interface OrgEmployeeCallback {
        void onLoaded(List<Organization> organizations, List<Employee> employees);
        void onFailed();
    }

}
