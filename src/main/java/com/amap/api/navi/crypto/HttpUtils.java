/*
 * Encodes form text as UTF-8 bytes; a null form throws NullPointerException.
 */
package com.amap.api.navi.crypto;

import java.nio.charset.StandardCharsets;

/**
 * 请求体
 */
public class HttpUtils {
	/**
	 * 表单文字的UTF-8字节
	 */
	public static byte[] toRequestBody(String form) {
		return form.getBytes(StandardCharsets.UTF_8);
	}
}
