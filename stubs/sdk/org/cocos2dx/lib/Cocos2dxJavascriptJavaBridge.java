// Stand-in for the Cocos engine's Cocos2dxJavascriptJavaBridge: there is no JS engine, so each script
// is logged and kept; the launcher and tests read them with getScripts() and clear them with clearScripts().
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    private static final List<String> scripts = new ArrayList<>();

    public static synchronized int evalString(String value) {
        Log.d("Cocos2dxJS", value);
        scripts.add(value);
        return 0;
    }

    /** The scripts sent so far, oldest first. */
    public static synchronized List<String> getScripts() {
        return new ArrayList<>(scripts);
    }

    public static synchronized void clearScripts() {
        scripts.clear();
    }
}
