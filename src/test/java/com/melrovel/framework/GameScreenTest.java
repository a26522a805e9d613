/*
 * Robolectric tests of OpenGLAct and its RendererDevice. Touches on the GL view are queued and
 * passed to native code on the next frame, and a quick two-finger pinch zooms out. A different GL
 * context shows a reloading dialog until a rebuild on the sixteenth frame. The tests also cover
 * Back, analytics logging, the rate and mail intents, and the MediaPlayerWrapper play list. Each
 * native call shows up here as a logged failure, so nativeFailures counts how often a named native
 * method was reached. startGame builds the activity, takes its renderer by reflection and finds
 * the GL view as the first child of the content view's first child.
 */
package com.melrovel.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.mobileads.R;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest
{
    private ActivityController<OpenGLAct> controller;
    private OpenGLAct game;
    private RendererDevice renderer;
    private View glView;
    private long downTime;

    static Object field(Object owner, String name) throws Exception
    {
        // Only fields declared on the object's own class are found; getDeclaredField throws
        // NoSuchFieldException for inherited ones.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Native calls that failed and were logged, counted by the method named in the error. */
    static int nativeFailures(String method)
    {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
        {
            // Matching ".name(" rather than just the name keeps a method whose name starts with
            // another's from being counted too, and null messages are skipped.
            if (item.msg != null && item.msg.contains("." + method + "("))
            {
                count++;
            }
        }
        return count;
    }

    private static GL10 newGlContext()
    {
        // The invocation handler answers every call with null, so void GL calls do nothing; each
        // call to this method makes a distinct object, which the reload test relies on to stand
        // for a new context.
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (p, m, a) -> null);
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void startGame() throws Exception
    {
        controller = Robolectric.buildActivity(OpenGLAct.class).setup();
        game = controller.get();
        renderer = (RendererDevice) field(game, "mRenderDevice");
        // This depends on the layout order: content view, then its first child, then that child's
        // first child, the GL view.
        glView = ((ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // Every event in one test shares this down time; touch's at argument is the event time
        // offset in milliseconds.
        downTime = SystemClock.uptimeMillis();
    }

    /** Fingers at the given x positions, all at y = 100. */
    private void touch(int action, long at, float... xs)
    {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++)
        {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100;
        }
        // Pointer ids equal their index; the trailing arguments are meta state, button state, x
        // and y precision, device id, edge flags, source and flags.
        glView.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + at, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void touchesAreQueuedThenHandedOnByNextFrame() throws Exception
    {
        // Three single-finger events at x 40, 50 and 60 only queue entries with pointID 0; nothing
        // reaches native code until a frame is drawn.
        touch(MotionEvent.ACTION_DOWN, 0, 40);
        touch(MotionEvent.ACTION_MOVE, 10, 50);
        touch(MotionEvent.ACTION_UP, 20, 60);

        @SuppressWarnings("unchecked")
        List<MouseInput> queued = (List<MouseInput>) field(renderer, "mouseInputArray");
        assertEquals(3, queued.size());
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++)
        {
            assertEquals(0, queued.get(i).pointID);
            assertEquals(actions[i], queued.get(i).action);
            assertEquals(40 + 10 * i, queued.get(i).x, 0.01f);
            assertEquals(100, queued.get(i).y, 0.01f);
        }

        GL10 gl = newGlContext();
        renderer.onSurfaceChanged(gl, 800, 480);
        // Drawing one frame empties the queue with one native mouse call per entry, giving three
        // logged failures.
        renderer.onDrawFrame(gl);

        assertTrue(queued.isEmpty());
        assertEquals(3, nativeFailures("nativeMouseEvnet"));
    }

    @Test
    public void fastClosingPinchZoomsOutOnce()
    {
        touch(MotionEvent.ACTION_DOWN, 0, 100);
        // The second finger (pointer index 1, shifted into the action) lands 100 ms after the
        // first, 300 px away; two moves close the gap to 250 and then 100, yet only one zoom-out
        // happens.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 400);
        touch(MotionEvent.ACTION_MOVE, 150, 100, 350);
        touch(MotionEvent.ACTION_MOVE, 200, 100, 200);

        assertEquals(1, nativeFailures("nativeCameraZoomOut"));
    }

    @Test
    public void slowSecondFingerDoesNotZoom()
    {
        touch(MotionEvent.ACTION_DOWN, 0, 100);
        // The only timing difference from the fast test is that the second finger lands 300 ms
        // after the first instead of 100 ms, and no zoom happens.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 100, 400);
        touch(MotionEvent.ACTION_MOVE, 350, 100, 200);

        assertEquals(0, nativeFailures("nativeCameraZoomOut"));
    }

    @Test
    public void newContextShowsReloadingUntilSixteenthFrameRebuilds() throws Exception
    {
        // The first context goes straight to nativeSurfaceChange.
        renderer.onSurfaceChanged(newGlContext(), 800, 480);
        assertEquals(1, nativeFailures("nativeSurfaceChange"));

        GL10 gl = newGlContext();
        // A different GL10 object with a new size is treated as a new context: the reloading
        // dialog is shown and the native surface change is put off.
        renderer.onSurfaceChanged(gl, 1280, 720);
        idle();
        ProgressDialog reloading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(reloading.isShowing());
        assertEquals(game.getString(R.string.res_reloading), shadowOf(reloading).getMessage().toString());

        // After 15 frames there is still no rebuild: the count stays at 1 and the dialog stays up.
        for (int frame = 1; frame <= 15; frame++)
        {
            renderer.onDrawFrame(gl);
        }
        idle();
        assertEquals(1, nativeFailures("nativeSurfaceChange"));
        assertTrue(reloading.isShowing());

        // The sixteenth frame rebuilds: a second nativeSurfaceChange call, the dialog is
        // dismissed, and the stored size becomes 1280 x 720.
        renderer.onDrawFrame(gl);
        idle();
        assertEquals(2, nativeFailures("nativeSurfaceChange"));
        assertFalse(reloading.isShowing());
        assertEquals(1280, field(renderer, "surfaceWidth"));
        assertEquals(720, field(renderer, "surfaceHeight"));
    }

    @Test
    public void backAsksToExitAndNoDismisses()
    {
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals(game.getString(R.string.sure_to_exit), shadowOf(exit).getMessage().toString());

        // The negative button only dismisses the dialog; the game keeps running.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        assertFalse(exit.isShowing());
        assertFalse(game.isFinishing());
    }

    @Test
    public void levelEventReachesAgentInsideSessionThatDestroyEnds()
    {
        OpenGLAct.SendFlurryGameEventStart(4);
        OpenGLAct.SendFlurryEventEnd(true, 3, 1200);

        // Log entries are read by position, so an extra FlurryAgent log line before the event
        // would shift both index 1 and index 2.
        String event = ShadowLog.getLogsForTag("FlurryAgent").get(1).msg;
        assertTrue(event, event.startsWith("event LEVEL_EVENT (timed) {") && event.endsWith("} in session"));
        for (String parameter : new String[] {"LEVEL=4", "PASSED=true", "STAR=3", "SCORE=1200", "START=2", "END=2", "UniqueIdentifier="})
        {
            assertTrue(parameter, event.contains(parameter));
        }

        // Destroying the activity ends the analytics session and calls nativeGameFinalize once.
        controller.pause().stop().destroy();
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").get(2).msg.startsWith("session ended"));
        assertEquals(1, nativeFailures("nativeGameFinalize"));
    }

    @Test
    public void rateOpensStorePage()
    {
        game.ShowRate();

        Intent rate = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.pelnodor.hankhazard", rate.getDataString());
    }

    @Test
    public void mailOffersChooserOrToastsWithoutMailApp()
    {
        game.SendMail();
        // SendMail starts a chooser; the actual send intent is carried in its EXTRA_INTENT.
        Intent send = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals(game.getString(R.string.email_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(game.getString(R.string.email_content), send.getStringExtra(Intent.EXTRA_TEXT));

        // With checkActivities(true), an intent that resolves to no activity makes the start throw
        // ActivityNotFoundException, which SendMail turns into the toast.
        shadowOf(game.getApplication()).checkActivities(true);
        game.SendMail();
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
    }

    private MediaPlayerWrapper music;
    private ShadowMediaPlayer player;

    /** The play list: theme twice, then level once. */
    private void queueMusic() throws Exception
    {
        // Every data source reports a 100 ms duration and no preparation delay, so any asset name
        // can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        music = new MediaPlayerWrapper();
        // The player is read once; later checks rely on the wrapper reusing this one MediaPlayer
        // for every track.
        player = shadowOf((MediaPlayer) field(music, "mediaPlayer"));
        music.BeginAddPlayItem();
        // Loop totals: theme plays twice, then level plays once.
        music.AddPlayItem("theme.wav", 2, 0);
        music.AddPlayItem("level.wav", 1, 0);
        music.EndAddPlayItem();
    }

    private void assertPlaying(String name) throws Exception
    {
        idle();
        assertTrue(player.isReallyPlaying());
        assertEquals(name, field(music, "currentMediaName"));
    }

    @Test
    public void musicRepeatsEntryToItsLoopTotalThenPlaysNext() throws Exception
    {
        queueMusic();
        // An unchanged CloseGuard error count shows that the file descriptor opened for the asset
        // was closed.
        int openBefore = ShadowCloseGuard.getErrors().size();
        music.StartPlayMediaPlaer();
        assertPlaying("theme.wav");
        assertEquals("the asset's descriptor is closed", openBefore, ShadowCloseGuard.getErrors().size());

        // The first completion repeats theme (play 2 of 2); the second moves on to level.
        player.invokeCompletionListener();
        assertPlaying("theme.wav");
        player.invokeCompletionListener();
        assertPlaying("level.wav");

        // A missing asset logs one error under OException and leaves the current track playing.
        music.Play("missing.wav", false);
        assertPlaying("level.wav");
        assertEquals(1, ShadowLog.getLogsForTag("OException").size());
    }

    @Test
    public void stopEmptiesListOnlyWhilePlaying() throws Exception
    {
        queueMusic();
        // Stop before playing leaves the list intact, so start still plays theme; Stop while
        // playing empties it, so the next start plays nothing.
        music.Stop();
        music.StartPlayMediaPlaer();
        assertPlaying("theme.wav");

        music.Stop();
        music.StartPlayMediaPlaer();
        idle();
        assertFalse(player.isReallyPlaying());
    }
}
