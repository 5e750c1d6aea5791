package com.taldalin.hybrid.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the card cloud traffic with the type and key the page hands in: "AES", "DES" or
 * "DESede" (ECB, PKCS5 padding, key text cut or zero-padded to the cipher's key size, Base64 text).
 * An empty type leaves the text as it is.
 */
public class EncryUtil {
    public static String encry(String data, String type, String key) {
        if (type == null || type.isEmpty()) {
            return data;
        }
        byte[] out = run(Cipher.ENCRYPT_MODE, data.getBytes(StandardCharsets.UTF_8), type, key);
        return Base64.getEncoder().encodeToString(out);
    }

    public static String decry(String data, String type, String key) {
        if (type == null || type.isEmpty()) {
            return data;
        }
        byte[] out = run(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(data.trim()), type, key);
        return new String(out, StandardCharsets.UTF_8);
    }

    private static byte[] run(int mode, byte[] in, String type, String key) {
        try {
            int size = "AES".equals(type) ? 16 : "DES".equals(type) ? 8 : 24;
            byte[] k = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), size);
            Cipher cipher = Cipher.getInstance(type + "/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(k, type));
            return cipher.doFinal(in);
        } catch (Exception e) {
            throw new IllegalArgumentException(type + " failed", e);
        }
    }
}
