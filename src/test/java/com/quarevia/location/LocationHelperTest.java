/*
 * Checks that LocationHelper, given a plain Application, turns the first system location fix into
 * a LocationBean for its callback. It also checks that startLocation is refused before init and
 * after release.
 */
package com.quarevia.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.xdja.baselibrary.location.LocationBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

// The helper is a plug-in: any host Application hands itself in.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationHelperTest {

    /**
     * Builds a GPS fix with only the coordinates and the current time set.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void oneFixFromTheSystemReachesTheCallbackAsABean() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        List<LocationBean> beans = new ArrayList<>();
        LocationHelper helper = new LocationHelper();
        helper.init(app);
        helper.setLocationCallback(beans::add);

        helper.startLocation();
        shadowOf(manager).simulateLocation(fix(31.23, 121.47));
        // A second fix follows at once; only the first is expected to reach the callback.
        shadowOf(manager).simulateLocation(fix(1, 2));
        // Idling the main looper runs any delivery posted there before the beans are counted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, beans.size());
        assertEquals(31.23, beans.get(0).getLatitude(), 1e-9);
        assertEquals(121.47, beans.get(0).getLongitude(), 1e-9);
        helper.release();
    }

    @Test
    public void startLocationBeforeInitOrAfterReleaseThrows() {
        LocationHelper helper = new LocationHelper();
        assertThrows(RuntimeException.class, helper::startLocation);
        helper.init(RuntimeEnvironment.getApplication());
        // As far as startLocation is concerned, release returns the helper to its uninitialized
        // state.
        helper.release();
        assertThrows(RuntimeException.class, helper::startLocation);
    }
}
