/*
 * Starts MainActivity with stored settings and an H5Param intent, and checks that its WebView
 * loads the given page at the requested orientation. It then calls the JavaScript bridge
 * registered under the name from H5Param and waits for the answer to come back as a javascript:
 * URL.
 */
package com.taldalin.hybrid.activity;

import android.app.Application;
import android.content.Intent;

import com.taldalin.hybrid.plugin.H5Param;
import com.taldalin.hybrid.pos.reader.SimCard;
import com.taldalin.hybrid.util.CommUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void mainScreenLoadsThePageAndItsBridgeAnswersTheCallback() throws Exception {
        String[] config = {"bluetooth", "true", "cloud_url", "http://127.0.0.1:9/", "device", "",
                "reader", "com.taldalin.hybrid.pos.reader.LDNativeReader", "printer", "com.taldalin.hybrid.pos.printer.LDPrinter"};
        // config holds key and value pairs, so i steps by two over them into shared preferences.
        for (int i = 0; i < config.length; i += 2) {
            CommUtil.setSharedPreference(app, config[i], config[i + 1]);
        }
        Intent intent = new Intent(app, MainActivity.class)
                .putExtra("param", new H5Param("file:///data/www/index.html", "Native"))
                .putExtra("SCREEN_ORIENTATION", "1").putExtra("full_screen", "false");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf(main.mWebView);
        assertEquals("file:///data/www/index.html", web.getLastLoadedUrl());
        assertEquals(1, main.getRequestedOrientation());

        HybridActivity.NativeBridge bridge = (HybridActivity.NativeBridge) web.getJavascriptInterface("Native");
        // With every SIM card removed, hasCard("hasCard()") is answered by loading
        // javascript:hasCard(false);, which is the callback name with the result filled in.
        SimCard.removeAll();
        bridge.hasCard("hasCard()");
        // The answer arrives asynchronously, so the shared helper polls while idling the main
        // looper.
        PreludeActivityTest.waitFor(() -> web.getLastLoadedUrl().startsWith("javascript:"));
        assertEquals("javascript:hasCard(false);", web.getLastLoadedUrl());
    }
}
