/*
 * Connects a native game engine, loaded from the "game" library, to the Android side. Static
 * native methods carry input, display changes, store results, alert results and P3N traffic into
 * the engine. Instance methods take requests for dialogs, purchases, game services, analytics,
 * device facts and audio, and mostly forward them to the PlaygroundView given at construction, so
 * that view must be non-null before most of them run. Audio is addressed by integer handles that
 * the view maps to MediaWrapper objects. Each lookup returns null for an unknown handle, and most
 * media methods then do nothing or return a default.
 */
package com.lormetro.playground;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.lormetro.playground.p3n.PFP3NController;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import junit.framework.Assert;

/**
 * Implementing the request-controller interface lets the constructor register this object, so P3N
 * requests and metrics from PFP3NController reach makeRequest and sendMetric and pass into native
 * code.
 */
public class PlaygroundGame implements PFP3NController.PFP3NRequestController {
    // Static Members

	public static int ORIENTATION_PORTRAIT = 0;
    public static int ORIENTATION_LANDSCAPE = 1;
    public static int ORIENTATION_DYNAMIC = 2;
    /**
     * The number of times sendApkFileHandlesToPlayground tries to open the audio asset. With 256,
     * the engine receives at most 256 descriptors.
     */
    public static int MAX_NUM_FILE_HANDLES = 256;

    static {
        // Runs once, when the class is initialized, so the library is bound before any native
        // method here can be called. Android maps the name "game" to libgame.so, and a missing
        // library makes class initialization fail.
        System.loadLibrary("game");
    }

    // Member Variables
    private PlaygroundView mView = null;
    /**
     * Used only for system-service lookups in getMACAddress and isInternetConnected.
     */
    private Context mParentContext;

    /**
     * Listener tied to one media handle. MediaPlay attaches a new one before each start, so the
     * callback always reports the handle that was last played on that player.
     */
    public class PGCompletionListenerCallback implements MediaPlayer.OnCompletionListener
    {
    	int mSourceHandle;

    	public PGCompletionListenerCallback(int sourceHandle){
    		mSourceHandle = sourceHandle;
    	}

    	@Override
    	public void onCompletion(MediaPlayer mediaPlayer) {
    		// The wrapper is looked up again by handle at completion time, so a handle released
    		// during playback yields null and only the flag update is skipped.
    		PlaygroundView.MediaWrapper mediaWrapper = mView.GetMediaWrapper(mSourceHandle);
    		if (mediaWrapper != null){
    			// Stays true until the next MediaPlay clears it, so MediaIsFinished reports true
    			// after natural completion.
    			mediaWrapper.finished = true;
        	}

    		//Notify App we have finished this audio
    		mView.MediaCompleteCallback(mSourceHandle);

    		try{
            mediaPlayer.stop();
            // stop then prepare keeps the data source, so the same handle can be played again.
            mediaPlayer.prepare();
      	} catch(Exception e){
            Log.v("PlaygroundGame", "PGCompletionListenerCallback:onCompletion: Audio File " + mediaWrapper.fileName + " caused exception:\n" + e);
    	}
      }
    }

    // Constructor(s)
    public PlaygroundGame(PlaygroundView view, Context context) {
        // Playground Constructor
    	mView = view;
    	mParentContext = context;

    	// Ensure the P3N requests are sent to this object.
    	PFP3NController.getInstance().setRequestController(this);
    }

    public void init(Context context) {
        Log.v("PlaygroundGame", "Creating Playground Game");
    }

    public void destroy() {
        // Playground Destructor
    }

    /**
     * Pressure and size are dropped. Only the time, action, coordinates and touch id reach the
     * engine.
     */
    public void motionEvent(long eventTime, int action, float x, float y,
            float pressure, float size, int uniqueTouchId) {
        // Passes a touch event (down or up) into the engine
    	touchEvent(eventTime, action, x, y, uniqueTouchId);
    }

    /**
     * Trackball input is ignored.
     */
    public void trackballEvent(long eventTime, int action, float x, float y) {
    }

    /**
     * Passes each entry to the engine one at a time, in list order.
     */
    public void sendApkInfosToPlayground(ArrayList<ApkFileInfo> apkFileInfos)
    {
    	for (ApkFileInfo apkInfo : apkFileInfos)
    	{
    		PlaygroundGame.addApkFileInfo(apkInfo);
    	}
    }
    
    public static native void init();

    public static native void shutdown();

    public static native void back();

    public static native String getFlurryId();

    public static native void onAlertDismissed(int tag, int buttonIndex);
    public static native int alertGetValue(int tag);

    /**
     * Opens the same asset MAX_NUM_FILE_HANDLES times and gives each descriptor to the engine. An
     * exception on one pass is printed and the loop goes on, so the engine can receive fewer
     * descriptors than the loop count.
     */
    public void sendApkFileHandlesToPlayground(AssetManager amgr, String hugeAudioFile)
    {
        AssetFileDescriptor assetDescriptor = null;
        FileDescriptor fileDescriptor;
        for (int i = 0; i < MAX_NUM_FILE_HANDLES; ++i)
        {
            try
            {
                assetDescriptor = amgr.openFd(hugeAudioFile);
                Assert.assertNotNull(assetDescriptor);

                fileDescriptor = assetDescriptor.getFileDescriptor();
                PlaygroundGame.addApkFileHandle(fileDescriptor);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static native int getStoreType();
    public static native void googlePurchaseResponse(int statusCode, String receipt);
    public static native void googleItemResponse(String itemId, String title, String description, String price, float priceAmount, String currencyCode);

    /**
     * The Google store calls pass the item id to the view unchanged. Unlike the dialog helpers
     * below, they do not check mView for null.
     */
    public void googlePurchaseRequest(String ID) {
        mView.googlePurchaseRequest(ID);
    }

    public void googleItemRequest(String ID) {
        mView.googleItemRequest(ID);
    }

    public void googleItemConsume(String ID) {
        mView.googleItemConsume(ID);
    }

    public void googleInventoryRequest(String[] itemIds) {
        mView.googleInventoryRequest(itemIds);
    }

    public static native void amazonPurchaseResponse(int statusCode, String receipt);
    public static native void amazonItemResponse(String itemId, String title, String description, String price, float priceAmount, String currencyCode);
    public static native void nativeRelease();
    /**
     * Gives the engine a reference to this instance. nativeRelease is declared beside it.
     */
    public static native void nativeInit(PlaygroundGame instance);

    /**
     * Gives the engine the APK location, device, locale and market details in one call.
     */
    public static native void preInit(String apkLocation, int keyHash, String locale, String deviceModel, String osVersion,
	    						String marketId, String playerId, String countryCode, String timeZone, String processorType, String deviceToken);

    public void amazonPurchaseRequest(String ID) {
        mView.amazonPurchaseRequest(ID);
    }

    public void amazonItemRequest(String ID) {
        mView.amazonItemRequest(ID);
    }

    /**
     * The Flurry key comes from native code each time it is logged or used. A failed session start
     * is logged and not rethrown.
     */
    public void startEvent(Context context) {
    	Log.v("PlaygroundGame", "Flurry: startEvent flurry Id : " + getFlurryId() + ".");
    	try {
    		FlurryAgent.onStartSession(context, getFlurryId());
    	} catch(Exception e) {
    		Log.v("PlaygroundGame", "Flurry: startEvent failed : " + getFlurryId() + ".");
    	}
    }

    public void stopEvent(Context context) {
    	Log.v("PlaygroundGame", "Flurry: stopEvent flurry Id : " + getFlurryId() + ".");
    	try {
    		FlurryAgent.onEndSession(context);
    	} catch(Exception e) {
    		Log.v("PlaygroundGame", "Flurry: stopEvent failed : " + getFlurryId() + ".");
    	}
    }

    /**
     * Names and values are paired by index, so paramValue must be at least as long as paramName.
     * For example, {"level","score"} with {"3","900"} gives {level=3, score=900}. A repeated name
     * keeps the value that comes last.
     */
    public void logEvent(String eventId, String[] paramName, String[] paramValue) {
    	Log.v("PlaygroundGame", "Flurry[" + getFlurryId() + "] Begin[" + eventId + "]");
    	Map<String, String> parameters = new HashMap<String, String>();
    	int size = paramName.length;
    	for (int i = 0; i < size; i++) {
    		Log.v("PlaygroundGame", "Flurry: [" + paramName[i] + ", " + paramValue[i] + "]");
    		parameters.put(paramName[i], paramValue[i]);
    	}
    	try {
    		FlurryAgent.logEvent(eventId, parameters);
    	} catch(Exception e) {
    		Log.v("PlaygroundGame", "Flurry: logEvent failed.");
    	}
    	// The view receives the original arrays, not the map, and is skipped when none is set.
    	if (mView != null) {
    		mView.logEvent(eventId, paramName, paramValue);
    	}
    	Log.v("PlaygroundGame", "Flurry[" + getFlurryId() + "] End[" + eventId + "]");
    }

    public void activityIndicator(boolean show) {
        if (mView != null) {
            mView.activityIndicator(show);
        }
    }
    
    public void sendSupportEmail() {
        if (mView != null) {
            mView.sendSupportEmail();
        }
    }

    public void showAlert(String title, String body, int tag) {
        if (mView != null) {
            mView.showAlert(title, body, tag);
        }
    }

    public void multiButtonAlert(String title, String body, String button1Title, String button2Title, int tag) {
        if (mView != null) {
            // The two-button form sends an empty third title, so both overloads reach one view
            // method.
            mView.multiButtonAlert(title, body, button1Title, button2Title, "", tag);
        }
    }

    public void multiButtonAlert(String title, String body, String button1Title, String button2Title, String button3Title, int tag) {
        if (mView != null) {
            mView.multiButtonAlert(title, body, button1Title, button2Title, button3Title, tag);
        }
    }

    public void dismissAlert(int tag, int buttonId) {
        if (mView != null) {
            mView.dismissAlert(tag, buttonId);
        }
    }

    public void showProgressBarDialog(String title, String body, int tag) {
        if (mView != null) {
            mView.showProgressBarDialog(title, body, tag);
        }
    }

    /**
     * Sends rc as the alert tag and id as the button index to the native handler.
     */
    public void onTAlertDsimissed(int rc, int id)
    {
    	onAlertDismissed(rc, id);
	}

    public int TAlertGetValue(int id)
    {
    	return alertGetValue(id);
    }

    public int GetStoreType(){
    	// The view is queried twice, once for the log line and once for the return value.
    	Log.v("PlaygroundGame", String.format("GetStoreType: %d.", mView.GetStoreType()));
    	return mView.GetStoreType();
    }

    /**
     * Returns whatever the view's setter returns after logging the requested type.
     */
    public int SetStoreType(int storeType){
    	Log.v("PlaygroundGame", String.format("SetStoreType: %d.", storeType));
    	return mView.SetStoreType(storeType);
    }

    public void GoogleServicesSignIn() {
    	mView.GoogleServicesSignIn();
    }

    protected boolean GoogleServicesIsSignedIn() {
    	return mView.GoogleServicesIsSignedIn();
    }

    public void GoogleServicesShowAchievements() {
        mView.GoogleServicesShowAchievements();
    }

    public void GoogleServicesShowLeaderboards() {
        mView.GoogleServicesShowLeaderboards();
    }

    public void GoogleServicesShowLeaderboard(String leaderboardId) {
        mView.GoogleServicesShowLeaderboard(leaderboardId);
    }

    public boolean GoogleServicesUnlockAchievement(String achievementId, String achievementMsg, boolean doToast){
    	return mView.GoogleServicesUnlockAchievement(achievementId, achievementMsg, doToast);
    }

    public void GoogleServicesSubmitScore(String leaderboardId, int score){
        mView.GoogleServicesSubmitScore(leaderboardId, score);
    }

    /**
     * The GameCircle calls below pass their arguments straight to the view.
     */
    public void GameCircleSubmitScore(String gc_LeaderboardId, int value) { mView.GameCircleSubmitScore(gc_LeaderboardId, value); }

    public void GameCircleShowLeaderboards() { mView.GameCircleShowLeaderboards(); }

    public void GameCircleShowLeaderboard(String gc_LeaderboardID) { mView.GameCircleShowLeaderboard(gc_LeaderboardID); }

    public void GameCircleSubmitAchievement(String gc_AchievementId, float percentComplete) { mView.GameCircleSubmitAchievement(gc_AchievementId, percentComplete); }

    public void GameCircleShowAchievements() { mView.GameCircleShowAchievements(); }

    public void GameCircleResetAchievements() { mView.GameCircleResetAchievements(); }

    public boolean GameCircleIsConnected() {
    	// As with GetStoreType, the view is asked once for logging and again for the result.
    	Log.v("PlaygroundGame", "GameCircleIsConnected - " + mView.GameCircleIsConnected() + ".");
    	return mView.GameCircleIsConnected();

    }

    public boolean GameCircleIsUserAuthenticated() {
    	Log.v("PlaygroundGame", "GameCircleIsUserAuthenticated - " + mView.GameCircleIsUserAuthenticated() + ".");
    	 return mView.GameCircleIsUserAuthenticated();

    }

    public void doLocalNotifications() {
    	mView.doLocalNotifications();
    }

    public void cancelLocalNotifications() {
    	mView.cancelLocalNotifications();
    }

    public void openAndroidBrowser(String url){
	  mView.openAndroidBrowser(url);
	}

    /**
     * Each call returns a new random UUID string.
     */
    public String generateUUID() {
    	return UUID.randomUUID().toString();
    }

    /**
     * Only the language code is returned. For example, a French default locale gives "fr".
     */
    public String getCurrentLocale() {
    	String locale = Locale.getDefault().getLanguage();
    	Log.v("PlaygroundGame", "Locale " + locale + "\n");

    	if (locale == null || locale.compareTo("") == 0) { // no language set, fall back on "en"
    		locale = "en";
    	}

    	return locale;
    }

    /**
     * When WifiInfo reports no MAC address, the placeholder "Invalid 0" is returned instead of
     * null.
     */
    public String getMACAddress() {
    	String ret_string = "Invalid 0";

    	Assert.assertNotNull(mParentContext);
    	WifiManager wManager = (WifiManager)mParentContext.getSystemService( Context.WIFI_SERVICE );
    	WifiInfo info = wManager.getConnectionInfo();
    	ret_string = info.getMacAddress();

    	if (ret_string == null) {
    		ret_string = "Invalid 0";
    	}

    	return ret_string;
    }

    public void SimulateHome(){
    	mView.simulateHome();
    }

    /**
     * Returns true only when an active network exists and reports connected. A missing
     * ConnectivityManager also gives false.
     */
    public boolean isInternetConnected() {
    	boolean ret = false;

    	Assert.assertNotNull(mParentContext);
    	 ConnectivityManager cm =  (ConnectivityManager) mParentContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    	 if (cm != null){
    		 NetworkInfo networkInfo = cm.getActiveNetworkInfo();
    	     if (networkInfo != null && networkInfo.isConnected()){
    	    	 ret = true;
    	     }
    	     else{
    	    	 Log.v("PlaygroundGame", "Internet not connected");
    	     }
    	 }

    	 return ret;
    }

    /**
     * The handle returned by the view is what every other Media* method expects.
     */
    public int MediaCreate(String filepath) {
    	return mView.CreateMediaWrapper(filepath);
    }

    public void MediaRelease(int mediaWrapperHandle) {
    	mView.ReleaseMediaPlayer(mediaWrapperHandle);
    }

    /**
     * The finished flag is cleared before start, so MediaIsFinished reads false while the clip
     * plays. An unknown handle, or a wrapper without a player, is ignored without logging.
     */
    public void MediaPlay(int mediaWrapperHandle) {
    	PlaygroundView.MediaWrapper mediaWrapper = mView.GetMediaWrapper(mediaWrapperHandle);
    	if (mediaWrapper != null && mediaWrapper.player != null) {
        mediaWrapper.player.setOnCompletionListener(new PGCompletionListenerCallback(mediaWrapperHandle));
        mediaWrapper.finished = false;
    		try {
    			mediaWrapper.player.start();
    		} catch(Exception e) {
				Log.v("PlaygroundGame", "MediaPlay: Audio File " + mediaWrapper.fileName + " caused exception:\n" + e);
			}
    	}
    }

    /**
     * The wrapper is still looked up, but no change is made.
     */
    public void MediaSetPitch(int mediaWrapperHandle, float pitch) {
    	PlaygroundView.MediaWrapper mediaWrapper = mView.GetMediaWrapper(mediaWrapperHandle);
    	if (mediaWrapper != null && mediaWrapper.player != null) {
			// Pitch changes are not supported.
		}
    }

    /**
     * The pan value is accepted and discarded.
     */
    public void MediaSetPan(int mediaWrapperHandle, float pan) {
    	PlaygroundView.MediaWrapper mediaWrapper = mView.GetMediaWrapper(mediaWrapperHandle);
    	if (mediaWrapper != null && mediaWrapper.player != null) {
    		// Panning is not supported.
    	}
    }

    public void MediaSetVolume(int mediaWrapperHandle, float volume) {
    	PlaygroundView.MediaWrapper mediaWrapper = mView.GetMediaWrapper(mediaWrapperHandle);
    	// The volume is stored in the wrapper before it is applied, so MediaGetVolume returns it
    	// even if setVolume throws. The same value goes to both the left and right channels.
    	if (mediaWrapper != null && mediaWrapper.player != null) {
    		try {
    			mediaWrapper.volume = volume;
    			mediaWrapper.player.setVolume(volume, volume);
    		} catch(Exception e) {
				Log.v("PlaygroundGame", "MediaSetVolume: Audio File " + mediaWrapper.fileName + " caused exception:\n" + e);
			}
    	}
    }

    public void MediaSetPosition(int mediaWrapperHandle, float position) {
    	PlaygroundView.MediaWrapper mediaWrapper = mView.GetMediaWrapper(mediaWrapperHandle);
    	if (mediaWrapper != null && mediaWrapper.player != null) {
    		try {
    			// Seconds are converted to milliseconds, so 2.5f seeks to 2500 ms. The fraction
    			// below a millisecond is truncated.
    			mediaWrapper.player.seekTo((int)(position * 1000.0f));
    		} catch(Exception e) {
				Log.v("PlaygroundGame", "MediaSetPosition: Audio File " + mediaWrapper.fileName + " caused exception:\n" + e);
			}
    	}
    }

    public void MediaSetPause(int mediaWrapperHandle, boolean pause) {
    	PlaygroundView.MediaWrapper mediaWrapper = mView.GetMediaWrapper(mediaWrapperHandle);
    	if (mediaWrapper != null && mediaWrapper.player != null) {
    		// true pauses the player. false resumes it through start.
    		if ( pause ) {
    			try {
    				mediaWrapper.player.pause();
    			} catch(Exception e) {
    				Log.v("PlaygroundGame", "MediaSetPause: Audio File " + mediaWrapper.fileName + " caused exception:\n" + e);
    			}
    		} else {
    			try {
    				mediaWrapper.player.start();
    			} catch(Exception e) {
					Log.v("PlaygroundGame", "MediaSetPause: Audio File " + mediaWrapper.fileName + " caused exception:\n" + e);
				}
    		}
    	}
    }

    public void MediaSetLoop(int mediaWrapperHandle, boolean loop) {
    	PlaygroundView.MediaWrapper mediaWrapper = mView.GetMediaWrapper(mediaWrapperHandle);
    	// Looping is set on the player only. It is not recorded in the wrapper.
    	if (mediaWrapper != null && mediaWrapper.player != null) {
    		try {
    			mediaWrapper.player.setLooping(loop);
    		} catch(Exception e) {
				Log.v("PlaygroundGame", "MediaSetLoop: Audio File " + mediaWrapper.fileName + " caused exception:\n" + e);
			}
    	}
    }

    public float MediaGetLength(int mediaWrapperHandle) {
    	PlaygroundView.MediaWrapper mediaWrapper = mView.GetMediaWrapper(mediaWrapperHandle);
    	if (mediaWrapper != null && mediaWrapper.player != null) {
    		try {
    			// Milliseconds are converted to seconds, so a duration of 183500 ms returns
    			// 183.5f. An unknown handle or an exception gives 0.
    			return mediaWrapper.player.getDuration() / 1000.0f;
    		} catch(Exception e) {
				Log.v("PlaygroundGame", "MediaGetLength: Audio File " + mediaWrapper.fileName + " caused exception:\n" + e);
			}
    	}
    	return 0.0f;
    }

    public float MediaGetPitch(int mediaWrapperHandle) {
    	PlaygroundView.MediaWrapper mediaWrapper = mView.GetMediaWrapper(mediaWrapperHandle);
    	if (mediaWrapper != null && mediaWrapper.player != null) {
			// Pitch is not supported; the default is always reported.
		}
    	// Pitch is always reported as 1.0.
    	return 1.0f;
    }

    public float MediaGetPosition(int mediaWrapperHandle) {
    	PlaygroundView.MediaWrapper mediaWrapper = mView.GetMediaWrapper(mediaWrapperHandle);
    	if (mediaWrapper != null && mediaWrapper.player != null) {
    		try {
    			// Converted like MediaGetLength. A position of 1250 ms returns 1.25f.
    			return mediaWrapper.player.getCurrentPosition() / 1000.0f;
    		} catch(Exception e) {
				Log.v("PlaygroundGame", "MediaGetPosition: Audio File " + mediaWrapper.fileName + " caused exception:\n" + e);
			}
    	}
    	return 0.0f;
    }

    public float MediaGetVolume(int mediaWrapperHandle) {
    	PlaygroundView.MediaWrapper mediaWrapper = mView.GetMediaWrapper(mediaWrapperHandle);
    	// Returns the last value stored by MediaSetVolume, or 1.0 when no wrapper or player
    	// exists.
    	if (mediaWrapper != null && mediaWrapper.player != null) {
    		return mediaWrapper.volume;
    	}
    	return 1.0f;
    }

    public boolean MediaIsFinished(int mediaWrapperHandle) {
    	PlaygroundView.MediaWrapper mediaWrapper = mView.GetMediaWrapper(mediaWrapperHandle);
    	// An unknown or released handle counts as finished, so callers polling it do not wait
    	// forever.
    	if (mediaWrapper != null && mediaWrapper.player != null) {
    		return mediaWrapper.finished;
    	}
    	return true;
    }

    public void LogMediaWrappers() {
    	mView.LogMediaWrappers();
    }

    public void restartApp() {
    	mView.RestartApp();
    }

    public void quitApp() {
    	mView.QuitApp();
    }

	/**
	 * Native entry points for keys, touches, display changes, pausing and rendering frames.
	 */
	public static native void keyEvent(int action, int keycode);

	public static native void touchEvent(long eventTime, int action, float x, float y, int uniqueTouchId);

	public static native void setDisplay(int width, int height, int stride, int stateFlags, int orientation);

	public static native void pause();

	/**
	 * makeRequest and sendMetric below forward into these two.
	 */
	public static native void makeP3NRequest(String args);

	public static native void sendP3NMetric(String name, String value);

	/**
	 * Takes the descriptors opened in sendApkFileHandlesToPlayground, one call per descriptor.
	 */
	public static native void addApkFileHandle(FileDescriptor fileDescriptor);

	public static native void addApkFileInfo(ApkFileInfo info);
	
	public static native int drawFrame();
	
	public static native void registerDeviceTokenWithP3N(String deviceToken);
	
	public static native void registerPushNotificationClickWithP3N(String pushNotificationId);

	public static native void mediaCompleteCallback(int index);

	public static native void scanFolderForResources(String jarPath);

    /**
     * Called through the PFP3NRequestController interface. Passes the request string to the engine
     * unchanged.
     */
    @Override
    public void makeRequest(String request) {
        makeP3NRequest(request);
    }

	@Override
	public void sendMetric(String name, String value)
	{
		// Metric names and values reach the engine unchanged.
		sendP3NMetric(name, value);
	}

}
