package com.selnotro.atwork.infrastructure.model.setting;

/**
 * 一个配置项: a switch of a source (a discussion ...) for a business case; mValue 1 is on.
 */
public class ConfigSetting {

    public String mConfigId;

    public SourceType mSourceType;

    public BusinessCase mBusinessCase;

    public int mValue;

    public ConfigSetting() {
    }

    public ConfigSetting(String configId, SourceType sourceType, BusinessCase businessCase) {
        this.mConfigId = configId;
        this.mSourceType = sourceType;
        this.mBusinessCase = businessCase;
    }

    public boolean isOpen() {
        return 1 == mValue;
    }
}
