/*
 * Hooks for the application listeners that MLAdReportSDK creates through a no-arg constructor.
 */
package com.report.mladsdk;

import android.content.Context;
import android.content.res.Configuration;

public interface MLApplicationListener
{

    void onProxyAttachBaseContext(Context base);

    void onProxyCreate();

    void onProxyConfigurationChanged(Configuration newConfig);
}
