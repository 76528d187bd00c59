/*
 * Sets the active network on Robolectric's ConnectivityManager shadow and checks what NetUtils
 * reports for it. setUp registers the application in ContextHolder before each test and keeps the
 * application's ConnectivityManager, whose shadow the tests then reshape.
 */
package com.qihoo.net.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qihoo.common.core.base.ContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetUtilsTest {
    private ConnectivityManager cm;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        ContextHolder.setContext(app); // as the 360 SDK's init does
        cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Builds the network info with subtype 0 and available set to true; the coarse state is
     * CONNECTED only for the CONNECTED detailed state and DISCONNECTED for any other, so a Wi-Fi
     * network can be active yet disconnected.
     */
    private void active(int type, NetworkInfo.DetailedState state) {
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(state, type, 0, true,
                state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void mobileIsConnectedMeteredAndNotWifi() {
        active(ConnectivityManager.TYPE_MOBILE, NetworkInfo.DetailedState.CONNECTED);
        assertTrue(NetUtils.isNetworkConnected());
        assertFalse(NetUtils.isActiveNetworkWifi());
        assertTrue(NetUtils.isActiveNetworkMetered());
    }

    @Test
    public void noNetworkIsNotConnected() {
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetUtils.isNetworkConnected());
        assertFalse(NetUtils.isActiveNetworkWifi());
        // A Wi-Fi network that is active but disconnected must still read as not connected.
        active(ConnectivityManager.TYPE_WIFI, NetworkInfo.DetailedState.DISCONNECTED);
        assertFalse(NetUtils.isNetworkConnected());
    }
}
