// Stand-in for the store's billing service, which is not rebuilt here. It answers as a store would
// for a user who pays nothing: billing is supported, a purchase request ends with the user
// cancelling it, and a restore succeeds with nothing to restore. Answers go through ResponseHandler.
package com.billing.google_iab;

import android.content.Context;

public class BillingService
{
    private Context mContext;

    public void setContext( Context context )
    {
        mContext = context;
    }

    public boolean checkBillingSupported()
    {
        ResponseHandler.checkBillingSupportedResponse( true, "inapp" );
        return true;
    }

    public boolean requestPurchase( String productId, String type, String developerPayload )
    {
        ResponseHandler.responseCodeReceived( mContext, new RequestPurchase( productId ), Consts.ResponseCode.RESULT_USER_CANCELED );
        return true;
    }

    public boolean restoreTransactions()
    {
        ResponseHandler.responseCodeReceived( mContext, new RestoreTransactions(), Consts.ResponseCode.RESULT_OK );
        return true;
    }

    public void unbind()
    {
        mContext = null;
    }

    public void onDestroy()
    {
    }

    public static class RequestPurchase
    {
        public final String mProductId;

        public RequestPurchase( String productId )
        {
            mProductId = productId;
        }
    }

    public static class RestoreTransactions
    {
    }
}
