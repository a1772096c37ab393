/*
 * Turns text into Base64 ciphertext and back using an AES key that is rebuilt from a seed string
 * on every call, and decodes plain Base64 text to UTF-8. The public methods derive the raw key
 * with generateAesKey, pass it to encryptBytes or decryptBytes, and convert between bytes and
 * Base64 strings. No state is kept between calls.
 */
package hk.com.renlanex.myapp;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

    /**
     * Returns the literal "error" instead of throwing when key derivation or encryption fails, so
     * callers must compare against that text.
     */
    public static String encrypt(String seed, String clearText) {
        String result = "error";
        try {
            byte[] rawKey = generateAesKey(seed.getBytes());
            byte[] enc = encryptBytes(rawKey, clearText.getBytes());
            result = Base64.encodeToString(enc, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The key is derived again from the seed, so a value comes back only when the same seed was
     * given to encrypt. Any failure, including bad Base64 or a wrong key, yields an empty string.
     */
    public static String decrypt(String seed, String encrypted) {
        String result;
        try {
            byte[] rawKey = generateAesKey(seed.getBytes());
            byte[] enc = decryptBytes(rawKey, Base64.decode(encrypted, Base64.DEFAULT));
            result = new String(enc);
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    // derives the AES key from a seeded SHA1PRNG
    private static byte[] generateAesKey(byte[] seed) throws Exception {
        // Key size in bits, giving a 16-byte raw key.
        final int outputKeyLength = 128;
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG","Crypto");
        secureRandom.setSeed(seed);
        kgen.init(outputKeyLength, secureRandom);
        SecretKey skey = kgen.generateKey();
        byte[] raw = skey.getEncoded();
        return raw;
    }

    private static byte[] encryptBytes(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    private static byte[] decryptBytes(byte[] raw, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }

    public static  String decodeBase64(String inputString) {
        String response = "Fail";
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, and that exception
            // is not caught here, so it reaches the caller. "Fail" is returned only for the
            // charset exception.
            byte[] base64 = Base64.decode( inputString, Base64.DEFAULT);
            response = new String(base64, "UTF8");
            Log.d("Decryted : ", response);
        } catch (UnsupportedEncodingException e) {
        }
        return response;
    }
}
