/*
 * Checks which device identifier a guest login sends. OaidHelper's callback JSON must report
 * support and a non-empty OAID, and that OAID must reach PhoneIUtils and the backend user's imei
 * field, unless the telephony shadow offers a slot IMEI, which is sent instead. Both tests log in
 * through loginAsGuest, which starts the app and returns the first user the fresh backend
 * recorded.
 */
package com.ml.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ml.backend.BackendServices;
import com.ml.mladsdk.MLADLoginParams;
import com.ml.mladsdk.MLADSDK;
import com.ml.testing.AppTestCase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DeviceIdTest extends AppTestCase {

    @Test
    public void theMsaOaidIdentifiesTheDeviceToTheBackend() throws Exception {
        List<String> ids = new ArrayList<>();
        // The helper's listener receives JSON strings, and only the first one delivered is parsed
        // below.
        OaidHelper helper = new OaidHelper(ids::add);
        helper.init(RuntimeEnvironment.getApplication());
        assertTrue(helper.isSupported());
        JSONObject json = new JSONObject(ids.get(0));
        assertEquals("true", json.getString("support"));
        assertFalse(json.getString("OAID").isEmpty());

        BackendServices.User user = loginAsGuest();
        assertEquals(json.getString("OAID"), PhoneIUtils.getOaid());
        assertEquals(json.getString("OAID"), user.imei);
        assertEquals("fqzj01", user.sourceId);
        // getDeviceId stays empty even though the OAID was sent as the user's imei.
        assertEquals("", MLADSDK.getInstance().getDeviceId());
    }

    @Test
    public void theSlotImeiComesBeforeTheOaid() throws Exception {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // Slot 0 gets its IMEI before startApp, so it is in place when the SDK reads identifiers
        // during init and login.
        shadowOf(telephony).setImei(0, "860000000000001");

        assertEquals("860000000000001", loginAsGuest().imei);
    }

    private BackendServices.User loginAsGuest() throws Exception {
        startApp();
        List<MLADLoginParams> logins = new ArrayList<>();
        MLADSDK.getInstance().loginAsGuest(logins::add);
        // Waits up to about 5 s for the single login callback. get(0) relies on the guest being
        // the only user the per-test backend holds.
        assertTrue(idle(() -> logins.size() == 1));
        return backend.users().get(0);
    }
}
