// Part of the stand-in for the app store's in-app purchasing SDK (see PurchasingManager).
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class PurchasingObserver {
    final Context context;

    public PurchasingObserver(Context context) {
        this.context = context;
    }

    public abstract void onSdkAvailable(boolean isSandboxMode);

    public abstract void onGetUserIdResponse(GetUserIdResponse getUserIdResponse);

    public abstract void onItemDataResponse(ItemDataResponse itemDataResponse);

    public abstract void onPurchaseResponse(PurchaseResponse purchaseResponse);

    public abstract void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse);
}
