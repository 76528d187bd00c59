/*
 * Checks the device, app and network facts that NFFUtils reports to the engine. Each fact is set
 * through a Robolectric shadow, a platform setting or a JVM property, then read back through
 * NFFUtils. The network test swaps the shadowed ConnectivityManager through three states and
 * checks both network queries after each one.
 */
package com.obterex.familyfarm360.Native;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.obterex.familyfarm360.AppTestBase;
import com.obterex.familyfarm360.TrackingServiceHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

/** Device and app facts, and the network state, as the engine asks for them. */
public class DeviceFactsTest extends AppTestBase {

    @Test
    public void deviceAndAppFacts() {
        // Setting the manufacturer to "Amazon" is what makes isDeviceKindle true here. No other
        // maker is tried.
        ShadowBuild.setManufacturer("Amazon");
        assertTrue(NFFUtils.isDeviceKindle());

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3L << 30 is 3 × 1,073,741,824 bytes, which getRAMSize reports as 3072, so the result is
        // in whole megabytes. The available size 3L << 29 is 1,610,612,736 bytes, which reports as
        // 1536.
        memory.totalMem = 3L << 30;
        memory.availMem = 3L << 29;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        assertEquals(3072, NFFUtils.getRAMSize());
        assertEquals(1536, NFFUtils.getTotalSystemAvailableMemorySize());

        // The subscriber id can only be read with READ_PHONE_STATE granted.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShadowTelephonyManager phone = shadowOf(activity.getSystemService(TelephonyManager.class));
        // The IMSI result is the first five characters: "460011234567890" gives "46001". The
        // four-character "4600" is too short and gives "".
        phone.setSubscriberId("460011234567890");
        assertEquals("46001", NFFUtils.getIMSI());
        phone.setSubscriberId("4600");
        assertEquals("", NFFUtils.getIMSI());
        assertEquals("", NFFUtils.getMacAddress());
        // Each byte becomes two lowercase hex digits, and the bytes are joined by colons. (byte)
        // 0xff is -1 as a Java byte, yet it prints as "ff".
        assertEquals("0a:ff", NFFUtils.byte2hex(new byte[]{0x0a, (byte) 0xff}));

        assertEquals("1.0", NFFUtils.getMajorVersionString());

        TrackingServiceHandler.google_adId = null;
        assertEquals("", NFFUtils.getDeviceGAID());

        // With no window override, brightness is the system setting scaled to 0..1: 51 / 255 =
        // 0.2.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        assertEquals(0.2f, NFFUtils.getBrightness(), 0.001f);
        WindowManager.LayoutParams window = activity.getWindow().getAttributes();
        // Once the window sets its own screenBrightness, that value wins over the system setting.
        window.screenBrightness = 0.7f;
        activity.getWindow().setAttributes(window);
        assertEquals(0.7f, NFFUtils.getBrightness(), 0.001f);

        System.setProperty("http.proxyHost", "proxy.example");
        System.setProperty("http.proxyPort", "8080");
        assertEquals("http://proxy.example:8080", NFFUtils.getProxyServer());
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        assertEquals("", NFFUtils.getProxyServer());
    }

    @Test
    public void networkState() {
        // Three states are set in turn: connected mobile with Wi-Fi down, connected Wi-Fi, and
        // nothing connected.
        ShadowConnectivityManager cm = shadowOf(activity.getSystemService(ConnectivityManager.class));
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo wifiOff = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        cm.setActiveNetworkInfo(mobile);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiOff);
        assertTrue(NFFUtils.isNetworkAvailable());
        assertFalse(NFFUtils.isConnectedByWifi());

        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        cm.setActiveNetworkInfo(wifi);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        assertTrue(NFFUtils.isNetworkAvailable());
        assertTrue(NFFUtils.isConnectedByWifi());

        // A disconnected active network counts as unavailable, and so does a null active network.
        cm.setActiveNetworkInfo(wifiOff);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiOff);
        assertFalse(NFFUtils.isNetworkAvailable());
        cm.setActiveNetworkInfo(null);
        assertFalse(NFFUtils.isNetworkAvailable());
    }
}
