/*
 * Checks TileRequestTraceController at its three trace levels by reading back the lines it logs
 * under REQUEST_TAG and TILE_TAG. request() replays one full lifecycle in order: submit, accept,
 * parse, open a native terminal dispatch, report the tile callback, report the network terminal
 * with that dispatch, then close it. Off logs nothing, summary logs counters and session lines,
 * and detail adds a line per request.
 */
package com.autonavi.base.ae.gmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.amap.api.col._3sl.kd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Drives the controller as the engine's tile request layer does, and reads its log lines. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TileRequestTraceControllerTest {
    private final kd metrics = new kd();
    private final TileRequestTraceController trace = new TileRequestTraceController();

    @Before
    public void setUp() {
        // Clears the shared log so lines() sees only what the current test wrote.
        ShadowLog.clear();
    }

    private static List<String> lines() {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals(TileRequestTraceController.REQUEST_TAG)
                    || item.tag.equals(TileRequestTraceController.TILE_TAG)) {
                lines.add(item.msg);
            }
        }
        return lines;
    }

    /**
     * Returns the first message with the prefix, or null when none was logged.
     */
    private static String line(String start) {
        for (String line : lines()) {
            if (line.startsWith(start)) {
                return line;
            }
        }
        return null;
    }

    /** One request from submission to its terminal, with the tile callback on the same thread. */
    private void request(long handler, boolean success) {
        NetworkRequestLifecycle.RequestContext context =
                new NetworkRequestLifecycle.RequestContext(handler, 1000L);
        trace.onSubmitted();
        trace.onAccepted(context, 1);
        trace.onParsed(context, "http://tiles.example/v4/tile?x=3&y=5&z=17", null, 1);
        // The tile callback and the terminal are reported inside this begin and end pair. Detail
        // mode reflects this as nativeTerminalDispatched and tileCallbackObserved.
        TileRequestTraceController.TerminalDispatchTrace dispatch = trace.beginNativeTerminal(handler);
        trace.onTileTerminal(success, 700L, "17/3/5", true, success);
        // With the context at 1000, the times 1000, 1200 and 1500 give queueMs 1200-1000=200,
        // networkMs 1500-1200=300 and totalMs 1500-1000=500 in the detail line.
        trace.onTerminal(context, success, "native", success ? 0 : 404, "network", true,
                1000L, 1200L, 1500L, metrics, 0, dispatch);
        trace.endNativeTerminal(dispatch);
    }

    @Test
    public void offLogsAndCountsNothing() {
        // Level 7 leaves tracing off, so even a full request and an ignored terminal produce no
        // lines.
        trace.configure(7, metrics, 4, 1, 0);
        assertFalse(trace.isEnabled());
        request(1L, true);
        trace.onTerminalIgnored(1L, "late", 0);
        assertEquals(Collections.emptyList(), lines());
    }

    @Test
    public void summaryCountsRequestsAndClosesTheSessionWhenTurnedOff() {
        // With 1 as the fourth argument, the session starts at once with engineId=0. The detail
        // test passes 0 and waits for onEngineCreated instead.
        trace.configure(1, metrics, 4, 1, 0);
        assertTrue(trace.requiresInternalTileCallback());
        assertFalse(trace.isDetailEnabled());
        assertTrue(line("TILE_SESSION_START ").endsWith(" level=summary source=log_enabled engineId=0"));
        request(1L, true);
        request(2L, false);
        trace.onRejected(3L, "busy", false, metrics, 0);
        trace.onPoolRejected(4L, metrics, 0);
        trace.onEvicted(5L, 900L);
        trace.onReceiveIgnored(6L, 0);
        trace.onTerminalException(7L, "network", new IllegalStateException());
        // Summary level writes no REQUEST_ lines but still logs ignored receives and terminal
        // exceptions.
        assertEquals(null, line("REQUEST_"));
        assertTrue(line("RECEIVE_IGNORED ").contains(" handler=6 reason=no_running_request"));
        assertTrue(line("TERMINAL_EXCEPTION ").endsWith(" exception=IllegalStateException"));

        // Turning tracing off flushes the counters first. They show two submitted requests, one
        // success and one failure, the 500 ms maximum from request(), 4 threads and the
        // outstanding 2 given here. It then closes the session with the 700 ms tile maximum.
        trace.configure(0, metrics, 4, 1, 2);
        assertEquals("NETWORK_METRICS submitted=2 rejected=1 poolRejected=1 evicted=1 success=1 failure=1"
                + " nativeTerminals=2 maxTotalMs=500 threads=4 outstanding=2", line("NETWORK_METRICS "));
        assertTrue(line("TILE_SESSION_DESTROYED ").endsWith(" source=log_disabled terminalCount=2"
                + " tileSuccessCount=1 tileFailureCount=1 maxDurationMs=700 outstanding=2"));
        // The config line comes last, after the metrics and session-closing lines.
        assertEquals("TILE_TRACE_CONFIG level=off source=api", lines().get(lines().size() - 1));
    }

    @Test
    public void detailLogsEachRequestWithItsTileCallback() {
        trace.configure(2, metrics, 4, 0, 0);
        assertEquals(null, line("TILE_SESSION_START "));
        trace.onEngineCreated(11L, 1, 0);
        assertTrue(line("TILE_SESSION_START ").endsWith(" source=engine_created engineId=11"));
        request(1L, true);
        assertTrue(line("REQUEST_PARSED ").contains(" endpoint=/v4/tile tile=17/3/5 queryKeys=[] requestType=1"));
        assertTrue(line("TILE_TERMINAL ").contains(" sequence=1 handler=1 phase=active tileSuccess=true"));
        assertTrue(line("REQUEST_TERMINAL ").contains(" handler=1 endpoint=/v4/tile tile=17/3/5"
                + " networkSuccess=true dispatch=native source=network errorCode=0 queueMs=200 networkMs=300"
                + " totalMs=500 nativeTerminalDispatched=true tileCallbackObserved=true tileSuccess=true"
                + " userCallbackSet=true userCallbackDispatched=true"));

        trace.onEngineDestroying(11L, 1, 0);
        trace.onEngineDestroyed(11L, 0, 0, 0);
        // Three teardown calls follow one another, yet the session must be reported destroyed only
        // once, attributed to the last engine.
        trace.onManagerDestroyed(0);
        int destroyed = 0;
        for (String line : lines()) {
            destroyed += line.startsWith("TILE_SESSION_DESTROYED ") ? 1 : 0;
        }
        assertEquals("logged once", 1, destroyed);
        assertTrue(line("TILE_SESSION_DESTROYED ").contains(" source=last_engine_destroyed terminalCount=1"));
    }
}
