package com.amap.api.im.util;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class IMUtils {

	/**
	 * 计算字符串的MD5值
	 * 
	 * @param content
	 *            待计算的字符串
	 * @return 长度为32且小写的MD5值
	 */
	public static String getMd5StandardString(String content) {

		MessageDigest digester = null;
		try {
			digester = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		try {
			digester.update(content.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// MD5 yields 16 bytes, so the hex string is always 32 lowercase characters.
		byte[] digest = digester.digest();
		return bytesToHexStr(digest);
	}

	/**
	 * 把byte数组转换为十六进制String
	 * 
	 * @param bytes
	 * @return
	 */
	public static String bytesToHexStr(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// & 0xFF stops sign extension, so byte -1 gives "ff", not "ffffffff". Single digits
			// are padded, e.g. 0x0a gives "0a".
			String hex = Integer.toHexString(b & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			sb.append(hex);
		}
		Log.e("Tag", "####### bytes:" + bytes.length + ", sb:" + sb.toString().length());
		return sb.toString();
	}
	
	
	/**
	 * 保存byte数组到文件
	 * @param bytes
	 * @param filePath
	 */
	public static void saveFile(byte[] bytes, String filePath){
		
		// filePath must contain a separator. Otherwise dirNdx is -1 and substring throws.
		int dirNdx = filePath.lastIndexOf(File.separatorChar);
		String dirPath = filePath.substring(0, dirNdx);
		File dir = new File(dirPath);
		dir.mkdirs();
		
		File f = new File(filePath);
		// Any existing file is deleted first, so the new bytes replace it rather than mix with the
		// old contents.
		if(f.exists()){
			f.delete();
		} 
		try {
			FileOutputStream output = new FileOutputStream(f);
			output.write(bytes);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 隐藏输入法
	 * @param context
	 * @param iv
	 */
    public static void hideInputMethod(Context context,View iv){  
        // Null arguments are ignored rather than raising an error.
        if(context==null || iv==null){  
            return;  
        }  
        InputMethodManager mInputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);  
        if(mInputMethodManager.isActive()){  
            mInputMethodManager.hideSoftInputFromWindow(iv.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
        }  
    }  
	
	/**
	 * 计算屏幕中心点
	 */
	public static PointF getScreenCenterPoint(Context context){
		PointF center = new PointF();
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(dm);
		int scHorizontal = dm.widthPixels;
		int scVertical = dm.heightPixels;
		// Integer division, so a 1081-pixel width gives 540.0, not 540.5.
		center.x = scHorizontal/2;
		center.y = scVertical/2;
		return center;
	}
	
	/**
	 * 弧度换算成角度制
	 */
	public static float radianToDegree(float radian){
		float degree = (float) (180f*radian/Math.PI);
		// Wraps into [-180, 180], e.g. 4 rad ≈ 229.2° becomes -130.8°. Exactly ±180 is left
		// unchanged.
		while(degree>180f){
			degree -=360f;
		}
		while(degree<-180f){
			degree +=360f;
		}
		return degree;
	}
	
	/**
	 * 角度换算成弧度制
	 */
	public static float degreeToRadian(float degree){
		// The angle is wrapped before conversion, so the result lies in [-π, π], e.g. 270° becomes
		// -90°, which is -π/2.
		while(degree>180f){
			degree -=360f;
		}
		while(degree<-180f){
			degree +=360f;
		}
		return (float) (Math.PI*degree/180);
	}
	
}
