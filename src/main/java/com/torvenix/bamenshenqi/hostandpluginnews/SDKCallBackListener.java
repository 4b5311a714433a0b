package com.torvenix.bamenshenqi.hostandpluginnews;

/**
 * What the plugin calls with a result bean (a BaseEntity).
 */
public interface SDKCallBackListener {
    /**
     * The argument is untyped; its BaseEntity status tells which bean the content holds.
     */
    void onSccueess(Object object);
}
