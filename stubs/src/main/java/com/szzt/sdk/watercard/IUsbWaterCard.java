/* Stand-in for the ZT (szzt) POS terminal SDK, which is not served by any registry: a plain terminal. */
package com.szzt.sdk.watercard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** The terminal's water-card service interface (AIDL); the app calls none of its methods. */
public interface IUsbWaterCard extends IInterface {
    abstract class Stub extends Binder implements IUsbWaterCard {
        private static final String DESCRIPTOR = "com.szzt.sdk.watercard.IUsbWaterCard";

        public static IUsbWaterCard asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IUsbWaterCard ? (IUsbWaterCard) local : null;
        }
    }
}
