package ru.dalvilix.safenote.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in GCM mode; the key is the SHA-256 of the key text. A random IV is stored in front of the
 * ciphertext, and the GCM tag makes decryption with a wrong key throw every time. The S2S forms
 * carry those bytes as Base64 text of the UTF-8 text.
 */
public class XCrypto {
    private static final int IV_SIZE = 12;
    private static final int TAG_BITS = 128;

    private static Cipher getCipher(int mode, String key, byte[] iv) throws Exception {
        // Any key text maps to a 32-byte AES-256 key. There is no salt, so equal key texts give
        // equal keys.
        byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(mode, new SecretKeySpec(k, "AES"), new GCMParameterSpec(TAG_BITS, iv));
        return c;
    }

    public static byte[] encryptB2B(byte[] data, String key) throws Exception {
        byte[] iv = new byte[IV_SIZE];
        // A fresh IV for every call, as GCM must never reuse an IV under the same key.
        new SecureRandom().nextBytes(iv);
        byte[] enc = getCipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data);

        // The layout is a 12-byte IV, then the ciphertext with the 16-byte tag at its end. For
        // example, 5 bytes of data give 12 + 5 + 16 = 33 bytes.
        byte[] ret = Arrays.copyOf(iv, IV_SIZE + enc.length);
        System.arraycopy(enc, 0, ret, IV_SIZE, enc.length);
        return ret;
    }

    /**
     * Data shorter than the IV throws too, as a wrong key does.
     */
    public static byte[] decryptB2B(byte[] data, String key) throws Exception {
        return getCipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, IV_SIZE))
                .doFinal(data, IV_SIZE, data.length - IV_SIZE);
    }

    public static String decryptB2S(byte[] data, String key) throws Exception {
        return new String(decryptB2B(data, key), "UTF-8");
    }

    public static String encryptS2S(String text, String key) throws Exception {
        return Base64.encodeToString(encryptB2B(text.getBytes("UTF-8"), key), Base64.NO_WRAP);
    }

    public static String decryptS2S(String text, String key) throws Exception {
        return decryptB2S(Base64.decode(text, Base64.NO_WRAP), key);
    }
}
