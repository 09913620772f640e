/*
 * Starts the deluxe edition through the shared PlaygroundMain startup, then starts the deluxe ADM
 * message service when allowed.
 */
package com.lormetro.playground.hoteldashdeluxe;

import android.content.Intent;
import android.os.Bundle;

import com.lormetro.playground.PlaygroundMain;

public class HotelDash extends PlaygroundMain {
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Cleared before super.onCreate so the inherited startup treats this build as the paid
		// edition.
		isFreeVersion = false;
		super.onCreate(savedInstanceState);
		
		// ADM service startup
		if (storeType == 0 && ADMAvailable) {
			// Runs only when the inherited storeType is 0 and ADMAvailable is true.
			startService(new Intent(this, HotelDashADMMessageHandler.class));
		}
				
	}	
}
