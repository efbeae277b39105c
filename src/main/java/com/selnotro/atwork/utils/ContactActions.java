package com.selnotro.atwork.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import java.io.File;

/**
 * Hands a contact's phone number, address or a file to the system apps (dialler, SMS, mail,
 * package installer, viewers, camera, settings).
 */
public class ContactActions {

    private static void start(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(e.getMessage());
        }
    }

    /** Opens the dialler with the number. */
    public static void callPhone(Context context, String phone) {
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public static void sendSms(Context context, String phone) {
        start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone)));
    }

    public static void sendEmail(Context context, String email) {
        start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
    }

    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        start(context, intent);
    }

    /** Opens the file in an app that views the MIME type. */
    public static void openWithOtherApp(Context context, String path, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, intent);
    }

    public static void openFile(Context context, String path, String mimeType) {
        openWithOtherApp(context, path, mimeType);
    }

    public static void shareFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        start(context, Intent.createChooser(intent, null));
    }

    /** The app's page in the system settings. */
    public static void openAppSettings(Context context) {
        start(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName())));
    }

    public static void startAppSettings(Context context) {
        openAppSettings(context);
    }

    /** Starts the camera for a photo into the cache folder; returns the photo's path. */
    public static String openCamera(Fragment fragment, int requestCode) {
        File photo = new File(fragment.getContext().getExternalCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        try {
            fragment.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(e.getMessage());
        }
        return photo.getAbsolutePath();
    }

    public static String takePhoto(Fragment fragment, int requestCode) {
        return openCamera(fragment, requestCode);
    }

    /**
     * Opens an app of the app grid: a light app through LightAppLauncher (the web view shows its
     * page; an offline one's bundle is fetched first when it is not there), a system app's target page.
     */
    public static void openApp(Context context, com.selnotro.atwork.infrastructure.model.app.App app) {
        if (app instanceof com.selnotro.atwork.infrastructure.model.app.LightApp) {
            com.selnotro.atwork.modules.chat.helper.LightAppLauncher.openLightApp(context, (com.selnotro.atwork.infrastructure.model.app.LightApp) app,
                    com.selnotro.atwork.modules.app.model.WebViewControlAction.newAction());
        } else if (app instanceof com.selnotro.atwork.infrastructure.model.app.SystemApp) {
            openWebPage(context, ((com.selnotro.atwork.infrastructure.model.app.SystemApp) app).targetUrl);
        }
    }

    private static void openWebPage(Context context, String url) {
        context.startActivity(com.selnotro.atwork.modules.app.activity.WebViewActivity.getIntent(context,
                com.selnotro.atwork.modules.app.model.WebViewControlAction.newAction().setUrl(url)));
    }

    /**
     * Starts the installed app of the package; when it has no launcher screen and toastIfMissing,
     * tells the user.
     */
    public static void launchNativeApp(Context context, String packageName, boolean toastIfMissing, com.selnotro.atwork.infrastructure.model.app.App app) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (null != intent) {
            context.startActivity(intent);
        } else if (toastIfMissing) {
            com.selnotro.atwork.utils.ToastUtil.showToastById(com.selnotro.atwork.R.string.native_app_not_installed);
        }
    }
}
