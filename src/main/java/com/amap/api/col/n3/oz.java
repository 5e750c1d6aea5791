/*
 * a() lazily creates one shared instance under the class lock; b() does nothing.
 */
package com.amap.api.col.n3;

/**
 * 本地消息的Java端处理者；本构建中没有本地库，也就没有要处理的消息
 */
public class oz {
	private static oz instance;

	public static synchronized oz a() {
		if (instance == null) {
			instance = new oz();
		}
		return instance;
	}

	public void b() {
	}
}
