/*
 * Replacement, in stubs/, for the permission-request library: checks runtime permissions and asks
 * the player for those missing, through a platform Fragment that receives the answer.
 */
package com.torvenix.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;

import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class XXPermissions {
    public static final int REQUEST_CODE = 1024;
    public final Activity activity;
    public String[] permissions = new String[0];

    public XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    /** True when every permission is granted. */
    public static boolean isHasPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public XXPermissions permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /** Answers at once when all are granted, otherwise asks the player first. */
    public void request(OnPermissionCallback callback) {
        if (isHasPermission(activity, permissions)) {
            callback.onGranted(Arrays.asList(permissions));
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions;
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, "bm_permission").commitAllowingStateLoss();
    }

    /** Asks once it is attached, tells the callback the answer, then removes itself. */
    public static class RequestFragment extends Fragment {
        public String[] permissions;
        public OnPermissionCallback callback;

        @Override
        public void onStart() {
            super.onStart();
            if (callback != null && permissions != null) {
                requestPermissions(permissions, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            OnPermissionCallback answer = callback;
            callback = null;
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < names.length; i++) {
                if (results[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(names[i]);
                } else {
                    denied.add(names[i]);
                }
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (denied.isEmpty()) {
                answer.onGranted(granted);
            } else {
                answer.onDenied(denied, granted);
            }
        }
    }
}
