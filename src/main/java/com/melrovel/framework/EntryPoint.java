/*
 * Splash activity: it shows the main layout, stores the device's Android ID in a static field for
 * GetDeviceID, and starts a thread that waits up to _splashTime milliseconds in 100 ms steps. A
 * touch-down clears _active, which ends the wait early; either way the thread finishes this
 * activity and starts OpenGLAct without animation.
 */
package com.melrovel.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;

import com.google.ads.R;

public class EntryPoint extends Activity 
{
    /**
     * Written by the UI thread in onTouchEvent and read by the splash thread; volatile makes the
     * cleared flag visible to the loop.
     */
    protected volatile boolean _active = true;
    protected int _splashTime = 5000; // time to display the splash screen in ms
    
    /**
     * Returned by GetDeviceID; keeps this default until onCreate reads the Android ID.
     */
    private static String msDeviceID = "Unknown Device Modol";

    @Override    
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.main );

        msDeviceID = Settings.Secure.getString( getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID ); 
        
        Thread splashThread = new Thread()
        {
            @Override
            public void run()
            {
                try 
                {
                    int waited = 0;
                    // With 5000 ms and 100 ms sleeps the loop runs at most 50 times, about five
                    // seconds.
                    while( _active && (waited < _splashTime) ) 
                    {
                        sleep(100);
                        if( _active ) 
                        {
                            waited += 100;
                        }
                    }
                }
                catch( InterruptedException e ) 
                {
                    // do nothing
                }
                finally 
                {
					// Runs after a normal exit or an interrupt, so the switch to OpenGLAct happens
					// in both cases.
					Log.e( "NativeCode", "Go To MainMenu");                
                    finish();
                    Intent i = new Intent();
                    i.setClass(EntryPoint.this, OpenGLAct.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);
                    
                    // terminate this thread                    
                    interrupt();
                }                
            }
        };
        splashThread.start();
    }
 
    @Override
    public boolean onTouchEvent(MotionEvent evt)
    {
        if(evt.getAction() == MotionEvent.ACTION_DOWN)
        {
            _active = false;
        }
        return true;
    }
    
    public static String GetDeviceID()
    {
    	return msDeviceID;
    }
}
