/*
 * Receives a broadcast and turns it into a status-bar notification whose text and tag come from
 * the intent's extras. Tapping the notification starts an activity through the action string held
 * in mLauncher, and the icon and title come from mIcon and mAppName. Because each message can
 * carry its own tag, several notifications can coexist under the one shared notification ID.
 */
package com.lormetro.playground;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PlaygroundNotification extends BroadcastReceiver {
	private static final String LOG_TAG = "PlaygroundNotification";

	public PlaygroundNotification(){
		mLauncher = "NoLauncher";
		mIcon = -1;
		mAppName = "NoAppName";
	}

 	@Override  
    public void onReceive(Context context, Intent intent)   
    {      
		// Used when the intent has no extras; every notification without its own tag shares "1tag"
		// and so replaces the previous one.
		String notifyMessage = "Invalid Message";
		String notifyID = "1tag";

		Log.v(LOG_TAG, "onReceive, fire off notifications. " + intent.getAction());

        if (intent != null) {
            Bundle arguments = intent.getExtras();
    		if(arguments != null){
    			// A missing key keeps the default above.
    			notifyMessage = arguments.getString(notificationMessageStr, notifyMessage);    			
    			notifyID = arguments.getString(notificationTagId, notifyID);    			
    		}
        }
        Log.v(LOG_TAG, String.format("PlaygroundNotification: %d, %s, %s, %s, %s", mIcon, notifyID, notifyMessage, mLauncher, mAppName));

    		
		// mLauncher is used as an action, so the activity is resolved by intent filter; NEW_TASK
		// is needed to start it from outside an activity, and CLEAR_TOP drops activities stacked
		// above an existing instance.
		Intent launchGame = new Intent(mLauncher);
		launchGame.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		launchGame.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launchGame.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);	
    	
        // setup like a status bar notification
    	
    	// Get the notification manager, include tag and set the ID    			
		NotificationManager notifManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(mIcon, mAppName, System.currentTimeMillis());
    	        
		PendingIntent pi = PendingIntent.getActivity(context, 0, launchGame, 0);
		notification.setLatestEventInfo(context, mAppName, notifyMessage, pi);
			              
        // The ID is fixed, so the tag alone tells notifications apart; a second
        // notification with the same tag replaces the first.
        notifManager.notify(notifyID, PlaygroundView.LOCAL_NOTIFICATION_ID, notification);
    }
 

 	/**
 	 * These three keep the constructor's defaults unless a subclass or other code in the package
 	 * assigns them before a broadcast arrives.
 	 */
 	protected String mAppName;
 	protected String mLauncher;	
 	protected int mIcon;
 	
 	private final String notificationMessageStr = "notificationMessage";
 	private final String notificationTagId = "notificationTag";
}
