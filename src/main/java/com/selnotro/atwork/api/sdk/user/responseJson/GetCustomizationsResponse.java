/*
 * Parsed customizations answer; the customizations stay a raw JsonObject, so callers read the keys
 * they need themselves.
 */
package com.selnotro.atwork.api.sdk.user.responseJson;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * The domain's customizations of the app, kept as the JSON the server sends.
 */
public class GetCustomizationsResponse extends BasicResponseJSON {

    /**
     * Null when the answer has no result, so callers check it before calling getCustomizations.
     */
    @SerializedName("result")
    private CustomizationInfo customizationInfo;

    public CustomizationInfo getCustomizationInfo() {
        return customizationInfo;
    }

    public static class CustomizationInfo {

        /**
         * Null when the result has no customizations key.
         */
        @SerializedName("customizations")
        private JsonObject customizations;

        public JsonObject getCustomizations() {
            return customizations;
        }
    }
}
