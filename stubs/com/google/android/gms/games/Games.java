/*
 * Stand-in for Google Play services (sign-in and game services are not rebuilt): the games API, its leaderboards and achievements. Scores are kept per leaderboard, in the
 * same place as the achievements' steps.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;

public final class Games {
	public static final String API = "games";
	public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

	public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
	public static final Achievements Achievements = new Achievements();

	public static final class LeaderboardsApi {
		public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
		}

		public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			// Overwrites with the last score; the service keeps the best.
			client.getContext().getSharedPreferences(GoogleApiClient.STAND_IN_SERVICE, Context.MODE_PRIVATE).edit()
					.putLong("score/" + leaderboardId, score).commit();
		}
	}
}
