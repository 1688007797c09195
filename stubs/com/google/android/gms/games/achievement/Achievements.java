/*
 * Stand-in for Google Play services (sign-in and game services are not rebuilt): the achievements service. The game's achievements are this stand-in's own data, as the
 * service's console would hold them; steps and unlocks are kept per id.
 */
package com.google.android.gms.games.achievement;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Arrays;
import java.util.List;

public class Achievements {
	public interface LoadAchievementsResult {
		Status getStatus();
		AchievementBuffer getAchievements();
		void release();
	}

	private static final List<Achievement> CONSOLE = Arrays.asList(
			new Achievement("achievement_first_win", "First Win", Achievement.TYPE_STANDARD, 0),
			new Achievement("achievement_collector", "Collector", Achievement.TYPE_INCREMENTAL, 10));

	public Intent getAchievementsIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
	}

	public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
		final Status status = client.isConnected() ? new Status(0, "OK") : new Status(4, "Not signed in");
		return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
			public Status getStatus() {
				return status;
			}

			public AchievementBuffer getAchievements() {
				return new AchievementBuffer(status.isSuccess() ? CONSOLE : Arrays.<Achievement>asList());
			}

			public void release() {
			}
		});
	}

	/**
	 * Sets the stored steps to numSteps even when that is lower than before, and never unlocks
	 * when the total is reached, unlike Play Games, where setSteps never lowers the count.
	 */
	public void setSteps(GoogleApiClient client, String id, int numSteps) {
		service(client).edit().putInt("steps/" + id, numSteps).commit();
	}

	public void unlock(GoogleApiClient client, String id) {
		service(client).edit().putBoolean("unlocked/" + id, true).commit();
	}

	static SharedPreferences service(GoogleApiClient client) {
		return client.getContext().getSharedPreferences(GoogleApiClient.STAND_IN_SERVICE, Context.MODE_PRIVATE);
	}
}
