/*
 * The start host: runs the hybrid app the way its Android host does, on Robolectric. It writes the
 * config file given on the command line as the app's files/globals.txt, starts the sync-server
 * stand-in (SyncServer) on the loopback port of the config's sync_url (else cc_base_url) when a
 * folder to serve is given, starts the launcher activity of the manifest, follows the activities
 * and services the app starts and the activities it finishes, and prints the texts of the visible
 * views whenever they change.
 *
 *   java ... com.taldalin.hybrid.host.HybridHost <globals.txt> [<folder to serve>] [<seconds>]
 *
 * It stops when the screen has not changed for 10 seconds, or after <seconds> (default 120).
 */
package com.taldalin.hybrid.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HybridHost {
    public static void main(String[] args) {
        if (args.length < 1) {
            System.err.println("usage: HybridHost <globals.txt> [<folder to serve>] [<seconds>]");
            System.exit(2);
        }
        // The test runs in Robolectric's own class loader, so the arguments go by system property.
        System.setProperty("hybrid.config", args[0]);
        System.setProperty("hybrid.site", args.length > 1 ? args[1] : "");
        System.setProperty("hybrid.seconds", args.length > 2 ? args[2] : "120");
        Result result = JUnitCore.runClasses(HybridHost.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String config = new String(Files.readAllBytes(new File(System.getProperty("hybrid.config")).toPath()), "UTF-8");
        JSONObject json = new JSONObject(config);
        SyncServer server = null;
        String site = System.getProperty("hybrid.site", "");
        if (!site.isEmpty()) {
            URI base = URI.create(json.optString("sync_url", json.optString("cc_base_url", "")));
            server = new SyncServer(new File(site), Math.max(0, base.getPort()));
            System.out.println("sync server on 127.0.0.1:" + server.getPort() + " serving " + site);
        }
        Application app = RuntimeEnvironment.getApplication();
        Files.write(new File(app.getFilesDir(), "globals.txt").toPath(), config.getBytes("UTF-8"));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        stack.push(Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup());
        long end = System.currentTimeMillis() + 1000L * Long.parseLong(System.getProperty("hybrid.seconds"));
        long changed = System.currentTimeMillis();
        String shown = screen(stack.peek().get());
        System.out.println(shown);
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - changed < 10000) {
            // The app's clock moves on with the host's.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Thread.sleep(200);
            Intent service = shadowOf(app).getNextStartedService();
            // Only the app's own services: another app's (a terminal's water-card service) stays unbound, as without that app.
            if (service != null && service.getComponent() != null && app.getPackageName().equals(service.getComponent().getPackageName())) {
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
                        .create().startCommand(0, 1);
                System.out.println("(service " + service.getComponent().getShortClassName() + " started)");
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                stack.peek().pause().stop();
                stack.push(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup());
            } else if (stack.size() > 1 && stack.peek().get().isFinishing()) {
                stack.pop().pause().stop().destroy();
                stack.peek().restart().resume();
            }
            String screen = screen(stack.peek().get());
            if (!screen.equals(shown)) {
                shown = screen;
                changed = System.currentTimeMillis();
                System.out.println(screen);
            }
        }
        if (server != null) {
            server.stop();
        }
    }

    private static String screen(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
        texts(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("-- dialog\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            out.append("[page] ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
