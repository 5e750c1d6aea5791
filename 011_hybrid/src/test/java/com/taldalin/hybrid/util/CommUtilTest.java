package com.taldalin.hybrid.util;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CommUtilTest {
    @Test
    public void cardServiceClientMakesARealRequest() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = ("got " + new String(ex.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            HttpPost post = new HttpPost("http://127.0.0.1:" + server.getAddress().getPort() + "/ReadCard");
            post.setEntity(new StringEntity("{\"卡\":1}", "UTF8"));
            HttpResponse response = CommUtil.getCardServiceHttpClient().execute(post);
            assertEquals(200, response.getStatusLine().getStatusCode());
            assertEquals("got {\"卡\":1}", EntityUtils.toString(response.getEntity(), "UTF8"));
        } finally {
            server.stop(0);
        }
    }
}
