// Stand-in for TapTap's ad SDK: its entry point, which keeps the configuration, makes the ad
// loader once initialized and asks the activity for the permission that the SDK needs.
package com.tapsdk.tapad;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public final class TapAdManager {
    private static final TapAdManager INSTANCE = new TapAdManager();

    private TapAdConfig config;

    private TapAdManager() {
    }

    public static TapAdManager get() {
        return INSTANCE;
    }

    public void init(Context context, TapAdConfig config) {
        this.config = config;
    }

    /** Null until init has been called. */
    public TapAdNative createAdNative(Activity activity) {
        return config == null ? null : new TapAdNative();
    }

    public void requestPermissionIfNecessary(Activity activity) {
        String permission = Manifest.permission.READ_PHONE_STATE;
        if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[] {permission}, 0);
        }
    }
}
