/* Stand-in for the ZT (szzt) POS terminal SDK, which is not served by any registry: a plain terminal. */
package com.szzt.sdk.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.szzt.sdk.device.barcode.CameraScan;
import com.szzt.sdk.device.card.ContactlessCardReader;
import com.szzt.sdk.device.card.SmartCardReader;
import com.szzt.sdk.device.printer.Printer;

/**
 * Connects to the terminal's device service and hands out its devices by type: 0 contactless card
 * reader, 2 printer, 3 IC card reader, 24 scanner. The service reports itself connected (event 0)
 * on the main thread once start is called.
 */
public class DeviceManager {
    public interface DeviceManagerListener {
        int deviceEventNotify(Device device, int event);

        int serviceEventNotify(int event);
    }

    private final Device[][] devices = {
            {new ContactlessCardReader()}, {new Printer()}, {new SmartCardReader()}, {new CameraScan()}};

    public static DeviceManager createInstance(Context context) {
        return new DeviceManager();
    }

    public int start(final DeviceManagerListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.serviceEventNotify(0));
        return 0;
    }

    public Device[] getDeviceByType(int type) {
        switch (type) {
            case 0: return devices[0];
            case 2: return devices[1];
            case 3: return devices[2];
            case 24: return devices[3];
            default: return new Device[0];
        }
    }
}
