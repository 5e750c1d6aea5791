/*
 * Runs PreludeActivity end to end against a local SyncServer that serves a small site from a
 * temporary folder. Without globals.txt the prelude opens SetActivity. With it, the prelude copies
 * settings to preferences, fetches the version, syncs pages and tables, and starts MainActivity
 * with an H5Param. Results arrive asynchronously, so helpers poll while idling the main looper.
 */
package com.taldalin.hybrid.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.taldalin.hybrid.R;
import com.taldalin.hybrid.host.SyncServer;
import com.taldalin.hybrid.orm.DatabaseManager;
import com.taldalin.hybrid.plugin.H5Param;
import com.taldalin.hybrid.sync.SyncDBAndPagesTask;
import com.taldalin.hybrid.util.CommUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreludeActivityTest {
    /**
     * The hint shown when the version lookup fails; tests wait for it and click it to retry.
     */
    static final String VERSION_ERR = "获取后台版本信息失败，请检查网络正常后点击文字重新获取。";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private SyncServer server;

    /**
     * Each test may start a SyncServer; stopping it here frees its port even when an assertion
     * fails.
     */
    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Polls up to 400 times at 25 ms each, about ten seconds, and idles the main looper each round
     * so posted callbacks run. met keeps the last result so the assertion reports the final check.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean met = false;
        for (int i = 0; i < 400 && !(met = condition.getAsBoolean()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(met);
    }

    private Intent started(Class<?> activity) throws InterruptedException {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so the lambda stores it in a one-element
        // array for the checks below.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(activity.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /**
     * Builds the served site: two page files under www and a table definition under db whose two
     * columns become the t_order table.
     */
    private File site() throws Exception {
        File site = tmp.newFolder("site");
        new File(site, "www/js").mkdirs();
        new File(site, "db").mkdirs();
        Files.write(new File(site, "www/index.html").toPath(), "<h1>POS</h1>".getBytes("UTF-8"));
        Files.write(new File(site, "www/js/app.js").toPath(), "var a=1;".getBytes("UTF-8"));
        Files.write(new File(site, "db/t_order.json").toPath(), "{\"id\":\"INTEGER PRIMARY KEY\",\"amount\":\"REAL\"}".getBytes("UTF-8"));
        return site;
    }

    /**
     * Points both URLs at the given port and names t_order as the only entity to sync. It keeps
     * count as a number, which the load test expects to be stored as an empty string.
     */
    private JSONObject config(int port) throws Exception {
        return new JSONObject().put("sync_url", "http://127.0.0.1:" + port).put("cc_base_url", "http://127.0.0.1:" + port)
                .put("pos", "false").put("device", "").put("reader", "").put("printer", "").put("startService", "false")
                .put("REMOTE_WWW_PREFIX", "www").put("REMOTE_BZ_PREFIX", "").put("entities", new org.json.JSONArray().put("t_order"))
                .put("ProjectNativeMethod", "Native").put("SCREEN_ORIENTATION", "1").put("count", 5);
    }

    private void writeConfig(JSONObject config) throws Exception {
        Files.write(new File(app.getFilesDir(), "globals.txt").toPath(), config.toString().getBytes("UTF-8"));
    }

    /**
     * Binds an ephemeral port and releases it at once, giving a port where nothing listens. One
     * test later starts its server on that same port.
     */
    private static int downPort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    public void applicationCreatesItsDatabase() {
        // No activity runs here, so the database must come from the application and
        // DatabaseManager alone.
        assertTrue(DatabaseManager.getInstance().openDatabase().isOpen());
        DatabaseManager.getInstance().closeDatabase();
        assertTrue(app.getDatabasePath("hybrid.db").isFile());
    }

    @Test
    public void withoutConfigOpensSettings() throws Exception {
        // No globals.txt has been written, so the prelude is expected to open settings.
        Robolectric.buildActivity(PreludeActivity.class).setup();
        started(SetActivity.class);
    }

    @Test
    public void waitingForTheNetworkStopsAtPauseAndStartsAgainAtResume() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the prelude waits. Pausing and resuming twice must leave a
        // single waiter, so restoring the network starts SetActivity once and nothing more within
        // 1.5 s.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(PreludeActivity.class).setup().pause().resume().pause().resume();
        shadowOf(cm).setActiveNetworkInfo(network);
        started(SetActivity.class);
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void fullUpdateFillsPagesAndDatabaseThenOpensMain() throws Exception {
        server = new SyncServer(site(), 0);
        writeConfig(config(server.getPort()));
        Robolectric.buildActivity(PreludeActivity.class).setup();
        // After a full update, the pages sit under files/www and the page URL points at that copy.
        // The stored update time equals the version the server reports at /rs/dir/version.
        Intent main = started(MainActivity.class);

        File www = new File(app.getFilesDir(), "www");
        assertEquals("<h1>POS</h1>", new String(Files.readAllBytes(new File(www, "index.html").toPath()), "UTF-8"));
        assertTrue(new File(www, "js/app.js").isFile());
        H5Param param = (H5Param) main.getSerializableExtra("param");
        assertEquals("file://" + www + "/index.html", param.getUrl());
        assertEquals("Native", param.getProjectNativeMethod());
        assertEquals("1", main.getStringExtra("SCREEN_ORIENTATION"));
        String version = new JSONObject(new String(new java.net.URL("http://127.0.0.1:" + server.getPort() + "/rs/dir/version")
                .openStream().readAllBytes(), "UTF-8")).getString("version");
        assertEquals(version, CommUtil.getPreference(app, app.getPackageName(), SyncDBAndPagesTask.UPDATE_MOST_RECENT_TIME));
        try (Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery("PRAGMA table_info(t_order)", null)) {
            // table_info returns one row per column, and t_order.json defines two, id and amount.
            assertEquals(2, c.getCount());
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    @Test
    public void zippedPagesThenAnUnchangedVersionNeedsNoUpdate() throws Exception {
        File site = site();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(site, "pages.zip")))) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write("<h1>ZIP</h1>".getBytes("UTF-8"));
        }
        server = new SyncServer(site, 0);
        // ZIP_WWW_PREFIX makes the prelude take pages from pages.zip, whose index.html is expected
        // to replace the plain one.
        writeConfig(config(server.getPort()).put("ZIP_WWW_PREFIX", "pages.zip"));
        Robolectric.buildActivity(PreludeActivity.class).setup();
        started(MainActivity.class);
        assertEquals("<h1>ZIP</h1>", new String(Files.readAllBytes(new File(app.getFilesDir(), "www/index.html").toPath()), "UTF-8"));

        // A second launch against the same version is expected to skip the sync and report that
        // the system is already up to date, yet still open MainActivity.
        PreludeActivity again = Robolectric.buildActivity(PreludeActivity.class).setup().get();
        started(MainActivity.class);
        assertEquals("系统版本已是最新，无需更新。", ((TextView) again.findViewById(R.id.tvHint)).getText().toString());
    }

    @Test
    public void configIsLoadedAndAServerThatIsDownCanBeRetried() throws Exception {
        int port = downPort();
        writeConfig(config(port).put("list", new org.json.JSONArray().put("a").put("b")));
        PreludeActivity prelude = Robolectric.buildActivity(PreludeActivity.class).setup().get();
        TextView hint = prelude.findViewById(R.id.tvHint);
        // Nothing listens on the port, so the version fetch fails, the progress dialog closes and
        // no activity starts. The config has already been copied to preferences, with the list
        // array joined as a,b.
        waitFor(() -> VERSION_ERR.equals(hint.getText().toString()));
        assertFalse(prelude.pd.isShowing());
        assertEquals("a,b", CommUtil.getSharedPreference(app, "list"));
        assertEquals("http://127.0.0.1:" + port, CommUtil.getSharedPreference(app, "sync_url"));
        assertEquals("", CommUtil.getSharedPreference(app, "count"));
        assertTrue(shadowOf(app).getNextStartedActivity() == null);

        // Starting a server on the same port and clicking the hint retries the fetch, which now
        // succeeds.
        server = new SyncServer(site(), port);
        hint.performClick();
        started(MainActivity.class);
    }

    @Test
    public void settingsSaveWhatIsGivenAndThePreludeGoesOnToTheUpdate() throws Exception {
        Intent intent = new Intent(app, SetActivity.class).putExtra("SCREEN_ORIENTATION", "-1");
        SetActivity set = Robolectric.buildActivity(SetActivity.class, intent).setup().get();
        String url = "http://127.0.0.1:" + downPort();
        ((EditText) set.getWindow().getDecorView().findViewWithTag("sync_url")).setText(url);
        // Only sync_url was entered. Saving writes globals.txt with it plus defaults such as
        // REMOTE_WWW_PREFIX www, and closes the settings screen.
        set.findViewById(R.id.btnSaveConfig).performClick();
        assertTrue(set.isFinishing());
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(new File(app.getFilesDir(), "globals.txt").toPath()), "UTF-8"));
        assertEquals(url, saved.getString("sync_url"));
        assertEquals("www", saved.getString("REMOTE_WWW_PREFIX"));

        // The prelude now reads the saved file and, since nothing listens on that port, ends at
        // the version error.
        PreludeActivity prelude = Robolectric.buildActivity(PreludeActivity.class).setup().get();
        TextView hint = prelude.findViewById(R.id.tvHint);
        waitFor(() -> VERSION_ERR.equals(hint.getText().toString()));
    }
}
