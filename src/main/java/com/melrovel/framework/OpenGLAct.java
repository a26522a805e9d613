/*
 * Runs the game Activity: it loads the native libraries, hosts a GLSurfaceView whose
 * RendererDevice drives the native game loop, and passes touches to that renderer. Static helpers
 * such as ShowLoading, SendFlurryEventEnd and GetAssetManager reach the live activity through the
 * static instance field, so they can be called from the GL thread or from native code. A Handler
 * made on the main thread shows and hides the progress dialog that the renderer asks for. The
 * Activity lifecycle callbacks forward pause, resume and teardown to native code, and the back key
 * opens an exit confirmation.
 */
package com.melrovel.framework;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.mopub.mobileads.R;
import com.mopub.simpleadsdemo.SimpleAdsDemo;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class OpenGLAct extends IAB
{
    private static final String TAG = "OpenGLAct";
    private boolean mIsGameExit = false;
    private static boolean bUseGREE = false;
    private boolean bUseMopub = false;
    private GLSurfaceView mGLView;
    private RendererDevice mRenderDevice;
    /**
     * Set in onCreate; every static helper depends on it and does nothing, or fails, before that
     * point.
     */
    private static OpenGLAct instance;

    private static int mCounter = 0;
    /**
     * Written by SendFlurryGameEventStart and read by SendFlurryEventEnd, so an end without a
     * start reports an empty START and level 1.
     */
    private static String msStartTime = "";
    private static int msLevelIndex = 1;
    /**
     * Set in onCreate and read by MediaPlayerWrapper.Play, which skips playback while it is still
     * null.
     */
    private static AssetManager msAssetManager = null;


    // Native Exposure
    public static native void nativeGotoShop();
    public static native void nativeNextGame();
    private static native void nativePlayButtonDownSFX();
    protected native void nativeInit(String strPackageName, boolean b);
    protected native void nativeGameFinalize();
    protected native void nativeGamePause();
    protected native void nativeGameResume();
    protected native void nativeCameraZoomOut();

    /**
     * Catching UnsatisfiedLinkError lets Java callers keep running when the native symbol could
     * not be bound.
     */
    public static void nativeNextGameWrapper()
    {
        try
            {
            nativeNextGame();
            }
        catch (UnsatisfiedLinkError e)
            {
            Log.e("Exception",e.getLocalizedMessage());
            }
    }
    public static void nativePlayButtonDownSFXWrapper()
    {
        try
            {
            nativePlayButtonDownSFX();
            }
        catch (UnsatisfiedLinkError e)
            {
            Log.e("Exception",e.getLocalizedMessage());
            }
    }

    //IAB Part
    public static boolean CheckIAPAvailableAndRestore()
    {
        return IAB.CheckIABAvailAndRestore();
    }
    public static boolean CheckIAPVerified()
    {
        return IAB.CheckIAPStatus();
    }
    public void PurchasePowerPack()
    {
        Log.e("Application", "PurchasePowerPack");
        this.MakePurchase();
    }
    public boolean IsPurchased()
    {
        return false;
    }
    public void InitOpenFeint()
    {


    }

    /**
     * Created and dismissed only inside mloadingProgressHandler, so it is touched only on the
     * handler's thread.
     */
    private ProgressDialog mProgressDialog = null;
    //Progress Handler
    public static final int LOADING_SHOW  = 1234;
    public static final int LOADING_HIDE  = 1235;
    /**
     * A Handler built with no Looper argument binds to the thread that constructs the activity,
     * the main thread, so dialog work runs there even when ShowLoading is called from the GL
     * thread.
     */
    Handler mloadingProgressHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
            {
            try
                {
                switch (msg.what)
                {
                    case LOADING_SHOW:
                    {
                    // Several SHOW messages can be queued before the first one is handled; this
                    // check keeps it to a single dialog.
                    if(mProgressDialog == null)
                        {
                        mProgressDialog = new ProgressDialog(OpenGLAct.instance);
                        mProgressDialog.setMessage(getString(R.string.res_reloading));
                        mProgressDialog.setCancelable(false);
                        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        mProgressDialog.show();
                        }
                    break;
                    }
                    case LOADING_HIDE:
                    {
                    if(mProgressDialog != null)
                        {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                        }
                    break;
                    }
                    default:
                        break;
                }
                }
            catch (Exception e)
                {
                Log.e("Exception","mloadingProgressHandler Error");
                }

            super.handleMessage(msg);
            }
    };

    // Flurry
    public static void SendFlurryGameEventStart(int levelIndex)
    {
        msStartTime = GetCurrentTime();
        msLevelIndex = levelIndex;
    }
    /**
     * Builds the level report from the start time and level saved earlier plus the current time,
     * and logs it with the timed flag set to true.
     */
    public static void SendFlurryEventEnd(boolean success, int starCount, int score)
    {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("START", msStartTime);
        parameters.put("END", GetCurrentTime());
        parameters.put("LEVEL", String.format("%d", msLevelIndex));
        parameters.put("PASSED", String.format("%b", success));
        parameters.put("STAR", String.format("%d", starCount));
        parameters.put("SCORE", String.format("%d", score));

        parameters.put("UniqueIdentifier",EntryPoint.GetDeviceID());

        Log.e("Flurry", parameters.toString());

        FlurryAgent.logEvent("LEVEL_EVENT", parameters, true);
    }

    // Helper Functions
    protected static String GetCurrentTime()
    {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so one is added to get the usual month number.
        int month = (c.get(Calendar.MONTH)+1);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        // Fields are not zero-padded; for example, minute 7 prints as "7", not "07".
        return String.format("%d-%d-%d %d:%d:%d", year, month, day,  hour, minute, second);
    }

    public static OpenGLAct Instance()
    {
        return instance;
    }

    public static void ShowOpenfeintDashboard()
    {
		
    }
    public static void SendLeaderboardScore(String kScoreID, int scoreValue)
    {

    }
    public static void SendAchievement(String kAchievement)
    {

    }

    void printSamples(MotionEvent ev)
    {
    }

    /**
     * The listener makes two passes over each event: the first detects a fast two-finger pinch,
     * and the second forwards the touch to the renderer in screen coordinates.
     */
    protected void InitTouchListener()
    {
        mGLView.setOnTouchListener(new View.OnTouchListener(){
            //Touch Zoom
            static final int NONE = 0;
            static final int ZOOM = 1;
            int mode = NONE;
            float oldDist = 1f;

            // Event times are in milliseconds, so the 200 used in ACTION_MOVE is a 200 ms window
            // between the first and second finger.
            protected float firstTouchTime = 0;
            protected float secondTouchTime = 0;

            // squared distance between the first two pointers, or -10 if not exactly two
            private float spacing(MotionEvent ev)
            {
                // The negative value makes the later "> 0" and "> 10" checks fail when there are
                // not exactly two pointers.
                float fRet = -10.0f;

                if(ev.getPointerCount() == 2)
                    {
                    float x1 = ev.getX(0);
                    float y1 = ev.getY(0);
                    float x2 = ev.getX(1);
                    float y2 = ev.getY(1);
                    fRet = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
                    }

                return fRet;
            }

            public boolean onTouch(View v, MotionEvent event)
                {
                float x, y;
                int pointID;
                int iAction = event.getAction() & MotionEvent.ACTION_MASK;

                switch(iAction)
                    {
                    case MotionEvent.ACTION_DOWN:
                        {
                        if(1 == event.getPointerCount())
                            {
                            firstTouchTime = event.getEventTime();
                            }
                        break;
                        }

                    case MotionEvent.ACTION_MOVE:
                        {
                        // Zoom is only tried when the second finger landed within 200 ms of the
                        // first.
                        if(mode == ZOOM && secondTouchTime < firstTouchTime+200)
                            {
                            float newDist = spacing(event);
                            // Both values are squared distances; for example, fingers 300 px apart
                            // give an oldDist of 90000, so newDist must fall below 67500.
                            if (newDist < oldDist - 22500 && oldDist > 0 && newDist > 0)
                                {
                                Log.e("Start Pinch",String.format("newDist = %f",oldDist - newDist));
                                try
                                    {
                                    nativeCameraZoomOut();
                                    }
                                catch (UnsatisfiedLinkError e)
                                    {
                                    Log.e("Exception",e.getLocalizedMessage());
				    }
                                // Dropping back to NONE means each pinch triggers at most one
                                // zoom-out.
                                mode = NONE;
                                }
                            }
                        break;
                        }

                    case MotionEvent.ACTION_POINTER_DOWN:
                        {
                        oldDist = spacing(event);
                        // The threshold of 10 applies to the squared spacing, and the -10 sentinel
                        // never passes it.
                        if(oldDist > 10)
                            {
                            mode = ZOOM;
                            }

                        if(2 == event.getPointerCount())
                            {
                            secondTouchTime = event.getEventTime();
                            }

                        break;
                        }

                    case MotionEvent.ACTION_POINTER_UP:
                        {
                        mode = NONE;
                        break;
                        }
                    }

                // getActionIndex returns 0 for ACTION_MOVE, so moves are reported for the first
                // pointer's id.
                int index = event.getActionIndex();
                pointID = event.getPointerId(index);
                // Adds the primary pointer's view-to-screen offset; for example, with getX 10 and
                // getRawX 60, a pointer at view x 40 becomes 90.
                x = event.getX(index) + event.getRawX() - event.getX();
                y = event.getY(index) + event.getRawY() - event.getY();

                switch(iAction)
                    {
                case MotionEvent.ACTION_MOVE:
                    {
                    if(mRenderDevice != null)
                        {
                        mRenderDevice.AddMouseEvent(pointID, iAction, x, y);
                        }
                    break;
                    }
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    {
                    printSamples(event);
                    if(mRenderDevice != null)
                      {
                      mRenderDevice.AddMouseEvent(pointID, iAction, x, y);
                      }

                    break;
                    }

                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_DOWN:
                    {
                    printSamples(event);
                    if(mRenderDevice != null)
                        {
                        mRenderDevice.AddMouseEvent(pointID, iAction, x, y);
                        }
                    break;
                    }
                default:
                    {
                    // For any other action, the event reaches the renderer only when the index
                    // decoded from iAction equals the pointer id.
                    int iRealIndex = (iAction&MotionEvent.ACTION_POINTER_INDEX_MASK)>>MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    int iRealAction = iAction & MotionEvent.ACTION_MASK;

                    if(iRealIndex != pointID) //if not equal, this request can be dropped
                        break;

                    if(mRenderDevice != null)
                        {
                        mRenderDevice.AddMouseEvent(iRealIndex, iRealAction, x, y);
                        }


                    break;
                    }
                }
                // Consuming every event keeps later MOVE and UP events coming to this listener.
                return true;
                }
            });

    }

    /**
     * Loads the two native libraries, then passes the app's APK path to nativeInit.
     */
    protected void InitNativeLibrary()
    {
        try {
            System.loadLibrary("openal");
            System.loadLibrary("hamstar");
        } catch (UnsatisfiedLinkError e) {
            Log.e("Exception",e.getLocalizedMessage());
        }

        PackageManager pm = getApplicationContext().getPackageManager();
        String nativePath = null;
        ApplicationInfo appInfo;
        try
            {
            // sourceDir is the path of the installed APK for this fixed package name.
            appInfo = pm.getApplicationInfo(
                    "com.pelnodor.hankhazard",
                    0);
            nativePath = appInfo.sourceDir;
            }
        catch (PackageManager.NameNotFoundException e)
            {
            e.printStackTrace();
            // Without the APK path the native side cannot load assets, so startup is aborted.
            throw new RuntimeException(
                    "Unable to locate assets, aborting...");
            }

        try {
        nativeInit(nativePath,true);
        }
        catch (UnsatisfiedLinkError e) {
            Log.e("UnsatisfiedLinkError",e.getLocalizedMessage());
        }

    }
    protected void onCreate(Bundle icicle)
    	{

        // The libraries must be loaded before super.onCreate and before anything calls a native
        // method.
        InitNativeLibrary();

        Log.e("Application","OpenGL OnCreate");
        super.onCreate(icicle);

        instance = this;

        // Stored statically so MediaPlayerWrapper can open audio assets without holding a Context.
        msAssetManager = this.getApplicationContext().getAssets();

        RelativeLayout baseLayout = new RelativeLayout(this);
        mGLView = new GLSurfaceView(this);
        mRenderDevice = new RendererDevice();
        // Once setRenderer is called, the renderer's callbacks run on the GL thread, separate from
        // this UI thread.
        mGLView.setRenderer(mRenderDevice);
        baseLayout.addView(mGLView);
        
        // Must follow creation of mGLView, because the listener is attached to it.
        InitTouchListener();

        setContentView(baseLayout);

        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }


    /**
     * Counts calls and opens FakeAds on every third one and SimpleAdsDemo otherwise; for example,
     * calls 1 and 2 open SimpleAdsDemo, call 3 opens FakeAds and resets the counter to 0.
     */
    protected void ShowInterstitial()
    {
        Intent intent;
        intent = new Intent();
        mCounter++;
        if(mCounter == 3)
            {
            mCounter = 0;
            intent.setClass(this, FakeAds.class);
            }
        else
            {
            intent.setClass(this, SimpleAdsDemo.class);
            }

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Safe to call from any thread because it only posts a message; it skips posting while a
     * dialog already exists.
     */
    public static void ShowLoading()
    {
    if(instance != null && instance.mloadingProgressHandler != null && instance.mProgressDialog == null)
        {
        Message m = new Message();
        m.what = LOADING_SHOW;
        instance.mloadingProgressHandler.sendMessage(m);
        }
    }
    /**
     * Posts a hide only while a dialog exists, so RendererDevice can call it on every frame at
     * little cost.
     */
    public static void HideLoading()
    {
    if(instance != null && instance.mloadingProgressHandler != null && instance.mProgressDialog != null)
        {
        Message m = new Message();
        m.what = LOADING_HIDE;
        instance.mloadingProgressHandler.sendMessage(m);
        }
    }
    
    public void ShowRate()
    {
        String appID = "com.pelnodor.hankhazard";

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                .parse("market://details?id="+appID));
        startActivity(intent);
    }

    /**
     * Opens the system chooser for a plain-text share and shows a toast if no app can handle it.
     */
    public void SendMail()
    {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.email_title));
        i.putExtra(Intent.EXTRA_TEXT   , this.getString(R.string.email_content));

        try {
            startActivity(Intent.createChooser(i, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    protected void onActivety()
    	{

        }

    /**
     * Dialog id 0 is the exit confirmation that the back key opens through showDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id)
        {
        Dialog dialog;
        switch(id)
            {
            case 0:
            {
                replaceLanguageAndRegion(this.getString(R.string.help_url));
                
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.sure_to_exit_title)
                    .setIcon(android.R.drawable.stat_sys_warning)
                    .setMessage(R.string.sure_to_exit)
                    .setCancelable(false)
                    .setPositiveButton(R.string.alert_yes,new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which)
                            {
                            Log.e("System","Exit");
                            // The flag is set before exiting so that an onResume that still runs
                            // skips the native resume.
                            mIsGameExit = true;
                            System.exit(0);
                            }
                        })
                        .setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which)
                                {
                                // dismissDialog keeps the dialog cached by the activity, so the
                                // next back press reuses it.
                                dismissDialog(0);
                                }
                            });
                dialog = builder.create();
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
            }
        return dialog;
        }

    @Override    
    public boolean onKeyDown(int keyCode, KeyEvent event)
        {
        boolean bRet = false;
        // Back is always consumed and never reaches the default handler, so it never closes the
        // activity directly.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
            {
            showDialog(0);
            bRet = true;
            }
        else
            {
            bRet = super.onKeyDown(keyCode, event);
            }
        return bRet;
        }
    @Override
    protected void onPause()
        {
        try
            {
            // The native game is paused before the GL view stops its render thread.
            nativeGamePause();
            }
       	catch (UnsatisfiedLinkError e) {
            Log.e("Exception",e.getLocalizedMessage());
        	}

        super.onPause();
        mGLView.onPause();
        }

    @Override
    protected void onResume()
        {
        // After the exit choice, neither the native game nor the GL view is resumed.
        if(!mIsGameExit)
            {
            Log.e("Application","Game Resume");
            try
                {
                nativeGameResume();
                }
		    catch (UnsatisfiedLinkError e) {
			    Log.e("Exception",e.getLocalizedMessage());
           	    }

            mGLView.onResume();
            }
        super.onResume();
        }
    @Override
    protected void onDestroy()
        {
        // The loading dialog is hidden first so it is not left attached to a destroyed activity.
        HideLoading();
            
        Log.e("A","Destroy");
       	try {

           nativeGameFinalize();
            }
            catch (UnsatisfiedLinkError e) {
                Log.e("Exception",e.getLocalizedMessage());
            }
        FlurryAgent.onEndSession(this);
        super.onDestroy();
        }

    public static AssetManager GetAssetManager()
        {
        return msAssetManager;
        }
	}
