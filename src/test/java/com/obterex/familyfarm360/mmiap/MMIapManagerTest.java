/*
 * Checks that MMIapManager answers each accepted buy through the engine's onPay call. The answer
 * is unpaid with empty ids when nothing pays the order, and paid with the order's ids when the
 * billing callback reports a payment. A second buy made while one is open gets no answer of its
 * own.
 */
package com.obterex.familyfarm360.mmiap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obterex.engine.EngineCalls;
import com.obterex.familyfarm360.AppTestBase;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;

public class MMIapManagerTest extends AppTestBase {
    private static final String PAY = "[engine] MMIapManager.onPay(";

    @Test
    public void buyIsAnsweredUnpaid() throws Exception {
        // BuyProduct returns true on accepting the order. The unpaid answer carries empty order
        // id, trade id and order type.
        assertTrue(MMIapManager.BuyProduct("30000800001", "user-1"));
        assertEquals(PAY + "false, \"30000800001\", \"\", \"\", \"\")", waitForEngine(PAY));
    }

    @Test
    public void oneOrderAtATimeAndPaidAnswer() throws Exception {
        MMIapManager.BuyProduct("A", "u");
        // B is sent while A is still open. After A's answer and idle(), A's call is the only one,
        // so B was dropped rather than queued.
        MMIapManager.BuyProduct("B", "u");
        waitForEngine(PAY);
        idle();
        assertEquals(List.of(PAY + "false, \"A\", \"\", \"\", \"\")"), EngineCalls.all());

        // The MM SDK's paid answer (code 102) for the next order reaches the engine with its ids.
        EngineCalls.clear();
        MMIapManager m = MMIapManager.instance();
        assertTrue(m.Buy("C", "u"));
        HashMap<String, String> paid = new HashMap<>();
        paid.put("OrderId", "o-1");
        paid.put("TradeID", "t-1");
        paid.put("OrderType", "1");
        // The paid answer is already recorded when onBillingFinish returns. Its ids come from the
        // OrderId, TradeID and OrderType entries.
        m.onBillingFinish(102, paid);
        assertEquals(PAY + "true, \"C\", \"o-1\", \"t-1\", \"1\")", EngineCalls.all().get(0));
        idle();
    }
}
