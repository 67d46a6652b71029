/*
 * Shows messages to the user: short ones as a Toast on the calling thread, warnings as a
 * CustomDialog posted to the main thread.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.ralviLia.widget.CustomDialog;

/**
 * 提示：短提示用 Toast，需要确认的用 CustomDialog
 */
public class DialogUtil {

    /**
     * Makes no thread switch, so call it from the main thread; show is the variant for worker
     * threads.
     */
    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showTip(Activity activity, String msg) {
        showToast(activity, msg);
    }

    /**
     * 可能在工作线程中调用，切到主线程显示
     */
    public static void show(final Activity activity, final String msg) {
        // runOnUiThread runs at once when already on the main thread, otherwise it queues the
        // dialog there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CustomDialog.showWarnDialog(activity, msg);
            }
        });
    }
}
