/*
 * Schedules out-of-field punch alarms per organization and reports a punch location to the app
 * server. Scheduling is driven by start and end intervals stored in AppSettings, and an
 * organization with -1 in either is skipped. requestPunchLocation fetches an access ticket, then
 * on the default executor waits for one AMap location fix and posts the position as JSON. It
 * retries the whole request up to two more times, counted by the shared static retryCount. A
 * failed post reschedules OutFieldPunchReceiver with the organization's start interval.
 */
package com.selnotro.atwork.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.selnotro.atwork.api.sdk.ApiEndpoints;
import com.selnotro.atwork.api.sdk.app.AppApi;
import com.selnotro.atwork.api.sdk.cordova.AccessTicketFetcher;
import com.selnotro.atwork.infrastructure.model.cordova.location.GetLocationRequest;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.shared.LoginUserInfo;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.Logger;
import com.selnotro.atwork.manager.OrganizationManager;
import com.selnotro.atwork.modules.app.model.UserContext;
import com.selnotro.atwork.services.receivers.OutFieldPunchReceiver;
import com.selnotro.atwork.services.support.PunchAlarmScheduler;
import com.velbevan.executor.ExecutorProvider;
import com.velbevan.workplus.amap.AmapLocator;
import com.google.gson.Gson;

import java.util.List;

public class OutFieldPunchHelper {

    /**
     * Each string value matches its constant's name; toStringValue fills the punch type in the
     * posted JSON.
     */
    public enum IntervalType {
        start {
            @Override
            public String toStringValue() {
                return "start";
            }
        },

        normal {
            @Override
            public String toStringValue() {
                return "normal";
            }
        },

        end {
            @Override
            public String toStringValue() {
                return "end";
            }
        };

        public abstract String toStringValue();
    }

    /**
     * One counter is shared by every requestPunchLocation call in the process, not kept per
     * organization. It returns to 0 only when the post yields a result or the ticket request
     * fails, so concurrent requests draw on one retry budget.
     */
    public static int retryCount = 0;


    /**
     * Both intervals go to PunchAlarmScheduler.scheduleAlarms unchanged.
     */
    public static void startPunchAlarm(Context context, String orgCode, int startInterval, int endInterval) {
        PunchAlarmScheduler.scheduleAlarms(context, orgCode, startInterval, endInterval);
    }

    public static void schedulePunchReceiver(Context context, String orgCode, int interval) {
        // The organization code travels in the out_field_org_id extra of the intent
        // PunchAlarmScheduler schedules.
        Intent intent = new Intent(context, OutFieldPunchReceiver.class);
        intent.putExtra("out_field_org_id", orgCode);
        PunchAlarmScheduler.schedule(context, intent, interval);
    }

    /**
     * Does nothing without a logged-in access token. Alarms are set inside the loadOrganizations
     * callback, not directly in this method.
     */
    public static void startAllPunchAlarms(Context context) {
        String userToken = LoginUserInfo.getInstance().getLoginUserAccessToken(context);

        if (TextUtils.isEmpty(userToken)) {
            return;
        }

        OrganizationManager.getInstance().loadOrganizations(context, args -> {
            // The callback's first argument is cast unchecked to a list of organizations.
            List<Organization> organizations = (List<Organization>) args[0];

            if (CollectionUtil.isEmpty(organizations)) {
                return;
            }

            for (Organization org : organizations) {
                if (org == null) {
                    continue;
                }
                int startInterval = AppSettings.getInstance().getStartInterval(context, org.mOrgCode);
                int endInterval = AppSettings.getInstance().getEndInterval(context, org.mOrgCode);

                // Only organizations where neither stored interval is -1 get alarms.
                if (startInterval != -1 && endInterval != -1) {
                    startPunchAlarm(context, org.mOrgCode, startInterval, endInterval);
                }
            }
        });
    }

    /**
     * Unlike startAllPunchAlarms, this has no token check and schedules only the receiver, at the
     * start interval. The end interval is read only to require that both are set.
     */
    public static void schedulePunchAlarms(Context context) {
        OrganizationManager.getInstance().loadOrganizations(context, args -> {
            List<Organization> organizations = (List<Organization>) args[0];

            if (CollectionUtil.isEmpty(organizations)) {
                return;
            }

            for (Organization org : organizations) {
                if (org == null) {
                    continue;
                }
                int startInterval = AppSettings.getInstance().getStartInterval(context, org.mOrgCode);
                int endInterval = AppSettings.getInstance().getEndInterval(context, org.mOrgCode);

                if (startInterval != -1 && endInterval != -1) {
                    OutFieldPunchHelper.schedulePunchReceiver(context, org.mOrgCode, startInterval);
                }
            }
        });
    }

    /**
     * Only the stored intervals are removed here; no scheduler call is made.
     */
    public static void cancelPunchAlarm(Context context, String orgCode) {
        AppSettings.getInstance().removeStartInterval(context, orgCode);
        AppSettings.getInstance().removeEndInterval(context, orgCode);
    }


    /**
     * Each call fetches a fresh ticket, so a retry repeats the ticket request as well as the
     * location fix. The callback gets -1 for an empty ticket or a ticket failure, and otherwise
     * the post's result.
     */
    public static void requestPunchLocation(Context context, String orgCode, IntervalType intervalType, AppApi.ResultCallback callback) {
        new AccessTicketFetcher(context).requestTicket(new AccessTicketFetcher.TicketCallback() {
            @Override
            @SuppressLint("StaticFieldLeak")
            public void onTicketReceived(final String ticket) {
                if (TextUtils.isEmpty(ticket)) {
                    if (callback != null) {
                        callback.onResult(-1);
                    }
                    return;
                }

                // The location wait and the post run off the main thread because the loop below
                // sleeps.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {

                        AmapLocator locator = AmapLocator.getInstance();
                        locator.startLocating(context, GetLocationRequest.LocationMode.ONCE);

                        //等待定位完成，最多等待30次
                        int tryTime = 0;
                        // Polls every 500 ms. tryTime passes 30 on the 31st sleep, so the wait
                        // ends after about 15.5 seconds without a fix.
                        while (!locator.isLocationReady()) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            tryTime++;
                            if (tryTime > 30) {
                                break;
                            }
                        }
                        // With retryCount at 0 or 1, a failed fix starts a new request and this
                        // task returns without posting. Once retryCount reaches 2, the code falls
                        // through and posts whatever coordinates the locator holds.
                        if (!locator.isLocationReady() && retryCount < 2) {
                            Logger.error(OutFieldPunchHelper.class.getName(), "request location fail retrying...");

                            retryCount++;
                            OutFieldPunchHelper.requestPunchLocation(context, orgCode, intervalType, callback);
                            return null;
                        }

                        //定位打卡
                        AppApi appApi = new AppApi(context);
                        String appApiUrl = ApiEndpoints.getInstance().getAppApiUrl();

                        // Domain, ticket, organization, user and location fields are gathered
                        // here, then serialized by Gson into the post body.
                        UserContext userContext = new UserContext();
                        userContext.mDomainId = AppConfig2.DOMAIN_ID;
                        userContext.mTicket = ticket;
                        userContext.mOrgId = orgCode;
                        userContext.mUserId = LoginUserInfo.getInstance().getLoginUserId(context);
                        userContext.latitude = locator.latitude;
                        userContext.longitude = locator.longitude;
                        userContext.address = locator.address;
                        userContext.mName = locator.poiName;//poi name of aMap
                        userContext.mType = intervalType.toStringValue();

                        Gson gson = new Gson();
                        String postJson = gson.toJson(userContext);

                        appApi.postPunchLocation(appApiUrl, postJson, result -> {
                            // On -1 the receiver is scheduled again at the organization's start
                            // interval so the punch is retried later; the callback still receives
                            // -1.
                            if (result == -1) {
                                //上报失败，下次继续上报
                                int startInterval = AppSettings.getInstance().getStartInterval(context, orgCode);
                                OutFieldPunchHelper.schedulePunchReceiver(context, orgCode, startInterval);
                            }
                            if (callback != null) {
                                callback.onResult(result);
                            }
                            // Resetting inside the post callback gives the next request a full
                            // retry budget.
                            retryCount = 0;
                        });
                        return null;
                    }
                }.executeOnExecutor(ExecutorProvider.getDefaultExecutor());

            }

            @Override
            public void fail(int errorCode, String msg) {
                // A ticket failure also reports -1 and resets the shared retry counter.
                if (callback != null) {
                    callback.onResult(-1);
                }
                retryCount = 0;

            }
        });
    }

}
