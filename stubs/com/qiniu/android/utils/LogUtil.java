// Stand-in for the Qiniu SDK's LogUtil, which Maven Central's Qiniu SDK (7.5.2) lacks: logs through android.util.Log.
package com.qiniu.android.utils;

import android.util.Log;

public class LogUtil {
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
