/*
 * Checks the sync server for a new version and, only when it differs, downloads the pages and
 * business files, extends the local database and records the new version. onPreExecute calls
 * notifier.prelude on the UI thread, and doInBackground does all network, file and database work
 * off it. Progress goes out at 10, 50, 70 and 100 through publishProgress and onProgressUpdate,
 * and onPostExecute passes the Boolean result to notifyDone. The task shares state with the rest
 * of the app in three places: the PreludeActivity flags getVersionErr and needUpdate, the
 * MD5Manager singleton, and the appId preferences file that holds the last version.
 */
package com.taldalin.hybrid.sync;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.taldalin.hybrid.activity.PreludeActivity;
import com.taldalin.hybrid.orm.DatabaseManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Updates the local pages and database from the sync server.
 * <ul>
 * <li>GET updateServiceUrl: {"version":"..."}; an update is needed when it differs from the last
 * update time stored under (appId, UPDATE_MOST_RECENT_TIME).</li>
 * <li>GET dirListUrl + prefix: [{"path":"www/index.html","md5":"..."}, ...], the files under the
 * prefix; GET dirUrl + path: one file. The files under REMOTE_WWW_PREFIX go to &lt;files&gt;/www/,
 * those under REMOTE_BZ_PREFIX to &lt;files&gt;/&lt;REMOTE_BZ_PREFIX&gt;/. With ZIP_WWW_PREFIX, the zip
 * at dirUrl + ZIP_WWW_PREFIX is unpacked into &lt;files&gt;/www/ instead.</li>
 * <li>GET dbMetaUrl + entities: {"table":{"column":"type", ...}, ...}; missing tables and columns
 * are created.</li>
 * </ul>
 * The result is true when an update was made, false when none was needed or it failed.
 */
public class SyncDBAndPagesTask extends AsyncTask<SyncParam, Integer, Boolean> {
    private static final String TAG = "SyncDBAndPagesTask";
    public static final String UPDATE_MOST_RECENT_TIME = "UPDATE_MOST_RECENT_TIME";

    private final Context context;
    private final IProgressNotifier notifier;

    public SyncDBAndPagesTask(Context context, IProgressNotifier notifier) {
        // Only the application context is kept, so the task holds no reference to the context
        // passed in.
        this.context = context.getApplicationContext();
        this.notifier = notifier;
    }

    @Override
    protected void onPreExecute() {
        notifier.prelude();
    }

    @Override
    protected Boolean doInBackground(SyncParam... params) {
        // Only the first SyncParam is used, so execute must be given at least one or this line
        // throws.
        SyncParam p = params[0];
        // Both flags are cleared first so no value from an earlier run survives; a failed version
        // fetch sets getVersionErr and leaves needUpdate false.
        PreludeActivity.getVersionErr = false;
        PreludeActivity.needUpdate = false;
        String version;
        try {
            version = new JSONObject(text(p.updateServiceUrl)).getString("version");
        } catch (Exception e) {
            Log.e(TAG, "version", e);
            PreludeActivity.getVersionErr = true;
            return false;
        }
        // Any difference triggers an update, not only a newer version: a stored "2" against a
        // server "1" still updates, and a null lastUpdateTime also differs.
        PreludeActivity.needUpdate = !version.equals(p.lastUpdateTime);
        if (!PreludeActivity.needUpdate) {
            return false;
        }
        try {
            MD5Manager md5 = MD5Manager.getInstance();
            publishProgress(10);
            // A non-empty zipWwwPrefix replaces the per-file www sync; the zip path makes no
            // checksum checks, so every entry is rewritten on each update.
            if (p.zipWwwPrefix != null && !p.zipWwwPrefix.isEmpty()) {
                unzip(get(p.dirUrl + p.zipWwwPrefix), new File(p.localPathPrefix, "www"));
            } else {
                syncDir(p, md5, p.remoteWwwPrefix, "www");
            }
            publishProgress(50);
            // remoteBzPrefix must not be null; an empty prefix skips this step, and "/bz/" is
            // stored locally under "bz".
            if (!p.remoteBzPrefix.isEmpty()) {
                syncDir(p, md5, p.remoteBzPrefix, trim(p.remoteBzPrefix));
            }
            // Checksums reach md5.json only after both directory syncs finish, so a failure before
            // this point leaves the file as it was, while the in-memory map keeps the sums of
            // files already written.
            md5.saveMd5();
            publishProgress(70);
            if (!p.entities.isEmpty()) {
                syncDb(new JSONObject(text(p.dbMetaUrl + URLEncoder.encode(p.entities, "UTF-8"))));
            }
            // The version is stored only after every step succeeds; any exception skips it, so the
            // next run still sees a difference and tries again.
            context.getSharedPreferences(p.appId, Context.MODE_PRIVATE).edit()
                    .putString(UPDATE_MOST_RECENT_TIME, version).commit();
            publishProgress(100);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "update", e);
            // Failure returns the same false as "no update needed"; PreludeActivity.needUpdate is
            // what tells the two apart.
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        notifier.notifyProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean done) {
        notifier.notifyDone(done);
    }

    private static String trim(String prefix) {
        // Only leading and trailing slashes are removed: "/www/" gives "www", and "a//b/" gives
        // "a//b".
        return prefix.replaceAll("^/+|/+$", "");
    }

    /**
     * Each remote path is mapped to a local path by swapping the remote prefix for the local name.
     * For example, localPathPrefix "/files/", local "www" and path "www/a.html" give
     * "/files/www/a.html", so localPathPrefix must end with a separator. A file is skipped only
     * when it exists and its stored sum matches, so a deleted file is fetched again.
     */
    private void syncDir(SyncParam p, MD5Manager md5, String remote, String local) throws Exception {
        remote = trim(remote);
        JSONArray files = new JSONArray(text(p.dirListUrl + URLEncoder.encode(remote, "UTF-8")));
        for (int i = 0; i < files.length(); i++) {
            String path = files.getJSONObject(i).getString("path");
            String sum = files.getJSONObject(i).getString("md5");
            File out = new File(p.localPathPrefix + local + path.substring(remote.length()));
            if (out.isFile() && sum.equals(md5.getMd5(path))) {
                continue;
            }
            write(get(p.dirUrl + path), out);
            // The sum is recorded only after the write succeeds, so a failed download never marks
            // the file as current.
            md5.setMd5(path, sum);
        }
    }

    private void syncDb(JSONObject meta) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            for (Iterator<String> tables = meta.keys(); tables.hasNext(); ) {
                String table = tables.next();
                JSONObject columns = meta.optJSONObject(table);
                Set<String> have = new HashSet<>();
                try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
                    while (c.moveToNext()) {
                        have.add(c.getString(c.getColumnIndexOrThrow("name")));
                    }
                }
                StringBuilder create = new StringBuilder();
                for (Iterator<String> names = columns.keys(); names.hasNext(); ) {
                    String column = names.next();
                    String def = column + " " + columns.optString(column);
                    if (have.isEmpty()) {
                        create.append(create.length() == 0 ? "" : ", ").append(def);
                    } else if (!have.contains(column)) {
                        db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + def);
                    }
                }
                if (have.isEmpty()) {
                    db.execSQL("CREATE TABLE " + table + " (" + create + ")");
                }
            }
        } finally {
            // This runs in finally so it pairs with openDatabase even when a statement throws.
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Directory entries are skipped because write creates parent folders itself; read(in) stops at
     * the end of the current entry.
     */
    private static void unzip(byte[] zip, File dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (!e.isDirectory()) {
                    write(read(in), new File(dir, e.getName()));
                }
            }
        }
    }

    private static void write(byte[] data, File out) throws IOException {
        // Parent folders are created first, and an existing file is overwritten.
        out.getParentFile().mkdirs();
        try (FileOutputStream fo = new FileOutputStream(out)) {
            fo.write(data);
        }
    }

    private static String text(String url) throws IOException {
        return new String(get(url), StandardCharsets.UTF_8);
    }

    private static byte[] get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            // Only 200 is accepted; any other status throws, which aborts the whole update.
            if (conn.getResponseCode() != 200) {
                throw new IOException(url + ": HTTP " + conn.getResponseCode());
            }
            try (InputStream in = conn.getInputStream()) {
                return read(in);
            }
        } finally {
            conn.disconnect();
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // read returns -1 at end of stream, which ends the loop.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
