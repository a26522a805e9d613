// Stand-in for the billing sample's observer, which no registry serves: every answer reaches the
// subclass on the Handler it was built with.
package com.billing.google_iab;

import android.app.Activity;
import android.os.Handler;

public abstract class PurchaseObserver
{
    private final Handler mHandler;

    /**
     * The activity is dropped here, unlike the billing sample's observer, which keeps it to start
     * the store's buy page.
     */
    public PurchaseObserver( Activity activity, Handler handler )
    {
        mHandler = handler;
    }

    public abstract void onBillingSupported( boolean supported, String type );

    public abstract void onPurchaseStateChange( Consts.PurchaseState purchaseState, String itemId,
            int quantity, long purchaseTime, String developerPayload );

    public abstract void onRequestPurchaseResponse( BillingService.RequestPurchase request, Consts.ResponseCode responseCode );

    public abstract void onRestoreTransactionsResponse( BillingService.RestoreTransactions request, Consts.ResponseCode responseCode );

    void postBillingSupported( final boolean supported, final String type )
    {
        mHandler.post( new Runnable()
        {
            public void run()
            {
                onBillingSupported( supported, type );
            }
        });
    }

    void postPurchaseStateChange( final Consts.PurchaseState purchaseState, final String itemId,
            final int quantity, final long purchaseTime, final String developerPayload )
    {
        mHandler.post( new Runnable()
        {
            public void run()
            {
                onPurchaseStateChange( purchaseState, itemId, quantity, purchaseTime, developerPayload );
            }
        });
    }

    void postRequestPurchaseResponse( final BillingService.RequestPurchase request, final Consts.ResponseCode responseCode )
    {
        mHandler.post( new Runnable()
        {
            public void run()
            {
                onRequestPurchaseResponse( request, responseCode );
            }
        });
    }

    void postRestoreTransactionsResponse( final BillingService.RestoreTransactions request, final Consts.ResponseCode responseCode )
    {
        mHandler.post( new Runnable()
        {
            public void run()
            {
                onRestoreTransactionsResponse( request, responseCode );
            }
        });
    }
}
