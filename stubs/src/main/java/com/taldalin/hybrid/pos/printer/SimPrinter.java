/* Stand-in: the common part of the printer drivers (CTPrinter, LDPrinter) of terminals whose SDKs are not here. */
package com.taldalin.hybrid.pos.printer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Prints a job {"lines":["...", ...]} by appending its lines, then a blank line, to the text file
 * OUT (the paper). A job with no lines is refused.
 */
public class SimPrinter implements AfPrinter {
    public static File OUT = new File(System.getProperty("java.io.tmpdir"), "hybrid-printer.txt");

    @Override
    public String print(String params) throws Exception {
        JSONArray lines = new JSONObject(params).optJSONArray("lines");
        if (lines == null || lines.length() == 0) {
            return "{\"code\":500,\"msg\":\"没有打印内容\"}";
        }
        synchronized (SimPrinter.class) {
            try (Writer w = new OutputStreamWriter(new FileOutputStream(OUT, true), StandardCharsets.UTF_8)) {
                for (int i = 0; i < lines.length(); i++) {
                    w.write(lines.getString(i) + "\n");
                }
                w.write("\n");
            }
        }
        return new JSONObject().put("code", 200).put("msg", "打印成功").put("lines", lines.length()).toString();
    }
}
