/*
 * Process-wide singleton that relays lifecycle events. An Application subclass calls the onApp
 * methods, which go to MLApplicationListener objects built by reflection from class names in the
 * app's meta-data. An Activity calls the plain on methods, which go to every registered
 * MLAdReportActivityCallback in registration order. onAppAttachBaseContext has to run first: it
 * loads the SDK params and meta-data and builds the listener list that onAppCreate and
 * onAppConfigurationChanged later walk. init stores the Activity, then starts plugin loading and
 * data reporting.
 */
package com.report.mladsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.report.mladsdk.utils.MLAdReportLog;
import com.report.mladsdk.utils.MLSDKTools;
import com.report.sdk.plugin.MLDataReport;

import java.util.ArrayList;
import java.util.List;

public class MLAdReportSDK {
    /**
     * Made on the first getInstance call and reused for the rest of the process.
     */
    private static MLAdReportSDK instance;

    /**
     * Meta-data key for a single class name, added after all proxy listeners.
     */
    private static final String APP_GAME_NAME = "MLAD_Game_Application";
    /**
     * Meta-data key for a comma-separated list of listener class names.
     */
    private static final String APP_PROXY_NAME = "MLAD_APPLICATION_PROXY_NAME";
    /**
     * Prefix for names that start with a dot, so ".Foo" becomes com.report.sdk.Foo.
     */
    private static final String DEFAULT_PKG_NAME = "com.report.sdk";
    private static final String TAG = "MLAdReportSDK";

    private Activity context;
    private Bundle metaData;
    private Application application;
    private MLReportSDKParams developInfo;

    /**
     * Kept in registration order; setActivityCallback keeps nulls and equal duplicates out.
     */
    private List<MLAdReportActivityCallback> activityCallbacks = new ArrayList<MLAdReportActivityCallback>(1);

    /**
     * Rebuilt on every onAppAttachBaseContext call: proxy listeners come first, then the game
     * listener.
     */
    private List<MLApplicationListener> applicationListeners = new ArrayList<MLApplicationListener>(2);

    public static MLAdReportSDK getInstance() {
        if (instance == null) {
            instance = new MLAdReportSDK();
        }
        return instance;
    }

    /**
     * Sends Application.onCreate to the listeners built during attach, in list order.
     */
    public void onAppCreate(Application application) {
        for (MLApplicationListener listener : applicationListeners) {
            listener.onProxyCreate();
        }
    }

    public void onAppConfigurationChanged(Application application, Configuration newConfig) {
        for (MLApplicationListener listener : applicationListeners) {
            listener.onProxyConfigurationChanged(newConfig);
        }
    }

    /**
     * Adds a callback once; null, or a callback equal to one already listed, is ignored, so
     * registering twice does not send events twice.
     */
    public void setActivityCallback(MLAdReportActivityCallback callback) {
        if (!activityCallbacks.contains(callback)) {
            if (callback != null) {
                activityCallbacks.add(callback);
            }
        }
    }

    public void onAppAttachBaseContext(Application application, Context base) {
        // Clearing first means a repeated attach rebuilds the list and does not stack duplicate
        // listeners.
        applicationListeners.clear();
        this.application = application;

        MLAdReportLog.d("Application接口调用成功");
        // Params and meta-data are kept here for getSDKParams and getmetaData.
        developInfo = MLReportPluginFactory.getInstance().getSDKParams(application);
        metaData = MLReportPluginFactory.getInstance().getMetaData(application);

        // sdk框架代理Application
        if (metaData.containsKey(APP_PROXY_NAME)) {
            // Example: ".A,,com.x.B" splits into ".A", "" and "com.x.B"; the empty entry is
            // skipped and ".A" resolves to com.report.sdk.A.
            String[] proxyApps = metaData.getString(APP_PROXY_NAME).split(",");
            for (String proxy : proxyApps) {
                if (!TextUtils.isEmpty(proxy)) {
                    Log.d(TAG, "add a new application listener:" + proxy);
                    MLApplicationListener listener = newApplicationInstance(application, proxy);
                    // A name that fails to load or instantiate gives null and is left out, so the
                    // other names are still added.
                    if (listener != null) {
                        applicationListeners.add(listener);
                    }
                }
            }
        }

        if (metaData.containsKey(APP_GAME_NAME)) {
            String gameAppName = metaData.getString(APP_GAME_NAME);
            MLApplicationListener listener = newApplicationInstance(application, gameAppName);
            if (listener != null) {
                Log.e(TAG, "add a game application listener:" + gameAppName);
                applicationListeners.add(listener);
            }
        }

        // Attach is sent only once the whole list is built, so each listener receives it in list
        // order.
        for (MLApplicationListener listener : applicationListeners) {
            listener.onProxyAttachBaseContext(base);
        }
    }

    public void onTerminate() {

    }

    /**
     * Turns a class name into a new listener through its no-arg constructor; returns null for a
     * null or empty name, or when the class can't be found, instantiated or accessed, printing the
     * stack trace in those cases.
     */
    private MLApplicationListener newApplicationInstance(Application application, String proxyAppName) {
        if (proxyAppName == null || MLSDKTools.isNullOrEmpty(proxyAppName)) {
            return null;
        }

        // A leading dot marks a name relative to the default package.
        if (proxyAppName.startsWith(".")) {
            proxyAppName = DEFAULT_PKG_NAME + proxyAppName;
        }
        try {
            Class<?> clazz = Class.forName(proxyAppName);
            return (MLApplicationListener) clazz.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keeps the Activity for getContext, loads plugin info with it, then initializes data
     * reporting.
     */
    public void init(Activity context) {
        this.context = context;
        MLAdReportLog.d("开始调用初始化接口");
        MLReportPluginFactory.getInstance().loadPluginInfo(context);
        //初始化数据上报
        MLDataReport.getInstance().init();
    }

    public Activity getContext() {
        return context;
    }

    public Bundle getmetaData() {
        return metaData;
    }

    public Application getApplication() {
        return application;
    }

    public MLReportSDKParams getSDKParams() {
        return developInfo;
    }

    /**
     * Each Activity forwarder from here on passes its event and arguments to every registered
     * callback in registration order; with no callbacks it does nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallbacks != null) {
            for (MLAdReportActivityCallback callback : activityCallbacks) {
                callback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void onBackPressed() {
        if (activityCallbacks != null) {
            for (MLAdReportActivityCallback callback : activityCallbacks) {
                callback.onBackPressed();
            }
        }
    }

    /*
     * Activity.onCreate
     */
    public void onCreate() {
        if (activityCallbacks != null) {
            for (MLAdReportActivityCallback callback : activityCallbacks) {
                callback.onCreate();
            }
        }
    }

    /*
     * Activity.onStart
     */
    public void onStart() {
        if (activityCallbacks != null) {
            for (MLAdReportActivityCallback callback : activityCallbacks) {
                callback.onStart();
            }
        }
    }

    /*
     * Activity.onPause
     */
    public void onPause() {
        if (activityCallbacks != null) {
            for (MLAdReportActivityCallback callback : activityCallbacks) {
                callback.onPause();
            }
        }
    }

    /*
     * Activity.onResume
     */
    public void onResume() {
        if (activityCallbacks != null) {
            for (MLAdReportActivityCallback callback : activityCallbacks) {
                callback.onResume();
            }
        }
    }

    public void onNewIntent(Intent newIntent) {
        if (activityCallbacks != null) {
            for (MLAdReportActivityCallback callback : activityCallbacks) {
                callback.onNewIntent(newIntent);
            }
        }
    }

    /*
     * Activity.onStop
     */
    public void onStop() {
        if (activityCallbacks != null) {
            for (MLAdReportActivityCallback callback : activityCallbacks) {
                callback.onStop();
            }
        }
    }

    /*
     * Activity.onDestroy
     */
    public void onDestroy() {
        if (activityCallbacks != null) {
            for (MLAdReportActivityCallback callback : activityCallbacks) {
                callback.onDestroy();
            }
        }
    }

    public void onRestart() {
        if (activityCallbacks != null) {
            for (MLAdReportActivityCallback callback : activityCallbacks) {
                callback.onRestart();
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (activityCallbacks != null) {
            for (MLAdReportActivityCallback callback : activityCallbacks) {
                callback.onConfigurationChanged(newConfig);
            }
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (activityCallbacks != null) {
            for (MLAdReportActivityCallback callback : activityCallbacks) {
                callback.onSaveInstanceState(outState);
            }
        }
    }

    /**
     * The request code and result arrays are passed on as received, with no filtering by request
     * code.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (activityCallbacks != null) {
            for (MLAdReportActivityCallback callback : activityCallbacks) {
                callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
