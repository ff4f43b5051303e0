/*
 * Exercises the Unity ad bridge the way the game would, under Robolectric. Each test starts with a
 * fresh activity set as UnityPlayer.currentActivity and a bridge that has initialized
 * successfully. Every load and show is followed by runMainLooper before anything is asserted, so
 * work queued on the main looper has run. Unity messages are read back from ShadowLog under tag
 * Unity, parsed as JSON after the receiver prefix and filtered by handle. The tests pin down each
 * ad type's event order, when a handle is valid from load to destroy, and the error codes a load
 * listener receives.
 */
package com.torlenix.unity;

import static com.torlenix.unity.UnityHostExample.load;
import static com.torlenix.unity.UnityHostExample.runMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.tapsdk.tapad.TapAdSdk;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Calls the bridge as the game does; results come from return values, listeners and Unity messages. */
@RunWith(RobolectricTestRunner.class)
public class TapAdUnityBridgeTest {
    /**
     * The stub UnityPlayer logs "GameObject.Method: message", so this names the one game object
     * and method that every bridge message must target; unityEvents fails the test if any Unity
     * log lacks it.
     */
    private static final String UNITY_PREFIX = "DirichletAdEventReceiver.OnNativeEvent: ";

    private Activity activity;

    /** What a LoadListener heard: "success" or the error code. */
    private static final class Heard implements TapAdUnityBridge.LoadListener {
        /**
         * Null until a callback arrives; a later callback overwrites an earlier one, and onError
         * keeps only the code, dropping the message.
         */
        String result;

        @Override public void onSuccess() { result = "success"; }
        @Override public void onError(String code, String message) { result = code; }
    }

    @Before
    public void startGame() {
        // @Before runs for every test, so each test gets a new activity and a freshly initialized
        // bridge, and no test body runs unless initialize returns true.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        assertTrue(initialize());
    }

    private static boolean initialize() {
        // Always the same fixed arguments, so a second call within one test repeats the first
        // exactly.
        return TapAdUnityBridge.initialize("1001", "taptap", "", false, "Game", "key", "client", "",
                false, "v0.1.10", "");
    }

    /**
     * Loads SAMPLE_REQUEST as the given type and drains the looper so the listener has answered,
     * then requires success. It shows the ad with the given extra and drains again, so every Unity
     * event of the show is logged before the caller reads them; the handle is returned for that
     * filtering.
     */
    private static String loadAndShow(String adType, JSONObject extra) throws Exception {
        Heard heard = new Heard();
        String handle = load(adType, new JSONObject(UnityHostExample.SAMPLE_REQUEST), heard);
        runMainLooper();
        assertEquals("success", heard.result);
        assertTrue(TapAdUnityBridge.showAd(handle, extra));
        runMainLooper();
        return handle;
    }

    /** The Unity events of one handle, in order. */
    private static List<JSONObject> unityEvents(String handle) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        // Reads every Unity log, not only this handle's, so a message without the prefix fails the
        // test even if it belongs to another ad. Filtering on the handle field keeps two ads in
        // one test apart, as in bannerShowsWithAndWithoutExtra.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            assertTrue(item.msg, item.msg.startsWith(UNITY_PREFIX));
            JSONObject event = new JSONObject(item.msg.substring(UNITY_PREFIX.length()));
            if (event.getString("handle").equals(handle)) {
                events.add(event);
            }
        }
        return events;
    }

    private static String eventNames(String handle) throws Exception {
        StringBuilder names = new StringBuilder();
        for (JSONObject event : unityEvents(handle)) {
            // No comma goes before the first name: events show, reward, close give
            // "show,reward,close", and no events give "".
            names.append(names.length() == 0 ? "" : ",").append(event.getString("eventName"));
        }
        return names.toString();
    }

    @Test
    public void initializeNeedsCurrentActivity() {
        assertTrue(initialize());
        // The first call shows that initialize can be repeated while an activity is set; clearing
        // currentActivity must then make it return false.
        UnityPlayer.currentActivity = null;
        assertFalse(initialize());
    }

    @Test
    public void requestPermissionAsksActivityForPhoneState() {
        TapAdUnityBridge.requestPermissionIfNeeded();
        // Passes only if the activity's last recorded permission request asks for READ_PHONE_STATE
        // and nothing else.
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void sdkVersionIsTheSdksText() {
        // Compares with the SDK's own answer, so the test holds whatever version text the SDK
        // reports.
        assertEquals(TapAdSdk.getVersion(), TapAdUnityBridge.getSdkVersion());
    }

    @Test
    public void rewardVideoShowsRewardsAndCloses() throws Exception {
        String handle = loadAndShow("reward_video", null);
        assertEquals("show,reward,close", eventNames(handle));
        // Index 1 is the reward event, following the order asserted just above. Its data must echo
        // SAMPLE_REQUEST: reward_name coin and reward_amount 10, with rewardVerify true.
        JSONObject reward = unityEvents(handle).get(1);
        assertEquals("reward_video", reward.getString("adType"));
        JSONObject data = reward.getJSONObject("data");
        assertTrue(data.getBoolean("rewardVerify"));
        assertEquals("coin", data.getString("rewardName"));
        assertEquals(10, data.getInt("rewardAmount"));
    }

    @Test
    public void interstitialShowsAndCloses() throws Exception {
        // An interstitial has no reward step, so only show and close are expected.
        assertEquals("show,close", eventNames(loadAndShow("interstitial", null)));
    }

    @Test
    public void bannerShowsWithAndWithoutExtra() throws Exception {
        // A banner stays up after it is shown, so no close event is expected. The second ad checks
        // that an extra giving a baseline and an offset is accepted, and handle filtering keeps
        // its single show apart from the first ad's.
        assertEquals("show", eventNames(loadAndShow("banner", null)));
        JSONObject extra = new JSONObject("{\"banner_baseline\":2,\"banner_offset\":40}");
        assertEquals("show", eventNames(loadAndShow("banner", extra)));
    }

    @Test
    public void splashShowsAndClosesWhenTimeIsOver() throws Exception {
        // A splash reports close when its time runs out, with no skip event.
        assertEquals("show,close", eventNames(loadAndShow("splash", null)));
    }

    @Test
    public void adIsValidOnlyFromLoadUntilDestroyed() throws Exception {
        // The listener may be null. Before the looper runs, this checks only that an unknown
        // handle is not valid.
        String handle = load("interstitial", new JSONObject(UnityHostExample.SAMPLE_REQUEST), null);
        assertFalse(TapAdUnityBridge.isAdValid("unknown"));
        runMainLooper();
        assertTrue(TapAdUnityBridge.isAdValid(handle));
        // destroyAd makes the handle invalid at once, with no looper run in between.
        TapAdUnityBridge.destroyAd(handle);
        assertFalse(TapAdUnityBridge.isAdValid(handle));
    }

    @Test
    public void destroyedAdCannotBeShownAndSecondDestroyDoesNothing() throws Exception {
        String handle = loadAndShow("splash", null);
        TapAdUnityBridge.destroyAd(handle);
        runMainLooper();
        // After destroyAd, showing the same handle returns false, just as showing a handle that
        // was never issued does.
        assertFalse(TapAdUnityBridge.showAd(handle, null));
        assertFalse(TapAdUnityBridge.showAd("unknown", null));
        TapAdUnityBridge.destroyAd(handle);
        runMainLooper();
        // A second destroyAd must neither throw nor add events, so the handle still has only the
        // two events from its show.
        assertEquals("show,close", eventNames(handle));
    }

    @Test
    public void loadErrorsReachListener() throws Exception {
        Heard noSpaceId = new Heard();
        // No space_id: the handle is still returned, but it must never become valid.
        String handle = TapAdUnityBridge.loadRewardVideoAd(new JSONObject("{\"reward_amount\":1}"), noSpaceId);
        Heard nullRequest = new Heard();
        TapAdUnityBridge.loadBannerAd(null, nullRequest);
        // Cleared only after the first two loads were started, so only the splash load runs
        // without an activity.
        UnityPlayer.currentActivity = null;
        Heard noActivity = new Heard();
        TapAdUnityBridge.loadSplashAd(new JSONObject(UnityHostExample.SAMPLE_REQUEST), noActivity);
        runMainLooper();

        // The code arrives as text, and only its form as a nonzero integer with no leading zero is
        // checked, not its value.
        assertTrue(noSpaceId.result, noSpaceId.result.matches("-?[1-9][0-9]*"));
        assertFalse(TapAdUnityBridge.isAdValid(handle));
        // A null request is reported as android_exception and a missing activity as no_activity,
        // both heard only after the looper has run.
        assertEquals("android_exception", nullRequest.result);
        assertEquals("no_activity", noActivity.result);
    }
}
