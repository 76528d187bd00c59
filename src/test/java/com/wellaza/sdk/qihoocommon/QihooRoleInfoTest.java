/*
 * Checks that one logUserInfoUpdate call, after initSdk and login, reaches the 360 levelUp
 * statistic, the SDK's user info, a ThinkingData user_set and account login, and the customer
 * service login; each is seen through log lines.
 */
package com.wellaza.sdk.qihoocommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.wellaza.sdk.core.DDSDKCore;
import com.wellaza.sdk.core.SdkTestBase;

import org.junit.Test;

/** The game's role info reaches 360's statistics, TGA and customer service. */
public class QihooRoleInfoTest extends SdkTestBase {

    @Test
    public void roleInfoGoesTo360StatsTgaAndCustomerService() throws Exception {
        initSdk();
        login();
        service().logUserInfoUpdate("1", "role-7", "Farmer", 12, 3, false);
        String stat = logLines(null, "statEventInfo type=levelUp").get(0);
        assertNotNull(stat);
        for (String field : new String[]{"\"roleid\":\"role-7\"", "\"rolename\":\"Farmer\"", "\"rolelevel\":\"12\"",
                "\"vip\":\"3\"", "\"zoneid\":\"1\""}) {
            assertTrue(field, stat.contains(field));
        }
        assertEquals("role-7", DDSDKCore.getInstance().getUserInfo().getRoleId());
        String userSet = logLines(null, "user_set distinct_id").get(0);
        // user_set carries the level as the number 12, while the 360 statistic carries it as the
        // string "12".
        assertTrue(userSet, userSet.contains("\"role_id\":\"role-7\"") && userSet.contains("\"level\":12"));
        assertFalse(logLines(null, "login role-7").isEmpty()); // TGA account id
        assertFalse(logLines(null, "login user role-7 name=Farmer").isEmpty()); // customer service user
    }
}
