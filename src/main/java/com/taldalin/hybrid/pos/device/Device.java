package com.taldalin.hybrid.pos.device;

import android.content.Context;

/**
 * A POS terminal driver, named by the config's "device" key and loaded by AFApplication.initPos.
 */
public interface Device {
    void initDevice(Context context);

    String getSN();

    String getIP();

    String getAddress();
}
