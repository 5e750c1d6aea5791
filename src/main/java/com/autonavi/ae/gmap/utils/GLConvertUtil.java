package com.autonavi.ae.gmap.utils;

public class GLConvertUtil {
	/** Reads a little-endian int, the byte order of the engine's buffers. */
	public static int getInt(byte[] buffer, int offset) {
		return (buffer[offset] & 0xff) | (buffer[offset + 1] & 0xff) << 8
				| (buffer[offset + 2] & 0xff) << 16 | buffer[offset + 3] << 24;
	}
}
