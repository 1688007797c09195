/*
 * Stand-in for Google Play services (sign-in and game services are not rebuilt): the achievements that a load answers.
 */
package com.google.android.gms.games.achievement;

import java.util.List;

public final class AchievementBuffer {
	private final List<Achievement> _achievements;

	AchievementBuffer(List<Achievement> achievements) {
		_achievements = achievements;
	}

	public int getCount() {
		return _achievements.size();
	}

	public Achievement get(int position) {
		return _achievements.get(position);
	}
}
