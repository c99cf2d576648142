// Stand-in for AndPermission 1.0.x (com.yanzhenjie.permission.RationaleListener): asked to explain a request the user refused before.
package com.yanzhenjie.permission;

public interface RationaleListener {

    void showRequestPermissionRationale(int requestCode, Rationale rationale);
}
