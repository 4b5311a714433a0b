package com.torvenix.bamenshenqi.hostandpluginnews;

/**
 * Holds the game's login and account switch listeners where the plugin reads them.
 */
public class BmNews280Manange {
    /**
     * Static fields hold one listener per process, and a later init call replaces the earlier one.
     */
    public static SDKCallBackListener loginListener;
    public static BMSwitchAccountCallBackListener switchAccountListener;

    public static void logininit(SDKCallBackListener listener) {
        loginListener = listener;
    }

    public static void switchAccountInit(BMSwitchAccountCallBackListener listener) {
        switchAccountListener = listener;
    }
}
