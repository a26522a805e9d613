/*
 * Robolectric tests of Google in-app billing through OpenGLAct and IAB. PurchasePowerPack shows a
 * not-supported dialog until the support answer has come in. A restore reports its result in a
 * dialog, and the failure dialog's negative button opens a help page. CheckIAPVerified follows the
 * last purchase state given to ResponseHandler. Each test resets IAB's static support flag and
 * creates the game activity without starting it.
 */
package com.melrovel.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.billing.google_iab.BillingService;
import com.billing.google_iab.Consts;
import com.billing.google_iab.ResponseHandler;
import com.mopub.mobileads.R;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GoogleBillingTest
{
    private OpenGLAct game;

    @Before
    public void createGame() throws Exception
    {
        // The support answer is kept per process; each test starts as a new process would.
        Field supported = IAB.class.getDeclaredField("mBillingSupported");
        supported.setAccessible(true);
        // The flag is static; without this reset a support answer from an earlier test would skip
        // the not-supported dialog.
        supported.set(null, false);
        game = Robolectric.buildActivity(OpenGLAct.class).create().get();
    }

    private static AlertDialog shownDialog()
    {
        // Runs the posted dialog show before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private String messageOf(AlertDialog dialog)
    {
        return shadowOf(dialog).getMessage().toString();
    }

    private static boolean logged(String tag, String message)
    {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
        {
            if (item.msg.equals(message))
            {
                return true;
            }
        }
        return false;
    }

    @Test
    public void purchaseWaitsForSupportAnswerThenSendsRequest()
    {
        game.PurchasePowerPack();
        // The first purchase comes before the support answer, so only the not-supported dialog
        // appears.
        assertEquals(game.getString(R.string.billing_not_supported_message), messageOf(shownDialog()));

        // By now the looper has run the support check, so this call goes on to the purchase flow,
        // which logs "<item>: dismissed purchase dialog".
        game.PurchasePowerPack();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(logged("IAB", IAB.IABItem + ": dismissed purchase dialog"));
    }

    @Test
    public void restoreRunsOnceAndReportsOk()
    {
        // Returns true and starts one restore; the single log line under "In App Phurchase" shows
        // that it ran only once.
        assertTrue(OpenGLAct.CheckIAPAvailableAndRestore());

        assertEquals(game.getString(R.string.restore_ok), messageOf(shownDialog()));
        assertEquals(1, ShadowLog.getLogsForTag("In App Phurchase").size());
    }

    @Test
    public void failedRestoreReportsAndLearnMoreOpensLocalHelp()
    {
        // A RESULT_ERROR for a RestoreTransactions request is fed in directly, as the billing
        // service would report it.
        ResponseHandler.responseCodeReceived(game, new BillingService.RestoreTransactions(), Consts.ResponseCode.RESULT_ERROR);
        AlertDialog dialog = shownDialog();
        assertEquals(game.getString(R.string.restore_failed), messageOf(dialog));

        // The negative button is the one that opens the help page in a browser intent.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent help = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("http://market.android.com/support/bin/answer.py?answer=1050566&hl=en&dl=us", help.getDataString());
    }

    @Test
    public void verifiedFollowsRecordedPurchaseState()
    {
        assertFalse(OpenGLAct.CheckIAPVerified());

        // PURCHASED sets the verified state; a later REFUNDED for the same order (time 2000 after
        // 1000) clears it again.
        ResponseHandler.purchaseResponse(game, Consts.PurchaseState.PURCHASED, IAB.IABItem, "order-1", 1000L, null);
        assertTrue(OpenGLAct.CheckIAPVerified());

        ResponseHandler.purchaseResponse(game, Consts.PurchaseState.REFUNDED, IAB.IABItem, "order-1", 2000L, null);
        assertFalse(OpenGLAct.CheckIAPVerified());
    }
}
