package com.q1.sdk.core;

/**
 * State and agreement settings from the config asset.
 */
public final class SdkState {
    public static int getState() {
        return AppConfig.get().optInt("state");
    }

    public static int getAgreementMode() {
        return AppConfig.get().optInt("agreementMode");
    }

    public static String getAgreementUrl() {
        return AppConfig.get().optString("agreementUrl");
    }
}
