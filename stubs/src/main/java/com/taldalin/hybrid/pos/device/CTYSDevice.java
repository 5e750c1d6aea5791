/* Stand-in for the CTYS terminal driver (its SDK is not here): the device login always succeeds. */
package com.taldalin.hybrid.pos.device;

import android.content.Context;

public class CTYSDevice extends SimDevice {
    public static void login(Context context) {
    }
}
