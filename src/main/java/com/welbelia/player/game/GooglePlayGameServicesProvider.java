package com.welbelia.player.game;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.welbelia.common.GSPlayerActivity;
import com.welbelia.common.GameServiceProvider;
import com.welbelia.player.GSGameWrapperActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Supports Google Play Games Services
 */
public class GooglePlayGameServicesProvider implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, GameServiceProvider {
	
	//////////////////////////////////////////////////////////////////
    // Member Variables
    //////////////////////////////////////////////////////////////////
	
	protected static final String LOG_TAG = "GSGameServices-GooglePlay";
	
	/** Request code used to invoke sign in user interactions. */
	private static final int RC_SIGN_IN = 9001;
	
	/** Request code used for other intents. */
	private static final int RC_UNUSED = 5001;
	
	/**
	 * Built in initialize(); onPause, onResume and onConnectionSuspended use it without a null
	 * check, so initialize() must run before any of them.
	 */
	private GoogleApiClient mGoogleApiClient;
	
	//Toast data for Achievements
	private boolean showAchievementToast = false;
	private int toastGravity = Gravity.TOP;
	
	//Queue for Achievement and Leaderboard updates before the Google Play Games Services are ready.
	private List<AchievementUpdate> queuedAchievementUpdates = new ArrayList<AchievementUpdate>();
	private List<ScoreUpdate> queuedLeaderboardUpdates = new ArrayList<ScoreUpdate>();
	private Map<String, Achievement> gameAchievements = null;
	private boolean loadingAchievements = false;
	private Achievements.LoadAchievementsResult achievementResult = null;
	
	/**
     * True while a connection failure to Google Play Services is being resolved
     */
	private boolean mResolvingConnectionFailure = false;
	
	/**
     * Whether the sign in flow is started automatically on a connection failure.
     */
    private boolean mAutoStartSignInFlow = true;

	
	//////////////////////////////////////////////////////////////////
    // GameServiceProvider Implementation
    //////////////////////////////////////////////////////////////////
	
	@Override
	public void onPause() {
		// Disconnects only a live connection; onResume reconnects whatever the state.
		if (mGoogleApiClient.isConnected()) {
	    	Log.d(LOG_TAG, "onPause() - Disconnecting from Google Play");
		    mGoogleApiClient.disconnect();
		}
	}

	@Override
	public void onResume() {
    	Log.d(LOG_TAG, "onResume() - Reconnecting to Google Play");
        // When this connection completes, onConnected reloads the achievement map.
        mGoogleApiClient.connect();
	}
	
	/**
	 * Initialize the Google Play Games Services connection
	 */
	@Override
	public void initialize( ) {
		
		// The client reports to this object for both success and failure, so onConnected and
		// onConnectionFailed arrive here.
		mGoogleApiClient = setupGoogleApiClient();
        mGoogleApiClient.connect();

	}

	/**
	 * Check whether the user is logged into Google Play Games servies
	 * @return true if the user is signed into Google Play Games Services.
	 */
	@Override
	public boolean getIsServiceReady( ) {
		return isSignedIn();
	}
	
	/**
	 * Set the location of any toasts that appear when an achievement update is triggered
	 * @param location, "TOP_CENTER" or "BOTTOM_CENTER"
	 */
	@Override
	public void setPopUpLocation(String location) {
		// Any other value, null included, keeps the gravity already set.
		if( "BOTTOM_CENTER".equals(location) ) {
			this.toastGravity = Gravity.BOTTOM;
		} else if( "TOP_CENTER".equals(location) ) {
			this.toastGravity = Gravity.TOP;
		} else {
			Log.e(LOG_TAG, "popUpLocationFromString failed: name=" + location + ", reason=invalid name, defaulting to BOTTOM_CENTER");
		}
	}
	
	/**
	 * Toggle toasts that show up whenever an achievement gets unlocked or updates.
	 * @param enabled, true to enable toasts
	 */
	@Override
	public void setToastsEnabled(boolean enabled) {
		this.showAchievementToast = enabled;
	}
	
	/**
	 * Display Google Play Services Leaderboards
	 */
	@Override
	public void showLeaderboardsOverlay() {
		
		if(this.isSignedIn()) {
			GSPlayerActivity.Instance.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient), RC_UNUSED);
		} else {
			BaseGameUtils.makeSimpleDialog( GSPlayerActivity.Instance, "Leaderboards are currently not available. Please ensure that you are connected to the internet and logged in." ).show();
		}

	}
	
	/**
	 * Display Google Play Services Achievements
	 */
	@Override
	public void showAchievementsOverlay() {
		
		if(this.isSignedIn()) {
			GSPlayerActivity.Instance.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), RC_UNUSED);
		} else {
			BaseGameUtils.makeSimpleDialog( GSPlayerActivity.Instance, "Achievements are currently not available. Please ensure that you are connected to the internet and logged in." ).show();
		}

	}
	
	/**
	 * Resetting achievements is not supported; the call is only logged
	 */
	@Override
	public void resetAchievements() {
		Log.d(LOG_TAG, "resetAchievements()");
	}

	/**
	 * Submit a score to the specified Leaderboard
	 * @param leaderboard, the Google Play ID of the leaderboard
	 * @param score, the score to submit
	 */
	@Override
	public void submitLeaderboardScore(String leaderboard, long score) {
		// While not connected, scores are only queued; they are sent on the next submission that
		// finds the service ready, not on reconnect.
		if( !this.getIsServiceReady() ) {
			queuedLeaderboardUpdates.add(new ScoreUpdate(leaderboard, score));
		} else {
			// The queue drains from its end, so held scores go out newest first, all before the
			// current score.
			while(queuedLeaderboardUpdates.size() > 0 ) {
				int lastIndex = queuedLeaderboardUpdates.size()-1;
				ScoreUpdate scoreToSubmit = queuedLeaderboardUpdates.remove(lastIndex);
				Games.Leaderboards.submitScore(mGoogleApiClient, scoreToSubmit.leaderboard, scoreToSubmit.score);
			}
			Games.Leaderboards.submitScore(mGoogleApiClient, leaderboard, score);
		}
	}

	/**
	 * Update the progress of a specific Achievement
	 * @param achievement, the Google Play ID of a given Achievement
	 * @param progress, the % complete, between 0 and 100 
	 */
	@Override
	public void updateAchievementProgress(String achievement, float progress) {
		
		// Every update is queued first; pushAchievementUpdate removes it only once its id is in
		// the loaded map, so updates made before the first load wait in the queue.
		synchronized(queuedAchievementUpdates) {
			this.queuedAchievementUpdates.add(new AchievementUpdate(achievement, progress));
		}
		
		this.pushAchievementUpdate();
	}
	
	
	//////////////////////////////////////////////////////////////////
    // Internal Methods
    //////////////////////////////////////////////////////////////////
	
	/**
	 * Display an achievement update as a Toast
	 * @param toastText, the text of the Achievement name
	 */
	private void showAchievementToast(String toastText) {
		
		 Toast toast = Toast.makeText(GSPlayerActivity.Instance, toastText, Toast.LENGTH_LONG);
	     toast.show();
	        
	}
	
	/**
	 * Load all Achievements from Google Play Games Services
	 */
	private void loadAchievements() {
		
		// Only one load runs at a time; a call during a load is dropped, and the queue is pushed
		// again when that load succeeds.
		if(!this.loadingAchievements) {
			
			this.loadingAchievements = true;
			
			// The stored Achievement objects come from the previous result's buffer, so the map is
			// emptied before that result is released.
			if(this.achievementResult != null) {
				this.gameAchievements.clear();
				this.achievementResult.release();
			}
				
			// true forces a fresh load from the server rather than cached data.
			PendingResult<Achievements.LoadAchievementsResult> result = Games.Achievements.load( this.mGoogleApiClient, true );
			final GooglePlayGameServicesProvider provider = this;
			
			result.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
				
				@Override
				public void onResult(Achievements.LoadAchievementsResult aResult) {
					Status status = aResult.getStatus();
					// A failed load leaves the map as it stood, empty after a reload, so queued
					// updates wait for a later push to start another load.
					if (!status.isSuccess()) {
						Log.e(LOG_TAG, "Error loading achievements: " + status.getStatusMessage());
						aResult.release();
					} else {
						if (provider.gameAchievements == null) provider.gameAchievements = new HashMap<String, Achievement>();
						AchievementBuffer aBuff = aResult.getAchievements();
						int bufSize = aBuff.getCount();
						for (int i = 0; i < bufSize; i++) {
							Achievement ach = aBuff.get(i);
							provider.gameAchievements.put(ach.getAchievementId(), ach);
						}
						// Kept unreleased because the map entries are read from this result's
						// buffer.
						provider.achievementResult = aResult;
						provider.pushAchievementUpdate();
					}
					// Reset after the push, so that an id still unknown starts no further reload.
					provider.loadingAchievements = false;
				}
			});
		}
		
	}
	
	
	/**
	 * Applies each queued update whose id is in the map and removes it; does nothing until a load
	 * has succeeded. An unknown id keeps its update queued and starts a reload, which pushes again
	 * when it finishes.
	 */
	private void pushAchievementUpdate() {
    	
    	if(this.gameAchievements != null) {
    		
    		boolean failedUpdate = false;
    		
    		Iterator<AchievementUpdate> it = queuedAchievementUpdates.iterator();
			while (it.hasNext())
			{
				AchievementUpdate achievement = it.next();
				
				Achievement config = this.gameAchievements.get(achievement.achievement);
				
				if(config != null) {
					
					int stepProgress = 0;
					
					// Percent becomes steps, rounded: 30% of 5 steps is 1.5, sent as 2.
					if(config.getType() == Achievement.TYPE_INCREMENTAL) {
						int totalProgress = config.getTotalSteps();
						float percentComplete = achievement.progress / 100.0f;
						stepProgress = Math.round(percentComplete * totalProgress);
						Games.Achievements.setSteps( this.mGoogleApiClient, achievement.achievement, stepProgress );
					} else {
						// Standard achievements unlock only at exactly 100; lower progress is
						// still removed from the queue without any call.
						if(achievement.progress == 100) {
							Games.Achievements.unlock( this.mGoogleApiClient, achievement.achievement );
						}
					}
					
					if( this.showAchievementToast ) {
						String toastText = config.getName();
						if(config.getType() == Achievement.TYPE_INCREMENTAL) {
							toastText += "(" + stepProgress + "/" + config.getTotalSteps() + ")";
						}
						
						Toast toast = Toast.makeText(GSGameWrapperActivity.Instance, toastText, Toast.LENGTH_SHORT );
						toast.setGravity(toastGravity, 0, 0);
						toast.show();	        
					}
					it.remove();
					
				} else {
					failedUpdate = true;
				}
				
			}

			if(failedUpdate) {
				// One reload covers all ids that were not found.
				this.loadAchievements();
			}
    	}
    	
	}

	/**
	 * Check whether the user is logged into Google Play Games servies
	 * @return true if the user is signed into Google Play Games Services.
	 */
	private boolean isSignedIn() {
		// A connected client counts as signed in; no separate account check is made.
		return (mGoogleApiClient != null && mGoogleApiClient.isConnected());
	}
	
	/**
	 * Build a Google API Client connection to Google Play Games services
	 */
	private GoogleApiClient setupGoogleApiClient() {
		
		 return new GoogleApiClient.Builder(GSPlayerActivity.Instance)
	        .addConnectionCallbacks(this)
	        .addOnConnectionFailedListener(this)
	        .addApi(Games.API).addScope(Games.SCOPE_GAMES)
	        .build();
    	
	}
	
	
	/////////////////////////////////////
    // ConnectionCallbacks
    ////////////////////////////////////
	
	@Override
    public void onConnected( Bundle connectionHint ) {
    	Log.d( LOG_TAG, "onConnected(): Connected to Google API server, let's ask for login." );
    	loadAchievements();
    }

    @Override
    public void onConnectionSuspended(int cause) {
    	Log.d( LOG_TAG, "onConnectionSuspended(): attempting to connect" );
		mGoogleApiClient.connect();
    }
    
    /////////////////////////////////////
    // OnConnectionFailedListener
    ////////////////////////////////////

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.d( LOG_TAG, "onConnectionFailed(): attempting to resolve" );
        // While a resolution is in progress, further failures are only logged.
        if( mResolvingConnectionFailure) {
        	Log.d( LOG_TAG, "onConnectionFailed(): already resolving" );
        } else if( mAutoStartSignInFlow) {
        	// Cleared first, so the automatic sign-in flow starts at most once for this provider.
        	mAutoStartSignInFlow = false;
    		mResolvingConnectionFailure = BaseGameUtils.resolveConnectionFailure(GSGameWrapperActivity.Instance,
          	    mGoogleApiClient, connectionResult,
           	    RC_SIGN_IN, "There was an error signing in.");
        }
	}
	
	
	/**
	 * Wrapper class for tracking the progress of individual achievements
	 */
	private class AchievementUpdate {
		public String achievement;
		public Float progress;
		
		public AchievementUpdate(String l, Float p) {
			this.achievement = l;
			this.progress = p;
		}
	}
	
	
	/**
	 * Wrapper class for tracking scores to submit
	 */
	private class ScoreUpdate {
		public String leaderboard;
		public Long score;
		
		public ScoreUpdate(String l, Long s) {
			this.leaderboard = l;
			this.score = s;
		}
	}
	
}
