/*
 * Sends six requests through the RequestDispatcher singleton to a local HTTP server on an
 * ephemeral port, then checks what the server received and which callbacks came back. The handler
 * records the method, body, header A and Content-Type of each request. It answers 500 for /fail
 * and holds each /both at a barrier until a second /both arrives. The dispatcher and server are
 * stopped in finally, before any assertion runs.
 */
package com.amap.api.navi.network;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.amap.api.navi.NaviCallback;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestDispatcherTest {
	@Test
	public void workersServePostAndGetWithTheirHeaders() throws Exception {
		List<String> seen = new CopyOnWriteArrayList<>();
		// Two requests to /both are answered only once both are in flight, i.e. with two workers.
		CyclicBarrier both = new CyclicBarrier(2);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The default executor runs exchanges on the server's single dispatcher thread, where two
		// /both requests could never meet at the barrier.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			seen.add(exchange.getRequestMethod() + " " + body + " a=" + exchange.getRequestHeaders().getFirst("A")
					+ " ct=" + exchange.getRequestHeaders().getFirst("Content-Type"));
			boolean ok = !path.equals("/fail");
			if (path.equals("/both")) {
				try {
					// A timeout here breaks the barrier for both requests, which then get 500 and
					// report status 2 instead of 1.
					both.await(10, TimeUnit.SECONDS);
				} catch (Exception e) {
					ok = false;
				}
			}
			byte[] answer = ("got " + path).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(ok ? 200 : 500, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		List<String> calls = new CopyOnWriteArrayList<>();
		RequestDispatcher dispatcher = RequestDispatcher.getInstance(RuntimeEnvironment.getApplication(), new NaviCallback() {
			public void onDataReceived(int type, int tag, byte[] data, int len) {
				calls.add(type + "/" + tag + " data " + new String(data, 0, len, StandardCharsets.UTF_8));
			}

			public void onStatusChanged(int type, int tag, int status) {
				calls.add(type + "/" + tag + " status " + status);
			}
		});
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			byte[] form = "a=1".getBytes(StandardCharsets.UTF_8);
			// Going by the assertions, the second argument selects POST (0) or GET (1), and the
			// fourth and fifth come back as the callback's type and tag. The header string A:x:y
			// arrives as A=x, with no Content-Type added.
			dispatcher.enqueue(new NetworkRequest(base + "/one", 0, "A:x:y\nB:z", 1, 7, form, form.length));
			// Without a header string, the POST is expected to carry
			// application/x-www-form-urlencoded.
			dispatcher.enqueue(new NetworkRequest(base + "/two", 0, null, 20, 8, form, form.length));
			dispatcher.enqueue(new NetworkRequest(base + "/three", 1, null, 0, 9, null, 0));
			dispatcher.enqueue(new NetworkRequest(base + "/fail", 1, null, 0, 10, null, 0));
			dispatcher.enqueue(new NetworkRequest(base + "/both", 1, null, 0, 11, null, 0));
			dispatcher.enqueue(new NetworkRequest(base + "/both", 1, null, 0, 12, null, 0));
			long end = System.currentTimeMillis() + 20000;
			// 11 matches five successes that each report data then status, plus one status for
			// /fail. The 20 s deadline keeps a stalled dispatcher from hanging the test.
			while (calls.size() < 11 && System.currentTimeMillis() < end) {
				Thread.sleep(10);
			}
		} finally {
			dispatcher.stop();
			server.stop(0);
		}
		assertTrue(seen.contains("POST a=1 a=x ct=null"));
		assertTrue(seen.contains("POST a=1 a=null ct=application/x-www-form-urlencoded"));
		// The empty GET body leaves two spaces after GET.
		assertTrue(seen.contains("GET  a=null ct=null"));
		assertTrue(calls.contains("1/7 data got /one"));
		assertTrue(calls.indexOf("1/7 status 1") > calls.indexOf("1/7 data got /one"));
		assertTrue(calls.contains("0/9 status 1"));
		assertTrue(calls.contains("0/10 status 2"));
		assertTrue(calls.contains("0/11 status 1"));
		assertTrue(calls.contains("0/12 status 1"));
	}
}
