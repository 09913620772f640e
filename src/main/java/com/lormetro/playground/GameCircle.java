package com.lormetro.playground;

import android.util.Log;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.leaderboards.SubmitScoreResponse;

import java.util.EnumSet;

public class GameCircle
{
	private final PlaygroundActivity baseActivity;

	private static final String TAG = "Amazon - GameCircle";

	private boolean isConnected = false;
	private boolean isUserAuthenticated = false;

	// Constructor
	public GameCircle(PlaygroundActivity playgroundActivity)
	{
		// Store our base activity for later use.
		baseActivity = playgroundActivity;

		// Build a set of features we will be using out of amazon
		EnumSet<AmazonGamesFeature> myGameFeatures =
				EnumSet.noneOf(AmazonGamesFeature.class);

		// Only features the activity reports are requested, so clients for other features may be
		// unavailable later.
		if (playgroundActivity.hasAchievements())
		{
			myGameFeatures.add(AmazonGamesFeature.Achievements);
		}

		if (playgroundActivity.hasLeaderboards())
		{
			myGameFeatures.add(AmazonGamesFeature.Leaderboards);
		}

		// Initialize the library with the requested game features.
		Log.v(TAG, "Initializing AmazonGamesClient");
		// Readiness is reported asynchronously through PGAmazonGamesCallback, so the calls below
		// may find no instance yet.
		AmazonGamesClient.initialize(baseActivity, new PGAmazonGamesCallback(), myGameFeatures);
	}

	public void SubmitScore(String leaderboardID, int scoreValue)
	{
		Log.v(TAG, "SubmitScore(" + leaderboardID + ", " + scoreValue + ");");
		// Calls made before the client exists are dropped without being queued.
		if (AmazonGamesClient.getInstance() == null)
		{
			return;
		}

		LeaderboardsClient lbClient = AmazonGamesClient.getInstance().getLeaderboardsClient();

		// The score result is only logged by the callback, so a failed submission is never
		// retried.
		AGResponseHandle<SubmitScoreResponse> ghLead = lbClient.submitScore(leaderboardID, scoreValue);
		ghLead.setCallback(new PGScoreResponseCallback());
	}

	public void ShowLeaderboards()
	{
		Log.v(TAG, "ShowLeaderboards()");

		if (AmazonGamesClient.getInstance() == null)
		{
			return;
		}

		LeaderboardsClient lbClient = AmazonGamesClient.getInstance().getLeaderboardsClient();

		lbClient.showLeaderboardsOverlay();
	}

	public void ShowLeaderboard(String leaderboardID)
	{
		Log.v(TAG, "ShowLeaderboards()");

		if (AmazonGamesClient.getInstance() == null)
		{
			return;
		}

		LeaderboardsClient lbClient = AmazonGamesClient.getInstance().getLeaderboardsClient();

		lbClient.showLeaderboardsOverlay(leaderboardID);
	}

	public void SubmitAchievement(String achievementID, float achievementValue)
	{
		Log.v(TAG, "SubmitAchievement(" + achievementID + ", " + achievementValue + ");");

		if (AmazonGamesClient.getInstance() == null)
		{
			return;
		}

		AchievementsClient acClient = AmazonGamesClient.getInstance().getAchievementsClient();
		
		// The value is passed straight to updateProgress unchanged.
		AGResponseHandle<UpdateProgressResponse> ghAch = acClient.updateProgress(achievementID, achievementValue);

		ghAch.setCallback(new PGProgressResponseCallback());
	}

	public void ShowAchievements()
	{
		Log.v(TAG, "ShowAchievements()");

		if (AmazonGamesClient.getInstance() == null)
		{
			return;
		}

		AchievementsClient acClient = AmazonGamesClient.getInstance().getAchievementsClient();
		
		acClient.showAchievementsOverlay();
	}

	public void ResetAchievements()
	{
		// Resetting achievements is no longer available, so this only logs.
		Log.v(TAG, "ResetAchievements() - No longer supported. Doing nothing.");
	}

	/**
	 * Both checks read only whether the client is initialized; the isConnected and
	 * isUserAuthenticated fields set by the callbacks are never read.
	 */
	public boolean IsConnected()
	{
		return AmazonGamesClient.isInitialized();
	}

	public boolean IsUserAuthenticated() 
	{
		return AmazonGamesClient.isInitialized();
	}

	// **** Callback Handers
	public class PGAmazonGamesCallback implements AmazonGamesCallback
	{
		@Override
		public void onServiceReady(AmazonGamesClient gameClient) 
		{
			// Your "features" are available they can be used
			Log.v(TAG, "PGAmazonGamesCallback - onServiceReady");    

			// Both flags are written on callbacks but never read back in this class.
			isConnected = true;
			isUserAuthenticated = true;
		}

		@Override
		public void onServiceNotReady(AmazonGamesStatus status) 
		{
			// They are not. Your "features" cannot be used
			// Get the reason and trigger application behavior. Normally this will be because the Android
			// device does not have a local account setup. Codify or localize the reasons for the user.
			// The possible constants are:
			//
			// CANNOT_INITIALIZE The account is not valid. Cannot init services
			// INITIALIZING Service is initializing
			// NOT_AUTHORIZED One or more features not authorized
			// NOT_AUTHENTICATED User not authenticated
			// SERVICE_CONNECTED Already connected
			// UNKNOWN_FAILURE General failure to init services
			//

			switch (status)
			{
				case CANNOT_INITIALIZE:
					isConnected = false;
					isUserAuthenticated = false;
					Log.v(TAG, "PGAmazonGamesCallback - onServiceNotReady - CANNOT_INITIALIZE");
					break;

				case INITIALIZING:
					isConnected = false;
					isUserAuthenticated = false;
					Log.v(TAG, "PGAmazonGamesCallback - onServiceNotReady - INITIALIZING");
					break;

				// In these two cases the service counts as connected while the user is not yet
				// authenticated.
				case NOT_AUTHORIZED:
					isConnected = true;
					isUserAuthenticated = false;
					Log.v(TAG, "PGAmazonGamesCallback - onServiceNotReady - NOT_AUTHORIZED");
					break;

				case NOT_AUTHENTICATED:
					isConnected = true;
					isUserAuthenticated = false;
					Log.v(TAG, "PGAmazonGamesCallback - onServiceNotReady - NOT_AUTHENTICATED");
					break;

				case SERVICE_CONNECTED:
					isConnected = true;
					isUserAuthenticated = true;
					Log.v(TAG, "PGAmazonGamesCallback - onServiceNotReady - SERVICE_CONNECTED");
					break;

				default:
					isConnected = false;
					isUserAuthenticated = false;
					Log.v(TAG, "PGAmazonGamesCallback - onServiceNotReady - UNKOWN FAILURE" + status.toString());
					break;
			}
		}
	} // END PGAmazonGamesCallback

	public class PGProgressResponseCallback implements AGResponseCallback<UpdateProgressResponse>
	{
		@Override
		public void onComplete(UpdateProgressResponse result) 
		{
			if (result.isError())
			{
				Log.v(TAG, "PGProgressResponseCallback - onComplete - " + result.getError());    
			}
			else
			{
				Log.v(TAG, "PGProgressResponseCallback - onComplete - OK");    
			}
		}
	}

	public class PGScoreResponseCallback implements AGResponseCallback<SubmitScoreResponse>
	{
		@Override
		public void onComplete(SubmitScoreResponse result) 
		{
			if (result.isError())
			{
				Log.v(TAG, "PGScoreResponseCallback - onComplete - " + result.getError());    
			}
			else
			{
				Log.v(TAG, "PGScoreResponseCallback - onComplete - OK");    
			}
		}
	}
}
