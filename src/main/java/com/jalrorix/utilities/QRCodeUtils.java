package com.jalrorix.utilities;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the payload of a printed photo's QR code ("userID=…#photoID=…") into printable text,
 * and decrypts what the reader scanned. Text that is not from this app throws on decrypt.
 */
public class QRCodeUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"));
        return cipher;
    }

    public static String encrypt(String key, String plain) {
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(UTF8)),
                    Base64.NO_WRAP | Base64.URL_SAFE);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String key, String scanned) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(
                    Base64.decode(scanned, Base64.NO_WRAP | Base64.URL_SAFE)), UTF8);
        } catch (Exception e) {
            throw new IllegalArgumentException("not a Socialmatic photo code", e);
        }
    }
}
