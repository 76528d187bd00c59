/*
 * Two tests drive the privacy switch of the familyfarm service. The first follows a freshly built
 * service from refusal to consent, checking the SDK status, the one-time GUID and readiness log
 * lines, and the phone-state permission request. The second sends analytics with and without
 * consent and checks at the RUM server stub that only the consented events arrive. Both rely on
 * the base class for the started app, the server stub and the log helpers.
 */
package com.obterex.familyfarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.Settings;

import com.obterex.familyfarm360.AppTestBase;
import com.wellaza.sdk.core.collection.rum.DDRumManager;
import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.server.SdkServerStub;

import org.json.JSONObject;
import org.junit.Test;

/** Privacy consent, and the service's analytics dropped without it. */
public class PrivacyConsentTest extends AppTestBase {

    /**
     * Joins every recorded RUM request body into one string, so a marker can be found however the
     * events were batched.
     */
    private static String rumBodies() {
        StringBuilder all = new StringBuilder();
        for (SdkServerStub.RecordedRequest request : server.getRequests(SdkServerStub.ROUTE_RUM)) {
            all.append(request.body);
        }
        return all.toString();
    }

    @Test
    public void consentSetsGuidReadiesTheGameAndIsStored() throws Exception {
        // A fixed Android id lets the GUID log line be matched exactly.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1d2");
        // The service as a fresh process has it: onPrivacyReady runs once per service.
        FFSWellaZaService service = new FFSWellaZaServiceImp(FFSWellaZaSDK.getInstance());
        service.setPrivacyAuthority(false);
        idle();
        assertFalse(service.isPrivacyAuthority());
        assertFalse(DDSdk.getInstance().getPrivacyAgreementStatus());
        // Refusal must not run the readiness step.
        assertEquals(0, logLines("FamilyFarm", "onPrivacyReadyCommon").size());

        service.setPrivacyAuthority(true);
        idle();
        assertTrue(service.isPrivacyAuthority());
        assertTrue(FFSWellaZaSDK.getInstance().getService().isPrivacyAuthority());
        assertTrue(DDSdk.getInstance().getPrivacyAgreementStatus());
        assertEquals(1, logLines("FFSWellaZaService", "ObterexSdk setGuid （setting android id): a1d2").size());
        assertEquals(1, logLines("FamilyFarm", "onPrivacyReadyCommon").size());
        // The phone state is read only after consent, and is asked for when not held.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Granting consent a second time must not repeat setGuid, so the count stays at 1.
        service.setPrivacyAuthority(true);
        idle();
        assertEquals(1, logLines("FFSWellaZaService", "ObterexSdk setGuid （setting android id): a1d2").size());
    }

    @Test
    public void analyticsWithoutConsentAreDropped() throws Exception {
        FFSWellaZaService service = FFSWellaZaSDK.getInstance().getService();
        service.init();
        waitForEngine("[engine] FFSWellaZaSDK.nativeOnResponse(3, true");
        // The nanoTime suffix keeps these markers apart from events that other tests send to the
        // shared server.
        String mark = "t3-" + System.nanoTime();
        service.setPrivacyAuthority(false);
        service.rumLogEvent("ChinaIab", mark + "-dropped-log", "", 2, new JSONObject());
        service.traceServiceMonitoring(mark + "-dropped-svc", "i", "tr", 200, 1, 0);
        service.setPrivacyAuthority(true);
        service.rumLogEvent("ChinaIab", mark + "-kept-log", "", 2, new JSONObject());
        service.traceServiceMonitoring(mark + "-kept-svc", "i", "tr", 200, 1, 0);
        // Flushing sends the queued events now, so the wait below does not depend on when the
        // manager would otherwise send them.
        DDRumManager.getInstance().flush();

        waitFor("the kept events at the RUM server", () -> {
            String all = rumBodies();
            return all.contains(mark + "-kept-log") && all.contains(mark + "-kept-svc");
        });
        // Checked only after the kept events have arrived; the "-dropped" prefix matches both the
        // log marker and the service marker.
        assertFalse(rumBodies().contains(mark + "-dropped"));
    }
}
