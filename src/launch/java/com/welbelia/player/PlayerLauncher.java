package com.welbelia.player;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the player under Robolectric as the Android launcher would: GSGameWrapperActivity is
 * created, started and resumed, then paused, stopped and destroyed, with its log printed.
 * Run it with: mvn -q test-compile exec:exec
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerLauncher {
	/**
	 * Runs this class through JUnit so that the Robolectric runner sets up Android. The exit code
	 * is 0 only if the launch passed.
	 */
	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(PlayerLauncher.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() {
		ShadowLog.stream = System.out;
		ActivityController<GSGameWrapperActivity> player = Robolectric.buildActivity(GSGameWrapperActivity.class);
		player.create().start().resume().visible();
		// Runs the tasks that the start posted to the main thread, so their log lines print before
		// the teardown.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Player running: " + player.get().getLocalClassName());
		player.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
