// Stand-in for the MSA id SDK's JLibrary (the native entry library needs no set-up here).
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    public static void InitEntry(Context context) {
    }
}
