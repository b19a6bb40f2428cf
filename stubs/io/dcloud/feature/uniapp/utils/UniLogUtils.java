// Stand-in for the uni-app runtime (not served by any registry): its log, on Android's log.
package io.dcloud.feature.uniapp.utils;

import android.util.Log;

public class UniLogUtils {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
