package com.selnotro.atwork.api.sdk;

import android.content.Context;

import com.selnotro.atwork.api.sdk.config.ApiUrlConfig;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;

/**
 * URL templates of the api server. Each getter returns the configured base address followed by
 * the endpoint path; callers fill the %s placeholders with String.format, in the order the
 * getter's comment lists them.
 */
public class ApiEndpoints {

    private static final ApiEndpoints sInstance = new ApiEndpoints();

    private ApiEndpoints() {
    }

    public static ApiEndpoints getInstance() {
        return sInstance;
    }

    /**
     * The url of a meeting endpoint, path relative to the api url.
     */
    public String buildVoipUrl(String path) {
        return build(path);
    }

    private String build(String path) {
        return ApiUrlConfig.getInstance().buildUrl(path);
    }

    /**
     * no placeholder; the client credentials travel in the body
     */
    public String getLoginTokenUrl() {
        return build("token");
    }

    /**
     * token
     */
    public String getAuthUrl() {
        return build("auth?access_token=%s");
    }

    /**
     * token
     */
    public String getLoginEndpointUrl() {
        return build("endpoints/login?access_token=%s");
    }

    /**
     * user (client) id, token
     */
    public String getDiscussionListUrl() {
        return build("users/%s/discussions?access_token=%s");
    }

    /**
     * user (client) id, token
     */
    public String getContactSyncUrl() {
        return build("users/%s/contacts?access_token=%s");
    }

    /**
     * user id, token
     */
    public String getReportLoginUrl() {
        return build("users/%s/login-reports?access_token=%s");
    }

    /**
     * user id, token
     */
    public String getFriendsSyncUrl() {
        return build("users/%s/friends?access_token=%s");
    }

    /**
     * user id, token
     */
    /**
     * login user id, contact user id, token: POST stars the contact, DELETE unstars him
     */
    public String getStarContactUrl() {
        return build("users/%s/star-contacts/%s?access_token=%s");
    }

    /**
     * The page to ask a user to be friends: user id, domain id
     */
    public String getAddFriendUrl() {
        return build("friends/apply?user_id=%s&domain_id=%s");
    }

    public String getStarContactsSyncUrl() {
        return build("users/%s/star-contacts?access_token=%s");
    }

    /**
     * user id, token
     */
    public String getDiscussionsSyncUrl() {
        return build("users/%s/discussions?access_token=%s");
    }

    /**
     * device id, client id, time stamp
     */
    public String getCaptchaUrl() {
        return build("captcha?device_id=%s&client_id=%s&t=%s");
    }

    /**
     * register type
     */
    public String getRegisterUrl() {
        return build("register?type=%s");
    }

    /**
     * agreement type
     */
    public String getAgreementUrlPattern() {
        return build("agreements?type=%s");
    }

    /**
     * token
     */
    public String getCurrentUserUrl() {
        return build("users/current?access_token=%s");
    }

    /**
     * comma separated ids, token
     */
    public String getSearchUsersUrl() {
        return build("users?ids=%s&access_token=%s");
    }

    /**
     * identifier, identifier type, token
     */
    public String getQueryUserUrl() {
        return build("users/%s?type=%s&access_token=%s");
    }

    /**
     * user id, token
     */
    public String getUpdateUserUrl() {
        return build("users/%s?access_token=%s");
    }

    /**
     * user id, token
     */
    public String getUserProfileUrl() {
        return build("users/%s/profile?access_token=%s");
    }

    /**
     * user id, token
     */
    public String getUserPreferenceUrl() {
        return build("users/%s/preferences?access_token=%s");
    }

    /**
     * user id, token
     */
    public String getUserStateUrl() {
        return build("users/%s/state?access_token=%s");
    }

    /**
     * user id, token
     */
    public String getModifyPasswordUrl() {
        return build("users/%s/password?access_token=%s");
    }

    /**
     * login user id, target user id, domain id, token
     */
    public String getUserStatusUrl() {
        return build("users/%s/users/%s/status?domain_id=%s&access_token=%s");
    }

    /**
     * login user id, target user id, token
     */
    public String getUpdateUserSettingsUrl() {
        return build("users/%s/users/%s/settings?access_token=%s");
    }

    /**
     * login user id, target user id, domain id, verify code, token
     */
    public String getVerifyUserUrl() {
        return build("users/%s/users/%s/verify?domain_id=%s&verify_code=%s&access_token=%s");
    }

    /**
     * domain id, token
     */
    public String getCustomizationsUrl() {
        return build("domains/%s/customizations?access_token=%s");
    }

    /**
     * user id, token
     */
    public String getCheckSpecialViewUrl() {
        return build("users/%s/special-view?access_token=%s");
    }

    /**
     * token
     */
    public String getFeedbackUrl() {
        return build("feedbacks?access_token=%s");
    }

    /**
     * no placeholder; the client id travels in the body
     */
    public String getClientFeedbackUrl() {
        return build("feedbacks/client");
    }

    /**
     * own domain id, requested domain id
     */
    public String getDomainInfoUrl() {
        return build("domains/%s/domains/%s");
    }

    /**
     * domain id, token, last update time
     */
    public String getOrganizationSettingsUrl() {
        return build("domains/%s/org-settings?access_token=%s&refresh_time=%s");
    }

    /**
     * discussion id, token
     */
    public String getQueryDiscussionUrl() {
        return build("discussions/%s?access_token=%s");
    }

    /**
     * discussion id, token
     */
    public String getQueryDiscussionDetailUrl() {
        return build("discussions/%s/detail?access_token=%s");
    }

    /**
     * discussion id, token; the body holds the changed fields, or an owner change
     */
    public String getUpdateDiscussionUrl() {
        return build("discussions/%s?access_token=%s");
    }

    /**
     * discussion id, token; the body's ops says how the members change
     */
    public String getUpdateDiscussionMembersUrl() {
        return build("discussions/%s/members?access_token=%s");
    }

    /**
     * discussion id, token
     */
    public String getRemoveDiscussionMembersUrl() {
        return build("discussions/%s/members?ops=remove&access_token=%s");
    }

    /**
     * discussion id, token
     */
    public String getUpdateDiscussionSettingsUrl() {
        return build("discussions/%s/settings?ops=modify&access_token=%s");
    }

    /**
     * discussion id, token
     */
    public String getQueryDiscussionSettingsUrl() {
        return build("discussions/%s/settings?access_token=%s");
    }

    /**
     * token
     */
    public String getCreateDiscussionUrl() {
        return build("discussions?access_token=%s");
    }

    /**
     * discussion id, user id, token
     */
    public String getQuitDiscussionUrl() {
        return build("discussions/%s/members/%s?access_token=%s");
    }

    /**
     * discussion id, domain id, token
     */
    public String getDismissDiscussionUrl() {
        return build("discussions/%s?ops=dismiss&domain_id=%s&access_token=%s");
    }

    /**
     * user id, discussion id, token; the status list is appended
     */
    public String getQueryReadOrUnreadUrl() {
        return build("users/%s/discussions/%s/read-status?access_token=%s&status=");
    }

    /**
     * token
     */
    public String getOrgListUrl() {
        return build("organizations?access_token=%s");
    }

    /**
     * org code, enabled, show org name, show org id, limit, offset, max count, total, token
     */
    public String getEmployeesTreeUrl() {
        return build("organizations/%s/employees/tree?enabled=%s&show_org_name=%s&show_org_id=%s&limit=%s&skip=%s&max_count=%s&total=%s&access_token=%s");
    }

    /**
     * org code, org id, enabled, show org name, show org id, limit, offset, max count, total, token
     */
    public String getEmployeesRecursionUrl() {
        return build("organizations/%s/orgs/%s/employees/tree?recursive=true&enabled=%s&show_org_name=%s&show_org_id=%s&limit=%s&skip=%s&max_count=%s&total=%s&access_token=%s");
    }

    /**
     * org code, org id, enabled, show org name, show org id, limit, offset, max count, total, token
     */
    public String getRecursionEmployeesUrl() {
        return build("organizations/%s/orgs/%s/employees?recursive=true&enabled=%s&show_org_name=%s&show_org_id=%s&limit=%s&skip=%s&max_count=%s&total=%s&access_token=%s");
    }

    /**
     * token
     */
    public String getCheckOrgsUpdateUrl() {
        return build("organizations/check-updates?access_token=%s");
    }

    /**
     * org code, token (quits the organization)
     */
    public String getOrgBasicInfoUrl() {
        return build("organizations/%s/employees/current?ops=quit&access_token=%s");
    }

    /**
     * token
     */
    public String getOrgApplyingCheckUrl() {
        return build("organizations/applyings?access_token=%s");
    }

    /**
     * org code, domain id (web page)
     */
    public String getOrgApplyingUrl() {
        return build("organizations/%s/applyings?domain_id=%s");
    }

    /**
     * org id, token
     */
    public String getQueryOrgUrl() {
        return build("organizations/%s?access_token=%s");
    }

    /**
     * token
     */
    public String getSendBingUrl() {
        return build("bings?access_token=%s");
    }

    /**
     * bing id, token
     */
    public String getHandleBingUrl() {
        return build("bings/%s/handle?access_token=%s");
    }

    /**
     * begin time, page size, token
     */
    public String getEmergencyConfirmUrl() {
        return build("messages/%s/emergency-confirm?access_token=%s");
    }

    public String getOfflineMessagesUrl() {
        return build("messages/offline?begin=%s&limit=%s&access_token=%s");
    }

    /**
     * auth token, begin time, page size, token
     */
    public String getBingOfflineUrl() {
        return build("messages/offline?auth_token=%s&begin=%s&limit=%s&access_token=%s");
    }

    /**
     * media id, token
     */
    public String getMediaDownloadUrl() {
        return build("medias/%s?access_token=%s");
    }

    /**
     * media id, token
     */
    public String getMediaCompressUrl() {
        return build("medias/%s/compress?access_token=%s");
    }

    /**
     * media id, size, token
     */
    public String getMediaInfoUrl() {
        return build("medias/%s/info?size=%s&access_token=%s");
    }

    /**
     * media id, token
     */
    public String getMediaExpireTimeUrl() {
        return build("medias/%s/expire-time?access_token=%s");
    }

    /**
     * upload id, file size, offset, token
     */
    public String getMediaDigestUrl() {
        return build("medias/%s/digest?file_size=%s&offset=%s&access_token=%s");
    }

    /**
     * media id, token
     */
    public String getMediaUrlFormat() {
        return build("medias/%s?access_token=%s");
    }

    /**
     * domain id, source type, source id, file id, token: the picture of a disk file
     */
    public String getDropboxImageUrl() {
        return build("domains/%s/%s/%s/pan/%s/image?access_token=%s");
    }

    /**
     * token
     */
    public String getLogUploadUrl() {
        return build("logs?access_token=%s");
    }

    /**
     * no placeholder; the punch context travels in the body
     */
    public String getAppApiUrl() {
        return build("apps/punch");
    }

    /**
     * org code, user id, enabled, show employee, token
     */
    public String getOrgAndEmployeesUrl() {
        return build("organizations/%s/users/%s/orgs?enabled=%s&show_employee=%s&access_token=%s");
    }

    /**
     * token
     */
    public String getSearchEmployeesUrl() {
        return build("employees/search?access_token=%s");
    }

    /**
     * org code, user id, token
     */
    public String getQueryEmployeeUrl() {
        return build("organizations/%s/employees/%s?access_token=%s");
    }

    /**
     * org code, comma separated user ids, token
     */
    public String getQueryEmployeesUrl() {
        return build("organizations/%s/employees?user_ids=%s&access_token=%s");
    }

    /**
     * login user id, domain id, participant type, participant id, types, order, begin time,
     * end time, page size, token
     */
    public String getRoamingMessagesUrl() {
        return build("users/%s/messages?domain_id=%s&participant_type=%s&participant_id=%s&types=%s&order=%s&begin=%s&end=%s&limit=%s&access_token=%s");
    }

    /**
     * bundle id, token: a light app's bundle zip
     */
    public String getLightAppDownloadUrl() {
        return build("apps/bundles/%s?access_token=%s");
    }

    /**
     * org code, token: the page inviting to join the org, for its QR code
     */
    public String getOrgQrcodeUrl() {
        return build("organizations/%s/qrcode?access_token=%s");
    }

    /**
     * discussion id, domain id, token
     */
    public String getDiscussionQrcodeUrl() {
        return build("discussions/%s/qrcode?domain_id=%s&access_token=%s");
    }

    /**
     * org id, token
     */
    public String getAppListUrl() {
        return build("organizations/%s/apps?access_token=%s");
    }

    /**
     * domain id, app id, token
     */
    public String getQueryAppUrl() {
        return build("domains/%s/apps/%s?access_token=%s");
    }

    /**
     * domain id, token
     */
    public String getServiceMenusUrl() {
        return build("domains/%s/service-menus?access_token=%s");
    }

    /**
     * org id, token
     */
    public String getCheckAppUpdatesUrl() {
        return build("organizations/%s/apps/check-updates?access_token=%s");
    }

    /**
     * org id, token
     */
    public String getInstallOrRemoveAppsUrl() {
        return build("organizations/%s/apps/installs?access_token=%s");
    }

    /**
     * The media download template with the login user's token already filled in; only the media
     * id remains to be formatted.
     */
    public String getMediaDownloadUrl(Context context) {
        return String.format(getMediaDownloadUrl(), "%s", LoginUserInfo.getInstance().getLoginUserAccessToken(context));
    }

    /**
     * A page of the admin site (AppConfig2.adminUrl), which the app opens in its web view.
     */
    private String buildAdminPage(String path) {
        String base = AppConfig2.adminUrl;
        return base.endsWith("/") ? base + path : base + "/" + path;
    }

    /**
     * The page that invites colleagues to join an org by its QR code. org code, app name
     */
    public String getOrgInviteUrl() {
        return buildAdminPage("organizations/%s/invite?app_name=%s");
    }

    /**
     * The page where an org's manager manages it. org code
     */
    public String getOrgManagementUrl() {
        return buildAdminPage("organizations/%s/management");
    }

    /**
     * no placeholder: the page inviting colleagues to join
     */
    public String getInviteUrl() {
        return buildAdminPage("invite");
    }

    /**
     * no placeholder: the page listing friend requests
     */
    public String getNewFriendUrl() {
        return buildAdminPage("friends/new");
    }
}
