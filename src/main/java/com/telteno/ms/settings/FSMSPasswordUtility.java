/*
 * Stores and checks the app password through a SharedPreferences file that holds only the SHA-256
 * digest, as 64 lowercase hex characters. Storing overwrites any earlier digest. Checking hashes
 * the candidate the same way and compares the strings, so a password can be verified but never
 * read back.
 */
package com.telteno.ms.settings;

import android.content.SharedPreferences;

import com.telteno.ms.engine.MobileSecurityApplication;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The app password. Only its SHA-256 digest is stored.
 */
public final class FSMSPasswordUtility {

    private static final String KEY_DIGEST = "password_digest";

    private FSMSPasswordUtility() {
    }

    private static SharedPreferences preferences() {
        // Mode 0 is MODE_PRIVATE.
        return MobileSecurityApplication.getContext().getSharedPreferences("fsms_password", 0);
    }

    private static String digest(final String password) {
        try {
            // Fixed UTF-8 bytes make the same password give the same digest whatever the
            // platform's default charset is.
            final byte[] hash = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            final StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // Each byte becomes two lowercase hex digits; a negative byte formats as its
                // unsigned value, so -1 gives "ff", and 32 bytes give 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    public static boolean hasStoredPassword() {
        return preferences().contains(KEY_DIGEST);
    }

    public static void storePassword(final String password) {
        // apply writes in the background, but the in-memory preferences change at once, so an
        // immediate match check sees the new digest.
        preferences().edit().putString(KEY_DIGEST, digest(password)).apply();
    }

    /** True when a password is stored and the given one matches it. */
    public static boolean matchesStoredPassword(final String password) {
        // With nothing stored it returns false without hashing; a null password throws in digest.
        return hasStoredPassword() && digest(password).equals(preferences().getString(KEY_DIGEST, null));
    }
}
