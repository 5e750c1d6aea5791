/*
 * Checks the navigation codec helpers: gzip output against ErrorReporter.gunzip, hex encoding,
 * MD5, the time token and its signature, and KeyCipher's RSA and AES encryption, each decrypted
 * with a standard JCE cipher.
 */
package com.amap.api.navi.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.amap.api.navi.network.ErrorReporter;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CodecTest {
	static final byte[] TEXT = "步行导航 walking navigation".getBytes(StandardCharsets.UTF_8);

	@Test
	public void codecHelpersRoundTrip() throws Exception {
		byte[] zipped = CodecUtil.gzipCompress(TEXT);
		// 0x1f opens the gzip header, so the output is a gzip stream and not raw deflate.
		assertEquals(0x1f, zipped[0] & 0xff);
		assertArrayEquals(TEXT, ErrorReporter.gunzip(zipped));
		// Two lowercase hex digits per byte, with negative bytes read as unsigned: -1 gives ff and
		// -128 gives 80.
		assertEquals("00ff7f80", CodecUtil.encodeToString(new byte[] {0, -1, 127, -128}));
		// The standard MD5 digest of "abc".
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Hasher.hash("abc"));

		String token = CodecUtil.buildTimeToken();
		// The token is a decimal number within 100 seconds of the current millisecond clock, with
		// 1 as its second-last digit.
		assertEquals('1', token.charAt(token.length() - 2));
		assertTrue(Math.abs(Long.parseLong(token) - System.currentTimeMillis()) < 100000);
		// The signature is the MD5 of the AmapInfoUtil token, the token minus its last three
		// characters and the given suffix, joined by colons.
		String prefix = token.substring(0, token.length() - 3);
		assertEquals(Md5Hasher.hash(AmapInfoUtil.getInstance(null).getToken() + ":" + prefix + ":pub"),
				CodecUtil.createSignature(token, "pub"));
	}

	@Test
	public void keyCipherRoundTrips() throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		// The keystore resource holds the private key that decrypts what the public key loaded
		// from the application encrypts.
		store.load(getClass().getResourceAsStream("/navigation_test_key.p12"), "navitest".toCharArray());
		Key privateKey = store.getKey("navi", "navitest".toCharArray());

		Key publicKey = KeyCipher.loadPublicKey(RuntimeEnvironment.getApplication());
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, privateKey);
		assertArrayEquals(TEXT, rsa.doFinal(KeyCipher.rsaEncrypt(TEXT, publicKey)));

		byte[] aesKey = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
		Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
		assertArrayEquals(TEXT, aes.doFinal(KeyCipher.aesEncrypt(aesKey, TEXT)));
		// Three bytes is no valid AES key length; aesEncrypt returns null instead of a ciphertext.
		assertEquals(null, KeyCipher.aesEncrypt(new byte[3], TEXT));
	}
}
