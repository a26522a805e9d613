/*
 * Full-screen landscape page that shows an ad image and a close button. Closing fades out and
 * calls the OpenGLAct native wrappers for a button sound and the next game; tapping the image
 * fades out and calls the shop and sound natives, logging an UnsatisfiedLinkError instead of
 * letting it escape.
 */
package com.melrovel.framework;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.ads.R;

public class FakeAds extends Activity 
{	
	/**
	 * Static, so it counts creations across instances: the first onCreate sets it to 1 and keeps
	 * the layout's image, the second reaches 2, swaps in another drawable and resets to 0.
	 */
	private static int mCounter = 0;
	
	private Button	mButtonClose = null;	
	
    @Override
    public void onCreate( Bundle savedInstanceState ) 
    {
		Log.e( "fakeads", "onCreate" );
		
        super.onCreate( savedInstanceState );
        setContentView( R.layout.fakeads );
		setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
		
		mButtonClose = findViewById( com.mopub.mobileads.R.id.fakeads_button_close );

		mButtonClose.setOnClickListener( new Button.OnClickListener()
		{
			public void  onClick( View v )
			{
				finish();
			    overridePendingTransition( com.mopub.mobileads.R.anim.fade_out, com.mopub.mobileads.R.anim.fade_in );
			    
			    OpenGLAct.nativePlayButtonDownSFXWrapper();
			    OpenGLAct.nativeNextGameWrapper();
			}
		});
		
		ImageView imgAds = findViewById( com.mopub.mobileads.R.id.fakeads_adsImage );

		mCounter ++;
		if( mCounter == 2 )
		{
			mCounter = 0;
			imgAds.setImageResource( com.mopub.mobileads.R.drawable.ad_hank_slow_mo );
		}
		
		imgAds.setClickable( true );
		imgAds.setOnClickListener( new ImageView.OnClickListener()
		{
			public void  onClick( View v )
			{
				finish();
			    overridePendingTransition( com.mopub.mobileads.R.anim.fade_out, com.mopub.mobileads.R.anim.fade_in );
			    
				try
				{
					Log.e( "JAVA", "Go to Shop" );
					OpenGLAct.nativeGotoShop();
					OpenGLAct.nativePlayButtonDownSFXWrapper();
				}
				catch( UnsatisfiedLinkError e ) 
				{	
					Log.e( "Exception", e.getLocalizedMessage() );
				}
			}
		});
    }

    protected void onDestroy() 
    {
		Log.e( "fakeads", "Destroy" );
		
    	super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        if( event.getKeyCode() == KeyEvent.KEYCODE_BACK ) 
        {
            // Returning true consumes Back, so the close button and the image are the only ways to
            // leave.
            return true;
        }
        return super.onKeyDown( keyCode, event );
    }
}
