// Stand-in for the com.zhpan.idea helper library (DensityUtils), which no registry reachable here
// serves. Written from the app's calls only.
package com.zhpan.idea.utils;

import android.content.Context;

public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
