/*
 * Drives one print job end to end under Robolectric. Each test builds MainActivity on a blank page
 * and calls print on the "native" JavaScript bridge. It then runs the main looper until the web
 * view loads a javascript: URL that calls the page's printed() function with a JSON answer. setUp
 * points the preferences at a loopback CardCloudServer, clears the static printer and device, and
 * sends the simulated printer's paper to a new temp file. With the bluetooth preference set to
 * true, the job is printed and logged to the cloud; without it, the page gets code 500 and nothing
 * is printed.
 */
package com.taldalin.hybrid.pos.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.taldalin.hybrid.activity.HybridActivity;
import com.taldalin.hybrid.activity.MainActivity;
import com.taldalin.hybrid.activity.PreludeActivity;
import com.taldalin.hybrid.application.AFApplication;
import com.taldalin.hybrid.plugin.H5Param;
import com.taldalin.hybrid.pos.server.CardCloudServer;
import com.taldalin.hybrid.util.CommUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The page's print job: bridge, PrintAsyncTask, PrintAgent, printer stand-in, page callback. */
@RunWith(RobolectricTestRunner.class)
public class PrintJobTest {
    private CardCloudServer cloud;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        cloud = new CardCloudServer();
        ctx = RuntimeEnvironment.getApplication();
        // No PreludeActivity is started in these tests, so its static context is filled in by hand
        // before MainActivity is built.
        PreludeActivity.context = ctx;
        // Clearing the statics keeps a printer or device left by an earlier test in the same
        // process from deciding this test's outcome.
        AFApplication.printer = null;
        AFApplication.device = null;
        // Each test gets a fresh empty file, which the second test relies on when it expects no
        // paper at all.
        SimPrinter.OUT = File.createTempFile("paper", ".txt");
        config("cloud_url", cloud.url(), "cc_base_url", cloud.baseUrl(), "device", "",
                "reader", "com.taldalin.hybrid.pos.reader.LDNativeReader", "printer", "com.taldalin.hybrid.pos.printer.LDPrinter");
    }

    @After
    public void tearDown() throws Exception {
        cloud.stop();
    }

    /**
     * Arguments are key/value pairs; an odd count throws ArrayIndexOutOfBoundsException at kv[i +
     * 1].
     */
    private void config(String... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            CommUtil.setSharedPreference(ctx, kv[i], kv[i + 1]);
        }
    }

    /** Prints through the page's bridge and returns the answer the page is called back with. */
    private JSONObject printFromPage(String job) throws Exception {
        Intent intent = new Intent(ctx, MainActivity.class).putExtra("param", new H5Param("about:blank", "native"))
                .putExtra("SCREEN_ORIENTATION", "-1");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf(activity.mWebView);
        ((HybridActivity.NativeBridge) web.getJavascriptInterface("native")).print(job, "printed()");
        // The answer arrives asynchronously, so each of up to 200 rounds (about 4 s) drains the
        // main looper and then sleeps 20 ms.
        for (int i = 0; i < 200 && !web.getLastLoadedUrl().startsWith("javascript:"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        String js = web.getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:printed(") && js.endsWith(");"));
        // The 19-character prefix "javascript:printed(" and the trailing ");" are cut off, leaving
        // just the JSON answer.
        return new JSONObject(js.substring("javascript:printed(".length(), js.length() - 2));
    }

    @Test
    public void printsTheJobAndCallsThePageBack() throws Exception {
        config("bluetooth", "true");
        JSONObject answer = printFromPage("{\"lines\":[\"燃气售卡\",\"气量: 20\"]}");
        assertEquals(answer.toString(), 200, answer.getInt("code"));
        // Each line of the job is followed by a newline and one blank line ends the paper, so two
        // lines give "a\nb\n\n".
        assertEquals("燃气售卡\n气量: 20\n\n", new String(Files.readAllBytes(SimPrinter.OUT.toPath()), StandardCharsets.UTF_8));
        // The cloud log can come after the page's answer, so the test waits up to 100 × 50 ms for
        // it.
        for (int i = 0; i < 100 && cloud.logs.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(cloud.logs.toString(), cloud.logs.get(0).contains("调用业务返回值"));
    }

    @Test
    public void withNoPrinterConfiguredThePageGetsAnError() throws Exception {
        JSONObject answer = printFromPage("{\"lines\":[\"x\"]}");
        assertEquals(500, answer.getInt("code"));
        assertEquals("", new String(Files.readAllBytes(SimPrinter.OUT.toPath()), StandardCharsets.UTF_8));
    }
}
