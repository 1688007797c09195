/*
 * Supplies a fixed blue bar reading "Banner ad" as the banner for any format, built in
 * GSPlayerActivity.Instance; it loads nothing, so there is nothing to clean up.
 */
package com.welbelia.viewer;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.welbelia.common.GSPlayerActivity;
import com.welbelia.player.ad.base.GSBannerAdProvider;

/**
 * The viewer's banner provider: no ad network, its banner is a plain placeholder bar.
 */
public class GSBannerAdStub extends GSBannerAdProvider {
	@Override
	public View getBanner(int adFormat) {
		TextView banner = new TextView(GSPlayerActivity.Instance);
		banner.setText("Banner ad");
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(Color.WHITE);
		banner.setBackgroundColor(Color.rgb(0x30, 0x60, 0xA0));
		// The minimum height is 50 density-independent pixels scaled to the screen: density 2
		// gives 100 px.
		banner.setMinHeight((int) (50 * GSPlayerActivity.Instance.getResources().getDisplayMetrics().density));
		return banner;
	}

	@Override
	public void cleanupBanner() {
	}
}
