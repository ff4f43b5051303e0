// Stand-in for TapTap's ad SDK: the configuration that the SDK is initialized with.
package com.tapsdk.tapad;

public final class TapAdConfig {
    long mediaId;
    String mediaName;
    String mediaKey;
    boolean debug;
    boolean shakeEnabled;
    String mediaVersion;
    String gameChannel;
    String tapClientId;
    String data;
    String aggregationChannel;

    private TapAdConfig() {
    }

    public static final class Builder {
        private final TapAdConfig config = new TapAdConfig();

        public Builder withMediaId(long mediaId) { config.mediaId = mediaId; return this; }
        public Builder withMediaName(String mediaName) { config.mediaName = mediaName; return this; }
        public Builder withMediaKey(String mediaKey) { config.mediaKey = mediaKey; return this; }
        public Builder enableDebug(boolean debug) { config.debug = debug; return this; }
        public Builder shakeEnabled(boolean shakeEnabled) { config.shakeEnabled = shakeEnabled; return this; }
        public Builder withMediaVersion(String mediaVersion) { config.mediaVersion = mediaVersion; return this; }
        public Builder withGameChannel(String gameChannel) { config.gameChannel = gameChannel; return this; }
        public Builder withTapClientId(String tapClientId) { config.tapClientId = tapClientId; return this; }
        public Builder withData(String data) { config.data = data; return this; }
        public Builder withAggregationChannel(String aggregationChannel) { config.aggregationChannel = aggregationChannel; return this; }

        public TapAdConfig build() {
            return config;
        }
    }
}
