/*
 * Renders the game on the GLSurfaceView thread: it initializes the native game once, tracks
 * surface size changes, and each frame delivers the queued touches before calling native update
 * and render. AddMouseEvent runs on the UI thread and onDrawFrame on the GL thread, and they share
 * mouseInputArray under mouseEventLock. After the GL context changes, a resize is held back for 15
 * frames while OpenGLAct shows a loading dialog; the dialog is hidden on the next frame that runs
 * normally.
 */
package com.melrovel.framework;

import android.opengl.GLSurfaceView;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class RendererDevice implements GLSurfaceView.Renderer
{
    // Native Part
    protected native void nativeGameUpdate();
    protected native void nativeGameRender();
    protected native void nativeGameReset();
    protected native void nativeGameInitialize(int w, int h);
    protected native void nativeMouseEvnet(int pointID, int action, float x, float y);
    protected native void nativeRefreshEnv();
    protected native void nativeInitMediaPlayers();
    protected native void nativeSurfaceChange(int w, int h);
    
    /**
     * Static, so native setup runs once per process even if the activity and renderer are created
     * again.
     */
    private static boolean isRenderDeviceInited = false;


    /**
     * Static record of the last GL10 seen; a different instance signals a new context.
     */
    private static GL10 mOpenGLInstance = null;
    private boolean isRenderProcessing = false;
    private List<MouseInput> mouseInputArray = null;
    private ReentrantLock mouseEventLock = new ReentrantLock();
    private boolean needRecreateSurface = false;
    /**
     * Default size passed to nativeGameInitialize, because onSurfaceCreated runs before
     * onSurfaceChanged reports the real size.
     */
    private int surfaceWidth = 800;
    private int surfaceHeight = 480;

    private boolean isFirstTimeCreated = true;

    /**
     * Counts frames since the last context change; onDrawFrame rebuilds the surface only once it
     * reaches 15.
     */
    private int mSurfaceChangeTimer = 0;
 //-------------------------------------------------
 //Override Part
 //------------------------------------------------- 
	@Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
        {
            if (!isRenderDeviceInited)
            {
                isRenderDeviceInited = true;
                try {
                    nativeInitMediaPlayers();
                    // On first start mOpenGLInstance is still null, so this test passes and the
                    // game initializes at 800x480.
                    if( mOpenGLInstance != gl )
                    {
                        nativeGameInitialize(surfaceWidth, surfaceHeight);
                    }
                } catch (UnsatisfiedLinkError e) {
                    Log.e("Exception", e.getLocalizedMessage());
                }
                Log.e("Application","onSurfaceCreated");
            }
        }
    public void AddMouseEvent(int pointID, int action, float x, float y)
        {
        MouseInput mi;

        // The UI thread adds here while the GL thread drains the list in onDrawFrame, so both
        // sides take the same lock.
        mouseEventLock.lock();

        if(mouseInputArray == null)
            mouseInputArray = new ArrayList<MouseInput>();

        mi = new MouseInput();

        mi.pointID = pointID;
        mi.action = action;
        mi.x = x;
        mi.y = y;

        mouseInputArray.add(mi);
        mouseEventLock.unlock();
        }

    public boolean isRenderProcessing()
        {
        return isRenderProcessing;
        }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
        {
        // A size change on the same context is ignored; only a new GL10 triggers a resize.
        if( mOpenGLInstance != gl )
            {
            mOpenGLInstance = gl;
            needRecreateSurface = true;
            mSurfaceChangeTimer = 0;

            // The first surface is resized at once, and the timer is set to 15 so no deferred
            // rebuild waits on it.
            if (isFirstTimeCreated)
                {
                surfaceWidth = width;
                surfaceHeight = height;
                Log.e("Application onSurfaceChanged","onSurfaceChanged");

                try
                    {
                    nativeSurfaceChange(surfaceWidth, surfaceHeight);
                    }
                catch (UnsatisfiedLinkError e) 
                    {
                    Log.e("Exception", e.getLocalizedMessage());
                    }

                needRecreateSurface = false;
                mSurfaceChangeTimer = 15;
                }
            else
                {
                surfaceWidth = width;
                surfaceHeight = height;
                // the surface is rebuilt later in onDrawFrame; show a loading dialog meanwhile
                OpenGLAct.ShowLoading();
                }

            isFirstTimeCreated = false;
            }
        }

    @Override
    public void onDrawFrame(GL10 gl)
        {
        // After a later context change the timer restarts at 0 and is checked before it is
        // incremented, so the rebuild runs on the 16th frame.
        if(needRecreateSurface && surfaceWidth != 0 && surfaceHeight != 0 && mSurfaceChangeTimer >= 15)
            {
            try
                {
                nativeSurfaceChange(surfaceWidth, surfaceHeight);
                }
            catch (UnsatisfiedLinkError e)
                {
                Log.e("Exception", e.getLocalizedMessage());
                }
            needRecreateSurface = false;
            }

        mSurfaceChangeTimer++;

        // While a rebuild is pending, no update, render or touch dispatch runs, and touches keep
        // queuing.
        if(!needRecreateSurface)
            {
            List<MouseInput> mis = null;

            OpenGLAct.HideLoading();

            mouseEventLock.lock();
            if(mouseInputArray != null)
                {
                // Copying under the lock and dispatching after unlock keeps the UI thread from
                // waiting on native calls.
                mis = new ArrayList<MouseInput>(mouseInputArray);
                mouseInputArray.clear();
                }
            mouseEventLock.unlock();

            if(mis != null)
                {
                Iterator<MouseInput> misIt = mis.iterator();
                MouseInput mi;
                while (misIt.hasNext())
                    {
                    mi = misIt.next();
                    try
                        {
                        nativeMouseEvnet(mi.pointID, mi.action, mi.x, mi.y);
                        }
                    catch (UnsatisfiedLinkError e)
                        {
                        Log.e("Exception", e.getLocalizedMessage());
                        }
                    }
                }

            // Set true only while native update and render run; isRenderProcessing reads it.
            isRenderProcessing = true;

            try
                {
                nativeGameUpdate();
                nativeGameRender();
                }
            catch (UnsatisfiedLinkError e) {
                Log.e("Exception",e.getLocalizedMessage());
                }


            isRenderProcessing = false;
            }
        }
}
