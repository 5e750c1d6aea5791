package com.amap.api.navi.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 文字（UTF-8）的MD5，32位小写十六进制
 */
public class Md5Hasher {
	public static String hash(String text) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			return HexEncoder.encode(md5.digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			return "";
		}
	}
}
