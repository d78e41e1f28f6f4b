package com.solsaro.monitor.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;

/**
 * Called before setContentView: gives the navigation bar the screens' white background.
 */
public class NavigationBarUtil {

    public static void initActivity(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setNavigationBarColor(Color.WHITE);
        }
    }
}
