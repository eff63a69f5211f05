package com.jalrorix.utilities;

import com.jalrorix.tools.AESEncryptor;

/**
 * Encrypts the payload of a printed photo's QR code ("userID=…#photoID=…") into printable text,
 * and decrypts what the reader scanned, with the app's AESEncryptor. Text that is not from this
 * app throws on decrypt.
 */
public class QRCodeUtils {

    public static String encrypt(String key, String plain) {
        try {
            return AESEncryptor.encrypt(key, plain);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String key, String scanned) {
        try {
            return AESEncryptor.decrypt(key, scanned);
        } catch (Exception e) {
            throw new IllegalArgumentException("not a Socialmatic photo code", e);
        }
    }
}
