/*
 * Runs Android runtime permission requests and routes each answer to its callback.
 * requestPermissions answers at once when everything is held. Otherwise it stores the callback
 * under a free request code and adds a headless RequestFragment, which asks the system and passes
 * the result to onResult. onResult removes the callback, finds the first refused permission and
 * calls onGranted or onDenied. clear drops every waiting callback, so answers that come later are
 * ignored.
 */
package com.selnotro.atwork.infrastructure.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the callbacks of runtime permission requests that are still waiting for the user's
 * answer, by request code. A screen that goes away clears them, so no answer reaches it later.
 */
public class PermissionManager {

    private static final PermissionManager instance = new PermissionManager();

    /**
     * Shared by all callers; requestPermissions, onResult and clear touch it only under this
     * object's lock.
     */
    private final Map<Integer, PermissionCallback> pendingCallbacks = new HashMap<>();

    public static PermissionManager getInstance() {
        return instance;
    }

    /**
     * Forgets every request still waiting for an answer.
     */
    public synchronized void clear() {
        pendingCallbacks.clear();
    }

    public boolean hasPermission(Context context, String permission) {
        // ContextCompat performs this check on every Android version, including those before
        // runtime permissions.
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, permission);
    }

    public void requestPermissions(android.support.v4.app.Fragment fragment, String[] permissions, PermissionCallback callback) {
        // The request runs through the host activity, so the fragment itself is never the one
        // asking.
        requestPermissions(fragment.getActivity(), permissions, callback);
    }

    /**
     * Calls back at once when every permission is held; else asks the user through a headless
     * fragment of the activity, which hands the answer back here.
     */
    public void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        // With no result array, firstDenied asks the system about each permission in turn.
        String denied = firstDenied(activity, permissions, null);
        if (null == denied) {
            callback.onGranted();
            return;
        }
        int requestCode;
        synchronized (this) {
            // The code starts at 1 plus the number of waiting callbacks modulo 200, then moves up
            // past codes in use. For example, with codes 1 and 3 waiting it starts at 3, finds it
            // taken and uses 4.
            requestCode = 1 + pendingCallbacks.size() % 200;
            while (pendingCallbacks.containsKey(requestCode)) {
                requestCode++;
            }
            // The callback is stored before the fragment is added, so the answer always finds it.
            pendingCallbacks.put(requestCode, callback);
        }
        RequestFragment fragment = new RequestFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putStringArray("permissions", permissions);
        args.putInt("requestCode", requestCode);
        fragment.setArguments(args);
        // commitAllowingStateLoss lets the request start even after the activity saved its state;
        // the tag includes the code, so each request gets its own fragment.
        activity.getFragmentManager().beginTransaction().add(fragment, "permission_" + requestCode).commitAllowingStateLoss();
    }

    /**
     * Same as requestPermissions.
     */
    public void request(Activity activity, String[] permissions, PermissionCallback callback) {
        requestPermissions(activity, permissions, callback);
    }

    public void request(android.support.v4.app.Fragment fragment, String[] permissions, PermissionCallback callback) {
        requestPermissions(fragment, permissions, callback);
    }

    /**
     * Despite its name, this also asks the user when a permission is missing.
     */
    public void checkPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        requestPermissions(activity, permissions, callback);
    }

    /**
     * A code with no callback, because clear ran or it was already answered, is ignored.
     */
    void onResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback;
        synchronized (this) {
            callback = pendingCallbacks.remove(requestCode);
        }
        if (null == callback) {
            return;
        }
        // Uses the system's answer rather than a fresh check.
        String denied = firstDenied(null, permissions, grantResults);
        if (null == denied) {
            callback.onGranted();
        } else {
            callback.onDenied(denied);
        }
    }

    private String firstDenied(Context context, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            // With a result array, entry i must exist and be granted; without one, the live state
            // is checked. For example, two permissions with results [GRANTED] return the second
            // permission.
            boolean granted = null != grantResults
                    ? i < grantResults.length && PackageManager.PERMISSION_GRANTED == grantResults[i]
                    : hasPermission(context, permissions[i]);
            if (!granted) {
                return permissions[i];
            }
        }
        return null;
    }

    public static class RequestFragment extends Fragment {

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Asks only on first creation, so a fragment restored from saved state does not ask
            // again.
            if (null == savedInstanceState) {
                requestPermissions(getArguments().getStringArray("permissions"), getArguments().getInt("requestCode"));
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The system delivers empty arrays when a request is cancelled. Falling back to the
            // asked list then makes onResult report the first permission as refused.
            String[] asked = 0 == permissions.length ? getArguments().getStringArray("permissions") : permissions;
            getInstance().onResult(requestCode, asked, grantResults);
            // The fragment removes itself once it has passed the answer on.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
