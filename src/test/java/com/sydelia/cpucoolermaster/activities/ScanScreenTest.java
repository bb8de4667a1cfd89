/*
 * Tests ScanScreen on the main looper's simulated clock. The banner and bar must be shown, and the
 * bar's translate animation must start between 450 and 550 ms. By 5000 ms the screen must have
 * opened OptimizationScreen and be finishing. Pressing back must show a toast and leave the screen
 * open.
 */
package com.sydelia.cpucoolermaster.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.animation.TranslateAnimation;

import com.google.android.gms.ads.AdView;
import com.sydelia.cpucoolermaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScanScreenTest {

    /**
     * JUnit creates a new instance for each test method, so each test gets a freshly set-up
     * screen.
     */
    private final ScanScreen screen = Robolectric.setupActivity(ScanScreen.class);

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void opensWithBannerAndStartsTheBarAnimationAfter500ms() {
        assertTrue(screen.findViewById(R.id.adViewBanner) instanceof AdView);
        assertTrue(screen.findViewById(R.id.adViewBanner).isShown());
        assertTrue(screen.findViewById(R.id.ImageViewBar).isShown());
        assertTrue(screen.animation1 instanceof TranslateAnimation);
        // Idling 450 ms and then 100 ms more brackets the 500 ms delay before the animation
        // starts.
        idle(450);
        assertFalse(screen.animation1.hasStarted());
        idle(100);
        assertTrue(screen.animation1.hasStarted());
    }

    @Test
    public void opensOptimizationScreenAndFinishesAfterSevenPlays() {
        // 5000 ms of simulated time is enough for every play and for the following screen to be
        // started.
        idle(5000);
        // Six repeats are seven plays.
        assertEquals(6, screen.counter);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(OptimizationScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backShowsAToastAndStays() {
        screen.onBackPressed();
        assertEquals("Scanning is in Progress...\n\nPlease Wait for a while", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
