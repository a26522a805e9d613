// Stand-in for the app store's in-app purchasing SDK, which is not rebuilt here. It answers as the
// store would for a user who pays nothing: the SDK is available (sandbox), the user is this
// device, no item is for sale, every purchase fails and there are no purchases to update.
// Each initiate call returns a new request id; each answer reaches the observer on the main thread.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class PurchasingManager {
    private static final String TAG = "PurchasingManager";
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static PurchasingObserver observer;

    public static void registerObserver(final PurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
        mainHandler.post(new Runnable() {
            public void run() {
                purchasingObserver.onSdkAvailable(true);
            }
        });
    }

    public static String initiateGetUserIdRequest() {
        final String requestId = newRequestId("user id");
        final GetUserIdResponse response = new GetUserIdResponse(requestId,
                GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, userId());
        mainHandler.post(new Runnable() {
            public void run() {
                observer.onGetUserIdResponse(response);
            }
        });
        return requestId;
    }

    public static String initiateItemDataRequest(Set<String> skus) {
        final String requestId = newRequestId("item data " + skus);
        final ItemDataResponse response = new ItemDataResponse(requestId,
                ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS,
                new HashSet<String>(skus), Collections.<String, Item>emptyMap());
        mainHandler.post(new Runnable() {
            public void run() {
                observer.onItemDataResponse(response);
            }
        });
        return requestId;
    }

    public static String initiatePurchaseRequest(String sku) {
        final String requestId = newRequestId("purchase " + sku);
        final PurchaseResponse response = new PurchaseResponse(requestId, userId(),
                PurchaseResponse.PurchaseRequestStatus.FAILED, null);
        mainHandler.post(new Runnable() {
            public void run() {
                observer.onPurchaseResponse(response);
            }
        });
        return requestId;
    }

    public static String initiatePurchaseUpdatesRequest(Offset offset) {
        final String requestId = newRequestId("purchase updates from " + offset);
        final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(requestId, userId(),
                PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
                Collections.<Receipt>emptySet(), Collections.<String>emptySet(), offset, false);
        mainHandler.post(new Runnable() {
            public void run() {
                observer.onPurchaseUpdatesResponse(response);
            }
        });
        return requestId;
    }

    private static String newRequestId(String what) {
        String requestId = UUID.randomUUID().toString();
        Log.i(TAG, "request " + requestId + ": " + what);
        return requestId;
    }

    private static String userId() {
        return Settings.Secure.getString(observer.context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
