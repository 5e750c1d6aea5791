package com.taldalin.hybrid.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taldalin.hybrid.android.task.PrintAsyncTask;
import com.taldalin.hybrid.application.AFApplication;
import com.taldalin.hybrid.plugin.H5Param;

import org.json.JSONObject;

/**
 * Shows the page of the H5Param in the intent ("param") in a WebView, in the SCREEN_ORIENTATION and
 * full_screen the intent gives. The page reaches the native jobs through the bridge it finds under
 * the H5Param's name (ProjectNativeMethod); each answer comes back as javascript:callback(json).
 */
public class HybridActivity extends Activity {
    public WebView mWebView;
    private ProgressDialog progressDialog;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        H5Param param = (H5Param) extras.getSerializable("param");
        setRequestedOrientation(Integer.parseInt(extras.getString("SCREEN_ORIENTATION", "-1")));
        if ("true".equalsIgnoreCase(extras.getString("full_screen"))) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.addJavascriptInterface(new NativeBridge(), param.getProjectNativeMethod());
        setContentView(mWebView);
        mWebView.loadUrl(param.getUrl());
    }

    public void createProgressDialog(int style) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(style);
        progressDialog.setCancelable(false);
    }

    public void setMessage(String message) {
        progressDialog.setMessage(message);
    }

    public void showProgress() {
        progressDialog.show();
    }

    public void closeProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** Calls the page function callback (a trailing "()" is dropped) with the answer. */
    void callback(String callback, final String json) {
        final String name = callback.contains("(") ? callback.substring(0, callback.indexOf("(")) : callback;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:" + name + "(" + json + ");");
            }
        });
    }

    /** An optional JSON argument: null when the page gives none. */
    static JSONObject json(String s) throws Exception {
        return s == null || s.isEmpty() || "null".equals(s) ? null : new JSONObject(s);
    }

    /** A card job, off the UI thread; an exception answers {"code":500,"msg":...}. */
    interface CardJob {
        String run() throws Exception;
    }

    void cardJob(final String callback, final CardJob job) {
        new Thread() {
            @Override
            public void run() {
                String answer;
                try {
                    answer = job.run();
                } catch (Exception e) {
                    try {
                        answer = new JSONObject().put("code", 500).put("msg", "错误内容:" + e).toString();
                    } catch (Exception ignored) {
                        answer = "{\"code\":500}";
                    }
                }
                callback(callback, answer);
            }
        }.start();
    }

    /**
     * The page's native jobs: card presence, read, sell and issue on AFApplication.card, and
     * printing through PrintAsyncTask. JSON arguments come as strings; encry
     * ({"encryType","encryKey",...}) may be empty.
     */
    public class NativeBridge {
        @JavascriptInterface
        public void hasCard(String callback) {
            cardJob(callback, new CardJob() {
                public String run() {
                    return String.valueOf(AFApplication.card.hasCard());
                }
            });
        }

        @JavascriptInterface
        public void readCard(final String area, final String mdmCode, final String encry, String callback) {
            cardJob(callback, new CardJob() {
                public String run() throws Exception {
                    String code = mdmCode == null ? "" : mdmCode;
                    JSONObject settings = json(encry);
                    // Without settings, read(Area, mdmCode) gives A10 mode its empty query fields.
                    return settings == null ? AFApplication.card.read(area, code) : AFApplication.card.read(area, code, settings);
                }
            });
        }

        @JavascriptInterface
        public void sellCard(final String params, final String encry, String callback) {
            cardJob(callback, new CardJob() {
                public String run() throws Exception {
                    return AFApplication.card.sell(new JSONObject(params), json(encry));
                }
            });
        }

        @JavascriptInterface
        public void issueCard(final String params, String callback) {
            cardJob(callback, new CardJob() {
                public String run() throws Exception {
                    return AFApplication.card.issue(new JSONObject(params));
                }
            });
        }

        @JavascriptInterface
        public void print(final String params, final String callback) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new PrintAsyncTask(HybridActivity.this, params, callback, 1).execute();
                }
            });
        }
    }
}
