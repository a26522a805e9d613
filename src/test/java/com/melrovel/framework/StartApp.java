package com.melrovel.framework;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric: launches the manifest's launcher activity as the launcher
 * would, touches the splash, starts the activity that the splash asks for, as the system would, and
 * prints what it reached. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.pelnodor.hankhazard");
        Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        System.out.println("Started " + splash.getClass().getSimpleName());

        Intent next = LaunchTest.touchSplashAndWait((EntryPoint) splash);
        Activity reached = Robolectric.buildActivity(activityClass(next), next).setup().get();
        System.out.println(splash.getClass().getSimpleName() + " led to " + reached.getClass().getSimpleName());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException
    {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return (Class<? extends Activity>) Class.forName(info.activityInfo.name);
    }
}
