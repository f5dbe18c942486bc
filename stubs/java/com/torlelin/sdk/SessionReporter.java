// Stand-in for the analytics SDK's session settings: the values ServiceIntent packs and
// ConfigRequest applies from the server's configuration.
package com.torlelin.sdk;

public final class SessionReporter {

    static String serverUrl;
    static String sessionCount;
    static String apiKey;
    static String appId;

    static int maxBatchSize;
    static int sessionTimeoutSec;
    static int dispatchIntervalSec;
    static int flushIntervalSec;
    static int dataRetentionSec;
    static int maxEvents;
    static int heartbeatIntervalSec;
    static int maxPayloadKb;
    static int sessionExpirySec;
    static int connectTimeoutSec;

    private SessionReporter() {
    }

    static final class Config {
        int sessionIndex, dataRetention, sessionExpiry, flushInterval, sessionTimeout, dispatchInterval,
                maxBatchSize, heartbeatInterval, pingInterval, maxPayload, maxEvents, cacheTtl;
        boolean sslEnabled, debugMode, useGzip, autoSend, compressionEnabled, reportCrashes, cacheEnabled;
        String serverUrl, sendPath;
    }

    static void applyConfig(Config config) {
        serverUrl = config.serverUrl;
        maxBatchSize = config.maxBatchSize;
        sessionTimeoutSec = config.sessionTimeout;
        dispatchIntervalSec = config.dispatchInterval;
        flushIntervalSec = config.flushInterval;
        dataRetentionSec = config.dataRetention;
        maxEvents = config.maxEvents;
        heartbeatIntervalSec = config.heartbeatInterval;
        maxPayloadKb = config.maxPayload;
        sessionExpirySec = config.sessionExpiry;
    }
}
