/*
 * Provides null-safe string checks and reversible AES/CBC encryption of stored text. encrypt puts
 * a random IV in front of the ciphertext and Base64-encodes the result, and decrypt splits that
 * layout apart again with the same key.
 */
package com.galrolia.wrifle.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StringUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    /**
     * 保存する文字列の暗号鍵。アプリ固有の文字列のSHA-256の先頭16バイト(AES-128)。
     */
    private static final SecretKeySpec KEY = createKey();

    /**
     * null または空文字ならtrue
     */
    public static boolean isEmpty(String str) {
        // A string made only of spaces counts as non-empty.
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 暗号化する(AES/CBC、毎回ランダムなIVを先頭に付けてBase64)。nullはnullのまま。
     */
    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // No IV is supplied, so the cipher generates a random one, and the same text encrypts
            // differently each time.
            cipher.init(Cipher.ENCRYPT_MODE, KEY);
            byte[] iv = cipher.getIV();
            byte[] encrypted = cipher.doFinal(text.getBytes(UTF8));
            // The layout is IV then ciphertext: "abc" is 3 bytes and is padded to one 16-byte
            // block, so out is 32 bytes and the Base64 text is 44 characters.
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            // NO_WRAP keeps the output on one line without line breaks.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * encryptした文字列を元に戻す。nullはnullのまま。
     */
    public static String decrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // Input shorter than 16 bytes holds no full IV, so IvParameterSpec throws.
            cipher.init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), UTF8);
        } catch (GeneralSecurityException e) {
            // A damaged value usually surfaces here as a padding error and is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    private static SecretKeySpec createKey() {
        try {
            // Runs once, when the class loads; a failure here would surface as an
            // ExceptionInInitializerError on the first use of StringUtil.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest("com.galrolia.wrifle".getBytes(UTF8));
            return new SecretKeySpec(hash, 0, 16, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
