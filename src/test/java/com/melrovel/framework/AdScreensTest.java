/*
 * Robolectric tests of the ad screens. They check that OpenGLAct.ShowInterstitial starts either
 * the banner screen (SimpleAdsDemo) or the image ad screen (FakeAds) in a repeating order. The
 * image ad screen switches between two pictures from one instance to the next. Both screens ignore
 * Back and leave only through their own close button or a click on the ad. The banner also shows a
 * loading spinner and keeps its close button hidden until a load succeeds or fails. Each helper
 * builds its activity and then drains the main looper, so posted callbacks have run before
 * anything is asserted.
 */
package com.melrovel.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.R;
import com.mopub.simpleadsdemo.SimpleAdsDemo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdScreensTest
{
    /**
     * One Back key-down event is shared by both Back checks, because onKeyDown is called directly
     * rather than dispatched through the window.
     */
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    private static void idle()
    {
        // Runs every task posted to the main looper so far, such as dialog shows and ad callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int imageOf(FakeAds ad)
    {
        // Reads the resource id the image's drawable was created from, so the test can tell which
        // picture was chosen without comparing bitmaps.
        return shadowOf(((ImageView) ad.findViewById(R.id.fakeads_adsImage)).getDrawable()).getCreatedFromResId();
    }

    private static SimpleAdsDemo openBanner()
    {
        // setup() runs create, start and resume; the following idle only runs what startup posted,
        // and the ad load itself finishes later (see the real-time wait in the spinner test).
        SimpleAdsDemo banner = Robolectric.buildActivity(SimpleAdsDemo.class).setup().get();
        idle();
        return banner;
    }

    @Test
    public void interstitialCyclesBannerBannerFakeAd()
    {
        OpenGLAct game = Robolectric.buildActivity(OpenGLAct.class).setup().get();
        List<String> opened = new ArrayList<String>();
        // Six calls cover two full rounds, banner, banner, image ad, so the result shows that the
        // order starts over after each image ad instead of stopping.
        for (int i = 0; i < 6; i++)
        {
            game.ShowInterstitial();
            // getNextStartedActivity removes the intent it returns, so each loop pass records only
            // the activity started by that one ShowInterstitial call.
            opened.add(shadowOf(game).getNextStartedActivity().getComponent().getShortClassName());
        }
        String banner = "com.mopub.simpleadsdemo.SimpleAdsDemo";
        String fake = "com.melrovel.framework.FakeAds";
        assertEquals(List.of(banner, banner, fake, banner, banner, fake), opened);
    }

    @Test
    public void fakeAdAlternatesImageAndLeavesOnlyByCloseOrImage()
    {
        FakeAds first = Robolectric.buildActivity(FakeAds.class).setup().get();
        FakeAds second = Robolectric.buildActivity(FakeAds.class).setup().get();
        // The two instances show different images, so the choice is kept across activity instances
        // rather than made fresh by each one.
        assertEquals(R.drawable.ad_hank_video_guide, imageOf(first));
        assertEquals(R.drawable.ad_hank_slow_mo, imageOf(second));

        // Back is consumed (true) but does not finish the screen; only the close button below
        // does.
        assertTrue(first.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertFalse(first.isFinishing());
        first.findViewById(R.id.fakeads_button_close).performClick();
        assertTrue(first.isFinishing());

        second.findViewById(R.id.fakeads_adsImage).performClick();
        assertTrue(second.isFinishing());
        // Clicking the image calls nativeGotoShop, whose failure is logged under the tag
        // "Exception"; the last such entry proves the click reached that call before finishing.
        List<ShadowLog.LogItem> errors = ShadowLog.getLogsForTag("Exception");
        assertTrue(errors.get(errors.size() - 1).msg.contains("nativeGotoShop"));
    }

    @Test
    public void bannerShowsSpinnerThenCloseButtonAfterLoad() throws Exception
    {
        SimpleAdsDemo banner = openBanner();
        View close = banner.findViewById(R.id.mopub_button_close);
        ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        assertEquals(banner.getString(R.string.ads_loading), shadowOf(spinner).getMessage().toString());
        assertEquals(View.INVISIBLE, close.getVisibility());

        // Real wall-clock sleep rather than advancing the looper clock, since the load completes
        // on its own time; the idle afterwards delivers what it posted.
        Thread.sleep(2500);
        idle();

        assertFalse(spinner.isShowing());
        assertEquals(View.VISIBLE, close.getVisibility());

        // An autorefresh load runs the callbacks again: no crash, and the spinner stays gone.
        ((MoPubView) banner.findViewById(R.id.mopub_mrectviewsand)).loadAd();
        idle();
        assertFalse(spinner.isShowing());
    }

    @Test
    public void bannerFailureShowsToastAndCloseButton()
    {
        SimpleAdsDemo banner = openBanner();
        MoPubView ad = banner.findViewById(R.id.mopub_mrectviewsand);

        // A null ad unit id makes loadAd fail, which drives the failure callback: a "No ads
        // available" toast and a visible close button, so the user can still leave.
        ad.setAdUnitId(null);
        ad.loadAd();
        idle();

        assertEquals("No ads available", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, banner.findViewById(R.id.mopub_button_close).getVisibility());
    }

    @Test
    public void bannerLeavesOnlyByCloseOrAdClick()
    {
        SimpleAdsDemo closed = openBanner();
        assertTrue(closed.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertFalse(closed.isFinishing());
        closed.findViewById(R.id.mopub_button_close).performClick();
        assertTrue(closed.isFinishing());

        SimpleAdsDemo clicked = openBanner();
        // A click on the ad view itself also finishes the screen.
        clicked.findViewById(R.id.mopub_mrectviewsand).performClick();
        assertTrue(clicked.isFinishing());
    }
}
