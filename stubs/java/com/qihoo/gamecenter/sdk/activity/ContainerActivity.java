// Stand-in for the 360 game SDK's ContainerActivity (not served): the activity the 360 SDK shows
// its screens in. The stand-in shows no screen: Matrix answers the requests itself, so when the
// activity is started it logs the request's function code and closes.
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class ContainerActivity extends Activity {
    private static final String TAG = "QihooContainer";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int functionCode = getIntent() == null ? -1 : getIntent().getIntExtra("function_code", -1);
        Log.d(TAG, "opened for function_code " + functionCode + "; nothing to show, closing");
        finish();
    }
}
