package com.welbelia.common;

/**
 * A game service (sign-in, leaderboards, achievements) as the game and the player activity call it.
 */
public interface GameServiceProvider {
	void onPause();
	void onResume();
	/**
	 * GSGameWrapperActivity calls this once, right after creating the provider in onCreate.
	 */
	void initialize();
	boolean getIsServiceReady();
	void setPopUpLocation(String location);
	void setToastsEnabled(boolean enabled);
	void showLeaderboardsOverlay();
	void showAchievementsOverlay();
	void resetAchievements();
	void submitLeaderboardScore(String leaderboard, long score);
	void updateAchievementProgress(String achievement, float progress);
}
