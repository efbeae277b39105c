/*
 * Starts the app on Robolectric as a launcher would and renders its window to a PNG. launch asks
 * the package manager for the MAIN/LAUNCHER activity of the app's own package, builds it and
 * drains the main looper. saveScreen lays the window out at a fixed 720×1280 size and draws it
 * into a bitmap. start calls the two in that order and prints the activity class and the file
 * path.
 */
package com.selnotro.atwork;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The host's part of starting the app on Robolectric, as a phone does it: the Application from the
 * manifest, then the MAIN/LAUNCHER activity; the screen is saved as target/screen-launcher.png.
 * Run it with the README's start command (not part of the test suite).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    public static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first match is used; with no launcher activity declared, get(0) throws
        // IndexOutOfBoundsException.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        // Runs tasks that creation posted to the main looper, so the returned activity has handled
        // them.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    public static File saveScreen(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int w = 720, h = 1280;
        // EXACTLY specs force the decor view to 720×1280 whatever the configured screen is, so
        // every saved image has the same size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist, or FileOutputStream throws.
        File out = new File("target", name);
        try (FileOutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        System.out.println("started " + activity.getClass().getName() + ", screen saved as "
                + saveScreen(activity, "screen-launcher.png").getPath());
    }
}
