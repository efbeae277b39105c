package com.selnotro.atwork.api.sdk.secure.model.response;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The published builds whose md5 matches the installed apk; empty when the apk is not a published
 * build.
 */
public class ApkVerifyInfoResponse extends BasicResponseJSON {

    @SerializedName("result")
    private List<VerifyInfo> verifyInfos;

    public List<VerifyInfo> getVerifyInfos() {
        return null == verifyInfos ? new ArrayList<VerifyInfo>() : verifyInfos;
    }

    public static class VerifyInfo {

        @SerializedName("version")
        public String version;

        @SerializedName("md5")
        public String md5;
    }
}
