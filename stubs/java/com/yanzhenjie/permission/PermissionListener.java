/*
 * Stand-in for AndPermission 1.0.x's result listener (no served version of AndPermission has
 * the API the app calls). Called members only.
 */
package com.yanzhenjie.permission;

import java.util.List;

public interface PermissionListener {
    /** All asked permissions granted. */
    void onSucceed(int requestCode, List<String> grantedPermissions);

    /** At least one asked permission denied. */
    void onFailed(int requestCode, List<String> deniedPermissions);
}
