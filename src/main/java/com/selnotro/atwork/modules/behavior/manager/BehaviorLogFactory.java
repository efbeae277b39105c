/*
 * Builds pre-filled BehaviorLog.Builder instances for user actions in the client: email and local
 * email, the moments feed, bottom tabs, shake-opened URLs, apps and the client itself. Every
 * builder starts from baseBuilder, which stamps a fresh UUID plus device, version and network
 * details. Each public method then adds a key id, an event type, a begin time and target fields.
 * Visit builders also set an end time one minute after the begin time, while click builders leave
 * it unset. BehaviorManager builds the returned builder, sometimes after overriding a field such
 * as the org code, and hands the log on for storage.
 */
package com.selnotro.atwork.modules.behavior.manager;

import android.content.Context;
import android.os.Build;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.beeworks.BeeWorksTab;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.log.behavior.BehaviorLog;
import com.selnotro.atwork.infrastructure.model.log.behavior.Platform;
import com.selnotro.atwork.infrastructure.model.log.behavior.Status;
import com.selnotro.atwork.infrastructure.model.log.behavior.Type;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.support.AppConfig2;
import com.selnotro.atwork.infrastructure.utils.NetworkUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.CommonUtils;

import java.util.UUID;

/**
 * Stateless set of static builder methods; each call reads the clock through BehaviorManager and
 * the current org code from AppSettings at the moment it runs.
 */
public class BehaviorLogFactory {

    //---------------------------------------------------本地邮箱----------------------------------------------
    public static BehaviorLog.Builder localEmailLoginClick() {
        // The key id and target are both "local_email", and status LOCAL replaces the NORMAL
        // status that baseBuilder sets.
        long now = BehaviorManager.getInstance().now();
        BehaviorLog.Builder logBuilder = baseBuilder(AtworkApplication.baseContext)
                .setKeyId("local_email")
                .setType(Type.LOCAL_EMAIL_LOGIN_CLICK)
                .setBeginTime(now)
                .setTargetId("local_email")
                .setDomainId(AppConfig2.DOMAIN_ID)
                .setOrgCode(AppSettings.getInstance().getCurrentOrgCode(AtworkApplication.baseContext))
                .setName(AtworkApplication.getResourceString(R.string.my_email))
                .setStatus(Status.LOCAL);
        return logBuilder;
    }

    /**
     * Same fields as localEmailLoginClick; only the type differs.
     */
    public static BehaviorLog.Builder localEmailWrite() {
        long now = BehaviorManager.getInstance().now();
        BehaviorLog.Builder logBuilder = baseBuilder(AtworkApplication.baseContext)
                .setKeyId("local_email")
                .setType(Type.LOCAL_EMAIL_WRITE)
                .setBeginTime(now)
                .setTargetId("local_email")
                .setDomainId(AppConfig2.DOMAIN_ID)
                .setOrgCode(AppSettings.getInstance().getCurrentOrgCode(AtworkApplication.baseContext))
                .setName(AtworkApplication.getResourceString(R.string.my_email))
                .setStatus(Status.LOCAL);
        return logBuilder;
    }


    //---------------------------------------------------邮箱------------------------------------------
    public static BehaviorLog.Builder emailClick() {
        // Shares the key "email" with emailVisit but sets no end time, because a click is a single
        // moment.
        long now = BehaviorManager.getInstance().now();
        BehaviorLog.Builder logBuilder = baseBuilder(AtworkApplication.baseContext)
                .setKeyId("email")
                .setType(Type.CLICK)
                .setBeginTime(now)
                .setTargetId("email")
                .setDomainId(AppConfig2.DOMAIN_ID)
                .setOrgCode(AppSettings.getInstance().getCurrentOrgCode(AtworkApplication.baseContext))
                .setName(AtworkApplication.getResourceString(R.string.my_email));
        return logBuilder;
    }

    public static BehaviorLog.Builder emailVisit() {
        // The end time is a one-minute placeholder: a begin time of 1000 gives an end time of
        // 61000.
        long now = BehaviorManager.getInstance().now();
        BehaviorLog.Builder logBuilder = baseBuilder(AtworkApplication.baseContext)
                .setKeyId("email")
                .setType(Type.VISIT)
                .setBeginTime(now)
                .setEndTime(now + 60000L)
                .setTargetId("email")
                .setDomainId(AppConfig2.DOMAIN_ID)
                .setOrgCode(AppSettings.getInstance().getCurrentOrgCode(AtworkApplication.baseContext))
                .setName(AtworkApplication.getResourceString(R.string.my_email));
        return logBuilder;
    }


    //------------------------------------------知识圈----------------------------------------------
    public static BehaviorLog.Builder momentsClick() {
        // Same field layout as emailClick, keyed "moments".
        long now = BehaviorManager.getInstance().now();
        BehaviorLog.Builder logBuilder = baseBuilder(AtworkApplication.baseContext)
                .setKeyId("moments")
                .setType(Type.CLICK)
                .setBeginTime(now)
                .setTargetId("moments")
                .setDomainId(AppConfig2.DOMAIN_ID)
                .setOrgCode(AppSettings.getInstance().getCurrentOrgCode(AtworkApplication.baseContext))
                .setName(AtworkApplication.getResourceString(R.string.college_circle));
        return logBuilder;
    }


    public static BehaviorLog.Builder momentsVisit() {
        // Same field layout as emailVisit, keyed "moments", with the same one-minute end time.
        long now = BehaviorManager.getInstance().now();
        BehaviorLog.Builder logBuilder = baseBuilder(AtworkApplication.baseContext)
                .setKeyId("moments")
                .setType(Type.VISIT)
                .setBeginTime(now)
                .setEndTime(now + 60000L)
                .setTargetId("moments")
                .setDomainId(AppConfig2.DOMAIN_ID)
                .setOrgCode(AppSettings.getInstance().getCurrentOrgCode(AtworkApplication.baseContext))
                .setName(AtworkApplication.getResourceString(R.string.college_circle));
        return logBuilder;
    }

    public static BehaviorLog.Builder tabClick(BeeWorksTab type) {
        // The key id is the raw tab id, the target is the log name from getTabLogName, and the
        // name is the display label from getTabName.
        long now = BehaviorManager.getInstance().now();
        return baseBuilder(AtworkApplication.baseContext)
                .setKeyId(type.id)
                .setType(Type.TAB_CLICK)
                .setBeginTime(now)
                .setTargetId(getTabLogName(type))
                .setDomainId(AppConfig2.DOMAIN_ID)
                .setOrgCode(AppSettings.getInstance().getCurrentOrgCode(AtworkApplication.baseContext))
                .setName(getTabName(type));
    }

    public static BehaviorLog.Builder tabVisit(BeeWorksTab type) {
        // BehaviorManager tracks this log under the tab id, so a second visit to the same tab is
        // ignored until that key is left.
        long now = BehaviorManager.getInstance().now();
        return baseBuilder(AtworkApplication.baseContext)
                .setKeyId(type.id)
                .setType(Type.TAB_VISIT)
                .setBeginTime(now).setEndTime(now + 60000L)
                .setTargetId(getTabLogName(type))
                .setDomainId(AppConfig2.DOMAIN_ID)
                .setOrgCode(AppSettings.getInstance().getCurrentOrgCode(AtworkApplication.baseContext))
                .setName(getTabName(type));
    }

    /**
     * Uses the tab's configured name. Only when that is empty does it fall back to a localized
     * label, matching the ids im, contact, app and me without regard to case; any other id keeps
     * the empty name.
     */
    private static String getTabName(BeeWorksTab type) {
        String ret = type.name;
        if (StringUtils.isEmpty(ret)) {
            if ("im".equalsIgnoreCase(type.id)) {
                ret = AtworkApplication.getResourceString(R.string.item_chat);
            } else if ("contact".equalsIgnoreCase(type.id)) {
                ret = AtworkApplication.getResourceString(R.string.item_contact);
            } else if ("app".equalsIgnoreCase(type.id)) {
                ret = AtworkApplication.getResourceString(R.string.item_app);
            } else if ("me".equalsIgnoreCase(type.id)) {
                ret = AtworkApplication.getResourceString(R.string.item_about_me);
            }
        }
        return ret;

    }

    /**
     * Unlike getTabName, this switch matches ids by exact case, so "im" in lower case falls
     * through to the default branch and is logged as "im".
     */
    private static String getTabLogName(BeeWorksTab type) {
        switch (type.id) {
            case "IM":
                return "TAB_SESSION";
            case "Contact":
                // The log name depends on the current contact view mode: mode 1 yields
                // TAB_CONTACT, and any other value yields TAB_CONTACT_CLASSIC.
                int contactStyle = AppSettings.getInstance().getContactViewMode(AtworkApplication.baseContext);
                if (1 == contactStyle) {
                    /**
                     * 联系人  -> 平铺风格
                     */
                    return "TAB_CONTACT";
                }
                /**
                 * 联系人 -> 经典风格
                 */
                return "TAB_CONTACT_CLASSIC";
            case "App":
                return "TAB_APP";
            case "Me":
                return "TAB_ME";
            default:
                // Tabs without a fixed log name are logged under their own id.
                return type.id;
        }
    }

    public static BehaviorLog.Builder shakeUrlVisit(String url) {
        // Only the URL identifies this visit; no target, domain, org code or name is set. All
        // shake visits share one key, so BehaviorManager keeps at most one open at a time.
        long now = BehaviorManager.getInstance().now();
        BehaviorLog.Builder logBuilder = baseBuilder(AtworkApplication.baseContext)
                .setKeyId("KEY_SHAKE_JUMP_URL")
                .setType(Type.SHAKE_URL_VISIT)
                .setBeginTime(now)
                .setEndTime(now + 60000L)
                .setUrl(url);
        return logBuilder;
    }

    public static BehaviorLog.Builder appVisit(App app) {
        // Keyed by the app id, which is what BehaviorManager.hasAppLog looks up; domain, org and
        // name come from the app itself.
        long now = BehaviorManager.getInstance().now();
        BehaviorLog.Builder logBuilder = baseBuilder(AtworkApplication.baseContext)
                .setKeyId(app.getId())
                .setType(Type.APP_VISIT)
                .setBeginTime(now)
                .setEndTime(now + 60000L)
                .setTargetId(app.getId())
                .setDomainId(app.getDomainId())
                .setOrgCode(app.mOrgId)
                .setName(app.mAppName);
        return logBuilder;
    }

    public static BehaviorLog.Builder workplusBuilder(Context context) {
        // Describes the client as the target (AppConfig2.APP_ID and the app_name string). It is
        // used both for the client visit log and for the per-org click logs; callers add the key,
        // type and times.
        BehaviorLog.Builder builder = baseBuilder(context)
                .setTargetId(AppConfig2.APP_ID)
                .setDomainId(AppConfig2.DOMAIN_ID)
                .setOrgCode(AppSettings.getInstance().getCurrentOrgCode(context))
                .setName(context.getString(R.string.app_name));
        return builder;
    }

    private static BehaviorLog.Builder baseBuilder(Context context) {
        // Every log gets a new random UUID as its id. The version code fills both the client
        // version code and the build number, and the status defaults to NORMAL until a caller
        // overrides it.
        String deviceId = CommonUtils.getDeviceId(context);
        return BehaviorLog.newBuilder()
                .setId(UUID.randomUUID().toString())
                .setDeviceModel(Build.MODEL)
                .setOsVersion(Build.VERSION.RELEASE)
                .setDeviceId(deviceId)
                .setPlatform(Platform.ANDROID)
                .setClientVersionCode(CommonUtils.getVersionCode(context) + "")
                .setClientBuildNo(CommonUtils.getVersionCode(context) + "")
                .setStatus(Status.NORMAL)
                .setNetwork(NetworkUtil.getNetworkType(true))
                .setClientVersionName(CommonUtils.getVersionName(context));
    }


}
