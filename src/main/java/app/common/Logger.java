/*
 * Writes error and info messages to the Android log under the one shared TAG.
 */
package app.common;

import android.util.Log;

public class Logger {
    public static final String TAG = "hnEnglish";

    public static void logError(String msg, Exception e) {
        Log.e(TAG, msg, e);
    }

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }
}
