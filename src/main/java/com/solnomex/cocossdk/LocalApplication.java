/*
 * Application class that, after MLApplication setup, calls JLibrary.InitEntry and then
 * PhoneIUtils.initMsaId.
 */
package com.solnomex.cocossdk;

import com.bun.miitmdid.core.JLibrary;
import com.ml.utils.PhoneIUtils;
import com.report.mladsdk.MLApplication;

public class LocalApplication extends MLApplication {
  @Override
  public void onCreate() {
    super.onCreate();
    JLibrary.InitEntry(this);
    PhoneIUtils.initMsaId(this);
  }
}
