/*
 * Starts the free edition through the shared PlaygroundMain startup, then starts the ADM message
 * service when allowed.
 */
package com.lormetro.playground.hoteldash;

import android.content.Intent;
import android.os.Bundle;

import com.lormetro.playground.PlaygroundMain;

public class HotelDash extends PlaygroundMain {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the inherited startup already sees the free flag.
		isFreeVersion = true;
		super.onCreate(savedInstanceState);

		// ADM service startup
		if (storeType == 0 && ADMAvailable) {
			// Runs only when the inherited storeType is 0 and ADMAvailable is true.
			startService(new Intent(this, HotelDashADMMessageHandler.class));
		}

	}
}
