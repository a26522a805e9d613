/*
 * Shows a landscape banner ad on a screen that the player can leave only through a close button or
 * by tapping the ad, and both exits finish the activity and make the native game calls. The
 * banner's will-load event opens a spinner dialog that cannot be cancelled. The first loaded ad
 * starts timers that dismiss the spinner and then reveal the close button. A failed load does both
 * at once, and a 10 s fallback reveals the button anyway. Timer tasks run on timer threads and
 * only post Messages to Handlers, which then touch the views.
 */
package com.mopub.simpleadsdemo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.melrovel.framework.OpenGLAct;
import com.google.ads.R;
import com.mopub.mobileads.MoPubView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity registers itself for all four banner events, so the ad view's callbacks drive the
 * spinner and the close button.
 */
public class SimpleAdsDemo extends Activity
        implements MoPubView.OnAdWillLoadListener,
                   MoPubView.OnAdLoadedListener,
                   MoPubView.OnAdFailedListener,
                   MoPubView.OnAdClickedListener
{
    private MoPubView mMRectBanner = null;
    /**
     * This is non-null only while a spinner built by onCreateDialog exists, and DismissDialog
     * clears it.
     */
    private ProgressDialog mProgressDialog = null;
    
    private Button mButtonClose = null;
    
    // Set once the loading dialog has been shown
    private boolean bLoadingShowed = false;
    
    // Set once the first loaded ad has scheduled the spinner's dismissal and the close button
    private boolean bAdLoadedOnce = false;
    

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below can find the banner and the
        // button.
        setContentView(R.layout.bannersand);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        mMRectBanner = findViewById(com.mopub.mobileads.R.id.mopub_mrectviewsand);
        mMRectBanner.setAdUnitId(SimpleAdsDemoConstants.PUB_ID_320x50); // Mopub ad unit id
        mMRectBanner.setOnAdWillLoadListener(this);
        mMRectBanner.setOnAdLoadedListener(this);
        mMRectBanner.setOnAdFailedListener(this);
        mMRectBanner.setOnAdClickedListener(this);
        
        // With autorefresh on, OnAdWillLoad and OnAdLoaded fire again on every refresh, which is
        // why both are guarded.
        mMRectBanner.setAutorefreshEnabled(true);
        
        // Load the Ad
        mMRectBanner.loadAd();
        
        // This fallback runs even if no load or failure event ever arrives.
        showCloseButtonTimer.schedule(showCloseButtonFallbackTask, 10000);
        
        mButtonClose = findViewById(com.mopub.mobileads.R.id.mopub_button_close);
        mButtonClose.setVisibility(View.INVISIBLE);
        // The activity finishes before the transition and the native calls, while OnAdClicked
        // makes the same calls but finishes last.
        mButtonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                overridePendingTransition(com.mopub.mobileads.R.anim.fade_out, com.mopub.mobileads.R.anim.fade_in);
                OpenGLAct.nativePlayButtonDownSFXWrapper();
                OpenGLAct.nativeNextGameWrapper();
            }
        });
    }
    
    //====================================================================================================
    // mopub part
    //====================================================================================================
    
    @Override
    protected void onDestroy() {
        Log.e("Mopub", "Destroy");
        mMRectBanner.destroy();
        // Ends the timer threads, so no task outlives this screen.
        showCloseButtonTimer.cancel();
        // A local copy is taken because dismissLoadingTask may null the field from its timer
        // thread between the check and the cancel.
        Timer timer = dismissLoadingTimer;
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
        // The id is ignored, and the spinner is built at most once per activity, because
        // bLoadingShowed makes later calls return null once the first spinner is gone.
        if (mProgressDialog == null) {
            if(bLoadingShowed)
                return null;
            
            Log.e("Ads", "Show load Ads!!");
            
            bLoadingShowed = true;
            
            mProgressDialog = new ProgressDialog(this);
            
            mProgressDialog.setMessage(getString(com.mopub.mobileads.R.string.ads_loading));
            mProgressDialog.setCancelable(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.show();
        }
        
        return mProgressDialog;
    }
    
    /**
     * It does nothing when no spinner exists, so both handlers and OnAdFailed can call it in any
     * order.
     */
    protected void DismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Drops the activity's managed copy too, so the next showDialog asks onCreateDialog.
            removeDialog(1);
            mProgressDialog = null;
        }
    }
    
    @Override
    public void OnAdWillLoad(MoPubView mopubView, String URL) {
        // Id 1 matches the removeDialog(1) in DismissDialog.
        showDialog(1);
    }
    
    @Override
    public void OnAdLoaded(MoPubView mopubView) {
        // Dismisses the spinner after 1 s and reveals the close button after 2 s. Each task can be
        // scheduled only once, so autorefresh loads, which show no spinner, schedule nothing.
        if (bAdLoadedOnce)
            return;
        bAdLoadedOnce = true;
        dismissLoadingTimer.schedule(dismissLoadingTask, 1000);
        showCloseButtonTimer.schedule(showCloseButtonTask, 2000);
    }
    
    @Override
    public void OnAdFailed(MoPubView mopubView) {
        // On failure the spinner is closed and the close button is shown at once, without waiting
        // for the timers.
        Toast.makeText(this, "No ads available", Toast.LENGTH_SHORT).show();
        DismissDialog();
        if (mButtonClose != null) {
            mButtonClose.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * This Handler is created during field initialisation on the thread that builds the activity,
     * so its handleMessage runs there and can change views.
     */
    Handler showCloseButtonHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            DismissDialog();
            
            if (mButtonClose != null) {
                mButtonClose.setVisibility(View.VISIBLE);
            }
            
            super.handleMessage(msg);
        }

    };

    /**
     * One timer thread runs both the 2 s task and the 10 s fallback; whichever sends first reveals
     * the button, and the second send changes nothing.
     */
    Timer showCloseButtonTimer = new Timer();

    TimerTask showCloseButtonTask = new TimerTask() {
        public void run() {
            Message message = new Message();
            showCloseButtonHandler.sendMessage(message);
        }
    };

    /**
     * This is a separate TimerTask because a TimerTask can be scheduled only once, and
     * showCloseButtonTask may still be scheduled by OnAdLoaded.
     */
    TimerTask showCloseButtonFallbackTask = new TimerTask() {
        public void run() {
            Message message = new Message();
            showCloseButtonHandler.sendMessage(message);
        }
    };
    
    Timer dismissLoadingTimer = new Timer();

    Handler dismissLoadingHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            DismissDialog();
            
            super.handleMessage(msg);
        }
        
    };
    
    TimerTask dismissLoadingTask = new TimerTask() {
        
        @Override
        public void run() {
            Message message = new Message();
            dismissLoadingHandler.sendMessage(message);
            
            // Cancelling ends the timer thread after this one use, and nulling the field tells
            // onDestroy there is nothing left to cancel.
            if (dismissLoadingTimer != null) {
                dismissLoadingTimer.cancel();
                dismissLoadingTimer = null;
            }
        }
    };

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Consuming Back keeps the player on the screen until they use the close button or click
        // the ad.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
            return true;
        
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void OnAdClicked(MoPubView mopubView) {
        overridePendingTransition(com.mopub.mobileads.R.anim.fade_out, com.mopub.mobileads.R.anim.fade_in);
        OpenGLAct.nativePlayButtonDownSFXWrapper();
        OpenGLAct.nativeNextGameWrapper();
        finish();
    }
}
