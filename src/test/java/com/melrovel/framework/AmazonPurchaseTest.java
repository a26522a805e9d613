/*
 * Robolectric tests of IAP's use of the store purchasing SDK. On start and resume, IAP asks the
 * store for item data, the user id and purchase updates from a saved offset. MakePurchase waits
 * until the SDK reports that it is available. Purchase and update responses write the entitlement
 * flag and the next offset into SharedPreferences named after ANDROID_ID, and CheckIAPStatus reads
 * that flag. The store requests are read back from log lines under the tag PurchasingManager.
 */
package com.melrovel.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.Receipt;
import com.mopub.mobileads.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AmazonPurchaseTest
{
    /**
     * Used as ANDROID_ID, and so also as the name of the preferences file where IAP keeps per-user
     * state; userSettings opens that same file.
     */
    private static final String USER = "user-7";

    @Before
    public void freshProcess() throws Exception
    {
        // SDK availability is kept per process; each test starts as a new process would.
        Field supported = IAP.class.getDeclaredField("mBillingSupported");
        // mBillingSupported is static, so without this reset one test's availability would carry
        // into the next, and the not-supported dialog check would fail.
        supported.setAccessible(true);
        supported.set(null, false);
        // The observer's tasks run where the test can wait for them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // IAP's preference file name comes from this id, so the file the tests read matches the
        // one IAP writes.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, USER);
    }

    private static SharedPreferences userSettings()
    {
        return RuntimeEnvironment.getApplication().getSharedPreferences(USER, Context.MODE_PRIVATE);
    }

    /** What the store was asked, in order. */
    private static List<String> storeRequests()
    {
        List<String> requests = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PurchasingManager"))
        {
            // Keeps the text after the first ": ", e.g. "purchase updates from offset-3"; a
            // message without ": " loses only its first character, since indexOf gives -1 and -1 +
            // 2 is 1.
            requests.add(item.msg.substring(item.msg.indexOf(": ") + 2));
        }
        return requests;
    }

    private static IAP runningIap()
    {
        IAP iap = Robolectric.buildActivity(IAP.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return iap;
    }

    @Test
    public void startAndResumeAskForUpdatesFromSavedOffset()
    {
        // commit() stores the offset synchronously, so it is in place before the activity starts
        // and reads it.
        userSettings().edit().putString("offset", "offset-3").commit();

        runningIap();

        // The updates request uses the saved "offset-3" rather than starting from the beginning,
        // and it comes after the item data and user id requests.
        assertEquals(List.of("item data [" + IAP.IAPItem + "]", "user id", "purchase updates from offset-3"), storeRequests());
    }

    @Test
    public void purchaseWaitsForSdkAndFailedRequestLeavesItUnpaid()
    {
        // The activity is only created, not started, so the SDK has not reported availability yet
        // and MakePurchase shows the not-supported dialog instead of sending a request.
        ActivityController<IAP> controller = Robolectric.buildActivity(IAP.class).create();
        controller.get().MakePurchase();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(controller.get().getString(R.string.billing_not_supported_message),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        // Start and resume let the SDK report availability, so the second MakePurchase sends
        // "purchase <item>" to the store.
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().MakePurchase();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(storeRequests().contains("purchase " + IAP.IAPItem));
        // No purchase response is delivered, so sending the request alone grants nothing.
        assertFalse(IAP.CheckIAPStatus());
    }

    @Test
    public void successfulPurchaseIsSavedForUserAndRecorded()
    {
        IAP iap = runningIap();
        assertFalse(IAP.CheckIAPStatus());

        // The response is built by hand and given straight to a new observer, as the store would
        // deliver it: SUCCESSFUL, with a receipt for IAPItem.
        iap.new IAPPurchaseObserver(iap).onPurchaseResponse(new PurchaseResponse("request-1", USER,
                PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, new Receipt(IAP.IAPItem, Item.ItemType.ENTITLED, null)));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(userSettings().getBoolean(IAP.IAPItem, false));
        assertTrue(IAP.CheckIAPStatus());
    }

    @Test
    public void revokedUpdateSavesFalseAndNextOffsetThenAsksAgain()
    {
        IAP iap = runningIap();
        userSettings().edit().putBoolean(IAP.IAPItem, true).commit();

        // No receipts, IAPItem in the revoked set, next offset "offset-9", and a final true flag.
        iap.new IAPPurchaseObserver(iap).onPurchaseUpdatesResponse(new PurchaseUpdatesResponse("request-2", USER,
                PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, Collections.<Receipt>emptySet(),
                Collections.singleton(IAP.IAPItem), Offset.fromString("offset-9"), true));
        shadowOf(Looper.getMainLooper()).idle();

        // The revoked item is saved as false and the new offset is saved; the last store request
        // then continues from that offset.
        assertFalse(userSettings().getBoolean(IAP.IAPItem, true));
        assertEquals("offset-9", userSettings().getString("offset", null));
        List<String> requests = storeRequests();
        assertEquals("purchase updates from offset-9", requests.get(requests.size() - 1));
    }
}
