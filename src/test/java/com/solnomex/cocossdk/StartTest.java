package com.solnomex.cocossdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.ml.mladsdk.MLADSDK;
import com.ml.testing.AppTestCase;

import org.junit.Test;

public class StartTest extends AppTestCase {

    @Test
    public void startInitsAgainstTheBackendAndShowsTheLoginScreen() throws Exception {
        AppActivity activity = startApp();

        assertNotNull(MLADSDK.getInstance().getInitParams());
        assertEquals(LocalLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
