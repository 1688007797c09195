/*
 * Stand-in for the Revmob SDK (ad services are not rebuilt): a banner view, a plain placeholder bar; show() shows it
 * and reports it displayed once Rm.init has had an app id; a tap on it is reported as a click.
 */
package rm.com.android.sdk.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;

public class RMBannerView extends TextView {
	private RmListener.Get _listener;

	public RMBannerView(Context context, RmListener.Get listener) {
		super(context);
		_listener = listener;
		setText("Revmob banner");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0x20, 0x80, 0x40));
		setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
		setVisibility(View.GONE);
	}

	public void show() {
		final boolean shown = Rm.isInitialized();
		if (shown) setVisibility(View.VISIBLE);
		final RmListener.Get listener = _listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null) return;
				if (shown) listener.onRmAdDisplayed();
				else listener.onRmAdFailed("Revmob has not been initialized with an app id");
			}
		});
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		final RmListener.Get listener = _listener;
		if (listener == null || !isShown()) return handled;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onRmAdClicked();
			}
		});
		return true;
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void release() {
		_listener = null;
	}
}
