/*
 * Stand-in for the host app's base library (com.xdja.baselibrary.location): the host's callback for a fix.
 */
package com.xdja.baselibrary.location;

public interface LocationCallback {

    void onLocationChange(LocationBean locationBean);
}
