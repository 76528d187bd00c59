/*
 * Drives UnicomIapManager purchases in the app test harness and checks the payment status sent to
 * the engine and the toast the user sees. Both tests use the manager's shared instance, and the
 * second shows that a Buy made while another purchase is pending is refused.
 */
package com.obterex.familyfarm360.unicom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obterex.engine.EngineCalls;
import com.obterex.familyfarm360.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class UnicomIapManagerTest extends AppTestBase {
    /**
     * Prefix of the engine line for a payment status report; the tests append the boolean and the
     * closing parenthesis, so "false)" marks an unpaid answer.
     */
    private static final String STATUS = "[engine] UnicomIapManager.checkPaymentStatus(";

    private static boolean buy(String vacCode) {
        return UnicomIapManager.BuyProduct(vacCode, "cc", "Gold", "6.00", "order-1", "uid-1", "http://pay.example/cb");
    }

    @Test
    public void buyIsAnsweredUnpaid() throws Exception {
        assertTrue(buy("9001"));
        assertEquals(STATUS + "false)", waitForEngine(STATUS));
        assertEquals("订单提交失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onePurchaseAtATimeAndPaidAnswer() throws Exception {
        UnicomIapManager m = UnicomIapManager.sharedInstance();
        assertTrue(m.Buy("9001", "cc", "Gold", "6.00", "order-1", "uid-1", "u"));
        // The second purchase is refused while the first is pending, and the engine calls checked
        // below show that it sent nothing to the engine.
        assertEquals(false, m.Buy("9002", "cc", "Gold", "6.00", "order-2", "uid-1", "u"));
        waitForEngine(STATUS);
        idle();
        assertEquals(List.of(STATUS + "false)"), EngineCalls.all());

        // Unicom's paid answer (flag 1) and a cancel (flag 3), handed to the project's listener.
        EngineCalls.clear();
        m.PayResult("9003", 1, 0, "");
        m.PayResult("9004", 3, 0, "");
        assertEquals(List.of(STATUS + "true)", STATUS + "false)"), EngineCalls.all());
        assertEquals("您取消了订单", ShadowToast.getTextOfLatestToast());
    }
}
