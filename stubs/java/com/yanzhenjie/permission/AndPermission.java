/*
 * Stand-in for AndPermission 1.0.x, the runtime-permission helper (no served version has the
 * API the app calls). Called members only; the work is done with the Activity permission API.
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AndPermission {

    /** True when one of the denied permissions is denied for good (no rationale is shown any more). */
    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> deniedPermissions) {
        for (String permission : deniedPermissions) {
            if (!activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /** A dialog that leads to the app's system settings page. */
    public static SettingDialog defaultSettingDialog(Activity activity, int requestCode) {
        // requestCode is ignored in this stub: the positive button opens the settings page with
        // startActivity, so no result comes back, unlike AndPermission, which starts that page for
        // a result under this request code.
        return new SettingDialog(activity);
    }

    /** True when every permission is granted. */
    public static boolean hasPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Hands a permission result on to the listener. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, PermissionListener listener) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            listener.onSucceed(requestCode, granted);
        } else {
            listener.onFailed(requestCode, denied);
        }
    }

    public static Request with(Activity activity) {
        return new Request(activity);
    }

    public static class Request implements Rationale {
        public Activity activity;
        public int requestCode;
        public RationaleListener rationale;
        public String[] permissions = new String[0];

        public Request(Activity activity) {
            this.activity = activity;
        }

        public Request requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Request rationale(RationaleListener rationale) {
            this.rationale = rationale;
            return this;
        }

        public Request permission(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        /** Sends the request, asking the rationale listener first where the system says to. */
        public void send() {
            if (rationale != null) {
                for (String permission : permissions) {
                    if (activity.shouldShowRequestPermissionRationale(permission)) {
                        rationale.showRequestPermissionRationale(requestCode, this);
                        return;
                    }
                }
            }
            resume();
        }

        /** The rationale was accepted (or none was needed): asks the system. */
        @Override
        public void resume() {
            // This stub asks for every listed permission, whether already granted or not and on
            // any Android version, whereas AndPermission asks only for the denied ones and reports
            // success at once below Android 6.0.
            activity.requestPermissions(permissions, requestCode);
        }

        @Override
        public void cancel() {
            int[] results = new int[permissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            activity.onRequestPermissionsResult(requestCode, permissions, results);
        }
    }

    public static class SettingDialog {
        public AlertDialog.Builder builder;
        public Activity activity;

        public SettingDialog(Activity activity) {
            this.activity = activity;
            builder = new AlertDialog.Builder(activity).setCancelable(false);
        }

        public SettingDialog setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public SettingDialog setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        public SettingDialog setPositiveButton(String positive) {
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                }
            });
            return this;
        }

        public SettingDialog setNegativeButton(String negative, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(negative, listener);
            return this;
        }

        public void show() {
            builder.show();
        }
    }
}
