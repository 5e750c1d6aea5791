/*
 * Publishes itself in AFApplication.service for its lifetime and drives a Runnable that reposts
 * itself on the main looper, so every tick runs on the main thread, one after another. On Android
 * O and later it creates the notification channel before startForeground uses it; onDestroy
 * removes the pending tick and clears the static reference.
 */
package com.taldalin.hybrid.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.taldalin.hybrid.application.AFApplication;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The background service: runs in the foreground and ticks once a second. Every
 * AFApplication.STATUS_COUNTER ticks it shows the status in its notification; every
 * AFApplication.POS_STATUS_COUNTER ticks it sets up the POS again if the card or printer agent is
 * missing.
 */
public class TickService extends Service {
    private static final String CHANNEL_ID = "tick";
    private static final int NOTIFICATION_ID = 1;
    /**
     * Milliseconds; each delay starts after a tick finishes, so the period stretches by the tick's
     * own run time.
     */
    private static final long TICK = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int counter = 0;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            tick();
            // Reposting after tick() means a slow tick, such as an initPos attempt, delays the
            // next one instead of overlapping it.
            handler.postDelayed(this, TICK);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        AFApplication.service = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = getSystemService(NotificationManager.class);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Hybrid", NotificationManager.IMPORTANCE_LOW));
        }
        // Shows only the serial number until the first status tick replaces it under the same id.
        startForeground(NOTIFICATION_ID, notification("SN-" + AFApplication.SN));
        handler.postDelayed(tick, TICK);
    }

    private Notification notification(String text) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
        return builder.setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText(text).build();
    }

    private void tick() {
        counter++;
        // If STATUS_COUNTER were 10, ticks 10, 20 and 30 would refresh the text, one refresh every
        // 10 seconds.
        if (counter % AFApplication.STATUS_COUNTER == 0) {
            String status = new SimpleDateFormat("HH:mm:ss").format(new Date()) + " SN-" + AFApplication.SN
                    + (AFApplication.card != null ? " card" : "") + (AFApplication.printer != null ? " printer" : "");
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification(status));
        }
        // Retries only while an agent is missing; once card and printer are both set, initPos is
        // no longer called.
        if (counter % AFApplication.POS_STATUS_COUNTER == 0
                && (AFApplication.card == null || AFApplication.printer == null)) {
            try {
                AFApplication.initPos(this);
            } catch (Exception e) {
                Log.e("TickService", "initPos", e);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed; the intent itself is not
        // read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops the loop, which would otherwise keep calling tick() on the destroyed service.
        handler.removeCallbacks(tick);
        AFApplication.service = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
