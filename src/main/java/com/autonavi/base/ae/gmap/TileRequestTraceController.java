/*
 * Traces the life of map tile network requests to the Android log at one of three levels set by
 * configure: off, summary or detail. At summary level request events go to MapNetworkMetrics, and
 * session start, destroy, drain and warning lines are logged. Detail adds one line per request and
 * engine step. A TraceSession, held in a volatile field, counts tile results from engine creation
 * until the last engine or the manager is destroyed, then logs one summary line. For a native
 * terminal, beginNativeTerminal puts a TerminalDispatchTrace in a thread-local; onTileTerminal
 * fills it on the same thread, onTerminal prints it, and endNativeTerminal clears it.
 */
package com.autonavi.base.ae.gmap;

import android.util.Log;

import com.amap.api.col._3sl.kd;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

final class TileRequestTraceController {
    /**
     * Request, engine, config and warning lines use REQUEST_TAG; session start, session destroyed
     * and per-tile lines use TILE_TAG.
     */
    static final String REQUEST_TAG = "MapNetworkRequestTrace";
    static final String TILE_TAG = "MapTileTrace";

    /**
     * Phases are only logged, except that onEngineCreated checks for PHASE_DESTROYED to decide
     * whether to start a new session.
     */
    private static final String PHASE_ACTIVE = "active";
    private static final String PHASE_DESTROYING = "destroying";
    private static final String PHASE_DESTROYED = "destroyed";

    private final MapNetworkMetrics metrics = new MapNetworkMetrics();
    /**
     * Links a native terminal dispatch to the tile callback it triggers on the same thread, so
     * onTileTerminal can find it without any parameter.
     */
    private final ThreadLocal<TerminalDispatchTrace> terminalDispatchTrace = new ThreadLocal<TerminalDispatchTrace>();
    // 0 = off, 1 = summary, 2 = detail
    private volatile int level = 0;
    /**
     * Read without a lock on every event; replaced by configure and startSession, and created
     * lazily by ensureSession.
     */
    private volatile TraceSession session;

    /**
     * Synchronized so that level changes and session replacement in this method do not interleave.
     * Levels outside 0..2 count as off, so asking for 5 while already off returns at the equality
     * check and does nothing.
     */
    synchronized void configure(int requestedLevel,
                                kd networkMetrics,
                                int threadCount,
                                int activeEngineCount,
                                int outstandingRequests) {
        int normalizedLevel = normalizeLevel(requestedLevel);
        int previousLevel = level;
        if (previousLevel == normalizedLevel) {
            return;
        }
        // Turning off takes a final metrics snapshot and closes the session before metrics are
        // disabled, so the last counts are still captured. Clearing the session means the next
        // enable starts fresh instead of reusing old counters.
        if (normalizedLevel == 0) {
            metrics.forceSnapshot(networkMetrics, outstandingRequests);
            TraceSession previousSession = session;
            if (previousSession != null) {
                previousSession.phase = PHASE_DESTROYED;
                logSessionDestroyed(previousSession, "log_disabled", outstandingRequests);
            }
            Log.i(REQUEST_TAG, "TILE_TRACE_CONFIG level=off source=api");
            level = normalizedLevel;
            metrics.setEnabled(false, networkMetrics, threadCount);
            session = null;
            return;
        }

        // Level is written before metrics are enabled, so events racing this call already see
        // tracing on.
        level = normalizedLevel;
        metrics.setEnabled(true, networkMetrics, threadCount);
        Log.i(REQUEST_TAG, "TILE_TRACE_CONFIG level="
                + levelName(normalizedLevel) + " source=api");
        // A session starts here only when going from off to on while engines exist. Moving from
        // summary to detail keeps the current session, and with no engines the first
        // onEngineCreated starts one.
        if (previousLevel == 0
                && activeEngineCount > 0) {
            startSession(0L, "log_enabled");
        }
    }

    /**
     * Both checks read the volatile level, so a change made by configure on another thread shows
     * up on the next event.
     */
    boolean isEnabled() {
        return level >= 1;
    }

    boolean isDetailEnabled() {
        return level >= 2;
    }

    /**
     * The tile callback is needed at summary level too, because onTileTerminal feeds the session
     * counters that the destroyed line reports.
     */
    boolean requiresInternalTileCallback() {
        return isEnabled();
    }

    /**
     * Starts a new session when none exists or the last one was destroyed. Otherwise it marks the
     * current one active again, for example when an engine is created while another is still being
     * torn down.
     */
    void onEngineCreated(long handler, int totalCount, int outstandingRequests) {
        if (!isEnabled()) {
            return;
        }
        TraceSession currentSession = session;
        if (currentSession == null || PHASE_DESTROYED.equals(currentSession.phase)) {
            currentSession = startSession(handler, "engine_created");
        } else {
            currentSession.phase = PHASE_ACTIVE;
        }
        if (isDetailEnabled()) {
            Log.i(REQUEST_TAG, "TILE_ENGINE_CREATED session=" + currentSession.id
                    + " engineId=" + handler
                    + " engineCount=" + totalCount
                    + " outstanding=" + outstandingRequests);
        }
    }

    /**
     * Logged at summary level, while the matching end line in onEngineDestroyed is detail only.
     */
    void onEngineDestroying(long handler, int totalCount, int outstandingRequests) {
        if (!isEnabled()) {
            return;
        }
        // ensureSession creates a session if none exists, so a destroy event arriving without one
        // still has a session to mark. A session made this way never logs a start line.
        TraceSession currentSession = ensureSession();
        currentSession.phase = PHASE_DESTROYING;
        Log.i(REQUEST_TAG, "TILE_ENGINE_DESTROY_BEGIN session=" + currentSession.id
                + " engineId=" + handler
                + " engineCount=" + totalCount
                + " outstanding=" + outstandingRequests);
    }

    void onEngineDestroyed(long handler,
                           int remainingCount,
                           int destroyingCount,
                           int outstandingRequests) {
        if (!isEnabled()) {
            return;
        }
        TraceSession currentSession = ensureSession();
        // The last engine gone ends the session. With engines left, the phase stays destroying
        // while any other teardown is in progress; for example remainingCount 2 with
        // destroyingCount 1 gives destroying.
        if (remainingCount == 0) {
            currentSession.phase = PHASE_DESTROYED;
            logSessionDestroyed(currentSession, "last_engine_destroyed",
                    outstandingRequests);
        } else {
            currentSession.phase = destroyingCount > 0
                    ? PHASE_DESTROYING : PHASE_ACTIVE;
            if (isDetailEnabled()) {
                Log.i(REQUEST_TAG, "TILE_ENGINE_DESTROY_END session="
                        + currentSession.id + " engineId=" + handler
                        + " engineCount=" + remainingCount
                        + " destroyingCount=" + destroyingCount
                        + " outstanding=" + outstandingRequests);
            }
        }
    }

    /**
     * If the last engine already closed this session, logSessionDestroyed sees the flag and logs
     * nothing a second time.
     */
    void onManagerDestroyed(int outstandingRequests) {
        if (!isEnabled()) {
            return;
        }
        TraceSession currentSession = ensureSession();
        currentSession.phase = PHASE_DESTROYED;
        logSessionDestroyed(currentSession, "manager_destroyed",
                outstandingRequests);
    }

    void onCallbackRegistration(boolean userCallbackSet, boolean wrapped) {
        if (!isEnabled()) {
            return;
        }
        // traceCallbackSet is always true here, because this point is reached only when tracing is
        // enabled.
        Log.i(REQUEST_TAG, "TILE_CALLBACK_REGISTERED session=" + sessionId()
                + " userCallbackSet=" + userCallbackSet
                + " traceCallbackSet=" + requiresInternalTileCallback()
                + " deferred=" + wrapped);
    }

    void onSubmitted() {
        if (!isEnabled()) {
            return;
        }
        metrics.onSubmitted();
    }

    /**
     * Needs detail level, unlike onSubmitted, which counts at summary level but never logs.
     */
    void onAccepted(NetworkRequestLifecycle.RequestContext context,
                    int outstandingRequests) {
        if (!isDetailEnabled()) {
            return;
        }
        Log.i(REQUEST_TAG, "REQUEST_ACCEPTED session=" + sessionId()
                + " handler=" + context.handler
                + " queueStartTime=" + context.queueStartTime
                + " outstanding=" + outstandingRequests);
    }

    /**
     * Stores the stripped endpoint and tile id on the context only at detail level; onTerminal
     * prints them later from that context.
     */
    void onParsed(NetworkRequestLifecycle.RequestContext context,
                  String url,
                  Map<String, String> queryMap,
                  int type) {
        if (!isDetailEnabled()) {
            return;
        }
        String endpoint = sanitizeEndpoint(url);
        String tile = TileRequestIdentifier.create(url, queryMap);
        context.setTraceInfo(endpoint, tile);
        Log.i(REQUEST_TAG, "REQUEST_PARSED session=" + sessionId()
                + " handler=" + context.handler
                + " endpoint=" + endpoint
                + " tile=" + tile
                + " queryKeys=" + (queryMap == null
                ? "[]" : queryMap.keySet())
                + " requestType=" + type);
    }

    /**
     * Counts the rejection at summary level and logs it only at detail level; onPoolRejected and
     * onEvicted follow the same split.
     */
    void onRejected(long handler,
                    String reason,
                    boolean nativeOwnsHandler,
                    kd networkMetrics,
                    int outstandingRequests) {
        if (!isEnabled()) {
            return;
        }
        metrics.onRejected(networkMetrics, outstandingRequests);
        if (isDetailEnabled()) {
            Log.i(REQUEST_TAG, "REQUEST_REJECTED session=" + sessionId()
                    + " handler=" + handler
                    + " reason=" + reason
                    + " nativeOwnsHandler=" + nativeOwnsHandler
                    + " outstanding=" + outstandingRequests);
        }
    }

    void onPoolRejected(long handler,
                        kd networkMetrics,
                        int outstandingRequests) {
        if (!isEnabled()) {
            return;
        }
        metrics.onPoolRejected(networkMetrics, outstandingRequests);
        if (isDetailEnabled()) {
            Log.i(REQUEST_TAG, "REQUEST_POOL_REJECTED session="
                    + sessionId()
                    + " handler=" + handler
                    + " outstanding=" + outstandingRequests);
        }
    }

    /**
     * Queue age is clamped to zero, so a queue start time later than now, for example after a
     * clock change, logs 0 instead of a negative age.
     */
    void onEvicted(long handler, long queueStartTime) {
        if (!isEnabled()) {
            return;
        }
        metrics.onEvicted(queueStartTime);
        if (isDetailEnabled()) {
            Log.i(REQUEST_TAG, "REQUEST_EVICTED session=" + sessionId()
                    + " handler=" + handler
                    + " queueAgeMs="
                    + nonNegative(System.currentTimeMillis()
                    - queueStartTime));
        }
    }

    /**
     * Returns null below detail level without setting the thread-local, so the caller's
     * endNativeTerminal(null) has nothing to remove. onTileTerminal then finds no trace and logs
     * handler 0.
     */
    TerminalDispatchTrace beginNativeTerminal(long handler) {
        if (!isDetailEnabled()) {
            return null;
        }
        TerminalDispatchTrace trace = new TerminalDispatchTrace(handler);
        terminalDispatchTrace.set(trace);
        return trace;
    }

    /**
     * The thread-local is cleared so a later tile callback on this pooled thread is not credited
     * to an earlier request.
     */
    void endNativeTerminal(TerminalDispatchTrace trace) {
        if (trace != null) {
            terminalDispatchTrace.remove();
        }
    }

    /**
     * Metrics are updated at summary level; the rest only builds the detail log line.
     */
    void onTerminal(NetworkRequestLifecycle.RequestContext context,
                    boolean dispatchedSuccess,
                    String reason,
                    int error,
                    String terminalSource,
                    boolean nativeTerminalDispatched,
                    long queueStartTime,
                    long networkStartTime,
                    long terminalTime,
                    kd networkMetrics,
                    int outstandingRequests,
                    TerminalDispatchTrace trace) {
        if (!isEnabled()) {
            return;
        }
        metrics.onTerminal(dispatchedSuccess, terminalSource,
                nativeTerminalDispatched, queueStartTime, networkStartTime,
                terminalTime, networkMetrics, outstandingRequests);
        if (!isDetailEnabled()) {
            return;
        }
        // A terminal time of 0 or less means it was not recorded, so the current time is used.
        long effectiveTerminalTime = terminalTime > 0L
                ? terminalTime : System.currentTimeMillis();
        // -1 marks durations that cannot be computed without a network start time
        long queueDuration = networkStartTime > 0L
                ? nonNegative(networkStartTime - queueStartTime)
                : -1L;
        // Example: queue start 1000, network start 1300, terminal 1800 gives queueMs 300,
        // networkMs 500 and totalMs 800. With network start 0, both queueMs and networkMs are -1
        // and totalMs is still 800.
        long networkDuration = networkStartTime > 0L
                ? nonNegative(effectiveTerminalTime - networkStartTime)
                : -1L;
        long totalDuration = nonNegative(effectiveTerminalTime
                - queueStartTime);
        // tileSuccess prints not_observed when no tile callback ran on this thread between
        // beginNativeTerminal and this call, so false is never mistaken for failure.
        Log.i(REQUEST_TAG, "REQUEST_TERMINAL session=" + sessionId()
                + " handler=" + context.handler
                + " endpoint=" + context.getTraceEndpoint()
                + " tile=" + context.getTraceTileIdentifier()
                + " networkSuccess=" + dispatchedSuccess
                + " dispatch=" + reason
                + " source=" + terminalSource
                + " errorCode=" + error
                + " queueMs=" + queueDuration
                + " networkMs=" + networkDuration
                + " totalMs=" + totalDuration
                + " nativeTerminalDispatched="
                + nativeTerminalDispatched
                + " tileCallbackObserved="
                + (trace != null && trace.tileCallbackObserved)
                + " tileSuccess="
                + (trace != null && trace.tileCallbackObserved
                ? String.valueOf(trace.tileSuccess)
                : "not_observed")
                + " userCallbackSet=" + (trace != null
                && trace.userCallbackSet)
                + " userCallbackDispatched="
                + (trace != null && trace.userCallbackDispatched)
                + " outstanding=" + outstandingRequests);
    }

    /**
     * Runs from the tile callback. It updates the session counters at summary level and, at detail
     * level, records the result on the current thread's dispatch trace.
     */
    void onTileTerminal(boolean success,
                        long elapsedTime,
                        String tile,
                        boolean userCallbackSet,
                        boolean userCallbackDispatched) {
        if (!isEnabled()) {
            return;
        }
        TraceSession currentSession = ensureSession();
        // The sequence comes from the atomic terminal count. For the other counter only a get is
        // done, so the success and failure pair is read as two separate values.
        long terminalIndex = currentSession.terminalCount.incrementAndGet();
        long successCount = success
                ? currentSession.successCount.incrementAndGet()
                : currentSession.successCount.get();
        long failureCount = success
                ? currentSession.failureCount.get()
                : currentSession.failureCount.incrementAndGet();
        // maxDurationMs starts at 0, so negative elapsed times never change it.
        updateMax(currentSession.maxDurationMs, elapsedTime);
        // Set only while a native terminal dispatch is in progress on this thread at detail level;
        // otherwise the handler stays 0 and nothing is recorded for onTerminal.
        TerminalDispatchTrace trace = terminalDispatchTrace.get();
        long handler = 0L;
        if (trace != null) {
            handler = trace.handler;
            trace.tileCallbackObserved = true;
            trace.tileSuccess = success;
            trace.userCallbackSet = userCallbackSet;
            trace.userCallbackDispatched = userCallbackDispatched;
        }
        if (isDetailEnabled()) {
            Log.i(TILE_TAG, "TILE_TERMINAL session=" + currentSession.id
                    + " sequence=" + terminalIndex
                    + " handler=" + handler
                    + " phase=" + currentSession.phase
                    + " tileSuccess=" + success
                    + " durationMs=" + elapsedTime
                    + " tile=" + tile
                    + " userCallbackSet=" + userCallbackSet
                    + " userCallbackDispatched="
                    + userCallbackDispatched
                    + " tileSuccessCount=" + successCount
                    + " tileFailureCount=" + failureCount);
        }
    }

    /**
     * These warning lines, like the exception and drain lines, are logged at summary level as
     * well.
     */
    void onTerminalIgnored(long handler, String source,
                           int outstandingRequests) {
        if (!isEnabled()) {
            return;
        }
        Log.w(REQUEST_TAG, "TERMINAL_IGNORED session=" + sessionId()
                + " handler=" + handler
                + " source=" + source
                + " outstanding=" + outstandingRequests);
    }

    void onReceiveIgnored(long handler, int outstandingRequests) {
        if (!isEnabled()) {
            return;
        }
        Log.w(REQUEST_TAG, "RECEIVE_IGNORED session=" + sessionId()
                + " handler=" + handler
                + " reason=no_running_request"
                + " outstanding=" + outstandingRequests);
    }

    void onTerminalException(long handler, String source,
                             Throwable throwable) {
        if (!isEnabled()) {
            return;
        }
        // Only the exception's simple class name is logged, not its message or stack.
        Log.e(REQUEST_TAG, "TERMINAL_EXCEPTION session=" + sessionId()
                + " handler=" + handler
                + " source=" + source
                + " exception=" + throwable.getClass().getSimpleName());
    }

    void onDrainIncomplete(String source,
                           String reason,
                           long timeoutMs,
                           int outstandingRequests,
                           String handlers) {
        if (!isEnabled()) {
            return;
        }
        Log.w(REQUEST_TAG, "TERMINAL_DRAIN_INCOMPLETE session="
                + sessionId()
                + " source=" + source
                + " reason=" + reason
                + " timeoutMs=" + timeoutMs
                + " outstanding=" + outstandingRequests
                + " requests=" + handlers);
    }

    /**
     * configure calls metrics.forceSnapshot directly when disabling, because at that point this
     * enabled check would still pass but the call must not depend on it.
     */
    void forceMetricsSnapshot(kd networkMetrics,
                              int outstandingRequests) {
        if (isEnabled()) {
            metrics.forceSnapshot(networkMetrics, outstandingRequests);
        }
    }

    /**
     * Double-checked creation: the volatile read avoids locking once a session exists, and the
     * second read under the same lock configure uses stops two threads from each creating a
     * session.
     */
    private TraceSession ensureSession() {
        TraceSession currentSession = session;
        if (currentSession != null) {
            return currentSession;
        }
        synchronized (this) {
            currentSession = session;
            if (currentSession == null) {
                currentSession = new TraceSession(System.currentTimeMillis());
                session = currentSession;
            }
            return currentSession;
        }
    }

    /**
     * The id is the creation time in milliseconds, so two sessions started in the same millisecond
     * share an id. Unlike ensureSession, this always replaces the current session and logs a start
     * line.
     */
    private TraceSession startSession(long handler, String reason) {
        TraceSession newSession = new TraceSession(System.currentTimeMillis());
        session = newSession;
        Log.i(TILE_TAG, "TILE_SESSION_START session=" + newSession.id
                + " level=" + levelName(level) + " source=" + reason
                + " engineId=" + handler);
        return newSession;
    }

    /**
     * The flag is flipped under the session's own monitor so that configure, last-engine destroy
     * and manager destroy together log at most one destroyed line per session. The log call runs
     * outside the lock.
     */
    private void logSessionDestroyed(TraceSession currentSession,
                                     String reason,
                                     int outstandingRequests) {
        synchronized (currentSession) {
            if (currentSession.destroyedLogged) {
                return;
            }
            currentSession.destroyedLogged = true;
        }
        Log.i(TILE_TAG, "TILE_SESSION_DESTROYED session="
                + currentSession.id
                + " source=" + reason
                + " terminalCount=" + currentSession.terminalCount.get()
                + " tileSuccessCount="
                + currentSession.successCount.get()
                + " tileFailureCount="
                + currentSession.failureCount.get()
                + " maxDurationMs="
                + currentSession.maxDurationMs.get()
                + " outstanding=" + outstandingRequests);
    }

    /**
     * Returns 0 in log lines when no session exists, for example while enabled with no engines
     * yet.
     */
    private long sessionId() {
        TraceSession currentSession = session;
        return currentSession == null ? 0L : currentSession.id;
    }

    /**
     * Any value outside 0..2 means off, so -1 and 3 both give 0.
     */
    private static int normalizeLevel(int requestedLevel) {
        if (requestedLevel < 0
                || requestedLevel > 2) {
            return 0;
        }
        return requestedLevel;
    }

    private static String levelName(int traceLevel) {
        if (traceLevel >= 2) {
            return "detail";
        }
        if (traceLevel >= 1) {
            return "summary";
        }
        return "off";
    }

    private static String sanitizeEndpoint(String url) {
        if (url == null || url.length() == 0) {
            return "empty";
        }
        String endpoint = url;
        int queryIndex = endpoint.indexOf('?');
        if (queryIndex >= 0) {
            endpoint = endpoint.substring(0, queryIndex);
        }
        int schemeIndex = endpoint.indexOf("://");
        if (schemeIndex >= 0) {
            int pathIndex = endpoint.indexOf('/', schemeIndex + 3);
            endpoint = pathIndex >= 0
                    ? endpoint.substring(pathIndex)
                    : "/";
        }
        return endpoint;
    }

    private static long nonNegative(long value) {
        return Math.max(0L, value);
    }

    /**
     * Compare-and-set loop: it returns as soon as the candidate is not larger, and retries if
     * another thread changed the value in between. With current 120, candidate 90 returns at once;
     * candidate 200 is written unless a larger value arrives first.
     */
    static void updateMax(AtomicLong current, long candidate) {
        long previous;
        do {
            previous = current.get();
            if (candidate <= previous) {
                return;
            }
        } while (!current.compareAndSet(previous, candidate));
    }

    /**
     * Counters are atomic because tile callbacks can arrive on several threads. phase is volatile
     * for unlocked reads, and destroyedLogged is read and written only under the session's
     * monitor.
     */
    private static final class TraceSession {
        final long id;
        final AtomicLong terminalCount = new AtomicLong();
        final AtomicLong successCount = new AtomicLong();
        final AtomicLong failureCount = new AtomicLong();
        final AtomicLong maxDurationMs = new AtomicLong();
        volatile String phase = PHASE_ACTIVE;
        boolean destroyedLogged;

        TraceSession(long id) {
            this.id = id;
        }
    }

    /**
     * Plain fields are enough because the thread-local keeps each instance on the thread that
     * created it, from beginNativeTerminal through onTerminal.
     */
    static final class TerminalDispatchTrace {
        final long handler;
        boolean tileCallbackObserved;
        boolean tileSuccess;
        boolean userCallbackSet;
        boolean userCallbackDispatched;

        TerminalDispatchTrace(long handler) {
            this.handler = handler;
        }
    }
}
