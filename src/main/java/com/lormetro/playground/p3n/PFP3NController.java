package com.lormetro.playground.p3n;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/********************************************************************************************************
 *  PFP3NController is a singleton class used to manage the lifetime of the PFP3NFragment.  It should
 *  be accessed through the class functions dismissWebView, presentWebView, loadHTMLAndBaseURL,
 *  getDeviceOrientation, getDeviceOSVersion, and getDeviceModel.
 ********************************************************************************************************/
public class PFP3NController implements PFP3NFragment.P3NActionListener
{
    /************************
     * PRIVATE STATIC MEMBERS
     ************************/
    private static final String LOG_TAG = "PFP3NController";
    private static final String FRAGMENT_TAG = "P3NFragment";
    private static final double MINIMUM_TABLET_SCREEN_SIZE = 6.0;  // inches on the diagonal.
    
    private static final PFP3NController sInstance = new PFP3NController();
    
    
    /********************
     * PRIVATE MEMBERS
     ********************/
    // The applicatoin context you want to use with the controller.
    private Context mContext = null;
    // At anytime the PFP3NController should either be in the presenting web view state or
    // idle state.  Keep track in case this state changes.
    private boolean mWebViewPresented = false;
    // Basic interface for presenting or removing PFP3NFragment objects
    private PFP3NFragmentController mFragmentController = null;
    // The request controller used to send message to the server for new ads or metrics.
    private PFP3NRequestController mRequestController = null;
    // The handler used to post fragment calls to the main thread
    private Handler mHandler = new Handler(Looper.getMainLooper());
    // This is used to track the type of P3N requests that will be used.
    private String mCurrentP3NRequestType = null;
    // The display object associated with the application.
    private Display mDisplay = null;
    // The fragment used to display the web view.
    private PFP3NFragment mFragment;
    /**
     * Lazily creates the single fragment this controller reuses for every presentation. The
     * listener is attached once, when the fragment is created. Call this only on the main thread,
     * because the posted Runnables are the callers that create the fragment.
     */
    private PFP3NFragment getP3NFragment() {
    	if(mFragment==null) {
    		mFragment = new PFP3NFragment();
    		mFragment.setActionListener(this);
    	}
    	
    	return mFragment;
    }
    
    /********************
     * PUBLIC INTERFACE
     ********************/
    // Interface that is implemented by FragmentController managing P3N views.
    public static interface PFP3NFragmentController {
        void showModalFragment(PFP3NFragment fragment, String tag, String requestType, int bannerAdLeftMargin, int bannerAdTopMargin, int bannerAdRightMargin, int bannerAdBottomMargin);
        void dismissModalFragment(String tag);
        // These functions are used for Push Notifications. 
        // They need to be able to access the Activity when they are called.
        void registerForPushNotifications();
        void uploadRegistrationID();
        void checkAndRegisterPushNotificationClick();
        // Used to determine what OS the user is running.
        public String getDeviceOS();
    };
    
    // Interface that is implemented by objects wanting to know what type of requests are being made.
    public static interface PFP3NRequestController {
        public void makeRequest(String request);
        public void sendMetric(String metricName, String eventData);
    };
    
    // Returns an instance of the PFP3NController
    public static PFP3NController getInstance(){
        return sInstance;
    }
    
    // Sets the context component of the PFP3NController.
    public void setContext( Context context ) {
        mContext = context;
    }
    
    // Sets the PFP3NFragmentController
    public void setFragmentController( PFP3NFragmentController fragmentController ) {
        mFragmentController = fragmentController;
    }
    
    // Sets the PFP3NRequestController
    public void setRequestController( PFP3NRequestController requestController ) {
        mRequestController = requestController;
    }
    
    // Sets the Display
    public void setDisplay( Display display ) {
    	mDisplay = display;
    }

    
    /********************
     * PRIVATE INTERFACE
     ********************/
    // Private constructor as we only want a single instance.
    private PFP3NController() {};
    
    // Displays the web fragment on the main thread.
    private synchronized void showP3NFragment( final String P3NRequestType, 
                                  final int bannerAdLeftMargin, final int bannerAdTopMargin,
                                  final int bannerAdRightMargin, final int bannerAdBottomMargin ) {
        mCurrentP3NRequestType = P3NRequestType;
        
        // The flag guards against a second present while one is showing. The request type above is
        // still overwritten on every call, so a later close reports the most recent type even if
        // no new fragment was shown.
        if(!mWebViewPresented) {
        	if(mFragmentController==null) {
        		Log.e( LOG_TAG, "Could not present P3N fragment because PFP3NController is not properly initialized" );
        	} else {
        		// Set before posting, not inside the Runnable. A second call that arrives before
        		// the main thread runs the post is then already rejected, so the fragment is never
        		// shown twice.
        		mWebViewPresented = true;
	            // Fragment transactions go through the main looper, because presentWebView can be
	            // called from any thread.
	            mHandler.post( new Runnable() {
	                public void run() {
	                	mFragmentController.showModalFragment( getP3NFragment(), FRAGMENT_TAG, P3NRequestType, bannerAdLeftMargin, bannerAdTopMargin, bannerAdRightMargin, bannerAdBottomMargin);
	                }
	            } );
        	}
        }
    }
    
    // Removes the P3N web fragment from the view
    private synchronized void removeP3NFragment() {
    	
    	if(mWebViewPresented) {
    		
    		if(mFragmentController==null) {
    			Log.e( LOG_TAG, "Could not remove P3N fragment because PFP3NController is in a bad state" );
    		} else {
    			// Cleared before posting, for the same reason as in showP3NFragment. Repeated
    			// dismiss calls queue at most one removal.
    			mWebViewPresented = false;
	            mHandler.post( new Runnable() {
	                public void run() {
	                	// Blanks the page before the fragment is dismissed, so a reused fragment
	                	// does not flash the previous ad when it is presented again.
	                	getP3NFragment().clearHTML();
	                	mFragmentController.dismissModalFragment( FRAGMENT_TAG );
	                }
	            } );
    		}
    	}        
    }
    
    // Loads the HTML into the fragment associated with th controller
    private void loadInstanceHTMLAndBaseURL( final String HTML, final String baseUrl ) {
        // Posted to the main thread because WebView calls must happen there. If the fragment does
        // not exist yet, this creates it and stores the HTML for onCreateView to load.
        mHandler.post( new Runnable() {
            public void run() {
            	getP3NFragment().loadHTMLAndBaseURL( HTML, baseUrl );
            }
        } );
    }
    
    // Returns the current device orientation.
    private String getInstanceDeviceOrientation() {
        String orientation;
        
        if(mContext==null) {
            Log.e( LOG_TAG, "Could not determine the device orientation because the context is null" );
            // An empty string, not null, is returned when no context has been set.
            orientation = "";
        } else {
            switch (mContext.getResources().getConfiguration().orientation ) {
                case Configuration.ORIENTATION_PORTRAIT:
                    orientation = "portrait";
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    orientation = "landscape";
                    break;
                // Any value other than portrait, including undefined or square, is reported as
                // "landscape".
                default:
                    orientation = "landscape";
                    break;
            }
        }
        
        return orientation;
    }
    
    // Returns a string representing the device OS Version (I.E. "4.0.3")
    private String getOSVersion() {
        return Build.VERSION.RELEASE;
    }
    
    // Returns string identifier of the device OS ("tablet" or "phone")
    private String getInstanceDeviceOS() {
    	// Uses the same 6-inch test as getInstanceDeviceType, so both methods always return the
    	// same value.
    	return screenSizeIsBiggerThan(MINIMUM_TABLET_SCREEN_SIZE) ? "tablet" : "phone";
	}
    
    // Returns string identifier of the device type ("tablet" or "phone")
    private String getInstanceDeviceType() {
    	return screenSizeIsBiggerThan(MINIMUM_TABLET_SCREEN_SIZE) ? "tablet" : "phone";
	}
    
    private boolean screenSizeIsBiggerThan( double screen_size ) {
    	
    	double screen_width = getScreenWidth();
    	double screen_height = getScreenHeight();
    	
    	// Diagonal in inches. A 1080x1920 screen at 480 dpi gives 2.25 and 4, so the diagonal is
    	// about 4.59, below the 6.0 threshold, and the device reports "phone". With no Display both
    	// sides are -1, giving sqrt(2), so the answer is also "phone".
    	double screen_diagonal = Math.sqrt( ( screen_width * screen_width ) + ( screen_height * screen_height ) );
    	
    	return screen_diagonal >= screen_size;
	}
    
    private double getScreenWidth() {
    	double screen_width;
    	if(mDisplay==null) {
    		Log.e( LOG_TAG, "Could not determine screen width because the Display is null" );
    		screen_width = -1;
    	} else {
    		DisplayMetrics outMetrics = new DisplayMetrics();
        	mDisplay.getMetrics(outMetrics);
        	// In inches, with the fraction kept. For example, 1080 px / 480 dpi gives 2.25.
        	screen_width = (double)outMetrics.widthPixels / outMetrics.densityDpi;
    	}
    	
    	return screen_width;
    }
    
    private double getScreenHeight() {
    	double screen_height;
    	if(mDisplay==null) {
    		Log.e( LOG_TAG, "Could not determine screen height because the Display is null" );
    		screen_height = -1;
    	} else {
    		DisplayMetrics outMetrics = new DisplayMetrics();
        	mDisplay.getMetrics(outMetrics);
        	// In inches, as the width. For example, 1920 px / 480 dpi gives 4.
        	screen_height = (double)outMetrics.heightPixels / outMetrics.densityDpi;
    	}
    	
    	return screen_height;
    }
    
    

    /**
     * Raw pixel width, with no density conversion. Returns -1 when setDisplay has not been called.
     */
    private int getScreenWidthInPixels() {
        int screen_width;
        if(mDisplay==null) {
            Log.e( LOG_TAG, "Could not determine screen width because the Display is null" );
            screen_width = -1;
        } else {
            DisplayMetrics outMetrics = new DisplayMetrics();
            mDisplay.getMetrics(outMetrics);
            screen_width = outMetrics.widthPixels;
        }
        
        return screen_width;
    }
    
    /**
     * Raw pixel height. Returns -1 when no Display has been set.
     */
    private int getScreenHeightInPixels() {
        int screen_height;
        if(mDisplay==null) {
            Log.e( LOG_TAG, "Could not determine screen height because the Display is null" );
            screen_height = -1;
        } else {
            DisplayMetrics outMetrics = new DisplayMetrics();
            mDisplay.getMetrics(outMetrics);
            screen_height = outMetrics.heightPixels;
        }
        
        return screen_height;
    }
    
    // Returns the two letter language code of the current locale.
    private String getInstanceLanguageCode() {
        // The ISO language code of the default Locale, such as "en". This is not a full locale tag
        // with a country.
        return Locale.getDefault().getLanguage();
    }
    
    // Returns the os 
    private String getOS() {
    	// Depends on setFragmentController having been called first. Unlike show and remove, this
    	// method has no null check.
    	return mFragmentController.getDeviceOS();
    }
    
    // Registers for Push Notifications
    private void getInstanceRegisterForPushNotifications() {
    	Log.e(LOG_TAG, "PFP3NController.java - getInstanceRegisterForPushNotifications");
    	// Delegates to the fragment controller, which holds the Activity that the push
    	// registration needs.
    	mFragmentController.registerForPushNotifications();
    }
    
    private void getInstanceUploadRegistrationID() {
    	mFragmentController.uploadRegistrationID();
    }
    
    private void getInstanceCheckAndRegisterPushNotificationClick() {
    	Log.e(LOG_TAG, "PFP3NController.java - getInstanceCheckAndRegisterPushNotificationClick");
    	mFragmentController.checkAndRegisterPushNotificationClick();
    }
    
    /********************
     * Public Static Interface Calls To Private Functions.
     ********************/
    public static void presentWebView( String P3NRequestType,
                                       int bannerAdLeftMargin, int bannerAdTopMargin,
                                       int bannerAdRightMargin, int bannerAdBottomMargin ) {
    	Log.e(LOG_TAG, "presentWebView - P3NRequestType: "+P3NRequestType);
        getInstance().showP3NFragment( P3NRequestType, bannerAdLeftMargin, bannerAdTopMargin, bannerAdRightMargin, bannerAdBottomMargin );
    }
    
    public static void dismissWebView() {
        getInstance().removeP3NFragment();
    }
    
    public static void loadHTMLAndBaseURL( String html, String baseUrl ) {
        getInstance().loadInstanceHTMLAndBaseURL( html, baseUrl );
    }
    
    public static String getDeviceOrientation() {
        return getInstance().getInstanceDeviceOrientation();
    }
    
    public static String getDeviceOSVersion() {
    	return getInstance().getOSVersion();
    }
    
    public static String getDeviceOS() {
    	return getInstance().getOS();
    }
    
    public static String getDeviceModel() {
    	return getInstance().getInstanceDeviceType();
    }
    
    public static int getDeviceWidth() {
    	return getInstance().getScreenWidthInPixels();
    }
    
    
    public static int getDeviceHeight() {
    	return getInstance().getScreenHeightInPixels();
    }
    
    public static String getLanguageCode() {
        return getInstance().getInstanceLanguageCode();
    }
    
    public static void registerForPushNotifications() {
    	Log.e(LOG_TAG, "PFP3NController.java - registerForPushNotifications");
    	getInstance().getInstanceRegisterForPushNotifications();
    }
    
    public static void uploadRegistrationID() {
    	Log.e(LOG_TAG, "PFP3NController.java - uploadRegistrationID");
    	getInstance().getInstanceUploadRegistrationID();
    }
    
    public static void checkAndRegisterPushNotificationClick() {
    	Log.e(LOG_TAG, "PFP3NController.java - checkAndRegisterPushNotificationClick");
    	getInstance().getInstanceCheckAndRegisterPushNotificationClick();
    }
    
    /************************************************************
     * P3N Web View callback 
     ************************************************************/
    
	@Override
	public void onCloseRequested() {
		// The fragment is removed before the follow-up request is made. A newly returned ad then
		// finds mWebViewPresented false and can be presented.
		removeP3NFragment();
                
    	if ( mRequestController == null ) {
    		Log.e( LOG_TAG, "Could not make P3N request because PFP3NController is not properly initialized" );
    	} else {
    		mRequestController.sendMetric( "Closed_P3N_Ad", mCurrentP3NRequestType );
    		
    		// Maps the closed ad type to the banner that replaces it. "pgaToBanner" and
    		// "more_games" lead to "banner", and the NoBtn variants lead to "bannerNoBtn". Any
    		// other type sends only the metric.
    		if ( mCurrentP3NRequestType.compareTo( "pgaToBanner" ) == 0 || mCurrentP3NRequestType.compareTo( "more_games" ) == 0 ) {
	            mRequestController.makeRequest( "banner" );
    		} else if ( mCurrentP3NRequestType.compareTo( "pgaToBannerNoBtn" ) == 0 || mCurrentP3NRequestType.compareTo( "moreGamesToBannerNoBtn" ) == 0 ) {
	            mRequestController.makeRequest( "bannerNoBtn" );
	        }
    	}
    }
    
    /**
     * Fetches the click URL off the main thread, then opens the store listing from the response
     * body in onPostExecute on the main thread.
     */
    private class LongRunningGetIO extends AsyncTask<String, Void, String> {
    	public String mStoreCode;

	    protected String getASCIIContentFromEntity(HttpEntity entity) throws IllegalStateException, IOException {
	        InputStream in = entity.getContent();
	        
	        StringBuffer out = new StringBuffer();
	        // Starts at 1 so the loop runs at least once. The loop stops when read returns 0 or -1
	        // at end of stream.
	        int n = 1;
	        while (n>0) {
	            byte[] b = new byte[4096];
	            n =  in.read(b);
	            // Each 4096-byte chunk is decoded with the platform default charset on its own. A
	            // multi-byte character split across two chunks is decoded in two pieces.
	            if (n>0) out.append(new String(b, 0, n));
	        }
	        in.close();
	        return out.toString();
	    }
	
	    @Override
	    protected String doInBackground(String... params) {
	        HttpClient httpClient = new DefaultHttpClient();
	        HttpContext localContext = new BasicHttpContext();
	        HttpGet httpGet = new HttpGet(params[0]);
	        String text = null;
	        try {
	          HttpResponse response = httpClient.execute(httpGet, localContext);
	          HttpEntity entity = response.getEntity();
	          text = getASCIIContentFromEntity(entity);
	        } catch (Exception e) {
	          // On any failure the result is null, so onPostExecute opens no store page.
	          Log.e(LOG_TAG, "Could not fetch the click URL: " + e);
	          return null;
	        } finally {
	          httpClient.getConnectionManager().shutdown();
	        }
	        return text;
	    }
	
	    @Override
	    protected void onPostExecute(String results) {
	        if (results == null) return;
	        Intent intent = new Intent(Intent.ACTION_VIEW);
	        Log.d(LOG_TAG, "app store tag: " +results);
	        if(mStoreCode.equalsIgnoreCase( "play" )) {
	        	String APP_ID = results.replace("https://play.google.com/store/apps/details?id=", "");
	        	Log.d(LOG_TAG, "App ID is: " + APP_ID);
		        intent.setData(Uri.parse("market://details?id="+APP_ID));
	        } else if(mStoreCode.equalsIgnoreCase( "amazon" )) {
	        }
	        
	        // Required because the activity is started from a Context that may not be an Activity.
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        
	        mContext.startActivity(intent);
	    }
	}
	
	@Override
	public void onAppDetailRequested( String app_tag_string, String store_code) {

		// The context is checked here, before the task starts, because onPostExecute uses mContext
		// directly to start the store activity.
		if(mContext==null) {
			Log.e(LOG_TAG, "Tried to open app store with null context");
		} else {
	        LongRunningGetIO lio = new LongRunningGetIO();
	        lio.mStoreCode = store_code;
	
	        lio.execute(app_tag_string);
		}
    }

	@Override
	public void onMoreGamesButtonPressed() {
		
	    // Removes the fragment first so that the new more_games ad can be presented when its
	    // response arrives.
	    removeP3NFragment();
	    
	    // After leaving more games, make a request and display a new more_games ad.
	    mRequestController.makeRequest( "more_games" );
	}
	
}
