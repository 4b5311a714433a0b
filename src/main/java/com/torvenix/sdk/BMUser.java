package com.torvenix.sdk;

/**
 * Which build of the SDK this is: 1 is the partner build, any other value the standard one.
 */
public class BMUser {
    /**
     * 0 here selects the standard build.
     */
    public static final int BMID = 0;
}
