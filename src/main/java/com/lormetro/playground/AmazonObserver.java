package com.lormetro.playground;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * An implementation of the PurchasingObserver. This class receives callbacks from the SDK and reacts
 * accordingly.
 */
public class AmazonObserver extends BasePurchasingObserver
{
	/**
	 * Used for the purchase and item callbacks and to open per-user preference files.
	 */
	private final PlaygroundActivity baseActivity;
	
    private static final String TAG = "Amazon-IAP";
    /**
     * Status codes passed to the activity; the activity must read them with the same values.
     */
    private static final int PURCHASE_STATUS_SUCCESSFUL = 0;
    private static final int PURCHASE_STATUS_FAILED = 1;
    private static final int PURCHASE_STATUS_INVALID_SKU = 2;
    private static final int PURCHASE_STATUS_ALREADY_ENTITLED = 3;
    private static final int PURCHASE_STATUS_REVOKED = 4;
    /**
     * Maps Amazon request ids to the item ids the caller recorded through storeRequestId.
     */
    private Map<String, String> requestIds;
    private String userID;
    private static final String OFFSET = "offset";
    
    private static final String START_DATE = "startDate";
    
    
    public AmazonObserver(PlaygroundActivity playgroundActivity)
    {
    	super(playgroundActivity);
    	baseActivity = playgroundActivity;
    	// Placeholder until a user id response arrives; the purchase task treats any other id as a
    	// user change.
    	userID = "None";
    	requestIds = new HashMap <String, String>();
    }
    
    @Override
    public void onSdkAvailable(final boolean isSandboxMode) 
    {
    	Log.v(TAG, "onSdkAvailable recieved: Response -" + isSandboxMode);
        PurchasingManager.initiateGetUserIdRequest();
    }

    @Override
    public void onGetUserIdResponse(final GetUserIdResponse response) 
    {
    	Log.v(TAG, "onGetUserIdResponse recieved: Response -" + response);
		Log.v(TAG, "RequestId:" + response.getRequestId());
		Log.v(TAG, "ItemId:" + requestIds.get(response.getRequestId()));
		Log.v(TAG, "IdRequestStatus:" + response.getUserIdRequestStatus());
    	new GetUserIdAsyncTask().execute(response);
    }

    @Override
    public void onItemDataResponse(final ItemDataResponse response) 
    {
      	Log.v(TAG, "onItemDataResponse recieved");
      	Log.v(TAG, "ItemDataRequestStatus" + response.getItemDataRequestStatus());
      	Log.v(TAG, "ItemDataRequestId" + response.getRequestId());
		Log.v(TAG, "ItemId:" + requestIds.get(response.getRequestId()));
    	new ItemDataAsyncTask().execute(response);
    }

    @Override
    public void onPurchaseResponse(final PurchaseResponse response)
    {
    	Log.v(TAG, "onPurchaseResponse recieved");
    	Log.v(TAG, "PurchaseRequestStatus:" + response.getPurchaseRequestStatus());
        new PurchaseAsyncTask().execute(response);
    }

    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) 
    {
    	Log.v(TAG, "onPurchaseUpdatesRecived recieved: Response -" +
    			response);
    	Log.v(TAG, "PurchaseUpdatesRequestStatus:" +
    			response.getPurchaseUpdatesRequestStatus());
    	Log.v(TAG, "RequestID:" + response.getRequestId());
		Log.v(TAG, "ItemId:" + requestIds.get(response.getRequestId()));
    	new PurchaseUpdatesAsyncTask().execute(response);
    }

    /**
     * Call this right after starting a request so that failure responses can still name the item.
     */
    public void storeRequestId(final String requestId, final String itemId){
		requestIds.put(requestId, itemId);
	}

    // AsyncTask that handles a purchase response off the UI thread.
    private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean> 
    {
       // This method occurs on a background thread and can perform long running operations.
    	protected Boolean doInBackground(PurchaseResponse... responses) 
    	{
            final PurchaseResponse response = responses[0];
            
            if (response == null)
            {
            	// Invalid response from Amazon
                return false;
            }
            
            // getUserId is called without a null check, so a response with no user id throws here;
            // the task then ends without reporting anything to the activity.
            if (!response.getUserId().equals(userID))
            {
            	// The user changed: switch to them and fetch their purchase updates.
                userID = response.getUserId();
            	// Purchase updates resume from the offset saved in this user's preferences file,
            	// which is named by the user id; a user with no saved offset starts from
            	// Offset.BEGINNING.
            	PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(baseActivity.getSharedPreferences(userID, Context.MODE_PRIVATE).getString(OFFSET, Offset.BEGINNING.toString())));
            }

            // Stays -1 for any status the switch does not list; a -1 is still passed on to the
            // activity along with the item id looked up by request id.
            int responseStatus = -1;

            switch (response.getPurchaseRequestStatus()) 
            {
            case SUCCESSFUL:
            	//Grant the customer their item.
            	responseStatus = PURCHASE_STATUS_SUCCESSFUL;
            	break;

            case FAILED:
            	responseStatus = PURCHASE_STATUS_FAILED;
            	break;

            case INVALID_SKU:
            	// The sku is unavailable.
            	responseStatus = PURCHASE_STATUS_INVALID_SKU;
            	break;

            case ALREADY_ENTITLED:
            	//Already Entitled: Entitle the user.
            	responseStatus = PURCHASE_STATUS_ALREADY_ENTITLED;
            	break;

            default:
            	break;
            }
            
            // Only a successful response has a receipt to read the sku from; every other status
            // falls back to the item id that storeRequestId recorded for this request, which is
            // null if none was stored.
            if (responseStatus == PURCHASE_STATUS_SUCCESSFUL)
            {
                final Receipt receipt = response.getReceipt();
	            baseActivity.onAmazonPurchaseResponse (responseStatus, receipt.getSku());
            }
            else
            {
	            // requestIds is never pruned, so entries build up for the life of the observer.
	            baseActivity.onAmazonPurchaseResponse (responseStatus, requestIds.get(response.getRequestId()));
            }

            // The result is always false and onPostExecute ignores it.
            return false;
        }
        
       // This method occurs on the UI thread and can update the UI based on the result of the background thread method.
        protected void onPostExecute(final Boolean result) 
        {
        	super.onPostExecute(result);
        }
    }
    
    // AsyncTask that handles purchase updates off the UI thread.
    private class PurchaseUpdatesAsyncTask extends AsyncTask<PurchaseUpdatesResponse, Void, Boolean> 
    {
    	// This method occurs on a background thread and can perform long running operations.
    	protected Boolean doInBackground(PurchaseUpdatesResponse... responses) 
    	{
    		final PurchaseUpdatesResponse response = responses[0];
            // The editor is bound to the preferences of whatever userID holds now, which is why
            // the user check below must pass before the offset is written.
            final SharedPreferences.Editor editor = getSharedPreferencesEditor();
            if (response == null)
            {
            	// Invalid response from Amazon
                return false;
            }
            
            // Updates for a different user than the one now held are dropped rather than applied
            // to the wrong preferences file.
            if (!response.getUserId().equals(userID))
            {
            	return false; // sender must be resending the userid - wait for the data.
            }
            
            // Revoke the rights of any items that have been revoked. (possibly non-active consumables, expired subscriptions).
            for (final String sku : response.getRevokedSkus()) 
            {
            	Log.v(TAG, "Revoked Sku:" + sku);
            	baseActivity.onAmazonPurchaseResponse (PURCHASE_STATUS_REVOKED, sku);
            }
            
            switch (response.getPurchaseUpdatesRequestStatus()) 
            {
            	case SUCCESSFUL:
                    // Every returned receipt is reported as already entitled.
                    for (final Receipt receipt : response.getReceipts()) 
                    {
                    	baseActivity.onAmazonPurchaseResponse(PURCHASE_STATUS_ALREADY_ENTITLED, receipt.getSku());
                    }

                    // Set the offset in the shared preferences for the user.
                    final Offset newOffset = response.getOffset();
                    // The offset is saved before paging on, so a later request resumes after the
                    // receipts already reported instead of reporting them again.
                    editor.putString(OFFSET, newOffset.toString());
                    editor.commit();

                    // Check to see if there are more purchase updates to
                    // process. If so make a new initiate purchase updates
                    // request with the new offset.
                    if (response.isMore()) 
                    {
                        Log.v(TAG, "Initiating Another Purchase Updates with offset: " +
                                        newOffset.toString());
                        // Each page triggers the next request; the chain stops when isMore returns
                        // false.
                        PurchasingManager.initiatePurchaseUpdatesRequest(newOffset);
                    }
                    return true; // conclude SUCCESSFUL
                case FAILED:
                    break;
            }
            return false;
      	}
        
       // This method occurs on the UI thread and can update the UI based on the result of the background thread method.
        protected void onPostExecute(final Boolean result) 
        {
        	super.onPostExecute(result);
        }
    }

    // AsyncTask that handles item data off the UI thread.
    private class ItemDataAsyncTask extends AsyncTask<ItemDataResponse, Void, Void> 
    {
       // This method occurs on a background thread and can perform long running operations.
    	protected Void doInBackground(ItemDataResponse... responses) 
    	{
            final ItemDataResponse response = responses[0];
            switch (response.getItemDataRequestStatus()) 
            {
                // There is no break here on purpose: the available items are still reported by the
                // SUCCESSFUL case below.
                case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
                	// Skus that you can not be entitled for are returned in a 
                	// response.
                    for (final String sku : response.getUnavailableSkus()) 
                    {
                    	Log.v(TAG, "Unavailable SKU:" + sku);
                    }
                case SUCCESSFUL:
                	// In production code, you should cache this data to avoid round trips to
                	// the library.
                    final Map<String, Item> items = response.getItemData();
                    for (final String key : items.keySet()) 
                    {
                    	final Item item = items.get(key);
                    	String currency_symbol = "$";
                    	double price = 0;

                    	try 
                    	{
                    		// Parses with the device's default locale, so a price in another
                    		// currency's format fails to parse and is reported as 0.
                    		price = NumberFormat.getCurrencyInstance().parse(item.getPrice()).doubleValue();
                    	} 
                    	catch (final ParseException e) 
                    	{
                    		price = 0;
                    	}

                        try 
                        {
                            // The symbol comes from the device locale, not from the item, so it
                            // may not match the currency in item.getPrice().
                            final Currency curr = Currency.getInstance(Locale.getDefault());
                            currency_symbol = curr.getSymbol();

                            // An empty or missing symbol falls back to "$", as does any exception
                            // below.
                            if( currency_symbol == null || currency_symbol.compareTo("") == 0 )
                            {
                            	currency_symbol = "$";                      
                            }
                        } 
                        catch (final Exception e) 
                        {
                            // could be locale is null
                        	currency_symbol = "$";
                        }
                      	
                    	// Narrowing to float may lose precision on large prices.
                    	baseActivity.onAmazonItemResponse(item.getSku(), item.getTitle(), item.getDescription(), item.getPrice(), (float) price, currency_symbol);
                    	Log.v(TAG, String.format("Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n",
                    			item.getTitle(), item.getItemType(), item.getSku(), item.getPrice(), item.getDescription()));
                    }
                    break;
                case FAILED:
                	// Unable to get data about the skus. (unable to report failure).
                	break;
            }
            return null;
      	}
    }

    // AsyncTask that handles the user id response off the UI thread.
    private class GetUserIdAsyncTask extends AsyncTask<GetUserIdResponse, Void, Boolean> 
    {
       // This method occurs on a background thread and can perform long running operations.
    	protected Boolean doInBackground(final GetUserIdResponse... responses) 
    	{
    		final GetUserIdResponse response = responses[0];
            // On failure userID keeps its earlier value, "None" at start.
            if (response.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) 
            {
                // This is written on a background thread and read by other tasks without
                // synchronization.
                userID = response.getUserId();
                return true;
            } 
            else 
            {
                Log.v(TAG, "onGetUserIdResponse: Unable to get user ID.");
                return false;
            }
      	}

    	// This method occurs on the UI thread and can update the UI based on the result of the background thread method.
        protected void onPostExecute(final Boolean result) 
        {
            super.onPostExecute(result);

            if (result) 
            {
            	// If we succesfully got the user id then request their purchase updates.
                PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(baseActivity.getApplicationContext().getSharedPreferences(userID, Context.MODE_PRIVATE)
                        .getString(OFFSET, Offset.BEGINNING.toString())));
            }
        }
    }
    
    private void printReceipt(final Receipt receipt) 
    {
        Log.v(TAG, String.format("Receipt: ItemType: %s Sku: %s SubscriptionPeriod: %s",
                        receipt.getItemType(), receipt.getSku(), receipt.getSubscriptionPeriod()));
    }

    private SharedPreferences getSharedPreferencesForCurrentUser() 
    {
        return baseActivity.getSharedPreferences(userID, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getSharedPreferencesEditor() 
    {
        return getSharedPreferencesForCurrentUser().edit();
    }
}
