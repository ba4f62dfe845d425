/*
 * Builds and sends the SDK's signed server requests. buildSignedQuery packs device and app headers
 * plus the caller's data into a JSON envelope, encrypts it with a random prefix through
 * encryptContent, signs the result with the app key through signContent and returns a form body.
 * requestHttp posts such a body, or issues a GET when none is given, and returns the response
 * text. decryptContent undoes encryptContent by dropping the 36-character UUID prefix after
 * decryption.
 */
package com.ml.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.ml.mladsdk.MLADSDK;
import com.ml.sign.MLAdFunc;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiUtils {
    /**
     * Sends a POST with data as a form body when data is non-empty, otherwise a GET, and returns
     * the body lines joined without line breaks. Any status of 300 or above throws before the body
     * is read; for example, 404 gives "HTTP Request is not success, Response code is 404".
     */
    public static String requestHttp (String req, String data) throws Exception {
        URL url = new URL(req);
        BufferedReader bufferedReader = null;
        InputStreamReader inputStreamReader = null;
        InputStream inputStream = null;
        HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
        // Waits up to 20 s to connect and up to 10 s for each read.
        httpUrlConnection.setConnectTimeout(20000);
        httpUrlConnection.setReadTimeout(10000);
        httpUrlConnection.addRequestProperty("Accept-Charset", "*/*");
        httpUrlConnection.addRequestProperty(
                "User-Agent",
                "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/63.0.3239.132 Safari/537.36"
        );
        httpUrlConnection.addRequestProperty("Accept-Language", "zh-CN,zh;q=0.8,zh-TW;q=0.7,zh-HK;q=0.5");
        StringBuilder resultString = new StringBuilder();
        if (!TextUtils.isEmpty(data)) {
            httpUrlConnection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setDoOutput(true);
            OutputStream outputStream = httpUrlConnection.getOutputStream();
            // data is written as already encoded text, such as the enc=...&sign=... string from
            // buildSignedQuery.
            outputStream.write(data.getBytes());
            outputStream.flush();
        } else {
            httpUrlConnection.setRequestMethod("GET");
            httpUrlConnection.addRequestProperty("Content-Type", "application/json");
        }
        // Sends the request and blocks until the status line arrives.
        int responseCode = httpUrlConnection.getResponseCode();
        if (responseCode >= HttpURLConnection.HTTP_MULT_CHOICE) {
            throw new Exception("HTTP Request is not success, Response code is " + responseCode);
        }
        try {
            inputStream = httpUrlConnection.getInputStream();
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);

            String inputLine;
            // readLine strips line terminators, so a two-line body "a\nb" comes back as "ab".
            while ((inputLine = bufferedReader.readLine()) != null) {
                resultString.append(inputLine);
            }
        } finally {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
            if (inputStreamReader != null) {
                inputStreamReader.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return resultString.toString();
    }

    /**
     * Returns "enc=<encrypted>&sign=<hash>" with both values URL-encoded, or "" if UTF-8 is
     * unsupported. Header and data entries with null or empty values are left out of the JSON.
     */
    public static String buildSignedQuery (Map<String, String> inputData, String serviceName) {
        Map<String, String> headers = new HashMap<>();
        headers.put("x-app-usertoken", MLADSDK.getInstance().getUserToken());
        headers.put("x-app-appid", "" + MLADSDK.getInstance().getAppId());
        headers.put("x-app-os", "Android");
        headers.put("x-app-osversion", Build.VERSION.RELEASE);
        // Takes the cached slot-0 IMEI, which is "" when unavailable; an empty value is then
        // dropped by the filter below.
        headers.put("x-app-imei", PhoneIUtils.getImeiCached(MLADSDK.getInstance().getActivity()));
        headers.put("x-app-uuid", MLADSDK.getInstance().getImei(MLADSDK.getInstance().getActivity()));
        headers.put("x-app-oaid", PhoneIUtils.getOaid());
        headers.put("x-app-nettype", NetUtils.getNetworkType(MLADSDK.getInstance().getActivity()));
        // Local clock in milliseconds plus MLADSDK's getServerTime value.
        headers.put("x-app-time", "" + (System.currentTimeMillis() + MLADSDK.getInstance().getServerTime()));
        headers.put("x-app-packname", MLADSDK.getInstance().getPackageName());
        headers.put("x-app-packid", MLADSDK.getInstance().getPackId());
        headers.put("x-app-appversion", "" + getVersionCode(MLADSDK.getInstance().getActivity()));
        headers.put("x-app-devicemodel", Build.MODEL);

        String appAccessKey = MLADSDK.getInstance().getAppAccessKey();
        // Added only when an access key is set.
        if (appAccessKey != null && appAccessKey.length() > 0) {
            headers.put("x-app-extinfo", appAccessKey);
        }

        JSONObject mainObject = new JSONObject();
        JSONObject headerObject = new JSONObject();
        JSONObject dataObject = new JSONObject();
        // A JSONException stops filling the envelope, but the partial JSON is still encrypted and
        // signed.
        try {
            mainObject.put("service", serviceName);

            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getValue() != null && entry.getValue().length() > 0)
                    headerObject.put(entry.getKey(), entry.getValue());
            }
            mainObject.put("headers", headerObject);

            for (Map.Entry<String, String> entry : inputData.entrySet()) {
                if (entry.getValue() != null && entry.getValue().length() > 0)
                    dataObject.put(entry.getKey(), entry.getValue());
            }
            mainObject.put("data", dataObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The signature covers the encrypted text, not the plain JSON.
        String reqEnc = encryptContent(mainObject.toString());
        String sign = signContent(reqEnc, MLADSDK.getInstance().getAppKey());
        try {
            return "enc=" + URLEncoder.encode(reqEnc, "utf-8") + "&sign=" + URLEncoder.encode(sign, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Hashes the ciphertext joined to the app key with "&"; for example, enc "X" and key "K" hash
     * "X&K".
     */
    public static String signContent (String enc, String appKey) {
        return CryptoUtils.hash(enc + "&" + appKey);
    }

    /**
     * Prefixes a random 36-character UUID, so the plaintext differs on every call even for the
     * same payload.
     */
    public static String encryptContent (String s) {
        String uuid = UUID.randomUUID().toString();
        return MLAdFunc.getSolnomexEncrypt(uuid + s);
    }

    /**
     * Drops the first 36 characters, the UUID length added by encryptContent; a decrypted string
     * shorter than 36 characters throws StringIndexOutOfBoundsException.
     */
    public static String decryptContent (String s) {
        String decryptString = MLAdFunc.getSolnomexDecrypt(s);
        return decryptString.subSequence(36, decryptString.length()).toString();
    }

    /**
     * Returns the app's versionCode, or -1 when the package manager cannot find its own package.
     */
    public static int getVersionCode (Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
