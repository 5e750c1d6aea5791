package com.taldalin.hybrid.pos.reader;

import android.util.Log;

import com.taldalin.hybrid.application.AFApplication;
import com.taldalin.hybrid.util.OkhttpUtil;

/**
 * Uploads one batch of card log lines: to {cc_base_url}/rs/log when a base URL is given, else to
 * the card cloud's UploadLog.
 */
public class CardLog extends Thread {
    private final String log;
    private final String ccBaseUrl;

    public CardLog(String log) {
        this(log, null);
    }

    public CardLog(String log, String ccBaseUrl) {
        this.log = log;
        this.ccBaseUrl = ccBaseUrl;
    }

    @Override
    public void run() {
        if (log == null || log.isEmpty()) {
            return;
        }
        try {
            String url = ccBaseUrl != null ? ccBaseUrl + "/rs/log" : AFApplication.card.getCloudUrl() + "UploadLog";
            OkhttpUtil.post(url, log, "text/plain; charset=utf-8");
        } catch (Exception e) {
            Log.e("CardLog", "upload failed", e);
        }
    }
}
