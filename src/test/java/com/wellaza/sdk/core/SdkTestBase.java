package com.wellaza.sdk.core;

import com.obterex.familyfarm.FFSWellaZaSDK;
import com.obterex.familyfarm.FFSWellaZaService;
import com.obterex.familyfarm360.AppTestBase;
import com.unity3d.player.UnityPlayer;
import com.wellaza.sdk.core.openApi.DDSdk;

import java.util.concurrent.Callable;

/** The SDK brought up the way the engine does it: service init (code 3), then login (code 0). */
public abstract class SdkTestBase extends AppTestBase {

    protected static FFSWellaZaService service() {
        return FFSWellaZaSDK.getInstance().getService();
    }

    protected static DDSdk sdk() {
        return DDSdk.getInstance();
    }

    protected static void initSdk() throws Exception {
        service().init();
        waitForEngine("[engine] FFSWellaZaSDK.nativeOnResponse(3, true");
    }

    /** Init and login through the service; returns the fpid. */
    protected static String initAndLogin() throws Exception {
        initSdk();
        service().login();
        waitForEngine("[engine] FFSWellaZaSDK.nativeOnResponse(0, true");
        return sdk().ddOpenGetUid();
    }

    /** The last message Unity got through the named method, waiting for it. */
    protected static String waitForUnity(final String method) throws Exception {
        final String[] found = new String[1];
        waitFor("Unity " + method, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String[] m : UnityPlayer.getSentMessages()) {
                    if (m[1].equals(method)) {
                        found[0] = m[2];
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }
}
