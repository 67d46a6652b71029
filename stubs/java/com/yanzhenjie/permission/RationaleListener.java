/*
 * Stand-in for AndPermission 1.0.x's rationale listener.
 */
package com.yanzhenjie.permission;

public interface RationaleListener {
    void showRequestPermissionRationale(int requestCode, Rationale rationale);
}
