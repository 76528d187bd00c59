// Stand-in for the 360 game SDK's IDispatcherCallback (not served): the callback through which
// Matrix.execute and Matrix.invokeActivity hand back their JSON answer.
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
    void onFinished(String data);
}
