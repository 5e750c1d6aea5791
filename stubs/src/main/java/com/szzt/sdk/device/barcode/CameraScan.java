/* Stand-in for the ZT (szzt) POS terminal SDK, which is not served by any registry: a plain terminal. */
package com.szzt.sdk.device.barcode;

import com.szzt.sdk.device.Device;

public class CameraScan extends Device {
}
