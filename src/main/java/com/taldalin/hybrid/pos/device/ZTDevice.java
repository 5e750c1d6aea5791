/*
 * Device implementation for terminals driven through a vendor SDK. initDevice starts the SDK
 * device manager and system manager, reads serial number, static IP and Wi-Fi MAC, and binds a
 * separate water-card service. The hardware handles are static and filled asynchronously. On event
 * 0 the device manager listener takes the IC, contactless, scanner and printer handles and wires
 * the readers into a fresh ZTCAReader; on its own event 0 the system manager listener refreshes SN
 * and IP. Until those callbacks run, the handles and getters can return null, and every instance
 * shares the same handles.
 */
package com.taldalin.hybrid.pos.device;

import static android.content.ContentValues.TAG;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;

import com.af.plugins.android.ZTchagnan.ZTCAReader;
import com.szzt.sdk.device.DeviceManager;
import com.szzt.sdk.device.barcode.CameraScan;
import com.szzt.sdk.device.card.ContactlessCardReader;
import com.szzt.sdk.device.card.SmartCardReader;
import com.szzt.sdk.device.printer.Printer;
import com.szzt.sdk.system.SystemManager;
import com.szzt.sdk.watercard.IUsbWaterCard;

public class ZTDevice implements Device {

    // 设备管理类
    private static DeviceManager mDeviceManager;
    private static SystemManager mSystemManager;
    // 设备参数
    public static String SN;
    public static String IP;
    public static String MacAddress;

    public static SmartCardReader nativeReader;
    public static Printer mPrinter;
    public static ZTCAReader careader;
    public static ContactlessCardReader contactlessCardReader;
    /**
     * Set when the service connects and reset to null when it disconnects, so callers must check
     * it for null.
     */
    public static IUsbWaterCard waterCard;
    public static CameraScan mScan;

    /**
     * Default reader number handed to careader; nothing here changes it.
     */
    private static int SLOT = 0;

    @Override
    public void initDevice(Context context) {
        // The listener fields below are initialised during construction, so they are already set
        // when passed here.
        mDeviceManager = DeviceManager.createInstance(context);
        mDeviceManager.start(deviceManagerListener);
        mSystemManager = SystemManager.getInstance(context, systemManagerListener);

        // Any exception here is only logged; the system manager listener sets SN and IP again on
        // its event 0.
        if (mSystemManager != null) {
            try {
                SN = mSystemManager.getDeviceInfo().getSn();
                IP = mSystemManager.getNetManager().getStaticIp();
            } catch (Exception ex) {
                Log.e(TAG, "getDeviceInfo error");
            }
        }
        MacAddress = getLocalMacAddress(context);

        Intent intent = new Intent();
        // Binding is asynchronous, so waterCard stays null until onServiceConnected runs.
        intent.setComponent(new ComponentName("com.szzt.watercard", "com.szzt.watercard.MyService"));
        ServiceConnection conn = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                waterCard = IUsbWaterCard.Stub.asInterface(service);
                Log.d(TAG, "onServiceConnected");
            }

            public void onServiceDisconnected(ComponentName name) {
                waterCard = null;
                Log.d(TAG, "onServiceDisconnected");
            }
        };
        // BIND_AUTO_CREATE creates the target service if it is not already running.
        context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    @Override
    public String getSN() {
        return SN;
    }

    @Override
    public String getIP() {
        return IP;
    }

    @Override
    public String getAddress() {
        return MacAddress;
    }

    DeviceManager.DeviceManagerListener deviceManagerListener = new DeviceManager.DeviceManagerListener() {
        @Override
        public int deviceEventNotify(com.szzt.sdk.device.Device device, int event) {
            // Per-device events are ignored.
            return 0;
        }

        @Override
        public int serviceEventNotify(int event) {
            // 监听设备服务的连接或断开
            if (event == 0) {
                // Each event 0 creates a new reader object, so a repeated event replaces careader
                // and loses the previous instance's state.
                careader = new ZTCAReader();
                // Takes the first device of each type; a type the terminal lacks leaves its handle null.
                com.szzt.sdk.device.Device[] devices = mDeviceManager.getDeviceByType(3);// 获取IC卡类型设备
                nativeReader = devices.length > 0 ? (SmartCardReader) devices[0] : null;
                com.szzt.sdk.device.Device[] devices1 = mDeviceManager.getDeviceByType(24);// 获取扫码头类型设备
                mScan = devices1.length > 0 ? (CameraScan) devices1[0] : null;
                com.szzt.sdk.device.Device[] devices2 = mDeviceManager.getDeviceByType(0);// 获取RFIC卡类型设备
                contactlessCardReader = devices2.length > 0 ? (ContactlessCardReader) devices2[0] : null;
                com.szzt.sdk.device.Device[] devices3 = mDeviceManager.getDeviceByType(2);// 获取打印机类型设备
                mPrinter = devices3.length > 0 ? (Printer) devices3[0] : null;

                careader.icReader = nativeReader;
                careader.rfReader = contactlessCardReader;
                careader.defaultReaderNo = SLOT;
                // Only the printer and the IC reader decide the logged outcome; missing
                // contactless or scanner handles are not reported.
                if (mPrinter == null || nativeReader == null) {
                    Log.d(TAG, "设备连接失败");
                } else {
                    Log.d(TAG, "设备已连接");
                }
            } else if (event == 1) {
                // Only logs; the handles keep their earlier values.
                Log.d(TAG, "设备断开连接");
            }
            return 0;
        }
    };

    SystemManager.SystemManagerListener systemManagerListener = new SystemManager.SystemManagerListener() {
        @Override
        public int serviceEventNotify(int event) {
            if (event == 0) {
                //获取sn序列号
                if (mSystemManager.getDeviceInfo() == null) {
                    Log.d(TAG, "获取设备信息失败");
                } else {
                    // An empty serial is logged as a failure but still overwrites the previous SN.
                    SN = mSystemManager.getDeviceInfo().getSn();
                    IP = mSystemManager.getNetManager().getStaticIp();
                    if ("".equals(SN)) {
                        Log.d(TAG, "获取设备信息失败");
                    } else {
                        Log.d(TAG, "获取设备信息成功");
                    }
                }
            } else {
                Log.d(TAG, "系统管理断开连接");
            }
            return 0;
        }
    };

    @SuppressLint("HardwareIds")
    public String getLocalMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }
}
