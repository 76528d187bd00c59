package com.wellaza.sdk.qihoocommon;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obterex.engine.EngineCalls;
import com.obterex.familyfarm.FFSWellaZaSDK;
import com.obterex.familyfarm.FFSWellaZaService;
import com.obterex.familyfarm360.AppTestBase;
import com.wellaza.sdk.core.openApi.DDSdk;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

/** Drives the channel SDK through the game's service, as the engine does. */
abstract class ChannelTestBase extends AppTestBase {
    static final String RESPONSE = "[engine] FFSWellaZaSDK.nativeOnResponse(";

    static FFSWellaZaService service() {
        return FFSWellaZaSDK.getInstance().getService();
    }

    static DDProxy proxy() {
        return (DDProxy) DDSdk.getInstance();
    }

    /** Waits for the service code and returns the rest of the line, e.g. true, "data". */
    static String response(int code) throws Exception {
        return waitForEngine(RESPONSE + code + ", ").substring(RESPONSE.length() + String.valueOf(code).length() + 2);
    }

    /** The JSON data of a response line. */
    static JSONObject json(String rest) throws Exception {
        return new JSONObject(rest.substring(rest.indexOf('"') + 1, rest.length() - 2));
    }

    /** Inits the SDK the way the game does and clears what it sent to the engine. */
    static void initSdk() throws Exception {
        service().init();
        response(3);
        EngineCalls.clear();
    }

    /** Logs in through 360 and the SDK server; returns the JSON reported with code 0. */
    static JSONObject login() throws Exception {
        service().login();
        JSONObject data = json(response(0));
        EngineCalls.clear();
        return data;
    }

    void setNetwork(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = on ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** The first log line (any tag) holding the text, or null. */
    static String logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return item.msg;
            }
        }
        return null;
    }
}
