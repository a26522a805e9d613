// Stand-in for the MoPub banner view, whose ad service is not rebuilt here. It shows a plain grey
// placeholder banner; loadAd() tells will-load with the address it would ask, then loaded, or
// failed when no ad unit id is set; a click on it tells clicked; destroy() stops it telling anything.
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    private static final String AD_SERVER = "http://ads.mopub.com/m/ad?id=";

    public interface OnAdWillLoadListener {
        void OnAdWillLoad(MoPubView mopubView, String url);
    }

    public interface OnAdLoadedListener {
        void OnAdLoaded(MoPubView mopubView);
    }

    public interface OnAdFailedListener {
        void OnAdFailed(MoPubView mopubView);
    }

    public interface OnAdClickedListener {
        void OnAdClicked(MoPubView mopubView);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private boolean destroyed;
    private OnAdWillLoadListener willLoadListener;
    private OnAdLoadedListener loadedListener;
    private OnAdFailedListener failedListener;
    private OnAdClickedListener clickedListener;

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.GRAY);
        setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!destroyed && clickedListener != null) {
                    clickedListener.OnAdClicked(MoPubView.this);
                }
            }
        });
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** The placeholder banner never changes, so there is nothing to refresh. */
    public void setAutorefreshEnabled(boolean enabled) {
    }

    public void setOnAdWillLoadListener(OnAdWillLoadListener listener) {
        willLoadListener = listener;
    }

    public void setOnAdLoadedListener(OnAdLoadedListener listener) {
        loadedListener = listener;
    }

    public void setOnAdFailedListener(OnAdFailedListener listener) {
        failedListener = listener;
    }

    public void setOnAdClickedListener(OnAdClickedListener listener) {
        clickedListener = listener;
    }

    /** The answers come on the main thread after the caller returns, as from a real ad request. */
    public void loadAd() {
        handler.post(new Runnable() {
            public void run() {
                if (destroyed) {
                    return;
                }
                if (adUnitId == null) {
                    if (failedListener != null) {
                        failedListener.OnAdFailed(MoPubView.this);
                    }
                    return;
                }
                if (willLoadListener != null) {
                    willLoadListener.OnAdWillLoad(MoPubView.this, AD_SERVER + adUnitId);
                }
                if (loadedListener != null) {
                    loadedListener.OnAdLoaded(MoPubView.this);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }
}
