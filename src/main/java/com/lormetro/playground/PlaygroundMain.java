/*
 * Configures the game activity by overriding hooks of its splash-screen parent: game size,
 * orientation, analytics forwarding, and the IDs and keys given to ad, offer, social and licensing
 * services. Most getters pick their value from the inherited storeType and isFreeVersion, so one
 * build can serve several stores in a free or paid edition. Store type 1 alone gets the Google
 * licensing values, the Facebook ID and Tapjoy level tracking, while store type 0 alone reports
 * achievements and leaderboards. Getters with no value for a store return an empty string, or null
 * for the salt and consumables.
 */
package com.lormetro.playground;

import android.os.Bundle;
import android.util.Log;

import com.tapjoy.TapjoyConnect;

import java.util.ArrayList;

public class PlaygroundMain extends SplashScreenActivity
{
	private static final String LOG_TAG = "PlaygroundMain";

	public PlaygroundMain() {
	}
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // copy whatever custom things you want to do here
    }

	// ------------------------------------------------------------------------
	// Change these numbers to match the width and height you want your game to
	// run at.
	// ------------------------------------------------------------------------
	@Override
	public int getGameWidth()
    {
    	return 960;
    }
    @Override
    public int getGameHeight()
    {
    	return 640;
    }
    
    @Override
    public void logEvent(String event, String[] names, String[] values)
    {
    	// TapJoy
    	if(isFreeVersion && (storeType == 1) && event.equals("Complete_Level")){
    		try{
    			Log.v(LOG_TAG, "TapJoy Complete_Level: " + values[0]);
	    		if(values[0].equals("0")){
	    			Log.v(LOG_TAG, "TapJoy Complete_Level. level 1");
	    			TapjoyConnect.getTapjoyConnectInstance().actionComplete("YOUR_TAPJOY_ACTION_ID_LEVEL_1");	
	    		}
	    		else if(values[0].equals("1")){
					Log.v(LOG_TAG, "TapJoy Complete_Level. level 2");
	    			TapjoyConnect.getTapjoyConnectInstance().actionComplete("YOUR_TAPJOY_ACTION_ID_LEVEL_2");	    			
	    		}
	    		else if(values[0].equals("2")){
					Log.v(LOG_TAG, "TapJoy Complete_Level. level 3");
	    			TapjoyConnect.getTapjoyConnectInstance().actionComplete("YOUR_TAPJOY_ACTION_ID_LEVEL_3");	    			
	    		}
	
    		}
    		catch(Exception e){
    			// A null or empty values array or a failing Tapjoy call ends up here, so the
    			// failure is only logged and never reaches the caller.
    			Log.v(LOG_TAG, "TapJoy fail.");
    		}
    	}
   	}    

    @Override
    protected String getFacebookID(){
		return (storeType == 1) ? ( 
     			isFreeVersion ?
    	      			"YOUR_FACEBOOK_APP_ID_FREE"
    	      			:
    	      			"YOUR_FACEBOOK_APP_ID_PAID"
					)
    				: "";        	
    }
    
    @Override
    protected String getTapjoyAppID(){
      // Unlike the other getters this ignores storeType, so a paid build gets the fixed value on
      // the right from any store.
      return (isFreeVersion ? "YOUR_TAPJOY_APP_ID" : "1337");
    }
           
    @Override
    protected String getTapjoySecretKey(){
		return (storeType == 1) ? ( 
    			isFreeVersion ?
    	      			"YOUR_TAPJOY_SECRET_KEY"
    	      			:
    	      			"Dummy"
				)
				: "";        	
    }

    @Override
    protected String getChartboostAppID(){
    	// Stores 0 and 1 share the free ID but have separate paid IDs; for example storeType 1
    	// with isFreeVersion false yields the STORE_1 paid string, and any other store yields an
    	// empty string.
    	return (storeType == 0) ? ( 
     			(isFreeVersion) ?
     					"YOUR_CHARTBOOST_APP_ID_FREE"
     					:
     					"YOUR_CHARTBOOST_APP_ID_PAID_STORE_0"
    				) 
    			: (storeType == 1) ? (	 
     			(isFreeVersion) ?
     					"YOUR_CHARTBOOST_APP_ID_FREE"
     					:
     					"YOUR_CHARTBOOST_APP_ID_PAID_STORE_1"
    				) 
					: "";        	
    }

    @Override
    protected String getChartboostSignature(){
        
    	// Chosen by the same store and edition rules as getChartboostAppID, so each store and
    	// edition gets a signature alongside its ID.
    	return (storeType == 0) ? ( 
       			(isFreeVersion) ?
     					"YOUR_CHARTBOOST_SIGNATURE_FREE"
     					:
     					"YOUR_CHARTBOOST_SIGNATURE_PAID_STORE_0"
    				) 
  				: (storeType == 1) ? ( 
       			(isFreeVersion) ?
     					"YOUR_CHARTBOOST_SIGNATURE_FREE"
     					:
     					"YOUR_CHARTBOOST_SIGNATURE_PAID_STORE_1"
    				)
					: "";        	
    }

    @Override
    protected byte[] getGoogleSalt(){
    	// You shouldn't just use the code here from the sample; produce your own original collection of bytes when implementing this.
    	return (storeType == 1) ? ( new byte[] 
    					{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }
		) : null;
    }

	@Override
    protected String getGooglePublicKey() {
    	return (storeType == 1) ? ( 
  			(isFreeVersion) ?
 					"YOUR_GOOGLE_PLAY_LICENSE_KEY_FREE"
 					:
 					"YOUR_GOOGLE_PLAY_LICENSE_KEY_PAID"
 			)
			: "";	
    }
	@Override
	protected ArrayList<String> getGoogleConsumables(){
    	return null;
	}
	
    @Override
    protected String getDisplayNotificationStr(){
    	return isFreeVersion ? "HDDisplayNotification" : "HDDDisplayNotification";
    }
    
	@Override
	protected Boolean hasAchievements(){
		// Both this and hasLeaderboards test for storeType 0 alone, so the two always agree.
		return (storeType == 0);
	}

	@Override
	protected Boolean hasLeaderboards(){
		return (storeType == 0); 
	}
	
    @Override
    protected int getOrientation(){
		return (android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    
	/**
	 * All three hasOffers getters return an empty string for every store and edition.
	 */
	@Override
	protected String hasOffersInstallID(){
		return "";
	}

	@Override
	protected String hasOffersAdvertiserID(){
		return "";
	}

	@Override
	protected String hasOffersConversionKey(){
		return "";
	}
}
