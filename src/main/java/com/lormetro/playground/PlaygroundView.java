/*
 * Renders the engine through a GLSurfaceView and carries out the engine's requests that need
 * Android APIs. The renderer calls the engine on the GL thread for the display size and every
 * frame, and removes the splash once, after the first frame. Touches are split per pointer and
 * passed to the game. Alert and progress dialogs are kept by tag and always built or dismissed on
 * the UI thread. Media players are kept in a list whose index is the handle the engine uses. Local
 * reminders are scheduled as alarm broadcasts, and store and games calls are passed to the
 * activity that holds those services.
 */
package com.lormetro.playground;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The engine's GL view: its renderer drives the engine's frames, touches go to the engine, and
 * the engine's calls that need the UI (alerts, media, notifications, store requests) land here.
 */
public class PlaygroundView extends GLSurfaceView {
	private static final String LOG_TAG = "PlaygroundView";
	static final int LOCAL_NOTIFICATION_ID = 10000;
	/**
	 * Number of reminders; they use the strings notification1 to notification3 and the tags 1tag
	 * to 3tag.
	 */
	private static final int LOCAL_NOTIFICATION_COUNT = 3;

	/** A media player the engine holds by handle. */
	public static class MediaWrapper {
		/**
		 * Each wrapper holds the path it was opened from, the player, and finished and volume
		 * flags that LogMediaWrappers prints.
		 */
		public String fileName;
		public MediaPlayer player;
		public boolean finished = false;
		public float volume = 1.0f;
	}

	final PlaygroundGame mGame;
	private final PlaygroundActivity mActivity;
	private final SplashDestroyer mSplashDestroyer;
	// Alert and progress dialogs shown for the engine, by tag.
	private final SparseArray<Dialog> mDialogs = new SparseArray<Dialog>();
	private ProgressDialog mActivityIndicator;
	// Index is the handle; a released handle holds null until it is reused.
	private final ArrayList<MediaWrapper> mMediaWrappers = new ArrayList<MediaWrapper>();

	public PlaygroundView(PlaygroundActivity activity) {
		super(activity);
		mActivity = activity;
		mSplashDestroyer = activity;
		// The game is created with this view and the activity before the renderer starts, so mGame
		// is set before any frame is drawn.
		mGame = new PlaygroundGame(this, activity);
		// Renders at the activity's game size; the system scales the surface to the view.
		getHolder().setFixedSize(activity.getGameWidth(), activity.getGameHeight());
		setRenderer(new PlaygroundRenderer());
	}

	private class PlaygroundRenderer implements GLSurfaceView.Renderer {
		/**
		 * Read and written only on the GL thread, so the splash is removed once.
		 */
		private boolean mFirstFrame = true;

		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			Log.v(LOG_TAG, "onSurfaceCreated");
		}

		public void onSurfaceChanged(GL10 gl, int width, int height) {
			// Landscape only when width is strictly greater: 1280x720 is landscape, and a square
			// surface counts as portrait.
			int orientation = width > height ? PlaygroundGame.ORIENTATION_LANDSCAPE : PlaygroundGame.ORIENTATION_PORTRAIT;
			PlaygroundGame.setDisplay(width, height, width, 0, orientation);
		}

		public void onDrawFrame(GL10 gl) {
			PlaygroundGame.drawFrame();
			if (mFirstFrame) {
				mFirstFrame = false;
				// The renderer runs on the GL thread, so the splash removal is posted to the UI
				// thread.
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						mSplashDestroyer.removeSplashScreen();
					}
				});
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		for (int i = 0; i < event.getPointerCount(); i++) {
			// A second finger's down or up is the engine's down or up for that pointer; the others move.
			int pointerAction = action;
			if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
				// For two fingers where finger 1 lifts (action index 1), pointer 0 is sent as a
				// move and pointer 1 as an up.
				pointerAction = i != event.getActionIndex() ? MotionEvent.ACTION_MOVE
						: action == MotionEvent.ACTION_POINTER_DOWN ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP;
			}
			// Every pointer is sent on each event, with its own id, so the engine can track
			// fingers by id.
			mGame.motionEvent(event.getEventTime(), pointerAction, event.getX(i), event.getY(i), event.getPressure(i), event.getSize(i), event.getPointerId(i));
		}
		// Every touch is consumed.
		return true;
	}

	// ------------------------------------------------------------------------
	// Alerts and dialogs
	// ------------------------------------------------------------------------
	public void showAlert(String title, String body, int tag) {
		// Only button1 is set, so the alert has a single "OK" button at index 0.
		multiButtonAlert(title, body, "OK", "", "", tag);
	}

	public void multiButtonAlert(final String title, final String body, final String button1, final String button2, final String button3, final int tag) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setTitle(title).setMessage(body).setCancelable(false);
				// A null or empty label leaves that button out; indices 0, 1 and 2 are the
				// positive, neutral and negative buttons whatever else is shown.
				if (button1 != null && !button1.isEmpty()) {
					builder.setPositiveButton(button1, new AlertButton(tag, 0));
				}
				if (button2 != null && !button2.isEmpty()) {
					builder.setNeutralButton(button2, new AlertButton(tag, 1));
				}
				if (button3 != null && !button3.isEmpty()) {
					builder.setNegativeButton(button3, new AlertButton(tag, 2));
				}
				// The shown dialog is stored under its tag so dismissAlert can find it.
				mDialogs.put(tag, builder.show());
			}
		});
	}

	/** Tells the engine which button closed the alert under its tag. */
	private class AlertButton implements DialogInterface.OnClickListener {
		private final int mTag;
		private final int mIndex;

		AlertButton(int tag, int index) {
			mTag = tag;
			mIndex = index;
		}

		public void onClick(DialogInterface dialog, int which) {
			// Removed from the map before reporting, so a later dismissAlert for this tag finds
			// nothing and the engine is not told twice.
			mDialogs.remove(mTag);
			dialog.dismiss();
			mGame.onTAlertDsimissed(mTag, mIndex);
		}
	}

	public void dismissAlert(final int tag, final int buttonId) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Dialog dialog = mDialogs.get(tag);
				// Only a dialog that is still open is dismissed, and only then is the engine told,
				// with buttonId as the button index.
				if (dialog != null) {
					mDialogs.remove(tag);
					dialog.dismiss();
					mGame.onTAlertDsimissed(tag, buttonId);
				}
			}
		});
	}

	public void showProgressBarDialog(final String title, final String body, final int tag) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				ProgressDialog dialog = new ProgressDialog(mActivity);
				dialog.setTitle(title);
				dialog.setMessage(body);
				dialog.setCancelable(false);
				dialog.show();
				// Progress dialogs share the tag map, so dismissAlert closes them too.
				mDialogs.put(tag, dialog);
			}
		});
	}

	public void activityIndicator(final boolean show) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Showing twice, or hiding when nothing is shown, does nothing; the field is only
				// touched on the UI thread.
				if (show && mActivityIndicator == null) {
					mActivityIndicator = ProgressDialog.show(mActivity, null, getAppString("please_wait"), true);
				} else if (!show && mActivityIndicator != null) {
					mActivityIndicator.dismiss();
					mActivityIndicator = null;
				}
			}
		});
	}

	/** The app's string of that name; this library has no R of its own. */
	private String getAppString(String name) {
		// Looks the name up in the app's package by resource name.
		return mActivity.getString(mActivity.getResources().getIdentifier(name, "string", mActivity.getPackageName()));
	}

	// ------------------------------------------------------------------------
	// Leaving the game
	// ------------------------------------------------------------------------
	public void sendSupportEmail() {
		String version = "";
		try {
			// When the package info can't be read, the version stays empty and the subject is just
			// the app label followed by a space.
			version = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.v(LOG_TAG, "sendSupportEmail: no package info");
		}
		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("message/rfc822");
		// Subject is the app label, a space and the version name, for example "label 1.2".
		email.putExtra(Intent.EXTRA_SUBJECT, mActivity.getApplicationInfo().loadLabel(mActivity.getPackageManager()) + " " + version);
		mActivity.startActivity(Intent.createChooser(email, "Send email"));
	}

	public void openAndroidBrowser(String url) {
		mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void simulateHome() {
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		// Needed because the home screen is started as a new task, outside this app.
		home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mActivity.startActivity(home);
	}

	public void RestartApp() {
		Intent launch = mActivity.getPackageManager().getLaunchIntentForPackage(mActivity.getPackageName());
		// Clears the activities above the launch activity, then this one finishes.
		launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		mActivity.startActivity(launch);
		mActivity.finish();
	}

	public void QuitApp() {
		mActivity.finish();
	}

	public int GetStoreType() {
		return mActivity.storeType;
	}

	public int SetStoreType(int storeType) {
		// Changes only the stored value: services created in onCreate stay, but the push methods'
		// store checks see the new value.
		mActivity.storeType = storeType;
		return storeType;
	}

	public void logEvent(String eventId, String[] names, String[] values) {
		mActivity.logEvent(eventId, names, values);
	}

	// ------------------------------------------------------------------------
	// Media
	// ------------------------------------------------------------------------
	/** A handle to a prepared player for the APK asset, or the file when the path is absolute; -1 when it can't be opened. */
	public int CreateMediaWrapper(String filepath) {
		MediaWrapper wrapper = new MediaWrapper();
		wrapper.fileName = filepath;
		wrapper.player = new MediaPlayer();
		try {
			// An absolute path is read from the file system; any other path is taken as an APK
			// asset.
			if (new File(filepath).isAbsolute()) {
				FileInputStream in = new FileInputStream(filepath);
				try {
					// The player takes what it needs from the descriptor during this call, so the
					// stream can be closed right after.
					wrapper.player.setDataSource(in.getFD());
				} finally {
					in.close();
				}
			} else {
				// openFd works only for uncompressed assets; other assets throw, which ends in -1.
				AssetFileDescriptor asset = mActivity.getAssets().openFd(filepath);
				try {
					wrapper.player.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
				} finally {
					asset.close();
				}
			}
			// Prepared synchronously, so the handle returned is ready to play.
			wrapper.player.prepare();
		} catch (Exception e) {
			Log.v(LOG_TAG, "CreateMediaWrapper: " + filepath + " cannot be opened: " + e);
			// On any failure the player is released and no handle slot is taken.
			wrapper.player.release();
			return -1;
		}
		// Reuses the first released slot before growing the list: with [w0, null, w2] the new
		// player gets handle 1, and with no nulls it is appended as handle 3.
		int handle = mMediaWrappers.indexOf(null);
		if (handle < 0) {
			handle = mMediaWrappers.size();
			mMediaWrappers.add(wrapper);
		} else {
			mMediaWrappers.set(handle, wrapper);
		}
		return handle;
	}

	public MediaWrapper GetMediaWrapper(int handle) {
		// Out-of-range handles give null, and so does a released one.
		return (handle >= 0 && handle < mMediaWrappers.size()) ? mMediaWrappers.get(handle) : null;
	}

	public void ReleaseMediaPlayer(int handle) {
		MediaWrapper wrapper = GetMediaWrapper(handle);
		if (wrapper != null) {
			wrapper.player.release();
			// The slot is set to null, not removed, so the other handles keep their indices.
			mMediaWrappers.set(handle, null);
		}
	}

	public void LogMediaWrappers() {
		for (int handle = 0; handle < mMediaWrappers.size(); handle++) {
			MediaWrapper wrapper = mMediaWrappers.get(handle);
			if (wrapper != null) {
				Log.v(LOG_TAG, String.format("MediaWrapper %d: %s, finished %b, volume %f", handle, wrapper.fileName, wrapper.finished, wrapper.volume));
			}
		}
	}

	public void MediaCompleteCallback(int handle) {
		PlaygroundGame.mediaCompleteCallback(handle);
	}

	// ------------------------------------------------------------------------
	// Local notifications
	// ------------------------------------------------------------------------
	/** Schedules the three reminders, a day apart, replacing any scheduled before. */
	public void doLocalNotifications() {
		AlarmManager alarms = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
		// One base time is used: reminder 0 fires one day after now, and reminder 2 fires three
		// days after.
		long now = System.currentTimeMillis();
		for (int i = 0; i < LOCAL_NOTIFICATION_COUNT; i++) {
			// Each reminder's PendingIntent matches the earlier one for the same index, so setting
			// it again replaces the earlier alarm.
			alarms.set(AlarmManager.RTC_WAKEUP, now + (i + 1) * AlarmManager.INTERVAL_DAY, localNotification(i));
		}
	}

	public void cancelLocalNotifications() {
		AlarmManager alarms = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
		NotificationManager notifications = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < LOCAL_NOTIFICATION_COUNT; i++) {
			// The same PendingIntents cancel the alarms, and any shown notification under the
			// reminder's tag and LOCAL_NOTIFICATION_ID is removed.
			alarms.cancel(localNotification(i));
			notifications.cancel(localNotificationTag(i), LOCAL_NOTIFICATION_ID);
		}
	}

	private static String localNotificationTag(int index) {
		// Index 0 gives "1tag".
		return (index + 1) + "tag";
	}

	/** The broadcast of reminder index (0 to 2) to this app's notification receiver. */
	private PendingIntent localNotification(int index) {
		// The action comes from the activity's getDisplayNotificationStr, and setPackage keeps the
		// broadcast inside this app.
		Intent intent = new Intent(mActivity.getDisplayNotificationStr());
		intent.setPackage(mActivity.getPackageName());
		intent.putExtra("notificationMessage", getAppString("notification" + (index + 1)));
		intent.putExtra("notificationTag", localNotificationTag(index));
		// The index is the request code, so the three reminders are separate PendingIntents;
		// FLAG_UPDATE_CURRENT replaces an existing one's extras with the current strings.
		return PendingIntent.getBroadcast(mActivity, index, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	// ------------------------------------------------------------------------
	// Store services: handed on to the activity, which holds them
	// ------------------------------------------------------------------------
	public void amazonPurchaseRequest(String sku) {
		// These calls run on the caller's thread; the activity does nothing when the build lacks
		// that store.
		mActivity.amazonPurchaseRequest(sku);
	}

	public void amazonItemRequest(String sku) {
		mActivity.amazonItemRequest(sku);
	}

	public void googlePurchaseRequest(String sku) {
		mActivity.googlePurchaseRequest(sku);
	}

	public void googleItemRequest(String sku) {
		mActivity.googleItemRequest(sku);
	}

	public void googleItemConsume(String sku) {
		mActivity.googleItemConsume(sku);
	}

	public void googleInventoryRequest(String[] skus) {
		mActivity.googleInventoryRequest(skus);
	}

	public void GoogleServicesSignIn() {
		// Connecting is asynchronous, so GoogleServicesIsSignedIn is still false right after this
		// call.
		mActivity.GoogleServicesSignIn();
	}

	public boolean GoogleServicesIsSignedIn() {
		return mActivity.GoogleServicesIsSignedIn();
	}

	public void GoogleServicesShowAchievements() {
		mActivity.GoogleServicesShowAchievements();
	}

	public void GoogleServicesShowLeaderboards() {
		mActivity.GoogleServicesShowLeaderboards();
	}

	public void GoogleServicesShowLeaderboard(String leaderboardId) {
		mActivity.GoogleServicesShowLeaderboard(leaderboardId);
	}

	public boolean GoogleServicesUnlockAchievement(String achievementId, String achievementMsg, boolean doToast) {
		return mActivity.GoogleServicesUnlockAchievement(achievementId, achievementMsg, doToast);
	}

	public void GoogleServicesSubmitScore(String leaderboardId, int score) {
		mActivity.GoogleServicesSubmitScore(leaderboardId, score);
	}

	// GameCircle exists only in the Amazon build; elsewhere these do nothing and report false.
	public void GameCircleSubmitScore(String leaderboardId, int value) {
		if (mActivity.mGameCircle != null) {
			mActivity.mGameCircle.SubmitScore(leaderboardId, value);
		}
	}

	public void GameCircleShowLeaderboards() {
		if (mActivity.mGameCircle != null) {
			mActivity.mGameCircle.ShowLeaderboards();
		}
	}

	public void GameCircleShowLeaderboard(String leaderboardId) {
		if (mActivity.mGameCircle != null) {
			mActivity.mGameCircle.ShowLeaderboard(leaderboardId);
		}
	}

	public void GameCircleSubmitAchievement(String achievementId, float percentComplete) {
		if (mActivity.mGameCircle != null) {
			mActivity.mGameCircle.SubmitAchievement(achievementId, percentComplete);
		}
	}

	public void GameCircleShowAchievements() {
		if (mActivity.mGameCircle != null) {
			mActivity.mGameCircle.ShowAchievements();
		}
	}

	public void GameCircleResetAchievements() {
		if (mActivity.mGameCircle != null) {
			mActivity.mGameCircle.ResetAchievements();
		}
	}

	public boolean GameCircleIsConnected() {
		// False whenever the build has no GameCircle.
		return mActivity.mGameCircle != null && mActivity.mGameCircle.IsConnected();
	}

	public boolean GameCircleIsUserAuthenticated() {
		return mActivity.mGameCircle != null && mActivity.mGameCircle.IsUserAuthenticated();
	}
}
