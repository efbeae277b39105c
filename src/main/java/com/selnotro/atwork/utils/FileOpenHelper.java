/*
 * Builds intents that view, share or install a local file, or show it in the app's web view, and
 * sends every one through a single starter that adds a new-task flag outside an activity and turns
 * a missing handler into a toast. Separately decides, by extension or by file type, whether a file
 * can be previewed here or by the server.
 */
package com.selnotro.atwork.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.FileData;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Opens a file on the phone: in another app, shared, installed (apk), or shown in the app's own
 * web view; and tells which files can be previewed.
 */
public class FileOpenHelper {

    /**
     * Matched against the lowercased text after the last dot, so entries must be lowercase and
     * carry no dot.
     */
    private static final List<String> LOCAL_PREVIEW_EXTENSIONS = Arrays.asList("txt", "pdf", "html", "htm", "jpg", "jpeg", "png", "gif", "bmp", "mp4", "mp3");

    public static void openFile(Context context, String path, String mimeType) {
        start(context, new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(path)), mimeType));
    }

    public static void shareFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("*/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        // A chooser with no title, so the user picks the receiving app each time.
        start(context, Intent.createChooser(intent, null));
    }

    public static void installApk(Context context, String path) {
        openFile(context, path, "application/vnd.android.package-archive");
    }

    /** Shows the file in the app's web view. */
    public static void openLocal(Context context, String path) {
        // The title is the bare file name, without its folders.
        WebViewControlAction action = WebViewControlAction.newAction().setUrl(Uri.fromFile(new File(path)).toString()).setTitle(new File(path).getName());
        start(context, WebViewActivity.getIntent(context, action));
    }

    public static boolean isSupportLocalOpen(String path) {
        if (null == path || !path.contains(".")) {
            return false;
        }
        // Only the part after the last dot counts: "Report.Final.PDF" gives "pdf" and matches,
        // "a.tar.gz" gives "gz" and fails, and a path ending in a dot gives "" and fails.
        return LOCAL_PREVIEW_EXTENSIONS.contains(path.substring(path.lastIndexOf('.') + 1).toLowerCase());
    }

    /** Whether the server turns files of the type into preview pages. */
    public static boolean isSupportOnlinePreview(FileData.FileType fileType) {
        return FileData.FileType.File_Word == fileType || FileData.FileType.File_Excel == fileType
                || FileData.FileType.File_Ppt == fileType || FileData.FileType.File_Pdf == fileType || FileData.FileType.File_Txt == fileType;
    }

    private static void start(Context context, Intent intent) {
        // From a non-activity context, such as a service or the application, startActivity needs
        // NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToastById(R.string.no_app_to_open_file);
        }
    }
}
