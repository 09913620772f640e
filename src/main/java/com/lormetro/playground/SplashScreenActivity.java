/*
 * Shows a non-cancelable splash dialog, styled and laid out from resources looked up by name,
 * before the parent activity's own setup runs, and removes it on destroy or whenever
 * removeSplashScreen is called.
 */
package com.lormetro.playground;

import android.app.Dialog;
import android.os.Bundle;

/**
 * Activity that shows a splash dialog while the game starts up.
 */
public class SplashScreenActivity extends PlaygroundActivity{
	@Override
    public void onCreate(Bundle savedInstanceState) {
		showSplashScreen();
        super.onCreate(savedInstanceState);
     }
	
	@Override
    protected void onDestroy() {
		removeSplashScreen();
		super.onDestroy();
	}
	
	@Override
	public void removeSplashScreen(){
		// The null check makes repeated removal harmless, while the parent's removeSplashScreen
		// still runs on every call.
		if(mSplashDialog != null) {
			mSplashDialog.dismiss();
			mSplashDialog = null;
		}
		super.removeSplashScreen();
	}
	
	protected void showSplashScreen(){
		int splashID = getResources().getIdentifier("SplashScreen", "style", getPackageName());
		assert(splashID != 0);
		int splashLayoutID = getResources().getIdentifier("splashscreen", "layout", getPackageName());
		assert(splashLayoutID != 0);
        mSplashDialog = new Dialog(this, splashID);
        mSplashDialog.setContentView(splashLayoutID);
        mSplashDialog.setCancelable(false);
        mSplashDialog.show();
	}

	protected Dialog mSplashDialog;
}
