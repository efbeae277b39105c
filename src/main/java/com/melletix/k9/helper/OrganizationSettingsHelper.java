/*
 * Maps an account's email domain to the mail server settings defined for the current organization
 * in K9.organizationSettings. getEmailSettings collects the matching entries; the other methods
 * read only the first entry. They report whether the account is organization-managed, which
 * protocol applies, and whether incoming and outgoing connections use TLS. Each query returns its
 * default (false, 0 or -1) when the settings map is null or the account email is empty.
 */
package com.melletix.k9.helper;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.selnotro.atwork.infrastructure.model.OrganizationSettings;
import com.selnotro.atwork.infrastructure.model.organizationSetting.EmailSettings;
import com.selnotro.atwork.infrastructure.shared.AppSettings;
import com.selnotro.atwork.infrastructure.utils.MapUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.melletix.k9.Account;
import com.melletix.k9.K9;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OrganizationSettingsHelper {
    private static final String TAG = "k";

    public static boolean isOrganizationAccount(Context context, Account account) {
        boolean b = false;
        String email = account.getEmail();
        if (K9.organizationSettings == null|| TextUtils.isEmpty(email)) {

            return false;
        }

        List<EmailSettings> emailSettings = getEmailSettings(context, email);
        // Null means a missing map or an address without a host part; an empty list means no
        // domain matched.
        if (emailSettings != null && !emailSettings.isEmpty()) {
            b = true;
        }

        return b;
    }

    /**
     * Returns 1 for IMAP, 2 for POP, and 3 when only an Exchange host is set, checked in that
     * order on the first entry. An entry with both IMAP and POP gives 1; 0 when nothing applies.
     */
    public static int getSettingsType(Context context, Account account) {
        int type = 0;
        String email = account.getEmail();
        if (K9.organizationSettings == null || TextUtils.isEmpty(email)) {
            return type;
        }

        List<EmailSettings> settingsList = getEmailSettings(context, email);

        if (settingsList == null || settingsList.isEmpty()) {
            return type;
        }

        if (settingsList.get(0).mImapSettings != null) {
            type = 1;

        } else if (settingsList.get(0).mPopSettings != null) {
            type = 2;

        } else if (!StringUtils.isEmpty(settingsList.get(0).mExchangeHost)) {
            type = 3;
        }

        return type;
    }

    /**
     * 获取接收安全连接方式，0:不加密, 2:TLS, -1:无对应设置
     */
    public static int getIncomingSecurity(Context context, Account account) {
        int security = -1;
        String email = account.getEmail();
        if (K9.organizationSettings == null || TextUtils.isEmpty(email)) {
            return security;
        }

        List<EmailSettings> settingsList = getEmailSettings(context, email);

        if (settingsList == null || settingsList.isEmpty()) {
            return security;
        }

        // IMAP takes precedence over POP, as in getSettingsType; mUseSsl true maps to 2 and false
        // to 0.
        if (settingsList.get(0).mImapSettings != null) {
            security = settingsList.get(0).mImapSettings.mUseSsl ?
                    2 : 0;

        } else if (settingsList.get(0).mPopSettings != null) {
            security = settingsList.get(0).mPopSettings.mUseSsl ?
                    2 : 0;

        } else {
            // An entry with neither IMAP nor POP settings, such as one with only an Exchange host,
            // reports 2.
            security = 2;
        }
        return security;
    }

    /**
     * 获取发送安全连接方式，0:不加密, 2:TLS, -1:无对应设置
     */
    public static int getOutgoingSecurity(Context context, Account account) {
        int security = -1;
        String email = account.getEmail();
        if (K9.organizationSettings == null || TextUtils.isEmpty(email)) {
            return security;
        }

        List<EmailSettings> settingsList = getEmailSettings(context, email);

        if (settingsList == null || settingsList.isEmpty()) {
            return security;
        }

        if (settingsList.get(0).mSmtpSettings != null) {
            security = settingsList.get(0).mSmtpSettings.mUseSsl ?
                    2 : 0;

        } else {
            // An entry without SMTP settings also reports 2.
            security = 2;
        }
        return security;
    }

    /**
     * 获取当前组织中与邮箱域名匹配的邮件设置
     */
    @Nullable
    public static List<EmailSettings> getEmailSettings (Context context, String email) {
        if (MapUtil.isEmpty(K9.organizationSettings) || TextUtils.isEmpty(email)) {

            return null;
        }

        String host;
        try {
            String[] array = email.split("@");
            host = array[1];

        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }

        List<EmailSettings> result = new ArrayList<>();

        Collection<OrganizationSettings> settings = K9.organizationSettings.values();

        for (OrganizationSettings s : settings) {
            // Fetched on every pass of the loop; an empty code skips every organization and the
            // result is an empty list.
            String currentOrgCode = AppSettings.getInstance().getCurrentOrgCode(context);
            if (TextUtils.isEmpty(currentOrgCode)) {
                continue;
            }

            // Only organizations whose code equals the current one, ignoring case, contribute
            // settings.
            if (s == null || !s.mOrgCode.equalsIgnoreCase(currentOrgCode)) {
                continue;
            }

            for (EmailSettings emailSettings : s.mEmailSettings) {
                if (emailSettings == null) {
                    continue;
                }
                // The domain match ignores case, so Corp.Example matches corp.example; every match
                // from every matching organization is kept in order.
                if (host.equalsIgnoreCase(emailSettings.mDomain)) {
                    result.add(emailSettings);
                }
            }
        }
        return result;
    }
}
