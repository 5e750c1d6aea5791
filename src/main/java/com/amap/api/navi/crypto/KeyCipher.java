/*
 * Encrypts with RSA using PKCS#1 padding or AES in ECB mode, and loads an RSA public key from an
 * X.509 certificate in the app's assets. loadPublicKey's result can serve as the key for
 * rsaEncrypt. Failures are handled differently: rsaEncrypt lets exceptions propagate, aesEncrypt
 * prints them and returns null, and loadPublicKey returns null or throws depending on the error.
 */
package com.amap.api.navi.crypto;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class KeyCipher {
    static byte[] rsaEncrypt(byte[] data, Key pk) throws Exception {
        // With PKCS#1 padding, input must be at most the key length minus 11 bytes; a 2048-bit key
        // allows 245 bytes.
        Cipher cp = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cp.init(Cipher.ENCRYPT_MODE, pk);

        return cp.doFinal(data);
    }

    static byte[] aesEncrypt(byte[] kData, byte[] data) {
        byte[] c = null;

        try {
            // kData must be 16, 24 or 32 bytes, or init throws and null is returned. PKCS5 pads to
            // 16-byte blocks, so 20 input bytes give 32 output bytes.
            SecretKeySpec sk = new SecretKeySpec(kData, "AES");
            Cipher cp = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cp.init(Cipher.ENCRYPT_MODE, sk);
            c = cp.doFinal(data);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return c;
    }

    static PublicKey loadPublicKey(Context context) throws Exception {
        PublicKey pk = null;

        AssetManager am = context.getAssets();
        try {
            // A missing asset raises IOException, which leaves pk null.
            InputStream is = am.open("navigation_public_key.der");
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            KeyFactory kf = KeyFactory.getInstance("RSA");
            Certificate certificate = cf.generateCertificate(is);
            is.close();

            // Rebuilding from the encoded key through the RSA KeyFactory yields an RSA key; a
            // certificate holding another key type ends in InvalidKeySpecException.
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(
                    certificate.getPublicKey().getEncoded());

            pk = kf.generatePublic(keySpec);
        } catch (IOException e1) {
        } catch (CertificateException e2) {
        } catch (NoSuchAlgorithmException e) {
            // Unlike I/O and certificate errors, these three cases are rethrown as a plain
            // Exception with a fixed message.
            throw new Exception("\u65e0\u6b64\u7b97\u6cd5");
        } catch (InvalidKeySpecException e) {
            throw new Exception("\u516c\u94a5\u975e\u6cd5");
        } catch (NullPointerException e) {
            throw new Exception("\u516c\u94a5\u6570\u636e\u4e3a\u7a7a");
        }

        // Null when the asset could not be read or parsed as a certificate.
        return pk;
    }
}
