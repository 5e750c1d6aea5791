/* Stand-in for the ZT (szzt) POS terminal SDK, which is not served by any registry: a plain terminal. */
package com.szzt.sdk.system;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The terminal's system service: its serial number (the build's serial) and its IP address (an
 * IPv4 address of this machine, the loopback one only when there is no other). Reports itself
 * connected (event 0) on the main thread.
 */
public class SystemManager {
    public interface SystemManagerListener {
        int serviceEventNotify(int event);
    }

    public static class DeviceInfo {
        public String getSn() {
            return Build.SERIAL;
        }
    }

    public static class NetManager {
        public String getStaticIp() {
            String ip = "";
            try {
                for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                        if (a instanceof Inet4Address && (ip.isEmpty() || !a.isLoopbackAddress())) {
                            ip = a.getHostAddress();
                        }
                    }
                }
            } catch (Exception e) {
                // no interfaces: no address
            }
            return ip;
        }
    }

    public static SystemManager getInstance(Context context, final SystemManagerListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.serviceEventNotify(0));
        return new SystemManager();
    }

    public DeviceInfo getDeviceInfo() {
        return new DeviceInfo();
    }

    public NetManager getNetManager() {
        return new NetManager();
    }
}
