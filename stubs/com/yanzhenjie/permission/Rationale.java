// Stand-in for AndPermission 1.0.x (com.yanzhenjie.permission.Rationale): lets a rationale go on with or drop the request.
package com.yanzhenjie.permission;

public interface Rationale {

    /** Drops the request; the activity gets the refusal as its permission result. */
    void cancel();

    /** Goes on with the request. */
    void resume();
}
