package com.lormetro.playground;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;
import com.lormetro.playground.p3n.PFP3NController;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PlaygroundADMMessageHandler extends ADMMessageHandlerBase {

    // Name for your messenger, used in log messages
    private static final String TAG = "PlaygroundADMMessenger";

    // Key names for JSON data
    // Those are set by the application server and must match names used on the client

    // The key for a message in the incoming message JSON data
    private static final String json_data_msg_key = "message";

    // The key for a message id in the incoming message JSON data
    private static final String json_data_nid_key = "nid";

    // The key for a notification consolidation rule
    private static final String json_data_consolidation_key = "collapse_key";

    // Intent to launch when user taps a notification
    protected String mLauncher = "NoLauncher";

    // Icon for notification title bar
    protected int mIcon = -1;

    // Application name for notification title bar
    protected String mAppName = "NoAppName";
    
    /**
     * Default Constructor, passes ADMMessageHandler the class name.
     */
    public PlaygroundADMMessageHandler() {
        super(PlaygroundADMMessageHandler.class.getName());
    }

    /**
     * Constructor, passes ADMMessageHandler the class name.
     */
    public PlaygroundADMMessageHandler(String className) {
        super(className);
    }

    /**
     * Called when the ADM service delivers an incoming message.
     */
    @Override
    protected void onMessage(final Intent intent) {

        Log.i(TAG, "PlaygroundDMMessageHandler:onMessage");

        // Get the message from the intent
        final Bundle extras = intent.getExtras();

        // Verify MD5 checksum
        verifyMD5Checksum(extras);
        
        // Set the message and message id variables
        String msg = extras.getString(json_data_msg_key);
        String nidStr = extras.getString(json_data_nid_key);

        // A missing message or nid is only logged; execution continues and postNotification still
        // runs with the null values.
        if ((msg == null) || (nidStr == null)) {
            Log
                    .w(
                            TAG,
                            "PlaygroundADMMessageHandler:onMessage Unable to extract message data."
                                    + "Make sure that msgKey and nidKey values match data elements of your JSON message");
        }

        // The key names are passed along with the values but postNotification does not read them;
        // only msg and nid reach the notification.
        postNotification(json_data_msg_key, json_data_nid_key, msg, nidStr);
    }

    /**
     * Render a simple notification, given msg, icon and app name.
     * 
     * @param msgKey
     *            JSON data key for the message field.
     * @param nidKey
     *            JSON data key for the notification id field.
     */
    private void postNotification(final String msgKey, final String nidKey, String msg, String nid) {
        Context context = getApplicationContext();

        // Log the message and raw data
        Log.v(TAG, "ADM postNotification, fire off notifications. " + msg + ", " + nid);
 
        // Clicking the notification will launch the specified launcher intent.
        Intent gameIntent = new Intent(mLauncher);
        gameIntent.putExtra(PlaygroundActivity.PUSH_NOTIFICATION_ID, nid);
        // CLEAR_TOP with NEW_TASK brings an already running game task forward instead of stacking
        // a second copy; NEW_TASK is required because the start comes from outside an activity.
        gameIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        gameIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        gameIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        
        // Create notification object with message, get a notification manager
        NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification push_notification = new Notification(mIcon, mAppName, System.currentTimeMillis());
        // A request code per nid gives each message a PendingIntent of its own, so its tap carries its nid.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, String.valueOf(nid).hashCode(), gameIntent, 0);

        // Assign notification properties
        push_notification.setLatestEventInfo(context, mAppName, msg, pendingIntent);

        // notification id, ADM app id, notification object
        notifManager
            .notify(nid, getADMAppID(), push_notification);
    }

    /**
     * Helper function that verifies the checksum computed by this extension
     * against the passed-in one.
     */
    private void verifyMD5Checksum(final Bundle extras) {
        // holds the ADM and app checksums
        String md5ADM;
        // The checksum is recomputed over every extra except the checksum itself and the collapse
        // key, which the sender leaves out of its hash.
        String md5App;
        final Set<String> extrasKeySet = extras.keySet();
        final Map<String, String> extrasHashMap = new HashMap<String, String>();
        for (String key : extrasKeySet) {
            if (key.equals("adm_message_md5")) {
                continue;
            } else if (key.equals(json_data_consolidation_key)) {
                continue;
            }
            
            // getString returns null for non-string extras, so those keys enter the map with a
            // null value.
            extrasHashMap.put(key, extras.getString(key));
        }

        final ADMMD5ChecksumCalculator checksumCalculator = new ADMMD5ChecksumCalculator();
        md5App = checksumCalculator.calculateChecksum(extrasHashMap);

        Log.i(TAG, "PlaygroundADMMessageHandler:onMessage App md5: " + md5App);
        md5ADM = extras.getString("adm_message_md5");
        Log.i(TAG, "PlaygroundADMMessageHandler:onMessage ADM md5: " + md5ADM);
        
        // A null adm_message_md5 extra throws here and aborts onMessage before any notification is
        // posted. A mismatch is only logged; the message is still shown.
        if (!md5ADM.trim().equals(md5App.trim())) {
            // Checksum failed, log message
            Log.w(TAG, "PlaygroundADMMessageHandler:onMessage MD5 checksum verification failure. Message received with errors");
        }
    }

    /**
     * Called when there is an error in the registration process with ADM.
     */
    @Override
    protected void onRegistrationError(final String errorId) {

        Log.e(TAG, "PlaygroundADMMessageHandler:onRegistrationError " + errorId);
    }

    /**
     * Called when the application is successfully registered with ADM.
     */
    @Override
    protected void onRegistered(final String newRegistrationId) {
        Log.i(TAG, "PlaygroundADMMessageHandler:onRegistered");
        Log.i(TAG, newRegistrationId);
        
        Log.i(TAG, "PlaygroundADMMessageHandler:onRegistered - upload registration ID");
        PFP3NController controller = PFP3NController.getInstance();
        // Each new ADM registration id triggers an upload through the P3N controller so the server
        // can target this device.
        controller.uploadRegistrationID();
    }

    /**
     * Called when the application unregisters from ADM.
     */
    @Override
    protected void onUnregistered(final String oldRegistrationId) {
        Log.i(TAG, "PlaygroundADMMessageHandler:onUnregistered");
    }

    protected int getADMAppID() {
        // Used as the notification id inside the tag namespace given by nid; overriding it changes
        // which posted notifications replace each other.
        return 12345678;
    }
    
    /**
     * BroadcastReceiver that receives incoming ADM message intents
     * and hands them off to the PlaygroundADMMessageHandler.
     */
    public static class MessageAlertReceiver extends ADMMessageReceiver {

        public MessageAlertReceiver() {
            // Binds incoming ADM intents to this handler class; a subclass that overrides
            // behaviour needs its own receiver passing its own class.
            super(PlaygroundADMMessageHandler.class);
        }
    }
}
