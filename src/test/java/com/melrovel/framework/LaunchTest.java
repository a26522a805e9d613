/*
 * Robolectric tests of the launch path. The EntryPoint splash stores the device id and, on a
 * touch-down, finishes and starts OpenGLAct. MainMenu's play button also starts OpenGLAct.
 * OpenGLAct sets up its instance, asset manager and GL view even though native calls fail.
 */
package com.melrovel.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.mopub.mobileads.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
    /** Waits for the splash thread, which finishes the activity last thing before it starts the next. */
    static Intent touchSplashAndWait(EntryPoint splash) throws InterruptedException
    {
        long t = SystemClock.uptimeMillis();
        // A touch-down at (10, 10): the arguments are down time, event time, action, x, y and meta
        // state.
        splash.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Intent next = null;
        // Polls up to 100 times at 20 ms, about 2 s, in real time because the splash works on its
        // own thread; the result is null if nothing was started in that time.
        for (int i = 0; i < 100 && next == null; i++)
        {
            Thread.sleep(20);
            next = shadowOf(splash).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void splashTouchOpensGameScreenAndKeepsDeviceId() throws Exception
    {
        // ANDROID_ID is set before the splash is created, so GetDeviceID returns this value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-42");
        EntryPoint splash = Robolectric.buildActivity(EntryPoint.class).setup().get();

        assertEquals("device-42", EntryPoint.GetDeviceID());
        Intent next = touchSplashAndWait(splash);

        assertNotNull("a touch-down ends the splash well before 5 s", next);
        assertEquals(OpenGLAct.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void menuPlayButtonOpensGameScreen()
    {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();

        menu.findViewById(R.id.play).performClick();

        assertEquals(OpenGLAct.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gameScreenStartsWithoutNativeLibrary()
    {
        OpenGLAct game = Robolectric.buildActivity(OpenGLAct.class).setup().get();

        assertEquals(game, OpenGLAct.Instance());
        assertNotNull(OpenGLAct.GetAssetManager());
        ViewGroup content = game.findViewById(android.R.id.content);
        // The GL view sits as the first child of the content view's first child, the same path
        // GameScreenTest uses.
        assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof GLSurfaceView);
    }
}
