/*
 * Two helpers over the UTF-8 bytes of a string: single-line Base64 text, and a SHA-256 digest
 * written as lower-case hex.
 */
package com.ml.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class CryptoUtils {

    /** Base64 of the UTF-8 bytes. */
    public static String encode(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** Lower-case hex SHA-256 of the UTF-8 bytes. */
    public static String hash(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking gives 0..255, so %02x always prints two digits: byte -1 becomes 255 and
                // prints "ff", not "ffffffff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure gives the empty string instead of an exception.
            return "";
        }
    }
}
