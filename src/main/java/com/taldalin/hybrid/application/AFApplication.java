/*
 * Holds process-wide static state for the hybrid POS app: a list of live activities so they can
 * all be finished, counter and interval settings, and the shared device, card and printer agents.
 * onCreate sets up the database manager once per process. initPos reads the hybrid config and
 * always replaces card and printer with new agents. It then creates reader, printer and device
 * implementations by reflection from the class names that getDRPStr returns. getDRPStr starts from
 * defaults picked by Build.MANUFACTURER and lets non-empty config entries override them.
 */
package com.taldalin.hybrid.application;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.os.Build;

import com.taldalin.hybrid.android.db.DatabaseHelper;
import com.taldalin.hybrid.orm.DatabaseManager;
import com.taldalin.hybrid.pos.device.Device;
import com.taldalin.hybrid.pos.printer.AfPrinter;
import com.taldalin.hybrid.pos.printer.PrintAgent;
import com.taldalin.hybrid.pos.reader.CardAgent;
import com.taldalin.hybrid.pos.reader.ICardReader;
import com.taldalin.hybrid.util.CommUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AFApplication extends Application {
    public static String APP_DATA = null;
    public static int STATUS_COUNTER = 15;
    public static int POS_STATUS_COUNTER=600;
    public static int BASE_INTERVAL = 300000;

    public static Service service = null;
    public static String SN = "";

    public static Device device = null;
    public static CardAgent card = null;
    public static PrintAgent printer = null;

    /**
     * Activities must add and remove themselves; a duplicate add leaves two entries, and remove
     * drops only the first match.
     */
    public static List<Activity> atvlist = new ArrayList<>();

    /**
     * 将 Activity 加入列表
     */
    public static void addActivity(Activity activity) {
        atvlist.add(activity);
    }

    /**
     * 将 Activity 移出列表
     */
    public static void removeActivity(Activity activity) {
        atvlist.remove(activity);
    }

    /**
     * 关闭所有 Activity 以退出应用
     */
    public static void finishAll() {
        // Entries stay in the list; activities already finishing are skipped so finish is not
        // requested twice.
        for (Activity activity : atvlist) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 创建数据库
        DatabaseManager.initializeInstance(new DatabaseHelper(getApplicationContext()));
    }

    /**
     * The pos and bluetooth flags are compared case-insensitively, so "TRUE" counts. pos enables
     * reader, printer and device; bluetooth alone sets up only reader and printer and leaves
     * device and SN as they were. cloud_url is required when either flag is set; socket_url is
     * optional and defaults to "".
     */
    public static void initPos(Context context) throws Exception {
        JSONObject config = CommUtil.getHybridContext(context);
        // Both agents are replaced before any reflection, so a later failure leaves the new,
        // partly configured agents in place.
        card = new CardAgent();
        printer = new PrintAgent();
        String[] drp = getDRPStr(config); // 获取当前设备
        if ((config.has("pos") && "true".equals(config.getString("pos").toLowerCase()))
                || (config.has("bluetooth") && "true".equals(config.getString("bluetooth").toLowerCase()))) {
            card.setCloudUrl(config.getString("cloud_url"));

            // Each named class needs a public no-argument constructor and must implement the cast
            // type, or a reflection or ClassCastException escapes initPos.
            ICardReader cr = (ICardReader) Class.forName(drp[1]).getConstructor().newInstance();
            AfPrinter ap = (AfPrinter) Class.forName(drp[2]).getConstructor().newInstance();
            String socketUrl = "";
            if (config.has("socket_url")) {
                socketUrl = config.getString("socket_url");
            }
            card.setSocketUrl(socketUrl);
            card.setReader(cr);
            printer.setPrinter(ap);
        }

        if (config.has("pos") && "true".equals(config.getString("pos").toLowerCase())) {
            device = (Device) Class.forName(drp[0]).getConstructor().newInstance();
            device.initDevice(context);
            // SN is assigned only on this path.
            SN = device.getSN();
        }
    }

    /* 返回当前设备对应的实现类 */
    public static String[] getDRPStr(JSONObject config) throws Exception {
        // Manufacturer matching is exact and case-sensitive; any other maker keeps all three
        // entries empty unless the config supplies them.
        String factory = Build.MANUFACTURER;

        String[] drp = {"", "", ""}; // 设备、读卡器、打印机

        // 根据不同的设备进行不同的类的创建
        if ("Centerm".equals(factory)) {
            drp[0] = "com.taldalin.hybrid.pos.device.CTDevice";
            drp[1] = "com.taldalin.hybrid.pos.reader.CTChangAnReader";
            drp[2] = "com.taldalin.hybrid.pos.printer.CTPrinter";
        } else if ("LANDI".equals(factory)) {
            drp[0] = "com.taldalin.hybrid.pos.device.LDDevice";
            drp[1] = "com.taldalin.hybrid.pos.reader.LDChangAnReader";
            drp[2] = "com.taldalin.hybrid.pos.printer.LDPrinter";
        }

        // The device, reader and printer keys must exist, because getString throws otherwise; an
        // empty value keeps the manufacturer default. Example: reader set to "x.MyReader" replaces
        // only drp[1].
        String device = config.getString("device");
        if (!"".equals(device)) {
            drp[0] = device;
        }

        String reader = config.getString("reader");
        if (!"".equals(reader)) {
            drp[1] = reader;
        }

        String printer = config.getString("printer");
        if (!"".equals(printer)) {
            drp[2] = printer;
        }
        return drp;
    }
}
