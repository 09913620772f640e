/*
 * Handles ADM push messages for the free edition. Each message sets the launcher name, icon and
 * app name, then passes the intent to the shared parent handler. The nested receiver sends
 * incoming messages to this service class.
 */
package com.lormetro.playground.hoteldash;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageReceiver;
import com.lormetro.playground.PlaygroundADMMessageHandler;

public class HotelDashADMMessageHandler extends PlaygroundADMMessageHandler {
	private static final String LOG_TAG = "HotelDashADMMessageHandler";
	
	 public HotelDashADMMessageHandler() {
		 super(HotelDashADMMessageHandler.class.getName());
		 Log.v(LOG_TAG, "HotelDashADMMessageHandler()");
	 }
	 
	 public HotelDashADMMessageHandler(final String className) {
		 super(className);
	     Log.v(LOG_TAG, "HotelDashADMMessageHandler(final String className)");
	}
	 
	 @Override
	    protected void onMessage(final Intent intent) {
		 	Context context = getApplicationContext();
			Log.v(LOG_TAG, "Got a message!");
			// All three fields are set before super.onMessage so they are in place when the parent
			// handles the intent.
			mLauncher = "HDLaunch";
			mIcon = R.drawable.icon;
			mAppName = context.getString(R.string.app_name);
		    super.onMessage(intent);
	 }
	    
	 /**
	  * Passing this class to ADMMessageReceiver makes messages arrive at
	  * HotelDashADMMessageHandler's onMessage.
	  */
	 public static class MessageAlertReceiver extends ADMMessageReceiver {
	   public MessageAlertReceiver() {
	     super(HotelDashADMMessageHandler.class);
	     Log.v(LOG_TAG, "MessageAlertReceiver");
	   }
	 }
	 
	@Override
	protected int getADMAppID() {
		// The free edition returns 15000 and the deluxe handler returns 15001, so the two editions
		// stay apart.
		return 15000;
	}
}
