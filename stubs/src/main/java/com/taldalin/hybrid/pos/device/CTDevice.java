/* Stand-in for the Centerm terminal driver (its SDK is not here); its ChangAn CPU card plugin is the ZTCAReader stand-in. */
package com.taldalin.hybrid.pos.device;

import android.content.Context;

import com.af.plugins.android.ZTchagnan.ZTCAReader;

public class CTDevice extends SimDevice {
    public static ZTCAReader careader = new ZTCAReader();

    @Override
    public void initDevice(Context context) {
        careader = new ZTCAReader();
    }
}
