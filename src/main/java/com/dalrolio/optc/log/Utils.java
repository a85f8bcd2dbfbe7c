/*
 * Hashes a string to a 32-character lower-case hex MD5 digest.
 */
package com.dalrolio.optc.log;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashing helper.
 */
public class Utils {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of s.
     */
    public static String getMD5Hex(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            // %032x puts back the leading zero digits that BigInteger's hex form drops, so the
            // length stays at 32.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
