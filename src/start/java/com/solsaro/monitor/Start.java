/*
 * Runs the app under Robolectric as a standalone entry point rather than as a check, and it
 * asserts nothing. It first settles the server address and writes it back into system properties,
 * so both properties are in place before any app code runs in setup(). It then resolves and builds
 * the launcher activity, drains the main looper so posted work can finish, and dumps the window.
 * The window dump is a depth-first walk that prints texts, plus a bitmap render when native
 * graphics are active.
 */
package com.solsaro.monitor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsaro.monitor.server.MonitorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: hosts the app in Robolectric. Starts the server stand-in on a free loopback port
 * unless -Dmonitor.baseUrl names one, launches the manifest's LAUNCHER activity, prints the
 * visible texts of its window and saves a PNG of it under target/ (native graphics only).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // An empty default stands for "not given". Writing the started server's URL back lets
        // later readers of monitor.baseUrl find the same server.
        String baseUrl = System.getProperty("monitor.baseUrl", "");
        if (baseUrl.isEmpty()) {
            baseUrl = MonitorServer.start(0).baseUrl();
            System.setProperty("monitor.baseUrl", baseUrl);
        }
        // qweather.baseUrl is only filled in when absent, so an explicitly passed value is kept
        // and otherwise both point at one server.
        if (System.getProperty("qweather.baseUrl", "").isEmpty()) {
            System.setProperty("qweather.baseUrl", baseUrl);
        }
        System.out.println("server: " + baseUrl);
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        // get(0) takes the first match. If the package declares no LAUNCHER activity the list is
        // empty and this throws IndexOutOfBoundsException.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
        // Twenty rounds of draining the main looper with 100 ms real pauses, about two seconds in
        // all, give background work time to post results before the window is read.
        for (int i = 0; i < 20; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("screen: " + activity.getClass().getSimpleName());
        printTexts(root);
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            // Math.max(..., 1) keeps the bitmap at least 1×1, since createBitmap rejects a zero
            // width or height from an unlaid-out view.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The relative path resolves against the working directory, and mkdirs creates target/
            // when it is missing.
            File png = new File("target/start.png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png.getAbsolutePath());
        } else {
            System.out.println("screenshot: not taken, native graphics are not available on this machine");
        }
    }

    /**
     * Prints in child order. An INVISIBLE or GONE view is skipped together with its whole subtree,
     * and empty texts are not printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
