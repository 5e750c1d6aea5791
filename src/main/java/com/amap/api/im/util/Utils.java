/*
 * Compresses a byte array to gzip format in memory, returning null for null input and closing both
 * streams before any I/O error is passed on.
 */
package com.amap.api.im.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class Utils {
	public static byte[] gzip(byte[] data) throws IOException {
		if (data == null)
			return null;

		ByteArrayOutputStream bos = null;
		GZIPOutputStream gzipos = null;
		try {
			bos = new ByteArrayOutputStream();
			gzipos = new GZIPOutputStream(bos);

			gzipos.write(data);
			// finish writes the gzip trailer into bos; without it, toByteArray would return an
			// incomplete stream.
			gzipos.finish();

			return bos.toByteArray();
        } catch (IOException ioe) {
            throw ioe;
		} finally {
			if (gzipos != null) {
				try {
                    gzipos.close();
                } catch (Throwable ex) {
                    throw ex;
                }
			}
			if (bos != null) {
				try {
                    bos.close();
                } catch (Throwable ex) {
                    throw ex;
                }
			}
		}
	}
}
