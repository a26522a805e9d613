/*
 * Runs an Activity that drives in-app purchasing for the single SKU in IAPItem through the static
 * PurchasingManager API. onCreate publishes the activity in the static instance field, onStart
 * registers an IAPPurchaseObserver and asks for item data, and onResume asks for the user ID. Each
 * observer callback passes its response to an AsyncTask. The user-ID task starts a
 * purchase-updates request from the offset saved in that user's SharedPreferences file, and the
 * purchase and updates tasks write entitlement flags and the next offset back to that file. Static
 * helpers let other code start a restore and read ownership from PurchaseDatabase through the
 * shared instance.
 */
package com.melrovel.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.PurchasingObserver;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;
import com.billing.google_iab.Consts;
import com.billing.google_iab.PurchaseDatabase;
import com.billing.google_iab.ResponseHandler;
import com.mopub.mobileads.R;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Only one activity is tracked: the static methods act on whichever IAP instance ran onCreate
 * last.
 */
public class IAP extends Activity {
    private static final String TAG = "Amazon-IAP";
    /**
     * Replaced by a new observer on each onStart, which then registers it again.
     */
    private static IAPPurchaseObserver mIAPPurchaseObserver;
    private PurchasingManager mPurchaseManager;
    /**
     * Dialog IDs travel through extShowDialog to onCreateDialog, where each one picks a title and
     * message pair.
     */
    private static final int DIALOG_CANNOT_CONNECT_ID = 1;
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;

    private static boolean alsoRestore = false;

    /**
     * The only SKU that this class buys, asks item data for and maps in getKey.
     */
    public static final String IAPItem = "com.pelnodor.knapsack";

    /**
     * The handler is bound to the looper of the thread that constructed the activity, so
     * extShowDialog callers on other threads still get showDialog run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showDialog(msg.what);
        }
    };

    /**
     * Request ID returned by the most recent initiatePurchaseRequest.
     */
    private String IAPKey;
    /**
     * Maps purchase request IDs to the requested SKU, so the purchase task can log which item a
     * FAILED, INVALID_SKU or ALREADY_ENTITLED response belongs to.
     */
    public Map<String, String> requestIds;

    private String mPayloadContents = null;
    private static final String START_DATE = "startDate";
    /**
     * Key in the per-user SharedPreferences file holding the purchase-updates offset; when it is
     * absent, requests start from Offset.BEGINNING.
     */
    private static final String OFFSET = "offset";
    /**
     * Set by GetUserIdAsyncTask and changed by PurchaseAsyncTask when a response names another
     * user; it is also the name of the SharedPreferences file holding that user's flags and
     * offset.
     */
    private String mUserID;

    /**
     * Asks for purchase updates starting at the saved offset, so only receipts after the last
     * processed page come back, or the whole history when nothing is saved; results arrive in
     * onPurchaseUpdatesResponse.
     */
    private void restoreDatabase() {
        PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(getSharedPreferences(mUserID, Context.MODE_PRIVATE).getString(OFFSET, Offset.BEGINNING.toString())));
    }

    /**
     * Wraps the ID in a Message so that the dialog is shown by the handler rather than on the
     * caller's thread.
     */
    public void extShowDialog (int id) {
        Message msg = new Message();
        msg.what = id;
        handler.sendMessage(msg);
    }

    private void storeRequestId(String requestId, String itemSku) {
        requestIds.put(requestId, itemSku);

    }

    /**
     * Starts a purchase only after onSdkAvailable has set mBillingSupported, and otherwise shows
     * the billing-not-supported dialog; the outcome comes back through onPurchaseResponse.
     */
    public void MakePurchase () {
        if (mBillingSupported == true) {
            IAPKey = PurchasingManager.initiatePurchaseRequest(IAPItem);
            // Recorded so that later responses can be matched to the SKU by request ID.
            storeRequestId(IAPKey, IAPItem);
        } else {
            extShowDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mIAPPurchaseObserver = new IAPPurchaseObserver(this);
        // The observer is registered before any request is made, so the item-data response below
        // has a receiver.
        PurchasingManager.registerObserver(mIAPPurchaseObserver);
        Set<String> ids = new HashSet<String>();
        ids.add(IAP.IAPItem);
        // The returned item data is only logged, by ItemDataAsyncTask.
        PurchasingManager.initiateItemDataRequest(ids);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On each resume, a successful user-ID response triggers a purchase-updates request for
        // that user (see GetUserIdAsyncTask).
        PurchasingManager.initiateGetUserIdRequest();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before MakePurchase stores request IDs and before the purchase task looks
        // them up.
        requestIds = new HashMap<String, String>();
        // Exposes this activity to the static helpers and to the observer's tasks, which read
        // preferences and request IDs through it.
        instance = this;
    }

    /**
     * Null until the first onCreate; while it is null, both static checks return false without
     * doing anything.
     */
    private static IAP instance = null;

    /**
     * Starts a restore and returns mBillingSupported as it stands now; the restore finishes later,
     * so the returned value says nothing about its outcome.
     */
    public static boolean CheckIAPAvailAndRestore () {
        if (instance != null) {
            instance.restoreDatabase();
            return mBillingSupported;
        } else {
            return false;
        }
    }

    /**
     * Reads ownership from PurchaseDatabase, not from the SharedPreferences flags the observer
     * writes. Returns true if the first column of any row equals IAPItem; no instance or a null
     * cursor gives false.
     */
    public static boolean CheckIAPStatus () {
        boolean retVal = false;
        if (instance != null) {
            // A new database helper is opened on each call and closed on both the null-cursor path
            // and the normal path.
            PurchaseDatabase mPurchaseDatabase = new PurchaseDatabase(instance);
            Cursor mOwnedItemsCursor = mPurchaseDatabase.queryAllPurchasedItems();
            if (mOwnedItemsCursor == null) {
                mPurchaseDatabase.close();
            } else {
                try {
                    // Scanning continues after a match, so the result does not depend on the order
                    // of the rows.
                    while (mOwnedItemsCursor.moveToNext()) {
                        String itemId = mOwnedItemsCursor.getString(0);
                        if (itemId.equals(IAPItem)) {
                            retVal = true;
                        }
                    }
                } finally {
                    // Closed in finally, so the cursor is released even if reading a row throws.
                    if (mOwnedItemsCursor != null) {
                        mOwnedItemsCursor.close();
                    }
                }
                mPurchaseDatabase.close();
            }
        }
        return retVal;
    }

    @Override
    protected void onDestroy() {
        Log.e("IAP", "Destroy");
        super.onDestroy();
    }

    /**
     * Static, so once onSdkAvailable sets it, it stays true across activity instances; none of the
     * code here resets it.
     */
    private static boolean mBillingSupported = false;

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case DIALOG_CANNOT_CONNECT_ID:
            dialog = createDialog(R.string.cannot_connect_title,
                    R.string.cannot_connect_message);
            break;
        case DIALOG_BILLING_NOT_SUPPORTED_ID:
            dialog = createDialog(R.string.billing_not_supported_title,
                    R.string.billing_not_supported_message);
            break;
        default:
            dialog = null;
            break;
        }
        return dialog;
    }
    /**
     * With a default locale of en_US, for example, "help-%lang%-%region%" becomes "help-en-us";
     * strings without either token are returned unchanged.
     */
    protected String replaceLanguageAndRegion(String str) {
        // Substitute language and or region if present in string
        if (str.contains("%lang%") || str.contains("%region%")) {
            Locale locale = Locale.getDefault();
            str = str.replace("%lang%", locale.getLanguage().toLowerCase());
            str = str.replace("%region%", locale.getCountry().toLowerCase());
        }
        return str;
    }
    /**
     * Creates a dialog.
     */
    private Dialog createDialog(int titleId, int messageId) {
        String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
        // Parsed once here and captured as final by the learn-more listener.
        final Uri helpUri = Uri.parse(helpUrl);


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleId)
               .setIcon(android.R.drawable.stat_sys_warning)
               .setMessage(messageId)
               .setCancelable(false)
               .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                   // Empty on purpose: clicking the button already dismisses the dialog.
                   public void onClick(DialogInterface dialog, int which) {
                   }
               })
               .setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int which) {
                       // ACTION_VIEW hands the help URI to whichever app handles it.
                       Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
                       startActivity(intent);
                   }
               });
        return builder.create();
    }

    /**
     * An inner class, so the tasks read and write the enclosing activity's mUserID. Each callback
     * hands its response to an AsyncTask so that the handling runs in doInBackground.
     */
    public class IAPPurchaseObserver extends PurchasingObserver {
        public IAPPurchaseObserver(Context context) {
            super(context);

        }

        @Override
        public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
            Log.v(TAG,"onGetUserIdResponse recieved: Response -" + getUserIdResponse);
            Log.v(TAG,"RequestId:"+getUserIdResponse.getRequestId());
            Log.v(TAG,"IdRequestStatus:"+getUserIdResponse.getUserIdRequestStatus());
            (new GetUserIdAsyncTask()).execute(getUserIdResponse);
        }

        @Override
        public void onItemDataResponse(ItemDataResponse itemDataResponse) {
            Log.v(TAG,"onItemDataResponse recieved");
            Log.v(TAG,"ItemDataRequestStatus" + itemDataResponse.getItemDataRequestStatus());
            Log.v(TAG,"ItemDataRequestId" + itemDataResponse.getRequestId());

            (new ItemDataAsyncTask()).execute(itemDataResponse);
        }

        @Override
        public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
            Log.v(TAG,"onPurchaseResponse recieved");
            Log.v(TAG,"PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus());
            (new PurchaseAsyncTask()).execute(purchaseResponse);

        }

        @Override
        public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
            Log.v(TAG, "onPurchaseUpdatesRecived recieved: Response -" + purchaseUpdatesResponse);
            Log.v(TAG, "PurchaseUpdatesRequestStatus:" + purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus());
            Log.v(TAG, "RequestID:" + purchaseUpdatesResponse.getRequestId());

            (new PurchaseUpdatesAsyncTask()).execute(purchaseUpdatesResponse);

        }

        /**
         * Prints the contents of the Receipt to the log console.
         */
        private void printReceipt(Receipt receipt) {
                Log.v(TAG, String.format("Receipt: ItemType: %s Sku: %s SubscriptionPeriod: %s",
                        receipt.getItemType(), receipt.getSku(), receipt.getSubscriptionPeriod()));
        }

        /**
         * Uses the static instance rather than the context given to the constructor; because the
         * file is named by mUserID, each user's flags and offset are kept apart.
         */
        private SharedPreferences getSharedPreferencesForCurrentUser() {
            SharedPreferences settings = instance.getSharedPreferences(
                mUserID, Context.MODE_PRIVATE);
            return settings;
        }

        /**
         * Returns a new editor on each call, so writes take effect only when commit is called on
         * that same editor.
         */
        private SharedPreferences.Editor getSharedPreferencesEditor() {
            return getSharedPreferencesForCurrentUser().edit();
        }

        /**
         * Maps the one known SKU to itself as its preference key; any other SKU maps to "", so its
         * flag is written under that key instead.
         */
        private String getKey(String sku) {
            if (sku.equals(IAPItem))
                  return IAPItem;

            return "";
        }

        /**
         * The sandbox flag is ignored; availability alone enables MakePurchase.
         */
        @Override
        public void onSdkAvailable(boolean isSandboxMode) {
                // The SDK is available, so billing is supported.
                mBillingSupported = true;
        }

        /**
         * Stores the user ID in the background on success, then on the UI thread starts purchase
         * updates from that user's saved offset.
         */
        private class GetUserIdAsyncTask extends AsyncTask<GetUserIdResponse, Void, Boolean> {
            @Override
            protected Boolean doInBackground(GetUserIdResponse... params) {
                final GetUserIdResponse response = params[0];
                Boolean success = false;
                if (response.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
                    mUserID = response.getUserId();
                    success = true;
                } else {
                    // The user ID could not be retrieved.
                    Log.v(TAG, "onGetUserIdResponse: Unable to get user ID.");
                    success = false;
                }
                return success;
            }
            @Override
            protected void onPostExecute(Boolean success){
                super.onPostExecute(success);
                if(success){
                    // Opens the same per-user file as restoreDatabase, through MyApplication's
                    // context, so both requests resume from the same point.
                    PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(MyApplication.getAppContext().getSharedPreferences(mUserID, Context.MODE_PRIVATE).getString(OFFSET, Offset.BEGINNING.toString())));
                }

            }

        }

        /**
         * Only logs item data: nothing is stored, and a FAILED status does nothing.
         */
        private class ItemDataAsyncTask extends AsyncTask<ItemDataResponse, Void, Void> {
            @Override
            protected Void doInBackground(ItemDataResponse... params) {

                final ItemDataResponse response = params[0];

                switch (response.getItemDataRequestStatus()) {
                case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
                        // Log the SKUs that are unavailable
                        for (final String s : response.getUnavailableSkus()) {
                            Log.v(TAG, "Unavailable SKU:" + s);
                        }
                        // Fall through intentionally, to process the available items.
                case SUCCESSFUL:
                        final Map<String, Item> items = response.getItemData();
                        for (final String key : items.keySet()) {
                            final Item i = items.get(key);
                            Log.v(
                                TAG,
                                String.format( "Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n", i.getTitle(), i.getItemType(), i.getSku(), i.getPrice(), i.getDescription()));
                        }
                        break;
                case FAILED:
                        break;
                }
                return null;
            }
        }

        /**
         * For a successful ENTITLED receipt, writes the entitlement flag and reports the purchase
         * to ResponseHandler; onPostExecute does nothing with the Boolean it returns.
         */
        private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean> {
            @Override
            protected Boolean doInBackground(PurchaseResponse... params) {
                final PurchaseResponse response = params[0];
                String userId = mUserID;
                Boolean success = false;
                // A response for a different user than the cached one, including a null cached ID,
                // switches mUserID and resyncs that user's updates, so the flag below lands in
                // that user's file.
                if (!response.getUserId().equals(userId)) {
                    mUserID = response.getUserId();
                    PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(instance.getSharedPreferences(
                            mUserID, Context.MODE_PRIVATE).getString(OFFSET, Offset.BEGINNING.toString())));
                }

                SharedPreferences setting = getSharedPreferencesForCurrentUser();
                SharedPreferences.Editor editor = getSharedPreferencesEditor();

                switch (response.getPurchaseRequestStatus()) {
                case SUCCESSFUL:
                      //fulfill the purchase
                                Receipt receipt = response.getReceipt();
                                // Only ENTITLED receipts set a flag; subscription and consumable
                                // receipts write nothing, though commit still runs.
                                switch (receipt.getItemType()) {
                          case ENTITLED:
                              String key = getKey(receipt.getSku());
                              editor.putBoolean(key, true);
                              break;
                                }
                      editor.commit();

                        // Passes the SKU and request ID to ResponseHandler as PURCHASED, with 0L
                        // and an empty string as the remaining arguments.
                        ResponseHandler.purchaseResponse(instance, Consts.PurchaseState.PURCHASED, receipt.getSku(), response.getRequestId(), 0L, "");
                                printReceipt(response.getReceipt());
                                success = true;
                                break;
                case FAILED:
                                Log.v(TAG,"Failed purchase for request" + instance.requestIds.get(response.getRequestId()));
                                success = false;
                                break;
                case INVALID_SKU:
                                Log.v(TAG,"Invalid Sku for request " + instance.requestIds.get(response.getRequestId()));
                                success = false;
                                break;
                // Counted as success, but no flag is written here.
                case ALREADY_ENTITLED:
                                Log.v(TAG, "entitlement alredy did" + instance.requestIds.get(response.getRequestId()));
                                success = true;
                                break;
                default:
                                success = false;
                                break;
                }
                return success;

            }
            @Override
            protected void onPostExecute(Boolean success){
                super.onPostExecute(success);
            }
        }

        /**
         * Applies one page of purchase history to the user's preferences: it clears revoked SKUs,
         * sets entitled SKUs, judges the newest subscription and saves the next offset. When more
         * pages exist it requests the next one, which comes back through this task.
         */
        private class PurchaseUpdatesAsyncTask extends AsyncTask<PurchaseUpdatesResponse, Void, Boolean> {
            @Override
            protected Boolean doInBackground(PurchaseUpdatesResponse... params) {
                PurchaseUpdatesResponse response = params[0];
                // Get the receipts of all the items previously entitled by this user
                SharedPreferences.Editor editor = getSharedPreferencesEditor();
                String userId = mUserID;
                Boolean success = false;


                // Responses for a user other than mUserID are ignored and return false.
                if (response.getUserId().equals(userId)) {

                    final Set<String> revokedSkus = response.getRevokedSkus();

                    // Revocations are applied whatever the request status is, each with its own
                    // commit.
                    for (final String s : revokedSkus) {
                        Log.v(TAG, "Revoked Sku:" + s);
                        final String key = getKey(s);
                        editor.putBoolean(key, false);
                        editor.commit();
                    }
                    switch (response.getPurchaseUpdatesRequestStatus()) {
                    case SUCCESSFUL:
                        // Tracks the latest start date seen, and currentSubscriptionPeriods holds
                        // every period sharing it; for example, periods starting on day 1, day 5
                        // and day 5 leave the two day-5 periods.
                        SubscriptionPeriod latestSubscriptionPeriod = null;
                        final List<SubscriptionPeriod> currentSubscriptionPeriods = new LinkedList<SubscriptionPeriod>();
                    for (final Receipt receipt : response.getReceipts()) {
                        final String sku = receipt.getSku();
                        final String key = getKey(sku);
                        switch (receipt.getItemType()) {
                        case SUBSCRIPTION:

                            final SubscriptionPeriod subscriptionPeriod = receipt.getSubscriptionPeriod();
                            final Date startDate = subscriptionPeriod.getStartDate();
                            if (latestSubscriptionPeriod == null || startDate.after(latestSubscriptionPeriod.getStartDate())) {
                                currentSubscriptionPeriods.clear();
                                latestSubscriptionPeriod = subscriptionPeriod;
                                currentSubscriptionPeriods.add(latestSubscriptionPeriod);
                            } else if (startDate.equals(latestSubscriptionPeriod.getStartDate())) {
                                currentSubscriptionPeriods.add(receipt.getSubscriptionPeriod());
                            }
                                              break;
                            case ENTITLED:
                                              editor.putBoolean(key, true);
                                              editor.commit();
                                              break;
                            case CONSUMABLE:
                                              break;
                        }
                        printReceipt(receipt);
                    }
                        // The subscription counts as active only if none of the latest-start
                        // periods has an end date, so one day-5 period with an end date makes
                        // has_subscription false. With no subscription receipt the flag is left
                        // unchanged.
                        if (latestSubscriptionPeriod != null) {
                            boolean hasSubscription = true;
                            for (final SubscriptionPeriod sp : currentSubscriptionPeriods) {
                                if (sp.getEndDate() != null) {
                                    hasSubscription = false;
                                    break;
                                }
                            }
                            editor.putBoolean("has_subscription", hasSubscription);
                            editor.commit();
                        }
                        // set next state for when there is more data
                        final Offset newOffset = response.getOffset();
                        editor.putString(OFFSET, newOffset.toString());
                        editor.commit();
                        // initiate another purchase updates
                        if (response.isMore()) {
                            Log.v(TAG, "Initiating Another Purchase Updates with offset: " + newOffset.toString());
                            PurchasingManager.initiatePurchaseUpdatesRequest(newOffset);
                        }
                        success = true;
                        
                        break;
                    // On FAILED no offset is saved, so the next request repeats from the previous
                    // offset.
                    case FAILED:
                        success = false;
                        break;
                    }
                }
                return success;
            }
            @Override
            protected void onPostExecute(Boolean success){
                super.onPostExecute(success);
            }
        }

    }


}
