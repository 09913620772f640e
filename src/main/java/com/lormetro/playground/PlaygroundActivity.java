/*
 * Hosts the engine's GL view and wires the store and ad services of one build into it. onCreate
 * reads the store type, builds the view (which owns the PlaygroundGame), and runs the engine's
 * start-up calls. It then creates either the Amazon objects (purchasing observer, GameCircle) or
 * the Google Play ones (billing helper, games client, and an expansion-file helper only when the
 * build ships one). PlaygroundView and the engine call the package-private request methods.
 * Results come back through listeners, which report to PlaygroundGame with the PURCHASE_STATUS
 * numbers. The lifecycle callbacks pause, stop and shut down the engine and these helpers in step
 * with the activity.
 */
package com.lormetro.playground;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.amazon.device.messaging.ADM;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.games.GamesClient;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.lormetro.playground.p3n.PFP3NController;
import com.lormetro.playground.p3n.PFP3NFragment;
import com.tapjoy.TapjoyConnect;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The game's activity: it hosts the engine's GL view, starts the store services of its build
 * (storeType 0 Amazon, 1 Google Play) and answers the engine's calls that need an Activity.
 * Subclasses (PlaygroundMain) override the per-build getters.
 */
public class PlaygroundActivity extends FragmentActivity implements SplashDestroyer, PFP3NController.PFP3NFragmentController {
	private static final String LOG_TAG = "PlaygroundActivity";

	/** Extra of the push notification's launch intent that holds the message's nid. */
	public static final String PUSH_NOTIFICATION_ID = "pushNotificationId";

	// Status numbers the engine reads, as AmazonObserver reports them.
	private static final int PURCHASE_STATUS_SUCCESSFUL = 0;
	private static final int PURCHASE_STATUS_FAILED = 1;
	private static final int PURCHASE_STATUS_ALREADY_ENTITLED = 3;

	/**
	 * Request code the billing helper's purchase screen is started with; onActivityResult passes
	 * its results back to mIabHelper.
	 */
	private static final int GOOGLE_PURCHASE_REQUEST = 10001;
	/**
	 * Request code for Google's games screens; no code here handles their results, so they reach
	 * the superclass.
	 */
	private static final int GOOGLE_GAMES_REQUEST = 10002;

	protected boolean isFreeVersion = true;
	/**
	 * 0 means Amazon and 1 means Google Play; it stays 0 until onCreate reads it, and
	 * PlaygroundView.SetStoreType can change it later.
	 */
	protected int storeType = 0;
	/**
	 * True only when the ADM classes can be loaded, so the push methods below never construct ADM
	 * where the class is absent.
	 */
	protected boolean ADMAvailable = false;

	protected PlaygroundView mView;
	/**
	 * Set only in the Amazon build (storeType 0) and null otherwise; PlaygroundView checks
	 * mGameCircle for null before using it.
	 */
	AmazonObserver mAmazonObserver;
	GameCircle mGameCircle;
	/**
	 * mIabHelper and mGamesClient are set only in the Google Play build; every method that uses
	 * them first checks for null or checks the sign-in state.
	 */
	private IabHelper mIabHelper;
	private GamesClient mGamesClient;
	/**
	 * Created only when getApkExpansionFileSize is above 0, which the default of 0 never is.
	 */
	private PlaygroundXAPKHelper mXAPKHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(getOrientation());

		// storeType must be read before preInit, which receives "amazon" or "google" from it, and
		// before the store branch at the end.
		storeType = PlaygroundGame.getStoreType();
		try {
			// Loading the class by name lets the same code run on devices without the ADM library,
			// where the lookup throws instead.
			Class.forName("com.amazon.device.messaging.ADM");
			ADMAvailable = true;
		} catch (ClassNotFoundException e) {
			ADMAvailable = false;
		}

		mView = new PlaygroundView(this);
		setContentView(mView);

		// The game belongs to the view, so the view must exist before any engine call below.
		PlaygroundGame game = mView.mGame;
		// The engine gets device details first (package path, signing hash, locale, model, OS
		// release, store name, Android ID, country, time zone, ABI), and only then is it
		// initialised and told the APK's asset layout.
		PlaygroundGame.preInit(getPackageResourcePath(), getKeyHash(), game.getCurrentLocale(), Build.MODEL,
				Build.VERSION.RELEASE, storeType == 0 ? "amazon" : "google",
				Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID),
				Locale.getDefault().getCountry(), TimeZone.getDefault().getID(), Build.CPU_ABI, "");
		game.init(this);
		PlaygroundGame.nativeInit(game);
		PlaygroundGame.init();
		game.sendApkInfosToPlayground(listApkFiles());

		TapjoyConnect.requestTapjoyConnect(this, getTapjoyAppID(), getTapjoySecretKey());

		PFP3NController p3n = PFP3NController.getInstance();
		p3n.setContext(getApplicationContext());
		p3n.setDisplay(getWindowManager().getDefaultDisplay());
		p3n.setFragmentController(this);

		// Only one store's services are created: an Amazon build never has mIabHelper, and a
		// Google build never has mAmazonObserver.
		if (storeType == 0) {
			mAmazonObserver = new AmazonObserver(this);
			PurchasingManager.registerObserver(mAmazonObserver);
			mGameCircle = new GameCircle(this);
		} else if (storeType == 1) {
			mIabHelper = new IabHelper(this, getGooglePublicKey());
			// Setup finishes asynchronously, and the result is only logged; a purchase or query
			// made before it ends goes to the helper as it is.
			mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					Log.v(LOG_TAG, "Google billing setup: " + result.getMessage());
				}
			});
			GamesConnection connection = new GamesConnection();
			// One GamesConnection object serves as both the connection callback and the failure
			// listener.
			mGamesClient = new GamesClient.Builder(this, connection, connection).build();
			if (getApkExpansionFileSize() > 0) {
				mXAPKHelper = new PlaygroundXAPKHelper(this, DownloaderService.class);
			}
		}
	}

	/** Hash of the first signing certificate, 0 when the package has none. */
	private int getKeyHash() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Hashes the first certificate only; a package with no signatures, or one the package
			// manager can't find, yields 0.
			return (info.signatures == null || info.signatures.length == 0) ? 0 : info.signatures[0].hashCode();
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** The APK's asset files that can be read in place: name, start offset and length. */
	private ArrayList<ApkFileInfo> listApkFiles() {
		ArrayList<ApkFileInfo> infos = new ArrayList<ApkFileInfo>();
		AssetManager assets = getAssets();
		try {
			// Lists only the top level of the assets; entries in sub-folders are not reached.
			for (String path : assets.list("")) {
				try {
					// openFd succeeds only for assets stored uncompressed, so each entry recorded
					// is one the engine can read at that offset and length in the APK.
					AssetFileDescriptor descriptor = assets.openFd(path);
					infos.add(new ApkFileInfo(path, descriptor.getStartOffset(), descriptor.getLength()));
					descriptor.close();
				} catch (IOException e) {
					// A folder, or a compressed file that can't be read in place.
					Log.v(LOG_TAG, "Not an uncompressed asset: " + path);
				}
			}
		} catch (IOException e) {
			Log.v(LOG_TAG, "Cannot list the assets: " + e);
		}
		return infos;
	}

	@Override
	protected void onStart() {
		super.onStart();
		mView.mGame.startEvent(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mView.onResume();
		if (mXAPKHelper != null) {
			mXAPKHelper.onResume();
		}
	}

	@Override
	protected void onPause() {
		// The engine is paused before the view stops its GL thread.
		PlaygroundGame.pause();
		mView.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		// The expansion helper is stopped only if it was created.
		mView.mGame.stopEvent(this);
		if (mXAPKHelper != null) {
			mXAPKHelper.onStop();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The engine is shut down and released before the game object is destroyed and before the
		// billing helper is disposed.
		PlaygroundGame.shutdown();
		PlaygroundGame.nativeRelease();
		mView.mGame.destroy();
		if (mIabHelper != null) {
			mIabHelper.dispose();
		}
		if (mXAPKHelper != null) {
			mXAPKHelper.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back does not finish the activity; the engine decides what back
		// does.
		PlaygroundGame.back();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Passes event.getAction() (down or up) with the key code, then lets the default key
		// handling run too.
		PlaygroundGame.keyEvent(event.getAction(), keyCode);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		PlaygroundGame.keyEvent(event.getAction(), keyCode);
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// handleActivityResult returns false for request codes it didn't start, such as
		// GOOGLE_GAMES_REQUEST, and these go to the superclass.
		if (mIabHelper == null || !mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void removeSplashScreen() {
		// Here it only logs; the renderer calls it on the UI thread after the first frame.
		Log.v(LOG_TAG, "removeSplashScreen");
	}

	// ------------------------------------------------------------------------
	// Per-build settings; PlaygroundMain overrides them.
	// ------------------------------------------------------------------------
	public int getGameWidth() {
		// Display size in pixels; the view fixes its surface to it unless a subclass returns
		// another size.
		return getResources().getDisplayMetrics().widthPixels;
	}

	public int getGameHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	public void logEvent(String event, String[] names, String[] values) {
		Log.v(LOG_TAG, "logEvent " + event);
	}

	protected String getFacebookID() {
		return "";
	}

	protected String getTapjoyAppID() {
		return "";
	}

	protected String getTapjoySecretKey() {
		return "";
	}

	protected String getChartboostAppID() {
		return "";
	}

	protected String getChartboostSignature() {
		return "";
	}

	protected byte[] getGoogleSalt() {
		return null;
	}

	protected String getGooglePublicKey() {
		return "";
	}

	protected ArrayList<String> getGoogleConsumables() {
		return null;
	}

	protected String getDisplayNotificationStr() {
		return "DisplayNotification";
	}

	protected Boolean hasAchievements() {
		return false;
	}

	protected Boolean hasLeaderboards() {
		return false;
	}

	protected int getOrientation() {
		return android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	}

	protected String hasOffersInstallID() {
		return "";
	}

	protected String hasOffersAdvertiserID() {
		return "";
	}

	protected String hasOffersConversionKey() {
		return "";
	}

	// ------------------------------------------------------------------------
	// APK expansion files
	// ------------------------------------------------------------------------
	public int getVersionCode() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** Size in bytes of the game's main expansion file; 0 when the game ships none. */
	public long getApkExpansionFileSize() {
		// 0 means no expansion file, so onCreate creates no mXAPKHelper.
		return 0;
	}

	public void loadApkExpansionFile(boolean main, int version) {
		// Builds the path of the main or patch expansion file for that version code and has the
		// engine scan it for resources.
		PlaygroundGame.scanFolderForResources(Helpers.generateSaveFileName(this, Helpers.getExpansionAPKFileName(this, main, version)));
	}

	// ------------------------------------------------------------------------
	// Amazon in-app purchasing
	// ------------------------------------------------------------------------
	void amazonPurchaseRequest(String sku) {
		if (mAmazonObserver != null) {
			// The request id returned by PurchasingManager is kept with its sku so the observer's
			// later response can be matched back to the sku; in a Google build this does nothing.
			mAmazonObserver.storeRequestId(PurchasingManager.initiatePurchaseRequest(sku), sku);
		}
	}

	void amazonItemRequest(String sku) {
		if (mAmazonObserver != null) {
			mAmazonObserver.storeRequestId(PurchasingManager.initiateItemDataRequest(Collections.singleton(sku)), sku);
		}
	}

	public void onAmazonPurchaseResponse(int status, String sku) {
		PlaygroundGame.amazonPurchaseResponse(status, sku);
	}

	public void onAmazonItemResponse(String sku, String title, String description, String price, float priceAmount, String currency) {
		PlaygroundGame.amazonItemResponse(sku, title, description, price, priceAmount, currency);
	}

	// ------------------------------------------------------------------------
	// Google Play in-app billing
	// ------------------------------------------------------------------------
	private final IabHelper.OnConsumeFinishedListener mConsumeListener = new IabHelper.OnConsumeFinishedListener() {
		// Only logs the outcome; the engine was already told of the purchase before consumption
		// started.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.v(LOG_TAG, "Consumed " + purchase.getSku() + ": " + result.getMessage());
		}
	};

	void googlePurchaseRequest(final String sku) {
		if (mIabHelper == null) {
			return;
		}
		mIabHelper.launchPurchaseFlow(this, sku, GOOGLE_PURCHASE_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				// Maps the billing result to the engine's numbers: success gives 0, an
				// ITEM_ALREADY_OWNED failure gives 3, and any other failure gives 1.
				int status = result.isSuccess() ? PURCHASE_STATUS_SUCCESSFUL
						: result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED ? PURCHASE_STATUS_ALREADY_ENTITLED
						: PURCHASE_STATUS_FAILED;
				PlaygroundGame.googlePurchaseResponse(status, sku);
				// Only skus listed as consumables are consumed, and only after a successful
				// purchase, so Google Play lets them be bought again; other items stay owned.
				ArrayList<String> consumables = getGoogleConsumables();
				if (result.isSuccess() && consumables != null && consumables.contains(sku)) {
					mIabHelper.consumeAsync(purchase, mConsumeListener);
				}
			}
		});
	}

	void googleItemRequest(final String sku) {
		if (mIabHelper == null) {
			return;
		}
		// true asks for item details as well as purchases, which getSkuDetails needs.
		mIabHelper.queryInventoryAsync(true, Arrays.asList(sku), new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				// A failed query or an unknown sku gives null, and then nothing is reported.
				SkuDetails details = result.isSuccess() ? inventory.getSkuDetails(sku) : null;
				if (details != null) {
					// Prices come in micros, so 990000 becomes 0.99f.
					PlaygroundGame.googleItemResponse(sku, details.getTitle(), details.getDescription(), details.getPrice(),
							details.getPriceAmountMicros() / 1e6f, details.getPriceCurrencyCode());
				}
			}
		});
	}

	void googleItemConsume(final String sku) {
		// Consumes the sku only if the inventory shows it owned; if it is not owned or the query
		// fails, nothing happens.
		queryOwned(Arrays.asList(sku), new OwnedPurchases() {
			public void owned(Inventory inventory, String ownedSku) {
				mIabHelper.consumeAsync(inventory.getPurchase(ownedSku), mConsumeListener);
			}
		});
	}

	void googleInventoryRequest(String[] skus) {
		// Reports each owned sku with status 3 (already entitled); skus not owned get no response.
		queryOwned(Arrays.asList(skus), new OwnedPurchases() {
			public void owned(Inventory inventory, String ownedSku) {
				PlaygroundGame.googlePurchaseResponse(PURCHASE_STATUS_ALREADY_ENTITLED, ownedSku);
			}
		});
	}

	/**
	 * Callback queryOwned calls once for each owned sku.
	 */
	private interface OwnedPurchases {
		void owned(Inventory inventory, String sku);
	}

	/** Queries the inventory and hands each of skus that is owned to found. */
	private void queryOwned(final List<String> skus, final OwnedPurchases found) {
		if (mIabHelper == null) {
			return;
		}
		// false skips item details, because only ownership is checked.
		mIabHelper.queryInventoryAsync(false, skus, new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				if (result.isFailure()) {
					Log.v(LOG_TAG, "Inventory query failed: " + result.getMessage());
					return;
				}
				// Walks the requested skus in order, not the whole inventory, so owned items not
				// asked for are ignored.
				for (String sku : skus) {
					if (inventory.hasPurchase(sku)) {
						found.owned(inventory, sku);
					}
				}
			}
		});
	}

	// ------------------------------------------------------------------------
	// Google Play games services
	// ------------------------------------------------------------------------
	private class GamesConnection implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {
		public void onConnected(Bundle connectionHint) {
			Log.v(LOG_TAG, "Google Play games services: signed in");
		}

		public void onDisconnected() {
			Log.v(LOG_TAG, "Google Play games services: signed out");
		}

		public void onConnectionFailed(ConnectionResult result) {
			// Shows the sign-in message for SIGN_IN_FAILED and the general error message for any
			// other code.
			showMessage(result.getErrorCode() == ConnectionResult.SIGN_IN_FAILED ? "gs_helper_sign_in_failed" : "gs_helper_unknown_error");
		}
	}

	/** Shows the app's string of that name in a dialog, on the UI thread. */
	private void showMessage(final String stringName) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Looks up the string by name in the app's package; the message is shown on the UI
				// thread because callers may be on other threads.
				new AlertDialog.Builder(PlaygroundActivity.this).setMessage(getString(getResources().getIdentifier(stringName, "string", getPackageName())))
						.setNeutralButton(android.R.string.ok, null).show();
			}
		});
	}

	/** Starts one of Google's games screens when signed in, else shows notAvailable. */
	private void showGamesScreen(final Intent screen, String notAvailable) {
		// The sign-in check also covers a missing client, so a null screen intent is never
		// started.
		if (!GoogleServicesIsSignedIn()) {
			showMessage(notAvailable);
			return;
		}
		runOnUiThread(new Runnable() {
			public void run() {
				startActivityForResult(screen, GOOGLE_GAMES_REQUEST);
			}
		});
	}

	void GoogleServicesSignIn() {
		if (mGamesClient != null) {
			mGamesClient.connect();
		}
	}

	boolean GoogleServicesIsSignedIn() {
		// False in the Amazon build, where there is no client.
		return mGamesClient != null && mGamesClient.isConnected();
	}

	void GoogleServicesShowAchievements() {
		// When the client is null, null is passed on, and showGamesScreen turns that into the
		// not-available message.
		showGamesScreen(mGamesClient == null ? null : mGamesClient.getAchievementsIntent(), "gs_achievements_not_available");
	}

	void GoogleServicesShowLeaderboards() {
		showGamesScreen(mGamesClient == null ? null : mGamesClient.getAllLeaderboardsIntent(), "gs_leaderboards_not_available");
	}

	void GoogleServicesShowLeaderboard(String leaderboardId) {
		showGamesScreen(mGamesClient == null ? null : mGamesClient.getLeaderboardIntent(leaderboardId), "gs_leaderboards_not_available");
	}

	/**
	 * Returns false without a client or without sign-in; otherwise it unlocks and, if asked, shows
	 * a long toast of the app's "gs_achievement" string followed by ": " and the message.
	 */
	boolean GoogleServicesUnlockAchievement(String achievementId, final String achievementMsg, boolean doToast) {
		if (!GoogleServicesIsSignedIn()) {
			return false;
		}
		mGamesClient.unlockAchievement(achievementId);
		if (doToast) {
			runOnUiThread(new Runnable() {
				public void run() {
					String unlocked = getString(getResources().getIdentifier("gs_achievement", "string", getPackageName()));
					Toast.makeText(PlaygroundActivity.this, unlocked + ": " + achievementMsg, Toast.LENGTH_LONG).show();
				}
			});
		}
		return true;
	}

	void GoogleServicesSubmitScore(String leaderboardId, int score) {
		if (GoogleServicesIsSignedIn()) {
			// The score is dropped when not signed in.
			mGamesClient.submitScore(leaderboardId, score);
		}
	}

	// ------------------------------------------------------------------------
	// PFP3NFragmentController
	// ------------------------------------------------------------------------
	@Override
	public void showModalFragment(PFP3NFragment fragment, String tag, String requestType, int bannerAdLeftMargin, int bannerAdTopMargin, int bannerAdRightMargin, int bannerAdBottomMargin) {
		fragment.setRequestType(requestType);
		fragment.setBannerAdMargins(bannerAdLeftMargin, bannerAdTopMargin, bannerAdRightMargin, bannerAdBottomMargin);
		// The fragment is added over android.R.id.content, the activity's root, under the tag that
		// dismissModalFragment later finds it by.
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, tag).commit();
	}

	@Override
	public void dismissModalFragment(String tag) {
		FragmentManager manager = getSupportFragmentManager();
		Fragment fragment = manager.findFragmentByTag(tag);
		// A tag with no fragment, such as one already dismissed, is ignored.
		if (fragment != null) {
			manager.beginTransaction().remove(fragment).commit();
		}
	}

	/** Amazon build with ADM: registers with ADM when there is no registration id yet, else uploads it. */
	@Override
	public void registerForPushNotifications() {
		if (storeType == 0 && ADMAvailable) {
			ADM adm = new ADM(this);
			if (adm.getRegistrationId() == null) {
				// Registration is asynchronous, so nothing is uploaded here; uploadRegistrationID
				// is called once an id exists.
				adm.startRegister();
			} else {
				uploadRegistrationID();
			}
		}
	}

	@Override
	public void uploadRegistrationID() {
		if (storeType == 0 && ADMAvailable) {
			// Only the Amazon build with ADM uploads; in every other build this does nothing.
			PlaygroundGame.registerDeviceTokenWithP3N(new ADM(this).getRegistrationId());
		}
	}

	@Override
	public void checkAndRegisterPushNotificationClick() {
		// The nid is present only when the activity was launched from a push notification's
		// intent.
		String nid = getIntent().getStringExtra(PUSH_NOTIFICATION_ID);
		if (nid != null) {
			PlaygroundGame.registerPushNotificationClickWithP3N(nid);
		}
	}

	@Override
	public String getDeviceOS() {
		return "android";
	}
}
