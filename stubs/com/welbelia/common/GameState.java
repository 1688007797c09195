/*
 * Stand-in for the bridge to the game engine's core, which is not part of these sources and is not
 * rebuilt here. It holds only the members that the player's code calls.
 */
package com.welbelia.common;

import android.util.Log;

import java.util.Arrays;

public class GameState {
	/** False until the game has loaded. */
	public static boolean hasInitialized = false;

	/** The ad consent that the game holds, set by the game's side; -1 until then. */
	public static int privateDataConsentForAds = -1;

	public static int GetPrivateDataConsentForAds(long luaState) {
		return privateDataConsentForAds;
	}

	/** Hands an event and its values to the game; the stand-in writes them to the log. */
	public static void RaiseExternalEvent(long luaState, String eventName, String[] values, int count) {
		Log.i("GameState", "RaiseExternalEvent " + eventName + " " + Arrays.toString(Arrays.copyOf(values, count)));
	}
}
