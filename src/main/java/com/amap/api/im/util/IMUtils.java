/*
 * Static helpers for the map code, keeping no state. getMd5StandardString hashes text and passes
 * the digest to bytesToHexStr. makeImageStream decodes an asset image, and saveFile writes bytes
 * to a path. The remaining methods hide the soft keyboard, find the screen centre, and convert
 * angles, wrapping degrees into [-180, 180].
 */
package com.amap.api.im.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class IMUtils {
	/**
	 * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex characters.
	 */
	public static String getMd5StandardString(String src) {
		MessageDigest messageDigest = null;
		
		try {
			messageDigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		try {
			// Hashing the UTF-8 bytes gives the same digest for the same text whatever the
			// platform's default charset is.
			messageDigest.update(src.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// An MD5 digest is 16 bytes, which bytesToHexStr turns into 32 characters.
		return bytesToHexStr(messageDigest.digest());
	}
	
	public static Bitmap makeImageStream(String filename, Context context) {
		// Try-with-resources closes the asset stream on both paths; an asset that opens but cannot
		// be decoded gives null from decodeStream rather than an exception.
		try (InputStream input = context.getAssets().open(filename)) {
			return BitmapFactory.decodeStream(input);
		} catch (IOException e) {
			IMLog.logd("file operate" + e);
			return null;
		}
	}
	
	/**
	 * Each byte becomes two hex digits, padded with a leading zero, e.g. 0x0A gives "0a".
	 */
	public static String bytesToHexStr(byte[] b){  
		StringBuilder sb = new StringBuilder();
    	for(byte bNum:b){  
    		// Masking with 0xFF removes sign extension, so byte -1 gives 255 and "ff" instead of
    		// "ffffffff".
    		String str = Integer.toHexString(bNum & 0xFF);  
    		  
    		if(str.length() == 1) {  
    			str = '0' + str;  
    		}  
    		  
    		sb.append(str);  
    	}  
    	
        Log.e("Tag", "####### bytes:" + b.length + ", sb:" + sb.toString().length());
        
    	return sb.toString();
    }
	
	/**
	 * Returns false when the file could not be written.
	 */
	public static boolean saveFile(byte[] byteArray, String filename) {
		// create the directory
		String dirPath = filename.substring(0, filename.lastIndexOf(File.separatorChar));
		// The substring above keeps everything before the last separator, e.g. "/a/b/c.bin" gives
		// "/a/b"; a name without a separator makes lastIndexOf return -1 and substring throw.
		File fileDir = new File(dirPath);
		fileDir.mkdirs();
		// save the file
		String filepath = filename;
		File file = new File(filepath);
		// An existing file is deleted first, and the stream then creates it anew.
		if(file.exists()) {
			file.delete();
		}
		
		FileOutputStream fileOutput = null;
		try {
			fileOutput = new FileOutputStream(file);
			fileOutput.write(byteArray);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fileOutput != null) {
				try {
					fileOutput.close();
				} catch (IOException e) {
					e.printStackTrace();
					// A failed close also returns false, even after a successful write.
					return false;
				}
			}
		}
		return true;
	}
	
	
	/**
	 * Hides the soft input method.
	 */
	public static void hideInputMethod(Context context, View view) {
		if (context == null || view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * 屏幕中心点
	 */
	public static PointF getScreenCenterPoint(Context context) {
		PointF centerP = new PointF();
		int w_screen = 0;
		int h_screen = 0;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics(); 
		wm.getDefaultDisplay().getMetrics(dm);
		w_screen = dm.widthPixels;
		h_screen = dm.heightPixels;
		// Integer division rounds down, e.g. a width of 1081 gives 540.
		centerP.x = w_screen / 2;
		centerP.y = h_screen / 2;
		return centerP;
	}
	
	/**
	 * convert radian to degree.
	 */
	public static float radianToDegree(float radian) {
		float value = 0.0f;
		value = (float) (radian * 180.0f / Math.PI);
		// normalize into [-180, 180]
		while (value > 180) {
			value -= 360;
		}
		while (value < -180) {
			value += 360;
		}
		
		return value;
	}
	
	/**
	 * convert degree to radian.
	 */
	public static float degreeToRadian(float degree) {
		// normalize into [-180, 180] before converting
		while (degree > 180) {
			degree -= 360;
		}
		while (degree < -180) {
			degree += 360;
		}
		
		float value = 0.0f;
		// Example: 540 degrees wraps to 180 above, then converts to π.
		value = (float) (degree * Math.PI / 180.0f);
		
		return value;
	}
}
