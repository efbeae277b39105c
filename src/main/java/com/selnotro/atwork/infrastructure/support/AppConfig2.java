package com.selnotro.atwork.infrastructure.support;

import com.selnotro.atwork.infrastructure.manager.DomainSettingsManager;
import android.content.Context;

import android.text.TextUtils;

import com.selnotro.atwork.infrastructure.beeworks.BeeWorksConfig;
import com.selnotro.atwork.infrastructure.beeworks.BeeWorksManager;
import com.selnotro.atwork.infrastructure.shared.ApiSettingShareInfo;
import com.selnotro.atwork.infrastructure.utils.CommonUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's configuration, read once at start by {@link #init(Context)}.
 * <p>
 * The server addresses (api, admin, domain) come from the BeeWorks config, and an address the user
 * saved on the api setting page replaces them. Everything else comes from the optional
 * assets/config.properties; a key that is absent keeps the default below.
 */
public class AppConfig2 {

    public static final String CONFIG_FILE = "config.properties";

    /**
     * The api server's base address, ending with "/".
     */
    public static String apiUrl = "";

    public static String adminUrl = "";

    public static String DOMAIN_ID = "";

    /**
     * The IM socket server, when it is not the api server's host.
     */
    public static String imHost = "";

    public static int imPort = 0;

    public static boolean imSslEnabled = false;

    public static String APP_ID = "";

    /**
     * Version of each user's database.
     */
    public static int DB_VERSION = 15;

    /**
     * Appended to the user id to name the user's database.
     */
    public static String USER_DB_SUFFIX = "";

    public static String NOTICE_SERVER_URL = "";

    /**
     * When not empty, replaces the api's own modify password address.
     */
    public static String MODIFY_PASSWORD_URL = "";

    /**
     * When not empty, the user is logged out after changing the password.
     */
    public static String logoutAfterChangePwd = "";

    /**
     * Whether media downloads resume a partly downloaded file.
     */
    public static boolean DOWNLOAD_OPTION = false;

    /**
     * Whether the password of the login is kept with the login info.
     */
    public static boolean SAVE_LOGIN_PASSWORD = false;

    public static String MI_PUSH_APP_ID = "";

    /**
     * The app id registered with WeChat (WX_APP_ID in config.properties).
     */
    public static String wxAppId = "";

    public static String MI_PUSH_APP_KEY = "";

    /**
     * Whether secrets sent at login and the IM message bodies are encrypted.
     */
    public static boolean encryptionEnabled = false;

    /** Whether a file sent in a discussion is also kept among the discussion's files. */
    public static boolean discussionFileUploadEnabled = false;

    /** Whether the client checks who may be reached in a chat (with the domain's check on too). */
    public static boolean chatAccessEnabled = true;

    /** Bytes: a GIF larger than this is not fetched on its own in a chat. */
    public static long gifMaxDownloadSize = 10 * 1024 * 1024;

    /** Milliseconds a micro video records at most. */
    public static long videoRecordDuration = 10 * 1000;

    public static boolean iesLoginEnabled = false;

    public static String forgetPwdUrl = "";

    public static String smsLoginUrl = "";

    public static String URL_SMS_CODE_AGREEMENT = "";

    public static boolean dropboxEnabled = false;

    /** Bings (urgent messages): synced and shown at all, and whether a new one notifies. */
    public static boolean BING_ENABLED = true;

    public static boolean bingNotifyEnabled = true;

    /** Sessions are kept in memory and their read marks written in batches (flushPendingReads). */
    public static boolean SESSION_CACHE_ENABLED = true;

    /** Contact options: whether job titles show in the contact lists. */
    public static class ContactConfig {
        public boolean jobInfoEnabled = true;

        public boolean isJobInfoEnabled() {
            return jobInfoEnabled;
        }
    }

    public static ContactConfig contactConfig = new ContactConfig();

    /** The one instance, for the options read through it. */
    public static final AppConfig2 INSTANCE = new AppConfig2();

    /** Whether a profile shows one tab per employee record. */
    public boolean isEmployeeTabEnabled() {
        return true;
    }

    /** Whether the colleague circle is offered at all. */
    public static class ColleagueCircleConfig {
        public boolean enabled = false;

        public boolean isEnabled() {
            return enabled;
        }
    }

    public static ColleagueCircleConfig colleagueCircleConfig = new ColleagueCircleConfig();

    public static boolean orgDropboxEnabled = false;

    /**
     * Whether usage is reported to the analytics service.
     */
    public static boolean analyticsEnabled = false;

    /**
     * Whether the contact page lists the service apps entry.
     */
    public static boolean serviceAppEnabled = true;

    public static DiscussionConfig discussionConfig = new DiscussionConfig();

    public static OrgConfig orgConfig = new OrgConfig();

    /**
     * Messages fetched per page when roaming (server kept) messages are loaded.
     */
    public static int romaingPageSize = 20;

    /**
     * The message types (comma separated) fetched when roaming messages are loaded.
     */
    public static String romaingFetchMode = "CHAT";

    /**
     * Messages fetched per page when the offline messages are loaded.
     */
    public static int offlinePageSize = 100;

    /**
     * Byte limits of compressed images: thumbnails, plugin images and full images.
     */
    public static int smallImageSizeLimit = 10 * 1024;

    public static int mediumImageSizeLimit = 200 * 1024;

    public static int largeImageSizeLimit = 500 * 1024;

    /**
     * Whether saved images go to the system's pictures folder.
     */
    public static boolean usePicturesDefaultFolder = false;

    /**
     * The album saved images are shown in; the app's name unless configured.
     */
    public static String albumBucketName = "";

    /**
     * Milliseconds in the background after which the code lock is asked again.
     */
    public static long codeLockTimeout = 5 * 60 * 1000L;

    public static LoginConfig loginSettings = new LoginConfig();

    public static BehaviorLogConfig behaviorLogConfig = new BehaviorLogConfig();

    public static MemberConfig memberConfig = new MemberConfig();

    public static TokenConfig tokenConfig = new TokenConfig();

    public static SecurityConfig sConfig = new SecurityConfig();

    public static WalletConfig walletConfig = new WalletConfig();

    public static SearchConfig settings = new SearchConfig();

    /**
     * Whether a tap on the blank part of the search dialog closes it.
     */
    public static boolean closeSearchOnBlankClick = true;

    public static ChatConfig chatSetting = new ChatConfig();

    public static VpnRetryConfig vpnConfig = new VpnRetryConfig();

    /** The app's id at QQ, for sharing to QQ and QZone. */
    public static String QQ_APP_ID = "";

    /** Features the org may open beyond the packaged settings. */
    public static FeatureConfig featureSettings = new FeatureConfig();

    /** Whether files and pictures may not be saved to the phone. */
    public static boolean restrictSaveToMobile = false;

    /** How the chat's file screen behaves (auto download). */
    public static FileConfig chatFileConfig = new FileConfig();

    /** Whether a file's preview pages may turn with the phone. */
    public static boolean screenRotationEnabled = false;

    /** Bytes above which a picture is shown without scaling it down (up to the texture size). */
    public static long largeImageSizeThreshold = 5 * 1024 * 1024L;

    /** The name of the app's folder on the phone, from which saved paths are shown. */
    public static String appDirName = "";

    /** Whether the "about" row leaves out the brand name. */
    public static boolean hideWorkPlusName = false;

    /**
     * A web page that replaces the app's own change-password screen; empty for the app's screen.
     */
    public static String changePasswordUrl = "";

    public static boolean useWebChangePassword() {
        return !TextUtils.isEmpty(changePasswordUrl);
    }

    public static AppConfig config = new AppConfig();

    /**
     * The meeting engine (VOIP_SDK_TYPE: AGORA or QSY), its app key and the most members a meeting takes.
     */
    public static VoipSdkType voipSdkType = VoipSdkType.UNKNOWN;

    public static String voipAppKey = "";

    public static int voipMaxMemberCount = 9;

    public static int threadPoolSize = 2;

    /**
     * The meeting id is the media's encryption secret.
     */
    public static boolean voipEncryptEnabled = false;

    private static String deviceId = "";

    public static void init(Context context) {
        Properties pro = readProperties(context);

        imHost = pro.getProperty("IM_HOST", imHost);
        imPort = Integer.parseInt(pro.getProperty("IM_PORT", String.valueOf(imPort)));
        imSslEnabled = Boolean.parseBoolean(pro.getProperty("IM_SSL_ENABLED", String.valueOf(imSslEnabled)));
        APP_ID = pro.getProperty("APP_ID", APP_ID);
        USER_DB_SUFFIX = pro.getProperty("USER_DB_SUFFIX", USER_DB_SUFFIX);
        NOTICE_SERVER_URL = pro.getProperty("NOTICE_SERVER_URL", NOTICE_SERVER_URL);
        MODIFY_PASSWORD_URL = pro.getProperty("MODIFY_PASSWORD_URL", MODIFY_PASSWORD_URL);
        logoutAfterChangePwd = pro.getProperty("LOGOUT_AFTER_CHANGE_PWD", logoutAfterChangePwd);
        DOWNLOAD_OPTION = Boolean.parseBoolean(pro.getProperty("DOWNLOAD_OPTION", String.valueOf(DOWNLOAD_OPTION)));
        SAVE_LOGIN_PASSWORD = Boolean.parseBoolean(pro.getProperty("SAVE_LOGIN_PASSWORD", String.valueOf(SAVE_LOGIN_PASSWORD)));
        MI_PUSH_APP_ID = pro.getProperty("MI_PUSH_APP_ID", MI_PUSH_APP_ID);
        wxAppId = pro.getProperty("WX_APP_ID", wxAppId);
        MI_PUSH_APP_KEY = pro.getProperty("MI_PUSH_APP_KEY", MI_PUSH_APP_KEY);
        encryptionEnabled = Boolean.parseBoolean(pro.getProperty("ENCRYPTION_ENABLED", String.valueOf(encryptionEnabled)));
        iesLoginEnabled = Boolean.parseBoolean(pro.getProperty("IES_LOGIN_ENABLED", String.valueOf(iesLoginEnabled)));
        forgetPwdUrl = pro.getProperty("FORGET_PASSWORD_URL", forgetPwdUrl);
        smsLoginUrl = pro.getProperty("SMS_LOGIN_URL", smsLoginUrl);
        URL_SMS_CODE_AGREEMENT = pro.getProperty("SMS_CODE_AGREEMENT_URL", URL_SMS_CODE_AGREEMENT);
        dropboxEnabled = Boolean.parseBoolean(pro.getProperty("DROPBOX_ENABLED", String.valueOf(dropboxEnabled)));
        BING_ENABLED = Boolean.parseBoolean(pro.getProperty("BING_ENABLED", String.valueOf(BING_ENABLED)));
        bingNotifyEnabled = Boolean.parseBoolean(pro.getProperty("BING_NOTIFY_ENABLED", String.valueOf(bingNotifyEnabled)));
        orgDropboxEnabled = Boolean.parseBoolean(pro.getProperty("ORG_DROPBOX_ENABLED", String.valueOf(orgDropboxEnabled)));
        analyticsEnabled = Boolean.parseBoolean(pro.getProperty("ANALYTICS_ENABLED", String.valueOf(analyticsEnabled)));
        serviceAppEnabled = Boolean.parseBoolean(pro.getProperty("SERVICE_APP_ENABLED", String.valueOf(serviceAppEnabled)));
        romaingPageSize = Integer.parseInt(pro.getProperty("ROAMING_PAGE_SIZE", String.valueOf(romaingPageSize)));
        romaingFetchMode = pro.getProperty("ROAMING_FETCH_MODE", romaingFetchMode);
        offlinePageSize = Integer.parseInt(pro.getProperty("OFFLINE_PAGE_SIZE", String.valueOf(offlinePageSize)));
        smallImageSizeLimit = Integer.parseInt(pro.getProperty("SMALL_IMAGE_SIZE_LIMIT", String.valueOf(smallImageSizeLimit)));
        mediumImageSizeLimit = Integer.parseInt(pro.getProperty("MEDIUM_IMAGE_SIZE_LIMIT", String.valueOf(mediumImageSizeLimit)));
        largeImageSizeLimit = Integer.parseInt(pro.getProperty("LARGE_IMAGE_SIZE_LIMIT", String.valueOf(largeImageSizeLimit)));
        usePicturesDefaultFolder = Boolean.parseBoolean(pro.getProperty("USE_PICTURES_DEFAULT_FOLDER", String.valueOf(usePicturesDefaultFolder)));
        albumBucketName = pro.getProperty("ALBUM_BUCKET_NAME", context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        codeLockTimeout = Long.parseLong(pro.getProperty("CODE_LOCK_TIMEOUT", String.valueOf(codeLockTimeout)));
        ContactSupport.enabled = Boolean.parseBoolean(pro.getProperty("CONTACT_SUPPORT_ENABLED", String.valueOf(ContactSupport.enabled)));

        loginSettings.loadProperties(pro);
        behaviorLogConfig.loadProperties(pro);
        memberConfig.loadProperties(pro);
        tokenConfig.loadProperties(pro);
        sConfig.loadProperties(pro);
        AppConfig2.config.loadProperties(pro);
        voipSdkType = VoipSdkType.valueOf(pro.getProperty("VOIP_SDK_TYPE", voipSdkType.name()));
        voipAppKey = pro.getProperty("VOIP_APP_KEY", voipAppKey);
        voipEncryptEnabled = Boolean.parseBoolean(pro.getProperty("VOIP_ENCRYPT_ENABLED", String.valueOf(voipEncryptEnabled)));
        voipMaxMemberCount = Integer.parseInt(pro.getProperty("VOIP_MAX_MEMBER_COUNT", String.valueOf(voipMaxMemberCount)));
        discussionConfig.loadProperties(pro);
        orgConfig.loadProperties(pro);
        walletConfig.loadProperties(pro);
        settings.loadProperties(pro);
        AppConfigSettingsHelper.INSTANCE.loadProperties(pro);
        chatSetting.loadProperties(pro);
        vpnConfig.loadProperties(pro);
        featureSettings.loadProperties(pro);
        chatFileConfig.loadProperties(pro);
        screenRotationEnabled = Boolean.parseBoolean(pro.getProperty("SCREEN_ROTATION_ENABLED", String.valueOf(screenRotationEnabled)));
        restrictSaveToMobile = Boolean.parseBoolean(pro.getProperty("RESTRICT_SAVE_TO_MOBILE", String.valueOf(restrictSaveToMobile)));
        largeImageSizeThreshold = Long.parseLong(pro.getProperty("LARGE_IMAGE_SIZE_THRESHOLD", String.valueOf(largeImageSizeThreshold)));
        appDirName = context.getPackageName();
        QQ_APP_ID = pro.getProperty("QQ_APP_ID", QQ_APP_ID);
        hideWorkPlusName = Boolean.parseBoolean(pro.getProperty("HIDE_WORKPLUS_NAME", String.valueOf(hideWorkPlusName)));
        changePasswordUrl = pro.getProperty("CHANGE_PASSWORD_URL", changePasswordUrl);

        BeeWorksManager.getInstance().init(context);
        BeeWorksConfig config = BeeWorksManager.getInstance().config;
        apiUrl = config.apiUrl;
        adminUrl = config.adminUrl;
        DOMAIN_ID = config.domainId;

        // An address saved on the api setting page wins over the packaged one.
        ApiSettingShareInfo apiSetting = ApiSettingShareInfo.getInstance();
        if (!StringUtils.isEmpty(apiSetting.getApiUrl(context))) {
            apiUrl = apiSetting.getApiUrl(context);
            config.apiUrl = apiUrl;
        }
        if (!StringUtils.isEmpty(apiSetting.getAdminUrl(context))) {
            adminUrl = apiSetting.getAdminUrl(context);
            config.adminUrl = adminUrl;
        }
        if (!StringUtils.isEmpty(apiSetting.getDomainId(context))) {
            DOMAIN_ID = apiSetting.getDomainId(context);
            config.domainId = DOMAIN_ID;
        }

        deviceId = CommonUtils.getDeviceId(context);
    }

    /**
     * The device's id, as {@link CommonUtils#getDeviceId(Context)} gives it; empty before init.
     */
    public static String getDeviceId() {
        return deviceId;
    }

    public static boolean isForgetPwdEnabled() {
        return !TextUtils.isEmpty(forgetPwdUrl);
    }

    /**
     * The same as {@link #isForgetPwdEnabled()}.
     */
    public static boolean isForgetPasswordEnabled() {
        return isForgetPwdEnabled();
    }

    public static boolean isSmsLoginUrlCustomized() {
        return !TextUtils.isEmpty(smsLoginUrl);
    }

    public static boolean isSmsCodeAgreementUrlCustomized() {
        return !TextUtils.isEmpty(URL_SMS_CODE_AGREEMENT);
    }

    /**
     * Whether the contacts feature (and the sessions tied to it) is on.
     */
    public static class ContactSupport {

        static boolean enabled = true;

        public static boolean isEnabled() {
            return enabled;
        }

        /**
         * Friends are supported when contacts are on and the domain enables friends.
         */
        public static boolean isFriendSupported() {
            return enabled && DomainSettingsManager.getInstance().isFriendEnabled();
        }
    }

    private static Properties readProperties(Context context) {
        Properties pro = new Properties();
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            pro.load(in);
        } catch (IOException e) {
            // No config file: every value keeps its default.
        }
        return pro;
    }
}
