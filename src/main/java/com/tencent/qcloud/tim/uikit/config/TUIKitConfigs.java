/*
 * Holds the general settings; a config created by TUIKitImpl.getConfigs starts with a null
 * generalConfig, so callers must set it or check for null.
 */
package com.tencent.qcloud.tim.uikit.config;

/**
 * TUIKit 的配置，由 TUIKit.getConfigs() 共享一份
 */
public class TUIKitConfigs {

    private GeneralConfig generalConfig;

    public GeneralConfig getGeneralConfig() {
        return generalConfig;
    }

    public void setGeneralConfig(GeneralConfig generalConfig) {
        this.generalConfig = generalConfig;
    }
}
