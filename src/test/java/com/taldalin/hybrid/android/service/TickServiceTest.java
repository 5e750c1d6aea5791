/*
 * Starts TickService and checks that it registers itself in AFApplication.service and runs in the
 * foreground with a notification. After STATUS_COUNTER seconds of main-looper time, notification 1
 * must carry different text.
 */
package com.taldalin.hybrid.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.taldalin.hybrid.application.AFApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TickServiceTest {
    @Test
    public void serviceRunsInTheForegroundAndTicks() {
        TickService service = Robolectric.buildService(TickService.class).create().startCommand(0, 1).get();
        assertSame(service, AFApplication.service);
        Notification first = shadowOf(service).getLastForegroundNotification();
        assertNotNull(first);
        // Advancing the main looper's clock by STATUS_COUNTER seconds runs the ticks posted in
        // that span without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(AFApplication.STATUS_COUNTER));
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification status = shadowOf(nm).getNotification(1);
        // Only the text is compared, so any change in the status content satisfies the test.
        assertNotEquals(first.extras.getString(Notification.EXTRA_TEXT), status.extras.getString(Notification.EXTRA_TEXT));
    }
}
