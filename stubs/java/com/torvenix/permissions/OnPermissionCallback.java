/*
 * Replacement, in stubs/, for the permission-request library: what a request tells its caller.
 */
package com.torvenix.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** Every permission asked for is granted. */
    void onGranted(List<String> granted);

    /** At least one was denied; granted holds the others. */
    void onDenied(List<String> denied, List<String> granted);
}
