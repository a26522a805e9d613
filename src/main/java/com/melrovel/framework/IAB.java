/*
 * Activity that drives in-app billing for one product id. onCreate wires a BillingService to this
 * activity, registers an IABPurchaseObserver with ResponseHandler and asks whether billing is
 * supported; the answer comes back later in onBillingSupported, which sets the static support flag
 * and, when CheckIABAvailAndRestore asked for it, starts a transaction restore. MakePurchase and
 * the restore result report outcomes through Handler h, which shows dialogs built by
 * onCreateDialog. Static methods reach the live activity through the instance field, and
 * CheckIAPStatus reads ownership from the local purchase database.
 */
package com.melrovel.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.billing.google_iab.BillingService;
import com.billing.google_iab.Consts;
import com.billing.google_iab.PurchaseDatabase;
import com.billing.google_iab.PurchaseObserver;
import com.billing.google_iab.ResponseHandler;
import com.mopub.mobileads.R;

import java.util.Locale;

public class IAB extends Activity
{
    private static final String TAG = "IAB";

    /**
     * These ids double as Message.what values sent through h and as showDialog ids; onCreateDialog
     * maps each to a title and message.
     */
    private static final int DIALOG_CANNOT_CONNECT_ID = 1;
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
    private static final int DIALOG_RESTORE_OK = 3;
    private static final int DIALOG_RESTORE_FAILED = 4;

    /**
     * Set by CheckIABAvailAndRestore and cleared by the first supported reply, so a check from
     * onCreate alone does not start a restore.
     */
    private static boolean alsoRestore = false;

    public static final String IABItem = "com.pelnodor.hankhazard.pack";

    /**
     * False until onBillingSupported reports; MakePurchase refuses to request while it is false.
     */
    private static boolean mBillingSupported = false;

    /**
     * Created with the activity, so handleMessage and showDialog run on that thread's looper
     * whichever thread sends the message.
     */
    Handler h = new Handler()
    {
        @Override
        public void handleMessage( Message msg )
        {
            showDialog( msg.what );
        }
    };
	
	/**
	 * The outcome arrives in onRestoreTransactionsResponse, which posts the OK or failed dialog.
	 */
	private void restoreDatabase()
	{
		Log.e( "In App Phurchase", "Restore" );
		// Request restore transactions request
		mBillingService.restoreTransactions();
	}
	
	private void logProductActivity( String product, String activity )
	{
		Log.i( TAG, product + ": " + activity );
    }
    
	private static IAB instance = null;
	
	private IABPurchaseObserver mIABPurchaseObserver;
	private Handler mHandler;
	
	private BillingService mBillingService = null;

	/**
	 * Stays null and is passed as the developer payload of each purchase request.
	 */
	private String      mPayloadContents  = null;
	
	public void extShowDialog( int msg )
	{		
		Message m = new Message();
		m.what = msg;
		h.sendMessage( m );
	}
	
	public void MakePurchase()
	{
	   // Both a missing support flag and a refused request show the same not-supported dialog.
	   if( mBillingSupported )
       {
          if( !mBillingService.requestPurchase( IABItem, "inapp", mPayloadContents ))
          {
              extShowDialog( DIALOG_BILLING_NOT_SUPPORTED_ID );
          } 
       }   
       else
       {
           extShowDialog( DIALOG_BILLING_NOT_SUPPORTED_ID );
       }
	}
	
    @Override
    protected void onCreate( Bundle savedInstanceState ) 
    {   
        super.onCreate( savedInstanceState );
        
        mHandler = new Handler();
        mIABPurchaseObserver = new IABPurchaseObserver( mHandler );
        mBillingService = new BillingService();
        mBillingService.setContext( this );
        
        instance = this;
        
        // The observer is registered before the support check so the asynchronous reply has a
        // receiver.
        ResponseHandler.register( mIABPurchaseObserver );
        mBillingService.checkBillingSupported();	        
    }
    
    /**
     * Returns what checkBillingSupported returns when the check is sent, not the support answer,
     * and false when the activity or its service is gone, for example after onDestroy nulls the
     * service.
     */
    public static boolean CheckIABAvailAndRestore()
    {
    	boolean bRet = false;
    	
    	if( instance != null && instance.mBillingService != null )
    	{
    		// Set before the check so the reply it triggers sees the restore request.
    		alsoRestore = true;
    		bRet = instance.mBillingService.checkBillingSupported();
    	}

        return bRet;
    }

    /**
     * Opens a fresh PurchaseDatabase per call and scans every owned row, comparing column 0 with
     * IABItem; returns true if any row matches, false when the activity is missing or the cursor
     * is null.
     */
    public static boolean CheckIAPStatus()
    {
    	boolean bVerified = false;
    	
    	if( instance != null )
    	{
	        PurchaseDatabase mPurchaseDatabase = new PurchaseDatabase( instance );
	        Cursor mOwnedItemsCursor = mPurchaseDatabase.queryAllPurchasedItems();
	        if( mOwnedItemsCursor != null )
	        {        		
                try 
                {
                    while( mOwnedItemsCursor.moveToNext() )
                    {
                    	if( mOwnedItemsCursor.getString(0).equals( IABItem ) )
                    	{
                    		bVerified = true;
                    	}                        
                    }
                }
                finally 
                {
                    if( mOwnedItemsCursor != null ) 
                    {
                    	mOwnedItemsCursor.close();
                    }
                }	                
	        } 
	        mPurchaseDatabase.close();
    	}

        return bVerified;
    }

    /**
     * Inner, not static, so its callbacks can reach IAB fields and methods such as h and
     * restoreDatabase.
     */
    public class IABPurchaseObserver extends PurchaseObserver 
    {
        public IABPurchaseObserver( Handler handler ) 
        {
            super( IAB.this, handler );
        }

        @Override
        public void onBillingSupported( boolean supported, String type ) 
        {
            mBillingSupported = supported;
            
            if(supported == true)
            {
            	// If billing was unsupported the flag stays set, so a later supported reply still
            	// runs the pending restore.
            	if( alsoRestore )
            	{
            		alsoRestore = false;
            		restoreDatabase();
            	}
             }
             else
             {
                 Log.e("Error", "onBillingSupported");
             }        	             
        }

        @Override
        public void onPurchaseStateChange( Consts.PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload ) 
        {
            // Purchase state changes are only logged; the payload is added to the log text only
            // when present.
            if( developerPayload == null ) 
            {
            	logProductActivity( itemId, purchaseState.toString() );
            }
            else 
            {
            	logProductActivity( itemId, purchaseState + "\n\t" + developerPayload );
            }
        }

        @Override
        public void onRequestPurchaseResponse( BillingService.RequestPurchase request, Consts.ResponseCode responseCode ) 
        {
            if( responseCode == Consts.ResponseCode.RESULT_OK ) 
            {
            	logProductActivity( request.mProductId, "sending purchase request" );
            } 
            else if( responseCode == Consts.ResponseCode.RESULT_USER_CANCELED ) 
            {
            	logProductActivity( request.mProductId, "dismissed purchase dialog" );
            }
            else 
            {
            	logProductActivity( request.mProductId, "request purchase returned " + responseCode );
            }
        }

        @Override
        public void onRestoreTransactionsResponse( BillingService.RestoreTransactions request, Consts.ResponseCode responseCode ) 
        {
        	// Every restore reply maps to one dialog: RESULT_OK shows the success message, any
        	// other code the failure message.
        	if( responseCode == Consts.ResponseCode.RESULT_OK )
        	{
        		Message m = new Message();
        		m.what = DIALOG_RESTORE_OK;
        		h.sendMessage( m );
        	}
        	else
        	{
        		Message m = new Message();
        		m.what = DIALOG_RESTORE_FAILED;
        		h.sendMessage( m );           		
        	} 
        }
    }

    @Override
    protected void onDestroy() 
    {
		Log.e( "IAB", "Destroy" );
		
        if( mBillingService != null ) 
        {
            mBillingService.unbind();
            mBillingService.onDestroy();
            // Nulling the field makes CheckIABAvailAndRestore return false afterwards.
            mBillingService = null;
        }
        super.onDestroy();
    }

    
    @Override
    protected Dialog onCreateDialog(int id) 
    {
        Dialog dialog = null;
        // Android calls this once per id and reuses the dialog; ids outside the four cases return
        // null.
        switch (id) 
        {
            case DIALOG_BILLING_NOT_SUPPORTED_ID:
                dialog = createDialog(R.string.billing_not_supported_title, R.string.billing_not_supported_message);
                break;
            case DIALOG_CANNOT_CONNECT_ID:
                dialog = createDialog(R.string.cannot_connect_title, R.string.cannot_connect_message);
                break;
            case DIALOG_RESTORE_OK:
            	dialog = createDialog(R.string.restore, R.string.restore_ok);
            	break;
            case DIALOG_RESTORE_FAILED:
            	dialog = createDialog(R.string.restore, R.string.restore_failed);
            	break;
        }
        return dialog;
    }
    
    /**
     * Example: with the default locale en_US, help-%lang%-%region% becomes help-en-us; strings
     * without either token are returned unchanged.
     */
    protected String replaceLanguageAndRegion(String str) 
    {
        if (str.contains("%lang%") || str.contains("%region%")) 
        {
            Locale locale = Locale.getDefault();
            str = str.replace("%lang%", locale.getLanguage().toLowerCase());
            str = str.replace("%region%", locale.getCountry().toLowerCase());
        }
        return str;
    }
    
    /**
     * Builds a non-cancelable warning dialog whose OK button only dismisses it and whose
     * learn_more button opens the help URL with ACTION_VIEW; the URL is resolved once, when the
     * dialog is built.
     */
    private Dialog createDialog( int titleId, int messageId ) 
    {
        final String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
        final Uri helpUri = Uri.parse(helpUrl);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle( titleId )
                .setIcon( android.R.drawable.stat_sys_warning )
                .setMessage( messageId )
                .setCancelable( false )
                .setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() 
                {
                    public void onClick( DialogInterface dialog, int which ) 
                    {
                    }
                });
        builder.setNegativeButton( R.string.learn_more, new DialogInterface.OnClickListener() 
        {
            public void onClick( DialogInterface dialog, int which ) 
            {
                Intent intent = new Intent( Intent.ACTION_VIEW, helpUri );
                startActivity( intent );
            }
        });
        return builder.create();
    }
}
