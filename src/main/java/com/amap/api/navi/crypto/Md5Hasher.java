/*
 * Hashing is handed to IMUtils.getMd5StandardString; this class adds no logic.
 */
package com.amap.api.navi.crypto;

import com.amap.api.im.util.IMUtils;

/**
 * 文字（UTF-8）的MD5，32位小写十六进制（与 IMUtils.getMd5StandardString 同一件事）
 */
public class Md5Hasher {
	public static String hash(String text) {
		return IMUtils.getMd5StandardString(text);
	}
}
