/*
 * Checks the report SDK's two relays. MLApplication forwards attach, create and configuration
 * calls to the listener classes named in the application's manifest meta-data. Callbacks set on
 * MLAdReportSDK receive the game activity's lifecycle. Both listener classes append to the shared
 * static events list, so the first test clears it after setting the meta-data and before any call.
 * The second test collects into its own local list.
 */
package com.report.mladsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ml.testing.AppTestCase;
import com.solnomex.cocossdk.AppActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ReportSdkTest extends AppTestCase {

    /**
     * The listener classes are named in meta-data rather than handed over as objects, so a static
     * list is where they can record calls.
     */
    static final List<String> events = new ArrayList<>();

    /**
     * Public, static and with the default constructor, so it can be named by its binary class name
     * in the meta-data string.
     */
    public static class Proxy implements MLApplicationListener {
        public void onProxyAttachBaseContext(android.content.Context c) { events.add("proxy attach"); }
        public void onProxyCreate() { events.add("proxy create"); }
        public void onProxyConfigurationChanged(Configuration c) { events.add("proxy config"); }
    }

    public static class Game implements MLApplicationListener {
        public void onProxyAttachBaseContext(android.content.Context c) { events.add("game attach"); }
        public void onProxyCreate() { events.add("game create"); }
        public void onProxyConfigurationChanged(Configuration c) { events.add("game config"); }
    }

    @Test
    public void applicationCallsReachTheManifestsListenersInOrder() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        // An empty entry and a class that does not exist are skipped.
        metaData.putString("MLAD_APPLICATION_PROXY_NAME", Proxy.class.getName() + ",,.Missing");
        metaData.putString("MLAD_Game_Application", Game.class.getName());
        // The meta-data is written into the package info that Robolectric's package manager hands
        // out, which is where MLApplication finds both keys.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        events.clear();

        MLApplication application = new MLApplication();
        application.attachBaseContext(app.getBaseContext());
        application.onCreate();
        application.onConfigurationChanged(new Configuration());

        // Each call reaches the proxy listener first and then the game listener before the next
        // call starts. The empty entry and .Missing leave no trace and raise no error.
        assertEquals(Arrays.asList("proxy attach", "game attach", "proxy create", "game create", "proxy config", "game config"), events);
        // The report SDK singleton ends up holding the very MLApplication instance that was driven
        // here.
        assertSame(application, MLAdReportSDK.getInstance().getApplication());
    }

    @Test
    public void theGameActivitysLifecycleReachesTheRegisteredCallbacks() throws Exception {
        List<String> calls = new ArrayList<>();
        // Set before startApp so the callback also sees the launch's own create, start and resume.
        MLAdReportSDK.getInstance().setActivityCallback(new MLAdReportActivityCallback() {
            public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("result"); }
            public void onBackPressed() { calls.add("back"); }
            public void onCreate() { calls.add("create"); }
            public void onStart() { calls.add("start"); }
            public void onPause() { calls.add("pause"); }
            public void onResume() { calls.add("resume"); }
            public void onNewIntent(Intent newIntent) { calls.add("intent"); }
            public void onStop() { calls.add("stop"); }
            public void onDestroy() { calls.add("destroy"); }
            public void onRestart() { calls.add("restart"); }
            public void onConfigurationChanged(Configuration newConfig) { calls.add("config"); }
            public void onSaveInstanceState(Bundle outState) { calls.add("save"); }
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { calls.add("permissions"); }
        });

        AppActivity activity = startApp();
        // SDK init hands the game activity to the report SDK.
        assertSame(activity, MLAdReportSDK.getInstance().getContext());

        // Android runs start and resume again after restart, so both appear twice in the expected
        // list.
        app.pause().stop().restart().resume().newIntent(new Intent());
        // The manifest declares no configChanges, so the system would recreate the activity: call it.
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        activity.onBackPressed();
        app.pause().saveInstanceState(new Bundle()).stop().destroy();
        // permissions sits right after the first resume because startApp answers the permission
        // request only once setup has finished.
        assertEquals(Arrays.asList("create", "start", "resume", "permissions", "pause", "stop", "restart", "start",
                "resume", "intent", "config", "back", "pause", "save", "stop", "destroy"), calls);
    }
}
