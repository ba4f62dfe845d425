/*
 * Application subclass that passes its attach, create and configuration events to the
 * MLAdReportSDK singleton, each after the framework's super call.
 */
package com.report.mladsdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

public class MLApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        MLAdReportSDK.getInstance().onAppCreate(this);
    }

    @Override
    public void attachBaseContext(Context base) {
        // Attach comes before onCreate, so the SDK builds its listeners here before onAppCreate
        // iterates them.
        super.attachBaseContext(base);

        //Application接口代理
        MLAdReportSDK.getInstance().onAppAttachBaseContext(this, base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //Application接口代理
        MLAdReportSDK.getInstance().onAppConfigurationChanged(this, newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
