/*
 * A worker thread repeatedly takes the oldest request from the dispatcher's shared queue, builds a
 * new HTTP client whose proxy follows the active network, and sends the request as POST or GET
 * with headers chosen by request type. It then reports the outcome through the callback. A 200
 * response delivers the bytes and then status 1, while another status code or an exception during
 * execution gives status 2; type 21 gets no callback at all. The thread starts itself when
 * constructed and loops while the dispatcher's running flag is set and it is not interrupted.
 */
package com.amap.api.navi.network;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.amap.api.navi.NaviCallback;
import com.amap.api.navi.crypto.AmapInfoUtil;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class RequestThread extends Thread {
	private NaviCallback listener;
	HttpClient httpClient;
	NetworkInfo networkInfo = null;
	Context context;
	NetworkRequest request;

	/**
	 * 构造线程并启动。
	 * 
	 * @param listener
	 *            回调监听器。
	 */
	RequestThread(Context context, NaviCallback listener) {
		this.listener = listener;
		this.context = context;
		// Starting from the constructor means the pool needs no separate start call; the fields
		// are assigned first so run sees them.
		start();
	}

	/**
	 * 线程主循环接口。
	 */
	@Override
	public void run() {
		while (RequestDispatcher.running && !isInterrupted()) {
			try {
				// 请求队列为空时等待有新请求入队。
				synchronized (RequestDispatcher.requestQueue) {
					// The 20 ms timed wait rechecks the queue even if a notify is missed, and an
					// interrupt while waiting is reported and ends the thread at once.
					while (RequestDispatcher.requestQueue.isEmpty()) {
						try {
							RequestDispatcher.requestQueue.wait(20);
						} catch (InterruptedException e) {
							ErrorReporter.report(e);
							return;
						}
					}
					// Taking index 0 while still holding the queue's monitor gives first-in order
					// and keeps two workers from removing the same request.
					request = RequestDispatcher.requestQueue.remove(0);
				}
				// 更新网络信息并创建HttpClient
				try {
					networkInfo = ((ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE))
							.getActiveNetworkInfo();
					// A new client is built per request, so the proxy choice follows the network
					// active at that moment, and the previous one's connections are shut down; if
					// building fails, the client from the previous request is used.
					HttpClient previous = httpClient;
					httpClient = createHttpClient(context, networkInfo);
					if (previous != null) {
						previous.getConnectionManager().shutdown();
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}

				// 执行请求
				HttpRequestBase httpRequest = null;

				try {
					// 构造具体的请求，method为0时是POST
					if (request.method == 0) {
						httpRequest = new HttpPost(request.url);
						// 类型1：params前两行为"名称:值"形式的请求头
						if (request.type == 1
								&& request.params != null) {
							// Only the first two lines are read, each split at colons into name
							// and value: params of A:1, B:2 and C:3 on three lines add headers A=1
							// and B=2, a line without a colon is skipped, and a value with another
							// colon keeps only the part before it.
							String[] paramsstrings = request.params.split("\n");
							if (paramsstrings != null && paramsstrings.length > 1) {
								String[] field1 = paramsstrings[0].split(":");
								if (field1 != null && field1.length > 1) {
									httpRequest.addHeader(field1[0], field1[1]);
								}
								String[] field2 = paramsstrings[1].split(":");
								if (field2 != null && field2.length > 1) {
									httpRequest.addHeader(field2[0], field2[1]);
								}
							}
						}
					   // Types 20 and 21 add the same fixed header set and differ only in X-INFO,
					   // which type 20 builds without parameters and type 21 builds from
					   // request.params.
					   if(request.type == 20){
						  httpRequest.addHeader("Content-Type", "application/x-www-form-urlencoded");
						  httpRequest.addHeader("Accept-Encoding", "gzip");
						  httpRequest.addHeader("Connection", "Keep-Alive");
						  httpRequest.addHeader("User-Agent", "AMAP SDK Android NAVI 1.1.0");
						  httpRequest.addHeader("X-INFO", AmapInfoUtil.getInstance(context).getXInfo(false));
						  httpRequest.addHeader("ia", "1");
						  httpRequest.addHeader("ec", "1");
						  httpRequest.addHeader("key",  AmapInfoUtil.getKey());	  
					   }
					   if(request.type == 21){
                           httpRequest.addHeader("Content-Type", "application/x-www-form-urlencoded");
						   httpRequest.addHeader("Accept-Encoding", "gzip");
						   httpRequest.addHeader("Connection", "Keep-Alive");
						   httpRequest.addHeader("User-Agent", "AMAP SDK Android NAVI 1.1.0");
						   httpRequest.addHeader("X-INFO", AmapInfoUtil.getInstance(context).getXInfoWithParams(request.params));
						   httpRequest.addHeader("ia", "1");
						   httpRequest.addHeader("ec", "1");
						   httpRequest.addHeader("key",  AmapInfoUtil.getKey());
					   }
					   ((HttpPost) httpRequest).setEntity(new ByteArrayEntity(request.body));

					} else {
						// Any nonzero method is sent as a plain GET, and neither body nor params
						// is used.
						httpRequest = new HttpGet(request.url);
					}
				} catch (Throwable e) {
					e.printStackTrace();
					ErrorReporter.report(e);
				}

				try {
					// 执行请求
					HttpResponse response = httpClient.execute(httpRequest);
					// 类型21的请求不处理返回数据
					if(request.type == 21){
						// Consuming the entity frees the pooled connection; continue then skips
						// all callbacks, so a type 21 request ends with no status reported.
						EntityUtils.consume(response.getEntity());
						continue;
					}

				    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						byte[] data = EntityUtils.toByteArray(response.getEntity());
						// If the thread was interrupted while reading, the data is dropped and the
						// loop ends without any callback.
						if (!isInterrupted()) {
							// 返回数据并通知完成（状态1）。
							if (listener != null) {
								listener.onDataReceived(request.type, request.tag, data, data.length);
								listener.onStatusChanged(request.type, request.tag, 1);
							}
						} else {
							// 线程中断则退出。
							break;
						}
					} else {
						// 非OK的Status Code归入异常状态码（状态2）。
						EntityUtils.consume(response.getEntity());
						if (listener != null) {
							listener.onStatusChanged(request.type, request.tag, 2);
						}
					}
				} catch (ClientProtocolException e) { // 协议异常归入异常状态码。
					e.printStackTrace();
					if (listener != null) {
						listener.onStatusChanged(request.type, request.tag, 2);
					}
				} catch (IOException e) { // IO异常归入异常状态码。
					e.printStackTrace();
					if (listener != null) {
						listener.onStatusChanged(request.type, request.tag, 2);
					}
				} catch (Throwable e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onStatusChanged(request.type, request.tag, 2);
					}
				}

			} catch (Throwable e) {
				// Anything reaching this outer catch is rethrown, which ends run and the thread.
				throw e;
			}
		}
	}
	
	/**
	 * Only a mobile network can get a proxy, and the preferred APN name decides it; any other
	 * network type, or an APN naming neither wap nor ctwap, leaves port at -1, so the client
	 * connects directly.
	 */
	public HttpClient createHttpClient(Context context, NetworkInfo info) throws Exception {
		HttpParams params = new BasicHttpParams();
		//组织代理与端口号
		String proxyHost = null;
		int port = -1;
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
			ContentResolver resolver = context.getContentResolver();
			Cursor cursor = null;
			try {
				cursor = resolver.query(PREFERRED_APN_URI, null, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					String apn = cursor.getString(cursor.getColumnIndex("apn"));
					if (apn != null) {
						apn = apn.toLowerCase(Locale.US);
					}
					// ctwap is tested before wap because "ctwap" also contains "wap"; an APN of
					// "ctwap" takes the first branch and its own fallback host.
					if (apn != null && apn.contains("ctwap")) {
						proxyHost = getDefaultProxyHost();
						// getDefaultProxyHost returns the text "null" when it finds no host, so
						// both empty and "null" mean none and the fixed fallback host is used.
						if (TextUtils.isEmpty(proxyHost) || proxyHost.equals("null")) {
							proxyHost = "10.0.0.200";
						}
						port = 80;
					} else if (apn != null && apn.contains("wap")) {
						proxyHost = getDefaultProxyHost();
						if (TextUtils.isEmpty(proxyHost) || proxyHost.equals("null")) {
							proxyHost = "10.0.0.172";
						}
						port = 80;
					}
				}
			} catch (SecurityException e) {
				// When the APN query throws SecurityException, the same choice is made from the
				// network's extra info; proxyHost is set before matching here, but if neither name
				// matches, port stays -1 and isProxyValid rejects it.
				if (info.getExtraInfo() != null) {
					String extraInfoLower = info.getExtraInfo().toLowerCase(Locale.US);
					proxyHost = getDefaultProxyHost();
					if (extraInfoLower.indexOf("ctwap") != -1) {
						if (TextUtils.isEmpty(proxyHost) || proxyHost.equals("null")) {
							proxyHost = "10.0.0.200";
						}
						port = 80;
					} else if (extraInfoLower.indexOf("wap") != -1) {
						if (TextUtils.isEmpty(proxyHost) || proxyHost.equals("null")) {
							proxyHost = "10.0.0.172";
						}
						port = 80;
					}
				}
			} catch (Throwable e) {
				ErrorReporter.report(e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		if (isProxyValid(proxyHost, port)) {
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyHost, port, "http"));
		}
		 
		 
		//设置连接超时时间和socket超时时间
		setTimeouts(params, 15000);
		 
		//不使用ExpectContinue握手
		HttpProtocolParams.setUseExpectContinue(params, false);
		 
		//SchemeRegistry用来确定支持http协议（默认端口80）和https协议（默认端口443）。
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		PlainSocketFactory httpFactory = PlainSocketFactory.getSocketFactory();
		schemeRegistry.register( new Scheme("http",  httpFactory,80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		 
		// Each client owns its own connection manager, which run shuts down when the next request
		// replaces the client.
		ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);
		return new DefaultHttpClient(ccm, params);
	}
	
	private static String getDefaultProxyHost() {
		String defaultProxyHost = null;
		try {
			defaultProxyHost = android.net.Proxy.getDefaultHost();
		} catch (Throwable e) {
		}
		if (defaultProxyHost == null) {
			defaultProxyHost = "null";
		}
		return defaultProxyHost;
	}

	private static boolean isProxyValid(String host, int port) {
		return host != null && host.length() > 0 && port != -1;
	}
	 
	//设置超时时间
	private void setTimeouts(HttpParams params, int timeout) {
		//设置连接超时时间
		params.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout);
		//设置socket（数据）超时时间
		params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, timeout);
		//设置从ConnectionManager管理的连接池中取出连接的超时时间
		params.setLongParameter(ConnManagerPNames.TIMEOUT,timeout);
	}
}
