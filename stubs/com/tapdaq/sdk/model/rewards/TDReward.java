/*
 * Stand-in for the Tapdaq SDK (ad services are not rebuilt): a reward earned by watching a rewarded video.
 */
package com.tapdaq.sdk.model.rewards;

public class TDReward {
	private final int _value;

	public TDReward(int value) {
		_value = value;
	}

	public int getValue() {
		return _value;
	}
}
