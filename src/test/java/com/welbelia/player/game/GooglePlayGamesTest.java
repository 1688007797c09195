/*
 * Robolectric tests drive the Google Play Games provider of a TestPlayer through its activity
 * lifecycle. Sign-in is started at launch, the client connects when the activity resumes, and it
 * is not ready once paused. What the client sends is read back from a private SharedPreferences
 * file under the keys score/, steps/ and unlocked/. Those keys show scores and achievement updates
 * waiting while signed out and going out once connected. Dialogs, toasts and activities started
 * for result are read from Robolectric shadows, and BaseGameUtils.resolveConnectionFailure is
 * tested with its own client.
 */
package com.welbelia.player.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.welbelia.common.GameServiceProvider;
import com.welbelia.player.TestPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.welbelia.player.TestPlayer.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayGamesTest {
	/**
	 * Kept so that tests can pause and resume the same activity.
	 */
	private ActivityController<TestPlayer> controller;
	private TestPlayer player;
	private GameServiceProvider games;
	private SharedPreferences service;

	@Before
	public void setUp() {
		TestPlayer.reset();
		controller = TestPlayer.start();
		player = controller.get();
		games = player.gameServiceProvider;
		// Scores, achievement steps and unlocks that the client sends are recorded in this
		// preferences file, so its keys are the observable result of each call.
		service = player.getSharedPreferences(GoogleApiClient.STAND_IN_SERVICE, Context.MODE_PRIVATE);
	}

	/** The player comes back from the sign-in screen. */
	private void backFromSignIn() {
		// Pause and resume is what brings the connection: the first test shows the service turns
		// ready only after it. Idle then runs the posted connection callbacks.
		controller.pause().resume();
		TestPlayer.idle();
	}

	private static String dialogMessage() {
		// Reads the message of the last alert dialog shown, so each check sees only the newest
		// one.
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void signInStartsAtLaunchAndConnectsWhenThePlayerComesBack() {
		// The sign-in activity is already started for result, with request code 9001, when setUp
		// returns, yet the service is not ready until resume.
		ShadowActivity.IntentForResult signIn = shadowOf(player).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.SIGN_IN", signIn.intent.getAction());
		assertEquals(9001, signIn.requestCode);
		assertFalse(games.getIsServiceReady());
		backFromSignIn();
		assertTrue(games.getIsServiceReady());
		// Pausing alone drops readiness again.
		controller.pause();
		assertFalse(games.getIsServiceReady());
	}

	@Test
	public void screensOpenWhenSignedInElseADialogSaysTheyAreNotAvailable() {
		// Takes the sign-in intent off the queue so the later null check sees only overlays.
		shadowOf(player).getNextStartedActivityForResult();
		games.showLeaderboardsOverlay();
		assertTrue(dialogMessage().startsWith("Leaderboards are currently not available."));
		games.showAchievementsOverlay();
		assertTrue(dialogMessage().startsWith("Achievements are currently not available."));
		// While signed out, the overlays open a dialog instead of starting any activity.
		assertNull(shadowOf(player).getNextStartedActivityForResult());

		backFromSignIn();
		games.showLeaderboardsOverlay();
		assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", shadowOf(player).getNextStartedActivityForResult().intent.getAction());
		games.showAchievementsOverlay();
		assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shadowOf(player).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void scoresAreQueuedUntilSignedInThenSentWithTheNext() {
		games.submitLeaderboardScore("leaderboard_a", 5);
		// While signed out, the score is held back and nothing is written.
		assertFalse(service.contains("score/leaderboard_a"));
		backFromSignIn();
		games.submitLeaderboardScore("leaderboard_b", 7);
		// After sign-in, the queued 5 has been sent by the time the next score, 7, goes out.
		assertEquals(5, service.getLong("score/leaderboard_a", 0));
		assertEquals(7, service.getLong("score/leaderboard_b", 0));
	}

	@Test
	public void achievementProgressSetsStepsOrUnlocksWithOneToastPerUpdate() {
		games.setToastsEnabled(true);
		games.setPopUpLocation("BOTTOM_CENTER");
		// Collector has ten steps, shown as 5/10, so progress 45 gives 5 steps (4.5 rounded up).
		// The next test turns 20 into 2 steps and 50 into 5.
		games.updateAchievementProgress("achievement_collector", 45);
		// The update waits for sign-in, and so does its toast.
		assertEquals(0, ShadowToast.shownToastCount());
		backFromSignIn();
		assertEquals(5, service.getInt("steps/achievement_collector", 0));
		assertEquals("Collector(5/10)", ShadowToast.getTextOfLatestToast());
		// BOTTOM_CENTER puts the toast at Gravity.BOTTOM, and the location applies to toasts shown
		// after it is set.
		assertEquals(Gravity.BOTTOM, ShadowToast.getLatestToast().getGravity());

		games.updateAchievementProgress("achievement_first_win", 50);
		// For this achievement, progress below 100 unlocks nothing but still shows a toast, which
		// is why three toasts are counted in all.
		assertFalse(service.contains("unlocked/achievement_first_win"));
		games.setPopUpLocation("TOP_CENTER");
		games.updateAchievementProgress("achievement_first_win", 100);
		assertTrue(service.getBoolean("unlocked/achievement_first_win", false));
		assertEquals("First Win", ShadowToast.getTextOfLatestToast());
		assertEquals(Gravity.TOP, ShadowToast.getLatestToast().getGravity());
		assertEquals(3, ShadowToast.shownToastCount());

		controller.pause();
		// After pause the client is not signed in, so an achievement it does not know triggers a
		// load that fails. A second unknown update loads again rather than giving up after the
		// failure.
		games.updateAchievementProgress("achievement_unknown", 10);
		TestPlayer.idle();
		games.updateAchievementProgress("achievement_unknown", 20);
		TestPlayer.idle();
		assertEquals("an unknown achievement loads them again, also after a failed load", 2,
				logged("GSGameServices-GooglePlay", "Error loading achievements: Not signed in"));

		games.resetAchievements();
		// Reset is only logged here; the five recorded steps of Collector stay.
		assertEquals(1, logged("GSGameServices-GooglePlay", "resetAchievements()"));
		assertEquals(5, service.getInt("steps/achievement_collector", 0));
	}

	@Test
	public void anUnknownAchievementStaysQueuedWithoutEndlessReloads() {
		backFromSignIn();
		// achievement_colector is not in the loaded list, and it must not block the known update
		// that follows it.
		games.updateAchievementProgress("achievement_colector", 50);
		games.updateAchievementProgress("achievement_collector", 20);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// At most 20 tasks are run, so reloads that kept posting themselves would leave the looper
		// busy and fail the next assert.
		for (int i = 0; i < 20 && !looper.isIdle(); i++) looper.runOneTask();
		assertTrue("the main looper settles", looper.isIdle());
		assertEquals(2, service.getInt("steps/achievement_collector", 0));
		games.updateAchievementProgress("achievement_collector", 50);
		// Raising progress to 50 moves Collector from 2 steps to 5.
		assertEquals(5, service.getInt("steps/achievement_collector", 0));
	}

	@Test
	public void resolvingAConnectionFailureStartsItRetriesOrShowsTheError() {
		// A one-element array lets the anonymous callback count connections, since it can only
		// capture effectively final locals.
		final int[] connections = { 0 };
		GoogleApiClient client = new GoogleApiClient.Builder(player).addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
			public void onConnected(Bundle connectionHint) {
				connections[0]++;
			}

			public void onConnectionSuspended(int cause) {
			}
		}).build();
		shadowOf(player).getNextStartedActivityForResult();

		// Without a resolution intent nothing can be started, so the helper answers false and
		// shows the given message in a dialog.
		assertFalse(BaseGameUtils.resolveConnectionFailure(player, client,
				new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, null), 7, "no sign-in"));
		assertEquals("no sign-in", dialogMessage());

		// With activity checks on, starting an intent that nothing resolves throws. The helper
		// then answers false and connects the client again, which shows once idle has run
		// onConnected.
		shadowOf(player.getApplication()).checkActivities(true);
		assertFalse(BaseGameUtils.resolveConnectionFailure(player, client,
				new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, new Intent("example.SIGN_IN")), 7, "no sign-in"));
		TestPlayer.idle();
		assertEquals("connected again", 1, connections[0]);

		shadowOf(player.getApplication()).checkActivities(false);
		// With checks off the resolution starts, the helper answers true, and the request code
		// passed in, 7, is the one used.
		assertTrue(BaseGameUtils.resolveConnectionFailure(player, client,
				new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, new Intent("example.SIGN_IN")), 7, "no sign-in"));
		assertEquals(7, shadowOf(player).getNextStartedActivityForResult().requestCode);

	}
}
