package com.selnotro.atwork.infrastructure.model.organizationSetting;

import com.google.gson.annotations.SerializedName;

/**
 * 组织的主题设置: the theme type (system or custom) and its colour.
 */
public class ThemeSettings {

    @SerializedName("type")
    public String mType;

    @SerializedName("color")
    public String themeColor;
}
