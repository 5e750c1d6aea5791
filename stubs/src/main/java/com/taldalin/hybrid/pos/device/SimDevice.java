/* Stand-in: the common part of the device drivers (CTDevice, LDDevice, CTYSDevice) of terminals whose SDKs are not here. */
package com.taldalin.hybrid.pos.device;

import android.content.Context;
import android.os.Build;

/** A terminal that reports the build's serial number and no network address. */
public class SimDevice implements Device {
    @Override
    public void initDevice(Context context) {
    }

    @Override
    public String getSN() {
        return Build.SERIAL;
    }

    @Override
    public String getIP() {
        return "";
    }

    @Override
    public String getAddress() {
        return "";
    }
}
