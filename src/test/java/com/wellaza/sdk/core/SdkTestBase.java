package com.wellaza.sdk.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obterex.engine.EngineCalls;
import com.obterex.familyfarm.FFSWellaZaSDK;
import com.obterex.familyfarm.FFSWellaZaService;
import com.obterex.familyfarm360.AppTestBase;
import com.unity3d.player.UnityPlayer;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.qihoocommon.DDProxy;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

/** The SDK driven the way the engine does it, through the game's service: init (code 3), then login (code 0). */
public abstract class SdkTestBase extends AppTestBase {
    protected static final String RESPONSE = "[engine] FFSWellaZaSDK.nativeOnResponse(";

    protected static FFSWellaZaService service() {
        return FFSWellaZaSDK.getInstance().getService();
    }

    protected static DDSdk sdk() {
        return DDSdk.getInstance();
    }

    protected static DDProxy proxy() {
        return (DDProxy) DDSdk.getInstance();
    }

    /** Waits for the service code and returns the rest of the line, e.g. true, "data". */
    protected static String response(int code) throws Exception {
        return waitForEngine(RESPONSE + code + ", ").substring(RESPONSE.length() + String.valueOf(code).length() + 2);
    }

    /** The JSON data of a response line. */
    protected static JSONObject json(String rest) throws Exception {
        return new JSONObject(rest.substring(rest.indexOf('"') + 1, rest.length() - 2));
    }

    /** Inits the SDK the way the game does and clears what it sent to the engine. */
    protected static void initSdk() throws Exception {
        service().init();
        response(3);
        EngineCalls.clear();
    }

    /** Logs in through 360 and the SDK server; returns the JSON reported with code 0. */
    protected static JSONObject login() throws Exception {
        service().login();
        JSONObject data = json(response(0));
        EngineCalls.clear();
        return data;
    }

    /** Init and login through the service; returns the fpid. */
    protected static String initAndLogin() throws Exception {
        initSdk();
        login();
        return sdk().ddOpenGetUid();
    }

    protected void setNetwork(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(cm).setActiveNetworkInfo(info);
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
