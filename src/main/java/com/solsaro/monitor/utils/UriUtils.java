package com.solsaro.monitor.utils;

import android.content.Context;

public class UriUtils {

    /**
     * The id of the mipmap with this name, for example "icon_100d"; 0 when there is none.
     */
    public static int getResource(Context context, String name) {
        return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }
}
