/*
 * Checks TextActivity as the SDK opens it for a notice. It loads the url extra into its WebView,
 * and with canClose false it hides the back icon and ignores the back key. It closes only when the
 * page prompts with a Close method.
 */
package com.ml.mladsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.ml.testing.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowJsPromptResult;

public class TextActivityTest extends AppTestCase {

    @Test
    public void noticePageLoadsHidesBackAndClosesOnThePagesPrompt() {
        // As MLADSDK starts it for a 3002 answer whose closeFlag does not allow closing.
        String url = backend.url() + "/notice";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TextActivity.class)
                .putExtra("url", url).putExtra("canClose", false);
        TextActivity activity = Robolectric.buildActivity(TextActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.web);

        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_back).getVisibility());
        // Back is consumed, so dispatchKeyEvent returns true, yet the activity keeps running.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());

        // The page's button: prompt(JSON.stringify({method:"Close"})).
        assertTrue(shadowOf(web).getWebChromeClient().onJsPrompt(web, url, "{\"method\":\"Close\"}", "",
                ShadowJsPromptResult.newInstance()));
        assertTrue(activity.isFinishing());
    }
}
