/*
 * Stand-in for the host app's base library (com.xdja.baselibrary.location), which is not ours: the location helper
 * the host hands a plug-in in as. Only the members LocationHelper (009_location) implements.
 */
package com.xdja.baselibrary.location;

import android.app.Application;

public interface MomentsLocationHelper {

    void setLocationCallback(LocationCallback callback);

    void init(Application context);

    void startLocation();

    void release();
}
