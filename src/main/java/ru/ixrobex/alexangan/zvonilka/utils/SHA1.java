/*
 * Hashes a string with SHA-1 and returns the 20-byte digest as 40 lower-case hex characters.
 */
package ru.ixrobex.alexangan.zvonilka.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Lower-case hex SHA-1 of the UTF-8 bytes, as the servers expect passwords.
 */
public class SHA1 {

    public static String sha1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // "%02x" pads every byte to two digits and prints negative bytes unsigned: 10
                // gives "0a", and -1 gives "ff".
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this only rethrows an unexpected failure
            // as unchecked.
            throw new IllegalStateException(e);
        }
    }
}
