/*
 * Hashes a string to a 32-character lower-case hex MD5 digest through the single static method of
 * the nested MD5 class.
 */
package com.dalrolio.chatservice.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Head picture helpers.
 */
public class HeadPicUtil {

    public static class MD5 {
        /**
         * Lower-case hex MD5 of the UTF-8 bytes of s.
         */
        public static String getMD5Str(String s) {
            try {
                byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
                // %032x pads with leading zeros, which BigInteger drops: a digest whose first byte
                // is 0x0a would otherwise print 31 digits instead of 32.
                return String.format("%032x", new BigInteger(1, digest));
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
