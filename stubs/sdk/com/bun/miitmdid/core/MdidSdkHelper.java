// Stand-in for the MSA id SDK's MdidSdkHelper: answers at once with ids derived from the device's
// ANDROID_ID and returns 0 (success).
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import com.bun.miitmdid.supplier.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MdidSdkHelper {
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return derive("OAID");
            }

            @Override
            public String getVAID() {
                return derive("VAID");
            }

            @Override
            public String getAAID() {
                return derive("AAID");
            }

            @Override
            public void shutDown() {
            }

            // Name-based MD5 UUIDs, stable per ANDROID_ID and kind; the real SDK gets ids from the
            // phone vendor's service.
            private String derive(String kind) {
                return UUID.nameUUIDFromBytes((kind + ":" + androidId).getBytes(StandardCharsets.UTF_8)).toString();
            }
        });
        return 0;
    }
}
