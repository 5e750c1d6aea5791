/*
 * Static helpers that gzip a byte array, read a stream fully into memory, round a double to six
 * decimals, and build a time-based token plus a signature over it. createSignature can take a
 * token from buildTimeToken; it combines part of that token with a token from AmapInfoUtil and a
 * public key before hashing.
 */
package com.amap.api.navi.crypto;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

public class CodecUtil {

    public static byte[] gzipCompress(byte[] data) {
        byte[] result = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            GZIPOutputStream gos = new GZIPOutputStream(baos);
            gos.write(data);
            // Closing the gzip stream writes its trailer, so it must happen before toByteArray.
            // Any failure, such as null data, is swallowed and null is returned.
            gos.close();
            result = baos.toByteArray();
            baos.close();
        } catch (Throwable e) {
        }
        return result;
    }

    public static String encodeToString(byte[] bytes) {
        return HexEncoder.encode(bytes);
    }

    public static byte[] readStream(InputStream inStream) throws IOException {
        int count = -1;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] data = new byte[2048];

        // Copies in 2048-byte chunks until read returns -1. The stream is not closed here, so the
        // caller still owns it.
        while ((count = inStream.read(data, 0, data.length)) != -1) {
            outStream.write(data, 0, count);
        }

        data = null;

        return outStream.toByteArray();
    }

    /**
     * 保留六位小数
     */
    public static double roundToSixDecimals(double pData) {
        // Locale.US symbols keep '.' as the separator so parseDouble can read the text back in any
        // default locale; 1.23456789 becomes "1.234568", then 1.234568.
        return Double.parseDouble(new DecimalFormat("0.000000",
                new DecimalFormatSymbols(Locale.US)).format(pData));
    }

    public static String buildTimeToken() {
        String s = String.valueOf(System.currentTimeMillis());
        int i = s.length();

        // replaces the second-to-last digit with "1"
        return s.substring(0, i - 2) + "1" + s.substring(i - 1);
    }

    public static String createSignature(String timeToken, String publicKey) {

        String token = AmapInfoUtil.getInstance((Context) null).getToken();
        // Drops the last three characters, so "12315" gives "12". Throws if timeToken is shorter
        // than three characters.
        String timePart = timeToken.substring(0, timeToken.length() - 3);
        String text = token + ":" + timePart + ":" + publicKey;

        return Md5Hasher.hash(text);
    }
}
