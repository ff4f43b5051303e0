// Stand-in for TapTap's ad SDK: its version entry point.
package com.tapsdk.tapad;

public final class TapAdSdk {
    private TapAdSdk() {
    }

    public static String getVersion() {
        return "0.0.0-stand-in";
    }
}
