/*
 * Runs a print job off the UI thread for a hybrid web page and hands the outcome to its
 * JavaScript. onPreExecute shows a spinner dialog on the activity. doInBackground builds the
 * shared POS agents through AFApplication.initPos when no printer exists yet, sends the stored
 * params string to the printer and parses the reply as JSON. onPostExecute closes the dialog and,
 * when a callback name is set, calls it in the WebView. Code on the worker thread can call hint to
 * replace the dialog text through publishProgress.
 */
package com.taldalin.hybrid.android.task;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.taldalin.hybrid.activity.HybridActivity;
import com.taldalin.hybrid.application.AFApplication;
import com.taldalin.hybrid.pos.reader.CardAgent;

import org.json.JSONObject;

public class PrintAsyncTask extends AsyncTask<String, String, JSONObject> {
    @SuppressLint("StaticFieldLeak")
    protected HybridActivity hybridActivity;
    protected String callback;
    /**
     * Only the value 1 makes onPostExecute build a JavaScript call that passes the result.
     */
    protected int backresult;
    /**
     * Print payload sent unchanged to the printer; the varargs given to execute are ignored.
     */
    protected String params;

    public PrintAsyncTask(HybridActivity hybridActivity, String params, String callback, int backresult) {
        this.hybridActivity = hybridActivity;
        this.callback = callback;
        this.params = params;
        this.backresult = backresult;
    }

    /**
     * Returns the printer's reply as JSON, or on any exception an object with code 500 and a msg;
     * it returns null only if building that error object throws. postlog2 runs in the finally
     * block on every path.
     */
    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject data = new JSONObject();
        try {
            if (AFApplication.printer==null){
                // Any exception from this initialisation lands in the 500 branch below.
                AFApplication.initPos(hybridActivity);
            }
            String result = AFApplication.printer.print(this.params);
            // The reply must be JSON object text; otherwise the JSONException is caught and the
            // still-empty data object receives code and msg.
            data=new JSONObject(result);
            CardAgent.log("调用业务返回值"+data.toString());
            return data;
        } catch (Exception e) {
            try {
                data.put("code", 500);
                String msg = "错误内容:";
                // Message preference is the cause's message, else the cause's class; with no
                // cause, the exception's own message, else its class.
                if (e.getCause() != null) {
                    Throwable ex = e.getCause();
                    if (ex.getMessage() != null) {
                        msg += ex.getMessage();
                    } else {
                        msg += ex.getClass();
                    }
                } else if (e.getMessage() == null) {
                    msg += e.getClass();
                } else {
                    msg += e.getMessage();
                }
                data.put("msg", msg);
                return data;
            } catch (Exception err) {
            }
        } finally {
            CardAgent.postlog2();
        }
        return null;
    }

    public void hint(String msg) {
        this.publishProgress(msg);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.hybridActivity.createProgressDialog(ProgressDialog.STYLE_SPINNER);
        this.hybridActivity.setTitle("提示");
        this.hybridActivity.setMessage("正在打印，请等待...");
        this.hybridActivity.showProgress();
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        this.hybridActivity.closeProgress();
        if (this.callback != null && result != null) {
            try {
                String js = "";
                // A callback written as "done()" is cut to "done" so the result can be placed as
                // its argument.
                if (this.callback.contains("()")) {
                    this.callback = this.callback.substring(0, this.callback.indexOf("("));
                }
                if (this.backresult == 1) {
                    // Example: callback "onPrint" and result {"code":500} give
                    // javascript:onPrint({"code":500});
                    js += "javascript:" + this.callback + "(" + result.toString() + ");";
                }
                this.hybridActivity.mWebView.loadUrl(js);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // Only the first published string is shown.
        this.hybridActivity.setMessage(values[0]);
    }
}
