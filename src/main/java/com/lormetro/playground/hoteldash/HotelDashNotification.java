package com.lormetro.playground.hoteldash;

import android.content.Context;
import android.content.Intent;

import com.lormetro.playground.PlaygroundNotification;

/**
 * 
 * Handles setting the local notification parameters and relaying the message
 * Intent to the library to deal with
 *
 */
public class HotelDashNotification extends PlaygroundNotification {
	
	@Override
	public void onReceive(Context context,Intent intent) {
		mLauncher = "HDLaunch";
		mIcon = R.drawable.icon;
		mAppName = context.getString(R.string.app_name);
		super.onReceive(context, intent);
	}

}
