package com.lanvavik.rando.debug;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Simple utility to encrypt/decrypt a string using AES.
 */
public final class AesCrypto {

    /**
     * Encrypt a string and return Base64 result.
     *
     * @param salt
     *            an arbitrary string used to seed the key
     * @param text
     *            text to encrypt
     * @return Base64 encoded result
     */
    public static String encrypt(final String salt, final String text) {
        // Returns null on any failure. Exceptions are printed, not thrown, so callers must check
        // for null.
        String result = null;
        try {
            // getBytes uses the platform default charset. Encrypt and decrypt must run under the
            // same charset for a value to round-trip.
            byte[] seed = salt.getBytes();
            byte[] key = deriveKey(seed);

            byte[] raw = text.getBytes();

            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

            // Plain "AES" takes the provider's default mode and padding, so decrypt must use the
            // same transformation string.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

            byte[] encrypted = cipher.doFinal(raw);
            result = Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Decrypt a Base64 string.
     *
     * @param salt
     *            an arbitrary string used to seed the key
     * @param encrypted
     *            Base64 string to decrypt
     * @return decrypted text
     */
    public static String decrypt(final String salt, final String encrypted) {
        // Returns null on bad Base64 or a padding failure. A wrong salt usually ends in a padding
        // failure.
        String result = null;
        try {
            byte[] seed = salt.getBytes();
            byte[] key = deriveKey(seed);

            byte[] raw = Base64.decode(encrypted, Base64.DEFAULT);

            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES");

            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            byte[] plaintextBytes = cipher.doFinal(raw);
            // The text is decoded with the default charset, matching the getBytes call in encrypt.
            result = new String(plaintextBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /** Return the 128-bit MD5 hash of the seed as an AES key.
     *
     * @return 128-bit AES key
     */
    private static byte[] deriveKey(final byte[] seed) throws NoSuchAlgorithmException {
        // Any salt length maps to a 16-byte digest, so the key is always AES-128.
        byte[] result;
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] rawKey = md5.digest(seed);

        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
        result = skeySpec.getEncoded();
        return result;
    }

}
