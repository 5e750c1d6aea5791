/* Stand-in for the ZT (szzt) POS terminal SDK, which is not served by any registry: a plain terminal. */
package com.szzt.sdk.device;

/** A device of the terminal (card reader, printer, scanner), handed out by DeviceManager. */
public class Device {
}
