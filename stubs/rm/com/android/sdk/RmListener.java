/*
 * Stand-in for the Revmob SDK (ad services are not rebuilt): its listeners.
 */
package rm.com.android.sdk;

public final class RmListener {
	public interface Cache {
		void onRmAdReceived();
		void onRmAdNotReceived(String message);
	}

	public interface Show {
		void onRmAdDisplayed();
		void onRmAdFailed(String message);
		void onRmAdDismissed();
		void onRmAdClicked();
	}

	public interface Get extends Show {
	}

	public interface ShowRewardedVideo extends Show {
		void onRmRewardedVideoCompleted();
	}
}
