/*
 * A class with only a private constructor keeps its state in static fields: a context, an
 * initialized flag, a single instance slot, a session, three connectors, a lock object, a worker
 * thread and handler, and four identifier strings. Every method is declared native, so its
 * behaviour lives in the loaded library.
 */
package com.bun.miitmdid.supplier.service;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

// All method bodies are provided by the native library.
public class DeviceIdClient {
    private static Context appContext;
    private static boolean initialized = false;
    private static DeviceIdClient instance = null;
    private static ServiceSession holder = null;
    private static ServiceConnector primaryConnector = null;
    private static ServiceConnector backupConnector = null;
    private static ServiceConnector fallbackConnector = null;
    /**
     * Created when the class loads, unlike the other reference fields, which start null.
     */
    private static Object lock = new Object();
    private static HandlerThread workerThread = null;
    private static Handler workerHandler = null;
    /**
     * No Java code in this class assigns these, so they stay null unless set natively.
     */
    private static String oaid = null;
    private static String vaid = null;
    private static String aaid = null;
    private static String udid = null;

    /**
     * Private, so other classes cannot use new to create an instance.
     */
    private DeviceIdClient() {
    }

    public native boolean a();

    public native void a(int code, String message);

    public static native DeviceIdClient a(Context context);

    public native String b();

    public native String a(String key);

    public native String b(String name);

    public static native String a(String key, String fallback);

    private native void b(int code, String message);

    private static native void a(Context context, int action, String identifier);

    public static native void c();

    private static native void f();

    static native String access$2100(String value);

    static native ServiceSession access$2200();

    static native Object access$2300();
}
