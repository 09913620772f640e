/*
 * Makes sure the game's main APK expansion file is on disk before the activity loads it,
 * downloading it through the Google Play expansion downloader library when needed. The constructor
 * shows a progress dialog and checks for the file at its expected size; if it is missing it starts
 * the download service, and if the file is present or no download is required it goes straight to
 * validation. The service reports back through the IDownloaderClient callbacks, which update the
 * dialog and start validation once the download completes. Validation rechecks the file on a
 * background thread, then hands it to the activity or shows an error alert offering retry or quit.
 * onResume, onStop and onDestroy connect and disconnect the client stub and close the dialogs, so
 * they belong in the activity's matching lifecycle callbacks.
 */
package com.lormetro.playground;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Messenger;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

public class PlaygroundXAPKHelper implements IDownloaderClient {
	private static final String LOG_TAG = "PlaygroundXAPKHelper";
	
    private int mState;
    private boolean mStatePaused;    
    /**
     * Supplies the version code, expected file size and edition flag used here, and is asked to
     * load the file once it checks out.
     */
    private PlaygroundActivity activity;
    /**
     * Service class passed to the downloader library both to start the download and to build the
     * client stub.
     */
    private Class<?> downloaderService; 
    
    /**
     * Proxy for sending commands to the download service; set only in onServiceConnected.
     */
    private IDownloaderService mRemoteService;    
    /**
     * Stub through which the service calls back into this object; connected in onResume and
     * disconnected in onStop.
     */
    private IStub mDownloaderClientStub;

    /**
     * Created with no looper argument, so posted runnables run on the thread that built this
     * helper.
     */
    private Handler dlalerthandler = new Handler();
	private ProgressDialog mDLDialog = null;
	private AlertDialog mBadXAPKAlert = null;
	/**
	 * Second handler on the same looper, used to build the error alert on that thread.
	 */
	private Handler mHandler;
	
	private boolean mCancelValidation;	

	public PlaygroundXAPKHelper(PlaygroundActivity that, Class<?> service) {
		activity = that;
		downloaderService = service;
		
		// The dialog must exist before initializeDownloadUI, which posts code that configures and
		// shows it.
		mDLDialog = new ProgressDialog(activity);
        mHandler = new Handler();		
        
		Log.e(LOG_TAG, "initializeDownloadUI");
		initializeDownloadUI();

		// The check is synchronous, so a file already in place skips the downloader and goes
		// straight to validation.
		if(!expansionFilesDelivered()) {
			Log.e(LOG_TAG, "!expansionFilesDelivered");

			try {
				Intent launchIntent = activity.getIntent();
				// Rebuilds an intent back to this same activity with the original action and
				// categories, so the downloader's notification can return the user to it.
				Intent intentToLaunchThisActivityFromNotification = new Intent(activity, activity.getClass());
				intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());
	
				if (launchIntent.getCategories() != null) {
					for (String category : launchIntent.getCategories()) {
						intentToLaunchThisActivityFromNotification.addCategory(category);
					}
				}
	
				// FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the
				// same request code instead of keeping the old ones.
				PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);
	
				// Any result other than NO_DOWNLOAD_REQUIRED sets up a stub to receive the
				// service's state and progress callbacks.
				int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(activity, pendingIntent, downloaderService);
				Log.e(LOG_TAG, "Starting Download");
				if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
					Log.e(LOG_TAG, "DOWNLOAD is REQUIRED");
					mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, downloaderService);
					initializeDownloadUI();					
				} else {
					validateXAPKFiles();
				}
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(LOG_TAG,"Cannot find own package! MAYDAY!");
				e.printStackTrace();
			}
		} else {
			Log.e(LOG_TAG,"validateXAPKFiles");
			validateXAPKFiles();
		}		
	}

    public void onDestroy(){
		// The flag is set here but nothing reads it, so validation is not interrupted.
		mCancelValidation = true;    	
		// Dismissing both dialogs here keeps them from outliving the activity's window.
		mDLDialog.dismiss();
		if (mBadXAPKAlert != null) mBadXAPKAlert.dismiss();
    }
    
	public void onResume(){
		Log.e(LOG_TAG, "onResume");		
  		// Connecting binds to the download service; onServiceConnected is called back once the
  		// bind completes.
  		if (null != mDownloaderClientStub) {
			mDownloaderClientStub.connect(activity);
			Log.e(LOG_TAG, "mDownloaderClientStub connect");			
		}
	}

	public void onStop(){
		if (null != mDownloaderClientStub) {
			mDownloaderClientStub.disconnect(activity);
		}
	}

	boolean expansionFilesDelivered() {
		// The true argument selects the main expansion file, named after the activity's version
		// code; the size check means a partly written file counts as missing.
		String fileName = Helpers.getExpansionAPKFileName(activity, true, activity.getVersionCode());
		Log.e(LOG_TAG, "expansionFilesDelivered: " + fileName);

		return Helpers.doesFileExist(activity, fileName, activity.getApkExpansionFileSize(), false);
	}
	
	void validateXAPKFiles() {	
		Log.e("LVLDL","validateXAPKFiles");
		// doInBackground runs on a worker thread while onPostExecute runs on the UI thread, which
		// is where the dialogs are handled.
		AsyncTask<Object, DownloadProgressInfo, Boolean> validationTask = new AsyncTask<Object, DownloadProgressInfo, Boolean>() {

			
			@Override
            protected void onPreExecute() {				
				Log.e("LVLDL","validateXAPKFiles: onPreExecute");				
				super.onPreExecute();
			}

			
			@Override
			protected Boolean doInBackground(Object... params) {
				Log.e("LVLDL","validateXAPKFiles: doInBackground");
									
				String fileName = Helpers.getExpansionAPKFileName(activity, true, activity.getVersionCode());
				Log.e("LVLDL","validateXAPKFiles: " + fileName);	
				
				// Repeats the same check as expansionFilesDelivered, so validation passes exactly
				// when that method would return true.
				if (!Helpers.doesFileExist(activity, fileName, activity.getApkExpansionFileSize(), false)) return false;
				return true;				
			}

			
			@Override
            protected void onProgressUpdate(DownloadProgressInfo... values) {
				onDownloadProgress(values[0]);
				super.onProgressUpdate(values);
			}


			@Override
			protected void onPostExecute(Boolean result) {
				// Closes the progress dialog whichever way the check went, before loading or
				// alerting.
				mDLDialog.cancel();	
				if (result) {
					Log.e("LVLDL", "APK Download Completed.");
					activity.loadApkExpansionFile(true, activity.getVersionCode());
				} else {
					Log.e("LVLDL", "APK Download Failed.");
					doBadXAPKAlert();
				}
				super.onPostExecute(result);
			}
		};

		// The single argument is ignored by doInBackground.
		validationTask.execute(new Object());
	}

	
	// Downloader methods below


	private void initializeDownloadUI() {
		// Each call replaces mDownloaderClientStub with a new stub and posts another dialog setup.
		mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, downloaderService);
		showDownloadProgressBarDialog("Downloading Assets", "We are Downloading the game assets.", 0x21f);
	}
	
	@Override
    public void onServiceConnected(Messenger m) {
		Log.e(LOG_TAG, "onServiceConnected");		
        // Wraps the service messenger in a proxy, allows downloading over mobile data, then
        // registers the stub's messenger so state and progress updates come back here.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

	@Override
    public void onDownloadStateChanged(int newState) {
        boolean indeterminate;
        
        // Only failures and completion change what is on screen; the other states just decide
        // whether the bar is indeterminate or tracks bytes.
        setState(newState);

        // For example STATE_DOWNLOADING sets indeterminate to false so the bar follows
        // onDownloadProgress, while STATE_CONNECTING keeps it indeterminate until bytes arrive.
        switch (newState) {
            case IDownloaderClient.STATE_IDLE:
            		Log.e(LOG_TAG, "Download State: STATE_IDLE");
                    indeterminate = true;
                    break;
                    
            case IDownloaderClient.STATE_FETCHING_URL:
            case IDownloaderClient.STATE_CONNECTING:
            		Log.e(LOG_TAG, "Download State: STATE_CONNECTING, STATE_FETCHING_URL");
                    indeterminate = true;
                    break;

            case IDownloaderClient.STATE_DOWNLOADING:
            		Log.e(LOG_TAG, "Download State: STATE_DOWNLOADING");
                    indeterminate = false;
                    break;

            case IDownloaderClient.STATE_FAILED_CANCELED:
            		// Failure states close the dialog and show the download error alert.
            		mDLDialog.cancel();
            		doBadXAPKAlert();
            		Log.e(LOG_TAG, "Download State: STATE_FAILED_CANCELED");
                    indeterminate = false;
                    break;

            // Unlicensed and general failures take the same path as a cancelled download.
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
            case IDownloaderClient.STATE_FAILED:
            		mDLDialog.cancel();
            		doBadXAPKAlert();
            		Log.e(LOG_TAG, "Download State: STATE_FAILED");
                    indeterminate = false;
                    break;

            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
            		mDLDialog.cancel();
            		doBadXAPKAlert();
            		Log.e(LOG_TAG, "Download State: STATE_FAILED_FETCHING_URL");
                    indeterminate = false;
                    break;

            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            		Log.e(LOG_TAG, "Download State: STATE_PAUSED_NEED_CELLULAR_PERMISSION");
                    indeterminate = false;
                    break;

            case IDownloaderClient.STATE_PAUSED_ROAMING:
            case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE:
            		Log.e(LOG_TAG, "Download State: STATE_PAUSED_ROAMING");
                    indeterminate = false;
                    break;

            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
            		Log.e(LOG_TAG, "Download State: STATE_PAUSED_BY_REQUEST");
                    indeterminate = false;
                    break;

            case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED:
            case IDownloaderClient.STATE_PAUSED_NETWORK_SETUP_FAILURE:
            // The default label sits before STATE_COMPLETED, but Java matches case labels by
            // value, so a completed state still reaches its own case below.
            default:
            		Log.e(LOG_TAG, "Download State: default");
                    indeterminate = true;
                    break;

            case IDownloaderClient.STATE_COMPLETED:
            		Log.e(LOG_TAG, "Download State: STATE_COMPLETED");
            		// Returning skips setIndeterminate; the dialog is cancelled when validation
            		// finishes.
            		validateXAPKFiles();
			
            		return;
		}

        mDLDialog.setIndeterminate(indeterminate);		
	}

	@Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
		
		// The long byte counts are shifted right by 8 bits so they fit into the dialog's int range
		mDLDialog.setMax((int) (progress.mOverallTotal >> 8));
		// For example 1,000,000 of 2,500,000 bytes becomes 3906 of 9765, still about 40 percent,
		// and totals up to about 512 GiB stay within int range.
		mDLDialog.setProgress((int) (progress.mOverallProgress >> 8));
		
		Log.e(LOG_TAG, String.format("onDownloadProgress %d, %d", progress.mOverallProgress >> 8, progress.mOverallTotal >> 8));
	}	

    /**
     * The value is stored only when it changes; nothing reads mState or mStatePaused.
     */
    private void setState(int newState) {
        if (mState != newState) {
            mState = newState;
        }
    }

    private void setButtonPausedState(boolean paused) {
        mStatePaused = paused;
    }

    /**
     * t and b become the dialog's title and message; it starts at progress 0 of max 1 until
     * onDownloadProgress sets byte-based values.
     */
    public void showDownloadProgressBarDialog(final String t, final String b, final int mgs) {
        // Posted from the calling thread, so the show is queued before a validation result that
        // cancels the dialog; dlalerthandler was created on the constructing thread.
                dlalerthandler.post( new Runnable() {
                    public void run() {                    		
                	    // Back can close the dialog but touches outside it cannot; the click,
                	    // cancel and dismiss listeners below only log.
                	    mDLDialog.setCancelable(true);
                	    mDLDialog.setCanceledOnTouchOutside(false);
                    	    
                	    mDLDialog.setTitle(t);	            
                 	    mDLDialog.setMessage(b);	            	           	                 	    
                	    
                   	    mDLDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                 	    mDLDialog.setProgress(0);
                 	    mDLDialog.setMax(1);
                	    
                	    mDLDialog.setButton("CANCEL", new ProgressDialog.OnClickListener() {
                	    		@Override
                	    		public void onClick(DialogInterface arg0, int arg1) {
                	    			Log.e(LOG_TAG, "ProgressDialog Received onClick.");
                	    		}
                	    });

                	    mDLDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface arg0) {
								Log.e(LOG_TAG, "ProgressDialog Received onCancel.");
							}
                	    });
                	    
                	    mDLDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface arg0) {
								Log.e(LOG_TAG, "ProgressDialog Received setOnDismissListener.");								
							}
                	    });
                	    
						mDLDialog.show();
                	}
                });
	}
	
	private void doBadXAPKAlert() {
		final Context context = activity;

		// The resource name depends on the edition; getIdentifier returns 0 when no such string
		// exists, which leaves the app name empty in the alert text.
		String appNameID = activity.isFreeVersion ? "app_name" : "app_name_deluxe";
		int stringID = activity.getResources().getIdentifier(
									appNameID, 
									"string", 
									activity.getPackageName()
							);
		final String appName = stringID == 0 ? "" : (String) activity.getResources().getText(stringID);
		
		// The new thread only posts back to mHandler, so the alert is built on the looper of the
		// thread that created the helper.
		new Thread(new Runnable() {
			@Override
          public void run() {
				mHandler.post(new Runnable() {
					@Override
                      public void run() {
						// Kept in the field as well so onDestroy can dismiss it.
						AlertDialog alertDialog = mBadXAPKAlert = new AlertDialog.Builder(context).create();

						alertDialog.setTitle(appName + " Download Error");
						alertDialog.setMessage("Unable to download game assets for "
								+ appName
								+ ". Please try launching the game again.");

						// RETRY dismisses the alert and recreates the activity, which checks and
						// downloads the files again; Quit and cancelling the alert both finish it.
						alertDialog.setButton("RETRY", new AlertDialog.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								activity.recreate();
							}
						});

						alertDialog.setButton2("Quit", new AlertDialog.OnClickListener() {
							@Override
                              public void onClick(DialogInterface dialog, int which) {
								activity.finish();
							}
						});

						alertDialog.setOnCancelListener(
							new DialogInterface.OnCancelListener() { 
								@Override	
								public void onCancel(DialogInterface dialog) {
									activity.finish();
								}
						});

						alertDialog.show();
					}
				});
			}
		}).start();
	}
}
