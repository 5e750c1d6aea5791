/*
 * All encoding is handed to IMUtils.bytesToHexStr; nothing is added here.
 */
package com.amap.api.navi.crypto;

import com.amap.api.im.util.IMUtils;

/**
 * 字节转小写十六进制文字（与 IMUtils.bytesToHexStr 同一件事）
 */
public class HexEncoder {
	public static String encode(byte[] bytes) {
		return IMUtils.bytesToHexStr(bytes);
	}
}
