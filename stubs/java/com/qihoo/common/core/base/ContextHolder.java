// Stand-in for the 360 game SDK's ContextHolder (not served): it holds the application
// context that the 360 SDK's init hands it.
package com.qihoo.common.core.base;

import android.content.Context;

public class ContextHolder {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    public static void setContext(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
    }
}
