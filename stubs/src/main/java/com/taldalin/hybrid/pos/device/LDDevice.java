/* Stand-in for the LANDI terminal driver (its SDK is not here): the reader session always opens. */
package com.taldalin.hybrid.pos.device;

public class LDDevice extends SimDevice {
    public static boolean login() {
        return true;
    }

    public static void logout() {
    }
}
