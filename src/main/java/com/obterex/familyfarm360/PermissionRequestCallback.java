package com.obterex.familyfarm360;

/**
 * Called by PermissionUtil once a permission it had to ask for has been granted.
 */
public interface PermissionRequestCallback {
    void onPermissionGranted();
}
