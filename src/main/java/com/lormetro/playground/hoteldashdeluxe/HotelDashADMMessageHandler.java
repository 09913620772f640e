/*
 * Handles ADM push messages for the deluxe edition. Each message sets the "HDDLaunch" launcher,
 * icon and app name, then passes the intent to the shared parent handler. The nested receiver
 * sends incoming messages to this service class.
 */
package com.lormetro.playground.hoteldashdeluxe;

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
			// "HDDLaunch" tells it apart from the free edition's "HDLaunch". All three fields must
			// be set before super.onMessage runs.
			mLauncher = "HDDLaunch";
			mIcon = R.drawable.icon;
			mAppName = context.getString(R.string.app_name);
		    super.onMessage(intent);
	 }
	    
	 public static class MessageAlertReceiver extends ADMMessageReceiver {
	   public MessageAlertReceiver() {
	     // Points ADMMessageReceiver at this package's handler, not the free edition's class of
	     // the same name.
	     super(HotelDashADMMessageHandler.class);
	     Log.v(LOG_TAG, "MessageAlertReceiver");
	   }
	 }

	@Override
	protected int getADMAppID() {
		// Deluxe ID; the free handler returns 15000.
		return 15001;
	}
}
