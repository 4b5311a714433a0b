package com.torvenix.bamenshenqi.hostandpluginnews;

import joke.plugin.JiaLibInit;

/**
 * Holds what the host hands the plugin for its library set-up.
 */
public class BmNewsLibManange {
    /**
     * This is static, so the last value set is the one the plugin reads.
     */
    public static JiaLibInit jiaLibInIt;

    public static void setJiaLibInIt(JiaLibInit libInIt) {
        jiaLibInIt = libInIt;
    }
}
