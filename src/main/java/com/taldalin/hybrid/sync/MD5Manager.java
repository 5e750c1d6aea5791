package com.taldalin.hybrid.sync;

import com.taldalin.hybrid.activity.PreludeActivity;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The checksums of the files fetched from the sync server (remote path to MD5), kept in md5.json in
 * the files dir. A file whose server checksum matches is not fetched again.
 */
public class MD5Manager {
    private static MD5Manager instance;

    public JSONObject config;

    private JSONObject md5s = new JSONObject();

    public static synchronized MD5Manager getInstance() {
        if (instance == null) {
            instance = new MD5Manager();
        }
        return instance;
    }

    private static File file() {
        return new File(PreludeActivity.context.getFilesDir(), "md5.json");
    }

    public void loadMd5() {
        try {
            md5s = new JSONObject(new String(Files.readAllBytes(file().toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            md5s = new JSONObject();
        }
    }

    public String getMd5(String path) {
        return md5s.optString(path, null);
    }

    public void setMd5(String path, String md5) throws Exception {
        md5s.put(path, md5);
    }

    public void saveMd5() throws IOException {
        try (FileOutputStream out = new FileOutputStream(file())) {
            out.write(md5s.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
