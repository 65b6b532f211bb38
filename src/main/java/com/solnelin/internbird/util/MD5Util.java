package com.solnelin.internbird.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 helpers: the request signature and the hex digest of a string.
 */
public class MD5Util {

    /**
     * Request signature (header app_sign): the hex MD5 of timestamp + path + method, e.g.
     * MD5Str("1500000000000" + "/v1/login" + "post").
     *
     * @param timestamp the app_timestamp header value (milliseconds as a decimal string)
     * @param path      the API path, starting with /v1/
     * @param method    "get" or "post"
     */
    public static String MD5(String timestamp, String path, String method) {
        return MD5Str(timestamp + path + method);
    }

    /**
     * The MD5 of the string's UTF-8 bytes, as 32 lower-case hex digits.
     */
    public static String MD5Str(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
