package com.torvenix.bamenshenqi.hostandpluginnews;

/**
 * Holds the payment listener where the plugin reads it.
 */
public class BmNewsManange {
    /**
     * One payment listener per process; each payInit call replaces the previous one.
     */
    public static SDKCallBackListener payListener;

    public static void payInit(SDKCallBackListener listener) {
        payListener = listener;
    }
}
