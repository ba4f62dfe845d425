/*
 * Checks that the SDK's app settings come from its config and that the account getters follow the
 * login. Before login nothing is set and the real name is empty. After a second guest login, the
 * details edited on the backend user are what the SDK returns.
 */
package com.ml.mladsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ml.backend.BackendServices;
import com.ml.testing.AppTestCase;
import com.solnomex.cocossdk.AppActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AccountStateTest extends AppTestCase {

    @Test
    public void accountStateFollowsTheLoginAndTheAppConfig() throws Exception {
        AppActivity activity = startApp();
        MLADSDK sdk = MLADSDK.getInstance();
        assertEquals(1001, sdk.getAppId());
        assertEquals("a343fef7bbfd67097dc28373be32f037", sdk.getAppKey());
        assertEquals("示例游戏", sdk.getAppName());
        assertEquals("com.youmeng.fqzj", sdk.getPackageName());
        assertEquals("fqzj01", sdk.getPackId());
        assertFalse(sdk.isLoggedIn());
        assertNull(sdk.getUserParams());
        assertEquals("", sdk.getRealName());

        // Collects each login callback; idle waits on the list's size.
        List<MLADLoginParams> logins = new ArrayList<>();
        sdk.loginAsGuest(logins::add);
        assertTrue(idle(() -> logins.size() == 1));
        // The first guest login created the only backend user. It is edited here so the next login
        // brings these fields back.
        BackendServices.User user = backend.users().get(0);
        user.fullname = "张三";
        user.idCard = "11010119900307001X";
        user.phoneCode = "+86";
        user.phoneNumber = "13800000000";
        // Only this second login picks up the edits, so the getters below show them.
        sdk.loginAsGuest(logins::add);
        assertTrue(idle(() -> logins.size() == 2));

        assertTrue(sdk.isLoggedIn());
        assertEquals(user.token, sdk.getUserToken());
        assertEquals(user.userCode, sdk.getUserParams().getData().getUserCode());
        assertEquals("张三", sdk.getRealName());
        assertEquals("11010119900307001X", sdk.getIdCard());
        assertEquals("+86", sdk.getPhoneCode());
        assertEquals("13800000000", sdk.getPhoneNumber());
        assertEquals(user.imei, sdk.getImei(activity));
    }
}
