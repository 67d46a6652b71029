/*
 * Stand-in for AndPermission 1.0.x's rationale answer: go on with the request, or cancel it.
 */
package com.yanzhenjie.permission;

public interface Rationale {
    void resume();

    void cancel();
}
