/* Stand-in for the LANDI terminal driver (its SDK is not here): the reader session always opens. */
package com.taldalin.hybrid.pos.device;

public class LDDevice extends SimDevice {
    public static boolean loggedIn;

    public static boolean login() {
        loggedIn = true;
        return true;
    }

    public static void logout() {
        loggedIn = false;
    }
}
