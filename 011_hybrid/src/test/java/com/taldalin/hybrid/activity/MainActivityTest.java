package com.taldalin.hybrid.activity;

import android.app.Application;
import android.content.Intent;

import com.taldalin.hybrid.plugin.H5Param;
import com.taldalin.hybrid.util.CommUtil;

import org.json.JSONObject;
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
        for (String key : new String[]{"device", "reader", "printer"}) {
            CommUtil.setSharedPreference(app, key, "");
        }
        Intent intent = new Intent(app, MainActivity.class)
                .putExtra("param", new H5Param("file:///data/www/index.html", "Native"))
                .putExtra("SCREEN_ORIENTATION", "1").putExtra("full_screen", "false");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf(main.mWebView);
        assertEquals("file:///data/www/index.html", web.getLastLoadedUrl());
        assertEquals(1, main.getRequestedOrientation());

        HybridActivity.NativeBridge bridge = (HybridActivity.NativeBridge) web.getJavascriptInterface("Native");
        bridge.print("{\"lines\":[\"x\"]}", "printed()");
        PreludeActivityTest.waitFor(() -> web.getLastLoadedUrl().startsWith("javascript:printed("));
        String answer = web.getLastLoadedUrl();
        JSONObject json = new JSONObject(answer.substring("javascript:printed(".length(), answer.length() - 2));
        assertEquals(new JSONObject(com.taldalin.hybrid.application.AFApplication.printer.print("{\"lines\":[\"x\"]}")).toString(), json.toString());
    }
}
