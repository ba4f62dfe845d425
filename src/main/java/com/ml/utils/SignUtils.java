package com.ml.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with the server's public key from app/init (Base64 X.509): encrypts what only the server
 * may read, and checks the server's SHA256withRSA signatures.
 */
public class SignUtils {

    /** Base64 of the RSA/ECB/PKCS1Padding cipher text, "" when the key is missing or bad. */
    public static String encrypt(String content, String publicKey, String charset) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, toPublicKey(publicKey));
            return Base64.encodeToString(cipher.doFinal(content.getBytes(charset)), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /** false when the key or the signature is missing, bad or does not match. */
    public static boolean verify(String content, String sign, String publicKey, String charset) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(toPublicKey(publicKey));
            signature.update(content.getBytes(charset));
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    private static PublicKey toPublicKey(String publicKey) throws Exception {
        byte[] der = Base64.decode(publicKey, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
    }
}
