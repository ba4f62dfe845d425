package com.ml.backend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.ml.mladsdk.MLADSDK;
import com.ml.mladsdk.config.Constant;
import com.solnomex.cocossdk.AppActivity;
import com.solnomex.cocossdk.LocalLoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command, run with the backend stand-in (part of the host, not a test of the
 * project; it runs only with -Dtest=AppLauncher): starts Backend on 127.0.0.1, points
 * Constant.BASE_SERVER_URL at it, starts the app's launcher activity under Robolectric, grants
 * the permission request, lets init finish, prints what the app shows and saves the top screen
 * as target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start();
        try {
            Constant.BASE_SERVER_URL = backend.url();
            Application application = RuntimeEnvironment.getApplication();
            ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();

            // init2 asks for the phone state and storage permissions: grant them and hand the
            // answer to the activity, as the system would.
            ShadowActivity.PermissionsRequest request = shadowOf(app.get()).getLastRequestedPermission();
            if (request != null) {
                System.out.println("[launcher] permission request: " + Arrays.toString(request.requestedPermissions));
                shadowOf(application).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                app.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
            idle(() -> MLADSDK.getInstance().getInitParams() != null || ShadowDialog.getLatestDialog() != null, 200);
            System.out.println("[launcher] services asked: " + backend.services());
            System.out.println("[launcher] init " + (MLADSDK.getInstance().getInitParams() != null ? "succeeded" : "failed"));

            // The start asks for LocalLoginActivity's result; show that screen as the system would.
            ShadowActivity.IntentForResult started = shadowOf(app.get()).getNextStartedActivityForResult();
            View top = app.get().getWindow().getDecorView();
            ActivityController<LocalLoginActivity> login = null;
            if (started != null) {
                System.out.println("[launcher] activity on top: " + started.intent.getComponent().getClassName());
                if (LocalLoginActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                    login = Robolectric.buildActivity(LocalLoginActivity.class, new Intent(started.intent)).setup();
                    top = login.get().getWindow().getDecorView();
                }
            } else {
                System.out.println("[launcher] activity on top: " + AppActivity.class.getName());
            }
            idle(() -> false, 10);

            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("[launcher] dialog showing: " + dialog.getClass().getName());
                top = dialog.getWindow().getDecorView();
            }
            System.out.println("[launcher] toasts shown: " + ShadowToast.shownToastCount()
                    + (ShadowToast.shownToastCount() > 0 ? ", latest: " + ShadowToast.getTextOfLatestToast() : ""));
            System.out.println("[launcher] scripts sent to JS: " + Cocos2dxJavascriptJavaBridge.getScripts());
            System.out.println("[launcher] screen saved: " + saveScreen(top, new File("target/app-start.png")).getAbsolutePath());

            if (login != null) {
                login.pause().stop().destroy();
            }
            app.pause().stop().destroy();
            idle(() -> false, 10);
        } finally {
            backend.stop();
        }
    }

    /** Runs the main looper while the SDK's HTTP threads finish: rounds of 50 ms, until done. */
    private static void idle(BooleanSupplier done, int maxRounds) throws InterruptedException {
        for (int i = 0; i < maxRounds && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File saveScreen(View view, File file) throws Exception {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            DisplayMetrics metrics = view.getResources().getDisplayMetrics();
            view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
