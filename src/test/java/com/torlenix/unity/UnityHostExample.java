/*
 * Supplies the load and runMainLooper helpers that TapAdUnityBridgeTest imports, along with a
 * walkthrough test that asserts nothing. The walkthrough initializes the bridge, asks for the
 * permission and reads the SDK version. Then, for each ad type in order, it loads, shows and
 * destroys one ad, draining the main looper after each step so that listener calls and Unity
 * messages have happened before the next line is printed.
 */
package com.torlenix.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the Unity game's part, and no more, under Robolectric. It sets the current
 * activity and calls the bridge as the game does, printing each answer and the Unity messages.
 * Run with: mvn -q test -Dtest=UnityHostExample [-Drequest='{"space_id":1001}']
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * Space id 1001 is positive, and the tests expect loads with it to succeed; reward_name and
     * reward_amount are what the reward video test expects back in its reward event.
     */
    static final String SAMPLE_REQUEST =
            "{\"space_id\":1001,\"reward_name\":\"coin\",\"reward_amount\":10}";
    static final String[] AD_TYPES = {"reward_video", "interstitial", "banner", "splash"};

    /** Loads an ad of the given type the way the game does. */
    static String load(String adType, JSONObject request, TapAdUnityBridge.LoadListener listener) {
        // Any other text, including a misspelt type, falls through to the splash load rather than
        // failing.
        switch (adType) {
            case "reward_video":
                return TapAdUnityBridge.loadRewardVideoAd(request, listener);
            case "interstitial":
                return TapAdUnityBridge.loadInterstitialAd(request, listener);
            case "banner":
                return TapAdUnityBridge.loadBannerAd(request, listener);
            default:
                return TapAdUnityBridge.loadSplashAd(request, listener);
        }
    }

    static void runMainLooper() {
        // Runs the tasks that are due now on the main looper, including any they queue for now;
        // delayed tasks stay queued because the clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playTheGamesPart() throws Exception {
        // Sends Robolectric's captured log lines, the Unity messages among them, to standard
        // output, so they print in order with the answers.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;

        // The result is printed, not asserted, so a false answer does not stop the walkthrough.
        System.out.println("initialize: " + TapAdUnityBridge.initialize("1001", "taptap", "",
                true, "LineDisposeGame", "media-key", "client-id", "", false, "v0.1.10", ""));
        TapAdUnityBridge.requestPermissionIfNeeded();
        // Null when no permission was requested, which prints as "nothing".
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        System.out.println("requestPermissionIfNeeded asked for: "
                + (asked == null ? "nothing" : Arrays.toString(asked.requestedPermissions)));
        System.out.println("getSdkVersion: " + TapAdUnityBridge.getSdkVersion());

        // A -Drequest property replaces SAMPLE_REQUEST, so a request with a bad or missing
        // space_id shows the error path for every type; text that is not valid JSON throws here,
        // before any load.
        JSONObject request = new JSONObject(System.getProperty("request", SAMPLE_REQUEST));
        for (final String adType : AD_TYPES) {
            // Each type gets a listener that prints instead of asserting, so an error on one type
            // does not stop the types after it.
            String handle = load(adType, request, new TapAdUnityBridge.LoadListener() {
                @Override
                public void onSuccess() {
                    System.out.println(adType + " loaded");
                }

                @Override
                public void onError(String code, String message) {
                    System.out.println(adType + " load error " + code + ": " + message);
                }
            });
            runMainLooper();
            System.out.println(adType + " isAdValid: " + TapAdUnityBridge.isAdValid(handle));
            System.out.println(adType + " showAd: " + TapAdUnityBridge.showAd(handle, null));
            runMainLooper();
            // The looper runs after destroyAd so that any work it queued has finished before
            // validity is printed a second time.
            TapAdUnityBridge.destroyAd(handle);
            runMainLooper();
            System.out.println(adType + " isAdValid after destroyAd: "
                    + TapAdUnityBridge.isAdValid(handle));
        }
    }
}
