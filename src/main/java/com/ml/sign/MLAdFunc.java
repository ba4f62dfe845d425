package com.ml.sign;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request and response encryption of the SDK protocol: AES/CBC/PKCS5Padding with the SDK's own
 * key and IV, carried as Base64 text. Both the client and the server side use it.
 */
public class MLAdFunc {

    private static final byte[] KEY = "MLAdSolnomexKey1".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "MLAdSolnomexIv01".getBytes(StandardCharsets.UTF_8);

    public static String getSolnomexEncrypt(String content) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * "" when the text is not Base64 or was not made with this key.
     */
    public static String getSolnomexDecrypt(String content) {
        try {
            byte[] out = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(content.trim(), Base64.DEFAULT));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
