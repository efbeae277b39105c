/*
 * Tests OrgApi and OrgManager on the organization data of the logged-in user: the organization
 * list, one organization, the employee tree, one branch, the flat employee list, the update check
 * and the applying check. The helpers state, userIds and orgCodes turn requests and responses into
 * plain values, so assertions compare lists of codes and user ids in response order. The last test
 * runs the applying check and then expects the user's organization list to be empty and the tree
 * query to be refused with 403, while basic info of the same organization is still served.
 */
package com.selnotro.atwork.api.sdk.organization;

import static com.selnotro.atwork.api.sdk.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotro.atwork.api.sdk.StandInSession;
import com.selnotro.atwork.api.sdk.net.ApiResponse;
import com.selnotro.atwork.api.sdk.organization.request.OrgCheckRequest;
import com.selnotro.atwork.api.sdk.organization.request.OrganizationState;
import com.selnotro.atwork.api.sdk.organization.responseModel.CheckOrgsUpdateResponseJson;
import com.selnotro.atwork.api.sdk.organization.responseModel.EmployeesTreeResponseJson;
import com.selnotro.atwork.api.sdk.organization.responseModel.OrgApplyingCheckResponseJson;
import com.selnotro.atwork.api.sdk.organization.responseModel.OrganizationListResponse;
import com.selnotro.atwork.api.sdk.organization.responseModel.QueryOrgResponseJson;
import com.selnotro.atwork.api.sdk.organization.responseModel.RecursionEmpListResponseJson;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OrgApiTest {

    @Rule
    public StandInSession session = new StandInSession();

    /**
     * Taken from the singleton once per test instance; each call passes the session context, so
     * the current login decides what it returns.
     */
    private final OrgApi api = OrgApi.getInstance();

    /**
     * The tests pass an empty org id to get the whole tree, a child id such as "dev" to get that
     * branch, and the org code itself to get the flat list of every employee.
     */
    private static OrganizationState state(String orgCode, String orgId) {
        OrganizationState state = new OrganizationState();
        state.setOrgCode(orgCode);
        state.setOrgId(orgId);
        state.setEnabled(true);
        return state;
    }

    /**
     * Keeps the response order, so assertions check order as well as membership.
     */
    private static List<String> userIds(List<? extends Employee> employees) {
        List<String> ids = new ArrayList<>();
        for (Employee employee : employees) {
            ids.add(employee.userId);
        }
        return ids;
    }

    /**
     * Fails the calling test at once if the list request fails, then returns the organization
     * codes in response order.
     */
    private List<String> orgCodes() {
        ApiResponse list = api.getOrgList(session.context);
        assertTrue(list.isRequestSuccess());
        List<String> codes = new ArrayList<>();
        for (Organization organization : ((OrganizationListResponse) list.resultResponse).organizations) {
            codes.add(organization.mOrgCode);
        }
        return codes;
    }

    @Test
    public void theUsersOrganisationsAndTheirTreesAreLoaded() {
        session.loginAlice();
        assertEquals(Collections.singletonList("demo-org"), orgCodes());
        assertEquals("Demo Org", ((QueryOrgResponseJson) api.queryOrg(session.context, "demo-org").resultResponse).organization.mName);

        ApiResponse tree = api.queryEmployeesTree(session.context, state("demo-org", ""));
        EmployeesTreeResponseJson.Organization root = ((EmployeesTreeResponseJson) tree.resultResponse).organizations.get(0);
        // The root lists only its own employee; the employees of the "dev" child are not repeated
        // at the root.
        assertEquals(Collections.singletonList("u-alice"), userIds(root.employees));
        assertEquals("dev", root.children.get(0).id);
        assertEquals(Arrays.asList("u-bob", "u-carol"), userIds(root.children.get(0).employees));

        ApiResponse branch = api.queryEmployeesRecursion(session.context, state("demo-org", "dev"));
        EmployeesTreeResponseJson.Organization dev = ((EmployeesTreeResponseJson) branch.resultResponse).organizations.get(0);
        assertEquals("dev", dev.id);

        // The flat list gives the root employee first and then the "dev" employees, and the third
        // entry carries parentOrgId "dev".
        ApiResponse flat = api.queryRecursionEmployees(session.context, state("demo-org", "demo-org"));
        List<Employee> all = ((RecursionEmpListResponseJson) flat.resultResponse).employees;
        assertEquals(Arrays.asList("u-alice", "u-bob", "u-carol"), userIds(all));
        assertEquals("dev", all.get(2).parentOrgId);
    }

    @Test
    public void theUpdateCheckTellsChangedGoneAndAdministeredOrganisations() {
        session.loginAlice();
        // Both organizations are sent with refresh time 1: one the user belongs to and one it does
        // not.
        OrgCheckRequest request = new OrgCheckRequest();
        OrgCheckRequest.OrgInfo stale = new OrgCheckRequest.OrgInfo();
        stale.mOrgCode = "demo-org";
        stale.refreshTime = 1;
        OrgCheckRequest.OrgInfo foreign = new OrgCheckRequest.OrgInfo();
        foreign.mOrgCode = "other-org";
        foreign.refreshTime = 1;
        request.orgs = Arrays.asList(stale, foreign);
        // The answer sorts the codes: "demo-org" comes back as updated, "other-org" as deleted for
        // this user, and adminOrgCodes names "demo-org".
        CheckOrgsUpdateResponseJson.Result result = ((CheckOrgsUpdateResponseJson) api.checkOrgsUpdate(session.context, request).resultResponse).result;
        assertEquals("demo-org", result.updatedOrgs.get(0).mOrgCode);
        assertEquals(Collections.singletonList("other-org"), result.deletedOrgCodes);
        assertEquals(Collections.singletonList("demo-org"), result.adminOrgCodes);

        // With refresh time 1000 the same organization no longer counts as updated, so the update
        // result depends on the time sent.
        stale.refreshTime = 1000;
        request.orgs = Collections.singletonList(stale);
        assertTrue(((CheckOrgsUpdateResponseJson) api.checkOrgsUpdate(session.context, request).resultResponse).result.updatedOrgs.isEmpty());
    }

    @Test
    public void theApplyingsAreCheckedAndAQuitOrganisationIsGone() {
        session.loginAlice();
        // The callback may run on another thread, so its result goes through an AtomicReference
        // and is polled with await; a failure sets null, which leaves the await condition false.
        AtomicReference<List<OrgApplyingCheckResponseJson.OrgApplyingItem>> applyings = new AtomicReference<>();
        OrgManager.getInstance().checkOrgApplying(session.context, new OrgManager.OrgApplyingCheckCallback() {
            @Override
            public void onLoaded(List<OrgApplyingCheckResponseJson.OrgApplyingItem> results) {
                applyings.set(results);
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                applyings.set(null);
            }
        });
        await(() -> null != applyings.get());
        // The pending applying is for "other-org", and a direct query of that organization is
        // refused with 403.
        assertEquals("other-org", applyings.get().get(0).orgCode);

        assertEquals(403, api.queryOrg(session.context, "other-org").statusCode);
        // From here the assertions expect that basic info of "demo-org" is still served, that the
        // user's organization list is empty, and that the "demo-org" tree is refused with 403.
        assertTrue(api.fetchBasicInfo(session.context, "demo-org").isRequestSuccess());
        assertTrue(orgCodes().isEmpty());
        assertEquals(403, api.queryEmployeesTree(session.context, state("demo-org", "")).statusCode);
    }
}
