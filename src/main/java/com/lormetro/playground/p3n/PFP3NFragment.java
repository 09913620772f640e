/*
 * Hosts an ad page in a WebView inside a FrameLayout that either fills the screen height or, for
 * banner request types, forms a short strip pinned to the bottom. The request type and margins
 * must be set before onCreateView, which reads them to size and place the frame. HTML may arrive
 * before or after the view exists: loadHTMLAndBaseURL stores it and loads at once if the WebView
 * exists, and onCreateView loads stored content when both strings are non-empty. Page navigations
 * whose URL contains "close", "click" or "moregames" are turned into P3NActionListener calls
 * instead of loads.
 */
package com.lormetro.playground.p3n;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class PFP3NFragment extends Fragment {

	private static final String LOG_TAG = "PFP3NFragment";
	private static final double MINIMUM_TABLET_SCREEN_SIZE = 6.0;
	/**
	 * Banner strip height in density-independent units, converted to pixels in onCreateView.
	 */
	private static final int ANNOUNCEMENT_SLOT_VIEW_HEIGHT = 72;
	
	private WebView mWebView;
	private P3NActionListener mActionListener=null;
	private String mHTMLToDisplay=null;
	private String mBaseURL=null;
	private String mRequestType=null;
	/**
	 * These margins are added on top of the computed bottom placement, not used in place of it.
	 */
	private int mBannerAdLeftMargin=0;
	private int mBannerAdTopMargin=0;
	private int mBannerAdRightMargin=0;
	private int mBannerAdBottomMargin=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		Log.d(LOG_TAG, "PFP3NFragment::onCreateView called" );
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		Log.d(LOG_TAG, "PFP3NFragment::requestType = "+mRequestType );
		
		WindowManager wm = getActivity().getWindowManager();
		Display display = wm.getDefaultDisplay();
		
		if ( display == null ) {
			Log.e( LOG_TAG, "Could not determine screen width because the Display is null" );
		}
		
		DisplayMetrics outMetrics = new DisplayMetrics();
    	display.getMetrics(outMetrics);
    	int screen_width = outMetrics.widthPixels;
    	int screen_height = outMetrics.heightPixels;
    	int screen_width_dpi = outMetrics.widthPixels / outMetrics.densityDpi;
    	int screen_height_dpi = outMetrics.heightPixels / outMetrics.densityDpi;

    	int viewHeight = screen_height;
    	
    	// Converts the strip height to pixels; for example, density 3.0 gives 72 * 3.0 = 216 px,
    	// and the cast drops any fraction.
    	final int announcementSlotViewHeight = (int)(ANNOUNCEMENT_SLOT_VIEW_HEIGHT * outMetrics.density);
    	// mRequestType must be non-null here. Only "banner" and "bannerNoBtn" use the strip; every
    	// other type keeps the full screen height.
    	if ( mRequestType.compareTo("banner") == 0 || mRequestType.compareTo("bannerNoBtn") == 0 ) {
            viewHeight = announcementSlotViewHeight;
    	}
    	
		FrameLayout layout = new FrameLayout(inflater.getContext());
		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.WRAP_CONTENT, viewHeight );
		
	    Log.d(LOG_TAG, "density :"+outMetrics.density);
	    Log.d(LOG_TAG, "density dpi :"+outMetrics.densityDpi);
		Log.d(LOG_TAG, "width pix :"+outMetrics.widthPixels);
		Log.d(LOG_TAG, "xdpi :"+outMetrics.xdpi);
		Log.d(LOG_TAG, "ydpi :"+outMetrics.ydpi);
		
		Log.d(LOG_TAG, "PFP3NFragment::viewHeight = "+viewHeight );
		Log.d(LOG_TAG, "PFP3NFragment::screenWidthPx = "+screen_width );
		Log.d(LOG_TAG, "PFP3NFragment::screenHeightPx = "+screen_height );

		final int bottom_left_margin = 0 + mBannerAdLeftMargin; 
		// Pushes the frame down so its bottom meets the screen bottom: a 1920 px screen with a 216
		// px strip gives 1704 plus the caller's top margin, while a full-height view gives 0.
		final int bottom_top_margin = (screen_height - viewHeight) + mBannerAdTopMargin;
		final int bottom_right_margin = 0 + mBannerAdRightMargin;
		final int bottom_bottom_margin = 0 + mBannerAdBottomMargin;
		frameLayoutParams.setMargins(bottom_left_margin,bottom_top_margin,bottom_right_margin,bottom_bottom_margin);
		
		layout.setLayoutParams(frameLayoutParams);
		
		mWebView = new WebView(inflater.getContext());
		
		LinearLayout.LayoutParams webviewParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		
		mWebView.setLayoutParams(webviewParams);
		ViewGroup.LayoutParams wvParams = mWebView.getLayoutParams(); 
		// Replaces the wrap-content height on the params object just set, so the web view takes
		// the same height as the frame.
		wvParams.height = viewHeight;
		
	    mWebView.setWebViewClient(new WebViewClient() { 
	    
	        // Checks run in order, so a URL containing both "close" and "click" counts as a close.
	        // A matched URL returns true and is consumed even when no listener is set; any other
	        // URL returns false and the WebView loads it.
	        public boolean shouldOverrideUrlLoading(WebView webView, String url) { 
	        	
	        	boolean processed = false;
	        	
	        	if(url.contains("close")) {
	        		if(mActionListener!=null){
	        			Log.d(LOG_TAG, "Close Requested");
	        			mActionListener.onCloseRequested();
	        		}
	        		processed = true;
	        		
	        	} else if	(url.contains("click")) {
	        		if(mActionListener!=null){
	        			Log.d(LOG_TAG, "Click url: "+url);
	        			// The store code is fixed to "play"; the controller fetches this URL in
	        			// the background and turns the reply into a market link.
	        			mActionListener.onAppDetailRequested( url, "play" );
	        		}
	        		processed = true;
	            } else if (url.contains("moregames")) {
	            	if(mActionListener!=null){
	            		Log.d(LOG_TAG, "More Games button: ");
	            		mActionListener.onMoreGamesButtonPressed();
	            	}
	            	processed = true;
	            }
	        	
	        	return processed;
	        } 
	    } );
	    
	    layout.addView( mWebView );
	    
	    // When either string is missing, both are cleared, so the page shows only after a later
	    // loadHTMLAndBaseURL supplies them together.
	    if ( mWebView == null || mHTMLToDisplay == null || mHTMLToDisplay.isEmpty() || mBaseURL == null || mBaseURL.isEmpty() ) {
	    	if ( mWebView == null ) {
	    		Log.d( LOG_TAG, "Could not load html because web view is null, will be loaded in loadHTMLAndBaseURL" );
	    	} else {
	    		Log.d( LOG_TAG, "Could not load html as is not valid, will be loaded in loadHTMLAndBaseURL. " +
	    						"mHTMLToDisplay: "       + mHTMLToDisplay +
	    						", mBaseURL: " + mBaseURL);
	    	}
	    	
	    	mHTMLToDisplay = null;
	    	mBaseURL = null;
	    }
	    else {
        mWebView.loadDataWithBaseURL( mBaseURL, mHTMLToDisplay, "text/html", null, null);

	      // Sets an ARGB background with zero or near-zero alpha, chosen by platform level, so the
	      // page draws over the app behind it.
	      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) mWebView.setBackgroundColor(0x01000000);
	      else mWebView.setBackgroundColor(0x00000000);
	    }
		
		return layout;		
	}

    @Override
	public void onResume() {
		super.onResume();
		 
		// Depends on onCreateView having created mWebView.
		mWebView.requestFocus();
	}
	@Override

	public void onPause() {
		
		super.onPause();
	    
	}
	
	public interface P3NActionListener {
		public void onCloseRequested();
		public void onMoreGamesButtonPressed();
		public void onAppDetailRequested(String app_tag_string, String store_code);
	}
	
	public void setActionListener(P3NActionListener actionListener) {
		mActionListener = actionListener;
    }
	
	/**
	 * Storing both values first lets onCreateView load them if the view is created later; the
	 * controller posts this call to the main thread.
	 */
	public void loadHTMLAndBaseURL(String html_to_load, String base_to_load) {
		mBaseURL=base_to_load;		
		mHTMLToDisplay=html_to_load;
		Log.d(LOG_TAG, "Setting HTML string and base url from native call" );

		if ( mWebView == null ) {
    		Log.d( LOG_TAG, "Could not load html because the web view is null" );
    	} else {
	        mWebView.loadDataWithBaseURL( mBaseURL, mHTMLToDisplay, "text/html", null, null);
	
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) mWebView.setBackgroundColor(0x01000000);
     else mWebView.setBackgroundColor(0x00000000);
      }
	}

	/**
	 * Nulling the stored strings stops a re-created view from reloading the old page; loading
	 * about:blank unloads the current one. Needs mWebView, so the view must have been created.
	 */
	public void clearHTML() {
		Log.d(LOG_TAG, "Clearing mBaseURL, mHTMLToDisplay, and unloading mWebView" );
		mBaseURL=null;		
		mHTMLToDisplay=null;
		
		mWebView.loadUrl("about:blank");
	}
	
	public void setRequestType(String requestType) {	
		mRequestType = requestType;
	}
	
	/**
	 * Read only in onCreateView, so changes after the view exists do not move the current layout.
	 */
	public void setBannerAdMargins(int bannerAdLeftMargin, int bannerAdTopMargin, int bannerAdRightMargin, int bannerAdBottomMargin) {	
		mBannerAdLeftMargin = bannerAdLeftMargin;
		mBannerAdTopMargin = bannerAdTopMargin;
		mBannerAdRightMargin = bannerAdRightMargin;
		mBannerAdBottomMargin = bannerAdBottomMargin;
	}
}
