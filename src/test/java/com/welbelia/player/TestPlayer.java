package com.welbelia.player;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;

import com.welbelia.common.GameState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The player activity as the launcher starts it, with string resources overridden by name (the
 * build has one set of strings), and a count of the ad finishes that reach it.
 */
public class TestPlayer extends GSGameWrapperActivity {
	/**
	 * Keyed by resource entry name. The map is static, so it is shared by every instance until
	 * reset clears it.
	 */
	public static final Map<String, String> strings = new HashMap<>();
	public int adsFinished;
	private Resources _resources;

	/** Clears what a test leaves behind and sets the game as not loaded, with no consent. */
	public static void reset() {
		strings.clear();
		GameState.hasInitialized = false;
		GameState.privateDataConsentForAds = -1;
	}

	public static ActivityController<TestPlayer> start() {
		// setup runs create, start, resume and visible. idle then runs the tasks they posted.
		ActivityController<TestPlayer> player = Robolectric.buildActivity(TestPlayer.class).setup();
		idle();
		return player;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Moves the clock past the default delay between two full-screen ads. */
	public static void later() {
		// 61 seconds is one more than the 60-second delay.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
		idle();
	}

	/** Saves adproviders.json as a download would, with one provider always picked. */
	public static void saveProviders(String provider, boolean showAtStart) throws Exception {
		FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("adproviders.json", Context.MODE_PRIVATE);
		out.write(("{\"providers\":[{\"provider\":\"" + provider + "\",\"percentToUse\":100,\"showAtStart\":" + showAtStart
				+ ",\"showBetweenScenes\":true,\"secsBetweenViews\":30}]}").getBytes());
		out.close();
	}

	/** How many log lines of that tag hold the text. */
	public static int logged(String tag, String text) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) count++;
		}
		return count;
	}

	/** Saves the consent where the activity's preferences keep it, as an earlier run would. */
	public static void saveConsent(int consent) {
		// Activity.getPreferences names its file after the activity's local class name, which is
		// "TestPlayer" here. commit writes before it returns.
		RuntimeEnvironment.getApplication().getSharedPreferences("TestPlayer", MODE_PRIVATE).edit()
				.putInt("GSConsentState", consent).commit();
	}

	@Override
	public void onAdFinished() {
		adsFinished++;
		super.onAdFinished();
	}

	@Override
	public Resources getResources() {
		// The wrapper is made once and reused. Only getString(int) is overridden, and it falls
		// back to the built value when no override exists.
		if (_resources == null) {
			Resources base = super.getResources();
			_resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
				@Override
				public String getString(int id) {
					String value = strings.get(getResourceEntryName(id));
					return value != null ? value : super.getString(id);
				}
			};
		}
		return _resources;
	}
}
