/*
 * Keeps one shared dispatcher that starts a small pool of worker threads and feeds them through a
 * static request queue. enqueue appends a request and wakes the workers waiting on the queue, and
 * the workers take and run requests themselves. Every worker loop reads the static running flag,
 * so stop clears it, interrupts the workers and resets the singleton and the queue.
 */
package com.amap.api.navi.network;

import android.content.Context;

import com.amap.api.navi.NaviCallback;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class RequestDispatcher {
	static boolean running = false;                                                     // 总开关。
	RequestThread[] threads = new RequestThread[5];                                     // 线程池。
	static List<NetworkRequest> requestQueue = Collections.synchronizedList(new LinkedList<NetworkRequest>());   // 请求队列。
	static RequestDispatcher instance = null;
	private static Context context;

	/**
	 * The context and listener are used only on the first call, when the pool is built; later
	 * calls return the same instance and ignore both arguments.
	 */
	public synchronized static RequestDispatcher getInstance(Context context, NaviCallback listener) {
		if (instance == null) {
			   RequestDispatcher.context = context;
			   instance = new RequestDispatcher(listener);

			   return instance;
		}
		return instance;
	}

	/**
	 * 初始化。只负责入队列和退出。线程的调度都交由线程自己处理。
	 * 
	 * @param threadNum
	 *            请求执行线程的数量。
	 * @param listener
	 *            完成回调接口。
	 */
	private RequestDispatcher(int threadNum, NaviCallback listener) {
		// Set before the workers start, since each tests it when it enters its loop.
		running = true;
		// 启动线程池。
		for (int i = 0; i < threadNum; ++i) {
			threads[i] = new RequestThread(RequestDispatcher.context, listener);
		}
	}
	/**
	 * 初始化一般请求的RequestDispatcher，线程池默认为2。
	 */
	private RequestDispatcher(NaviCallback listener) {
		this(2, listener);
	}

	/**
	 * 请求入队。
	 * 
	 * @param request
	 *            待执行的请求。
	 */
	public synchronized void enqueue(NetworkRequest request) {
		if (requestQueue == null)
			requestQueue = Collections.synchronizedList(new LinkedList<NetworkRequest>());

		synchronized (requestQueue) {
			requestQueue.add(request);
			requestQueue.notifyAll();
		}
	}

	/**
	 * 停止调度中心和线程池。
	 */
	public void stop() {
		markNotRunning();
		if (threads != null) {
			for (int i = 0; i < 5; ++i) {
				if (threads[i] != null) {
					threads[i].interrupt();
					threads[i] = null;
				}
			}
		}

		// Once the instance is cleared, the next getInstance call builds a new dispatcher with
		// fresh worker threads.
		clearInstance();

		threads = null;
		requestQueue.clear();
	}

	private void markNotRunning() {
		RequestDispatcher.running = false;
	}

	private void clearInstance() {
		instance = null;
	}

}
