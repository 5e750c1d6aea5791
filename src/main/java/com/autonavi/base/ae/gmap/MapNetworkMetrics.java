/*
 * Event methods bump atomic counters only while enabled, and onTerminal also sorts each finished
 * request into success or failure and feeds its total time to a running maximum. setEnabled is
 * synchronized so a reset and the flag change go together, while the atomics let events count
 * without a lock. forceSnapshot logs whatever the enabled state.
 */
package com.autonavi.base.ae.gmap;

import android.util.Log;

import com.amap.api.col._3sl.kd;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts the tile network requests it is told of while enabled, and logs a snapshot of the counts
 * when asked. Enabling after a disabled spell starts the counts again from zero.
 */
final class MapNetworkMetrics {
    /**
     * Read without a lock by every event method, so volatile makes a setEnabled change visible to
     * them at once.
     */
    private volatile boolean enabled;
    private volatile int threadCount;
    private final AtomicLong submitted = new AtomicLong();
    private final AtomicLong rejected = new AtomicLong();
    private final AtomicLong poolRejected = new AtomicLong();
    private final AtomicLong evicted = new AtomicLong();
    private final AtomicLong succeeded = new AtomicLong();
    private final AtomicLong failed = new AtomicLong();
    private final AtomicLong nativeTerminals = new AtomicLong();
    private final AtomicLong maxTotalMs = new AtomicLong();

    synchronized void setEnabled(boolean enable, kd networkMetrics, int threads) {
        // Counts reset only on a disabled-to-enabled change; enabling again while enabled keeps
        // them, and disabling leaves them for a later snapshot.
        if (enable && !enabled) {
            for (AtomicLong counter : new AtomicLong[] {submitted, rejected, poolRejected, evicted,
                    succeeded, failed, nativeTerminals, maxTotalMs}) {
                counter.set(0L);
            }
        }
        enabled = enable;
        // Stored on every call, disabling included, and used only in the snapshot line.
        threadCount = threads;
    }

    void onSubmitted() {
        count(submitted);
    }

    void onRejected(kd networkMetrics, int outstandingRequests) {
        count(rejected);
    }

    void onPoolRejected(kd networkMetrics, int outstandingRequests) {
        count(poolRejected);
    }

    void onEvicted(long queueStartTime) {
        count(evicted);
    }

    void onTerminal(boolean dispatchedSuccess, String terminalSource,
                    boolean nativeTerminalDispatched, long queueStartTime,
                    long networkStartTime, long terminalTime, kd networkMetrics,
                    int outstandingRequests) {
        if (!enabled) {
            return;
        }
        (dispatchedSuccess ? succeeded : failed).incrementAndGet();
        if (nativeTerminalDispatched) {
            nativeTerminals.incrementAndGet();
        }
        // Queued at 1000 ms and ended at 1450 ms gives 450; a terminalTime of 0 or less measures
        // up to now instead.
        TileRequestTraceController.updateMax(maxTotalMs,
                (terminalTime > 0L ? terminalTime : System.currentTimeMillis()) - queueStartTime);
    }

    void forceSnapshot(kd networkMetrics, int outstandingRequests) {
        // Each counter is read on its own, so events during the read can make the numbers come
        // from slightly different moments.
        Log.i(TileRequestTraceController.REQUEST_TAG, "NETWORK_METRICS submitted=" + submitted.get()
                + " rejected=" + rejected.get()
                + " poolRejected=" + poolRejected.get()
                + " evicted=" + evicted.get()
                + " success=" + succeeded.get()
                + " failure=" + failed.get()
                + " nativeTerminals=" + nativeTerminals.get()
                + " maxTotalMs=" + maxTotalMs.get()
                + " threads=" + threadCount
                + " outstanding=" + outstandingRequests);
    }

    private void count(AtomicLong counter) {
        if (enabled) {
            counter.incrementAndGet();
        }
    }
}
