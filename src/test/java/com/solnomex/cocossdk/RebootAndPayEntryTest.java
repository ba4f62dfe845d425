/*
 * Covers two exits. WXPayEntryActivity logs a WeChat pay result and finishes, and
 * MyCenterHelper.RebootApplication schedules a restart alarm before calling System.exit. A
 * temporary SecurityManager turns checkExit into an exception, so the test JVM survives and the
 * alarm can be inspected afterwards.
 */
package com.solnomex.cocossdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ml.template.WXPayEntryActivity;
import com.ml.testing.AppTestCase;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

public class RebootAndPayEntryTest extends AppTestCase {

    @Test
    public void payResultIsLoggedAndTheEntryFinishes() throws Exception {
        startApp();
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        // The code is expected back verbatim in the error log line.
        resp.errCode = -2;
        entry.onResp(resp);

        assertTrue(entry.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("WXPayEntry").stream().anyMatch(l -> l.type == Log.ERROR && l.msg.equals("errCode=-2")));
    }

    @Test
    @SuppressWarnings("removal")
    public void rebootSetsTheRestartAlarmThenExits() throws Exception {
        AppActivity activity = startApp();
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        String exit = null;
        try {
            MyCenterHelper.RebootApplication();
            // One idle round covers an exit that runs from a posted task rather than inside the
            // call itself.
            idle(() -> false, 1);
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            // Restored in finally, so later tests run under the previous manager even when no exit
            // came.
            System.setSecurityManager(previous);
        }

        assertEquals("exit 0", exit);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // The RTC alarm fires in the future and targets AppActivity, so the app is started again
        // after exiting.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        Intent restart = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AppActivity.class.getName(), restart.getComponent().getClassName());
    }
}
