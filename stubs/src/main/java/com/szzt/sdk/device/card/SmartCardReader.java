/* Stand-in for the ZT (szzt) POS terminal SDK, which is not served by any registry: a plain terminal. */
package com.szzt.sdk.device.card;

import com.szzt.sdk.device.Device;

public class SmartCardReader extends Device {
}
