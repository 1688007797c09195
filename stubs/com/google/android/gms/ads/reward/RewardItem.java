/*
 * Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt): a reward earned by watching
 * a rewarded video.
 */
package com.google.android.gms.ads.reward;

public class RewardItem {
	private final String _type;
	private final int _amount;

	RewardItem(String type, int amount) {
		_type = type;
		_amount = amount;
	}

	public String getType() {
		return _type;
	}

	public int getAmount() {
		return _amount;
	}
}
