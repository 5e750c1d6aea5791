/*
 * Loads indoor map style text from the app's bundled assets and copies the icon and style asset
 * folders to external storage under autonavi/indoor/resource/. Text is read into one buffer and
 * decoded as UTF-8; on an IOException the stack trace is printed and null is returned. The style
 * and icon folder names are shared static fields, so the setters change where later reads and
 * copies look and should run before those calls.
 */
package com.amap.api.im.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IMAssetsManager {
	private static String gResourcePath = "autonavi/indoor/resource/";
	private static String gColorCategoryTypePath = "/categoryType.csv";
	private static String gColorTypeStylePath = "/typeStyle.json";
	
	private static String gStyleDirectory = "im_style";
	private static String gIconDirectory = "im_icon";
	
	/**
	 * Reads categoryType.csv inside the current style folder from the assets only, never from
	 * external storage.
	 */
	public static String getColorCategoryType(final Context context){
		return getAssetsFileContent(context, gStyleDirectory+gColorCategoryTypePath);
	}
	
	public static String getColorTypeStyle(final Context context){
		return getAssetsFileContent(context, gStyleDirectory+gColorTypeStylePath);
	}
	
	/**
	 * Prefers the external-storage copy and falls back to the asset when that copy is missing,
	 * unreadable or empty; for example, a zero-length file yields an empty string, which triggers
	 * the asset read.
	 */
	private static String getFileContent(final Context context, final String filePath){
		String str = getSDCardFileContent(filePath);
		if(str== null || str.equals("")){
			str = getAssetsFileContent(context, filePath);
		}		
		return str;
	}
	
	private static String getSDCardFileContent(final String filePath){
		// The path is the external storage root, then autonavi/indoor/resource/, then filePath, so
		// filePath must begin with its folder name, such as im_style.
		String depFileName =Environment.getExternalStorageDirectory()+ "/" + gResourcePath + filePath;
		File file = new File(depFileName);
		if(!file.exists()){
			return null;
		}
		String outText = null;
		try {
			FileInputStream input = new FileInputStream(file);
			int len = input.available();
			byte[] buffer = new byte[len];
			input.read(buffer);			
			outText = new String(buffer, "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return outText;
	}
	
	/**
	 * filePath is relative to the assets root; the result is null when the asset cannot be opened
	 * or read.
	 */
	public static String getAssetsFileContent(final Context context, final String filePath){
		String outText = null;
		AssetManager am = context.getAssets();
		InputStream is = null;
		try {
			is = am.open(filePath);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);

			is.close();
			outText = new String(buffer, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return outText;
	}
	
	/**
	 * Creates the resource folder if it is absent, then copies the icon tree and then the style
	 * tree; &= keeps any false, so the result is true only when both copies return true.
	 */
	public static boolean copyAssetsResource(final Context context)
	{
		boolean ret = true;
		File file = new File(Environment.getExternalStorageDirectory(),gResourcePath); 
		if (!file.exists())
		{
			file.mkdirs();
		}
		
		AssetManager assetManager = context.getAssets();
		ret &= copyFiles(assetManager, gIconDirectory);
		ret &= copyFiles(assetManager, gStyleDirectory);

		return ret;
	}

	/**
	 * Recreates each asset file under the resource folder with the same relative path and skips
	 * files that already exist, so earlier copies are not overwritten. A Throwable at this level
	 * stops the walk and returns false.
	 */
	private static boolean copyFiles(AssetManager assetManager, String filePath)
	{
		try{			
			String[] files = assetManager.list(filePath);
			for(int i=0; i<files.length; ++i)
			{
				// For example, im_icon with entry a.png gives im_icon/a.png, written to the
				// storage root plus autonavi/indoor/resource/im_icon/a.png.
				String fullPath = filePath + "/" + files[i];
				File file = new File(Environment.getExternalStorageDirectory(), gResourcePath+fullPath); 
				// An asset folder lists its entries; an asset file lists none.
				if (assetManager.list(fullPath).length > 0){
					copyFiles(assetManager, fullPath);
				}
				else{
					if (!file.exists()) {
						// Parent folders are made first because nested asset folders may not exist
						// on storage yet.
						file.getParentFile().mkdirs();
						file.createNewFile();
						
						InputStream in = null;
						FileOutputStream out = null;
						try {
							in = assetManager.open(fullPath);
							int len = in.available();
							byte[] buffer = new byte[len];
							in.read(buffer);
							
							out = new FileOutputStream(file);
							out.write(buffer);
						} catch (IOException e) {
							// A failed copy leaves no file behind, so a later copy tries again.
							file.delete();
							// Rethrowing sends the error to the outer catch, which returns false.
							throw e;
						} finally {
							// The finally block closes both streams whether the copy succeeded or
							// failed.
							if (in != null) in.close();
							if (out != null) out.close();
						}
					}
				}
			}
		}catch(Throwable e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static String getStyleDirectory() {
		return gStyleDirectory;
	}

	/**
	 * getColorCategoryType, getColorTypeStyle and copyAssetsResource all read this field when they
	 * run.
	 */
	public static void setStyleDirectory(String styleDirectory) {
		gStyleDirectory = styleDirectory;
	}

	public static String getIconDirectory() {
		return gIconDirectory;
	}

	/**
	 * Changes which asset folder copyAssetsResource copies as the icon tree.
	 */
	public static void setIconDirectory(String iconDirectory) {
		gIconDirectory = iconDirectory;
	}
	
}
