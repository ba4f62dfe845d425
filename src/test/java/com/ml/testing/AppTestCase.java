package com.ml.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.ml.backend.Backend;
import com.ml.mladsdk.MLADSDK;
import com.ml.mladsdk.config.Constant;
import com.solnomex.cocossdk.AppActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Runs the app as the launcher does: a fresh backend stand-in on 127.0.0.1 for each test, the
 * SDK singleton reset, and helpers to start AppActivity and wait for the SDK's HTTP threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Backend backend;
    protected ActivityController<AppActivity> app;

    @Before
    public void startBackend() throws Exception {
        Field instance = MLADSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Local broadcast receivers of earlier tests' screens would outlive them.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        Cocos2dxJavascriptJavaBridge.clearScripts();
        backend = Backend.start();
        Constant.BASE_SERVER_URL = backend.url();
    }

    @After
    public void stopBackend() {
        if (app != null && !app.get().isDestroyed()) {
            app.destroy();
        }
        backend.stop();
    }

    /** Starts the launcher activity, grants its permission request and waits for app/init. */
    protected AppActivity startApp() throws Exception {
        app = Robolectric.buildActivity(AppActivity.class).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(app.get()).getLastRequestedPermission();
        if (request != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            app.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        idle(() -> MLADSDK.getInstance().getInitParams() != null);
        return app.get();
    }

    /** Runs the main looper in 20 ms rounds until done (at most about 5 s). */
    protected static boolean idle(BooleanSupplier done) throws InterruptedException {
        return idle(done, 250);
    }

    protected static boolean idle(BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** Lets pending requests finish for about half a second, for waits on "nothing happens". */
    protected static void settle() throws InterruptedException {
        idle(() -> false, 25);
    }
}
