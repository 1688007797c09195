/*
 * Stand-in for Google Play services (sign-in and game services are not rebuilt): an achievement as the game's console defines it.
 */
package com.google.android.gms.games.achievement;

public final class Achievement {
	public static final int TYPE_STANDARD = 0;
	public static final int TYPE_INCREMENTAL = 1;

	private final String _id;
	private final String _name;
	private final int _type;
	private final int _totalSteps;

	Achievement(String id, String name, int type, int totalSteps) {
		_id = id;
		_name = name;
		_type = type;
		_totalSteps = totalSteps;
	}

	public String getAchievementId() {
		return _id;
	}

	public String getName() {
		return _name;
	}

	public int getType() {
		return _type;
	}

	public int getTotalSteps() {
		return _totalSteps;
	}
}
