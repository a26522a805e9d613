// Stand-in for the billing sample's response handler, which no registry serves: it records
// purchases in PurchaseDatabase and carries every answer to the registered observer.
package com.billing.google_iab;

import android.content.Context;
import android.util.Log;

public class ResponseHandler
{
    private static final String TAG = "ResponseHandler";

    private static PurchaseObserver sPurchaseObserver;

    public static synchronized void register( PurchaseObserver observer )
    {
        sPurchaseObserver = observer;
    }

    static synchronized void checkBillingSupportedResponse( boolean supported, String type )
    {
        if( sPurchaseObserver != null )
        {
            sPurchaseObserver.postBillingSupported( supported, type );
        }
    }

    public static synchronized void responseCodeReceived( Context context, BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode )
    {
        if( sPurchaseObserver != null )
        {
            sPurchaseObserver.postRequestPurchaseResponse( request, responseCode );
        }
    }

    public static synchronized void responseCodeReceived( Context context, BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode )
    {
        if( sPurchaseObserver != null )
        {
            sPurchaseObserver.postRestoreTransactionsResponse( request, responseCode );
        }
    }

    /** Records the new state of the product, then tells the observer. */
    public static void purchaseResponse( Context context, Consts.PurchaseState purchaseState, String productId,
            String orderId, long purchaseTime, String developerPayload )
    {
        Log.i( TAG, "order " + orderId + ": " + productId + " " + purchaseState );
        // The table is written on the caller's thread, whereas the billing sample does this write
        // on a background thread.
        PurchaseDatabase db = new PurchaseDatabase( context );
        db.updatePurchase( productId, purchaseState );
        db.close();

        synchronized( ResponseHandler.class )
        {
            if( sPurchaseObserver != null )
            {
                // Quantity is always 1 here, while the billing sample passes the count that its
                // database update returns.
                sPurchaseObserver.postPurchaseStateChange( purchaseState, productId, 1, purchaseTime, developerPayload );
            }
        }
    }
}
