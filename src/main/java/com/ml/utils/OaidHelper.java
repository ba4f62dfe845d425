/*
 * Reads the device's advertising identifiers through MdidSdkHelper. init starts the SDK with this
 * object as listener and records whether the returned code allows support. The SDK later calls
 * OnSupport, which packs the support flag, OAID, VAID and AAID into a JSON string, shuts the
 * supplier down and hands the string to the IdsCallback given at construction.
 */
package com.ml.utils;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

import org.json.JSONException;
import org.json.JSONObject;

public class OaidHelper implements IIdentifierListener {

    private IdsCallback callback;
    /**
     * Starts true and is cleared by init for codes 1008611, 1008612 and 1008615; any other code
     * leaves it unchanged.
     */
    private boolean isSupported;

    public OaidHelper (IdsCallback callback){
        this.callback = callback;
        this.isSupported = true;
    }

    public void init (Context cxt) {
        long startTime = System.currentTimeMillis();
        int resultCode = initSdk(cxt);
        long endTime = System.currentTimeMillis();
        long elapsedTime = endTime - startTime;
        // result codes returned by MdidSdkHelper.InitSdk
        switch (resultCode) {
            case 1008612:
                this.isSupported = false;
                break;
            case 1008613:
                break;
            case 1008611:
                this.isSupported = false;
                break;
            case 1008614:
                break;
            case 1008615:
                this.isSupported = false;
                break;
        }
        Log.d("MiitHelper", "return value: " + String.valueOf(resultCode));
    }

    public boolean isSupported(){
        return this.isSupported;
    }

    private int initSdk (Context cxt) {
        // Passes this object as listener, so the identifiers come back later through OnSupport.
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    @Override
    public void OnSupport (boolean isSupport, IdSupplier supplier) {
        // With no supplier the callback is never called.
        if (supplier == null) {
            return;
        }
        String oaid = supplier.getOAID();
        String vaid = supplier.getVAID();
        String aaid = supplier.getAAID();
        JSONObject myJson = new JSONObject();
        try {
            myJson.put("support", isSupport ? "true" : "false");
            myJson.put("OAID", oaid);
            myJson.put("VAID", vaid);
            myJson.put("AAID", aaid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The supplier is shut down after its values are read and before the callback runs.
        supplier.shutDown();
        if (this.callback != null) {
            Log.d("MiitHelper", "data: " + myJson.toString());
            this.callback.onIdsReady(myJson.toString());
        }
    }

    /**
     * Receives the JSON string with the keys support, OAID, VAID and AAID.
     */
    public interface IdsCallback{
        void onIdsReady(String ids);
    }
}
