package com.selnotro.atwork;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** A phone refuses a permission that the manifest does not declare without asking the user. */
@RunWith(RobolectricTestRunner.class)
public class ManifestTest {

    @Test
    public void eachPermissionTheCodeRequestsIsDeclared() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<String> declared = Arrays.asList(context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // the door lock and scanner (location, bluetooth), the sync to the phone's contacts, calls and the camera
        for (String permission : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE}) {
            assertTrue(permission, declared.contains(permission));
        }
    }
}
