package com.autonavi.tbt;

import android.os.Build;

import com.amap.api.col.n3.oz;

/**
 * 消息处理
 *
 */
public class MsgProcessor {
	/**
	 * 本地初始化
	 * @param sdkVersion 系统SDK版本号
	 * @param model 设备型号
	 */
	public native void nativeInit(int sdkVersion, String model);
	
	/**
	 * 本地调用
	 */
	public native void nativeCall();
	
	/**
	 * 初始化，异常只打印不抛出
	 */
	public void nativeInitMsg() {
		// Catches Throwable so an UnsatisfiedLinkError from unbound natives is printed, not
		// thrown.
		try {
			nativeInit(Build.VERSION.SDK_INT, Build.MODEL);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 处理消息
	 * @param sInfo 消息内容（未使用）
	 */
	public void nativeMsgProcessor(String sInfo) {
	    // sInfo is ignored; every call does the same.
	    oz.a().b();
	}
}
