package com.autonavi.base.ae.gmap;

final class NetworkRequestLifecycle {
    /**
     * One tile network request: the engine's handler and the time it was queued, plus the endpoint
     * and tile that the detail trace attaches once the request is parsed.
     */
    static final class RequestContext {
        final long handler;
        final long queueStartTime;
        private volatile String traceEndpoint;
        private volatile String traceTileIdentifier;

        RequestContext(long handler, long queueStartTime) {
            this.handler = handler;
            this.queueStartTime = queueStartTime;
        }

        void setTraceInfo(String endpoint, String tileIdentifier) {
            this.traceEndpoint = endpoint;
            this.traceTileIdentifier = tileIdentifier;
        }

        String getTraceEndpoint() {
            return traceEndpoint;
        }

        String getTraceTileIdentifier() {
            return traceTileIdentifier;
        }
    }
}
