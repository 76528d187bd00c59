package com.wellaza.sdk.qihoocommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.wellaza.sdk.core.DDSDKCore;

import org.junit.Test;

/** Job 6: the game's role info reaches 360's statistics, TGA and customer service. */
public class QihooRoleInfoTest extends ChannelTestBase {

    @Test
    public void roleInfoGoesTo360StatsTgaAndCustomerService() throws Exception {
        initSdk();
        login();
        service().logUserInfoUpdate("1", "role-7", "Farmer", 12, 3, false);
        String stat = logged("statEventInfo type=levelUp");
        assertNotNull(stat);
        for (String field : new String[]{"\"roleid\":\"role-7\"", "\"rolename\":\"Farmer\"", "\"rolelevel\":\"12\"",
                "\"vip\":\"3\"", "\"zoneid\":\"1\""}) {
            assertTrue(field, stat.contains(field));
        }
        assertEquals("role-7", DDSDKCore.getInstance().getUserInfo().getRoleId());
        String userSet = logged("user_set distinct_id");
        assertTrue(userSet, userSet.contains("\"role_id\":\"role-7\"") && userSet.contains("\"level\":12"));
        assertNotNull(logged("login role-7")); // TGA account id
        assertNotNull(logged("login user role-7 name=Farmer")); // customer service user
    }
}
