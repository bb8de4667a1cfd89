/*
 * Shows a scanning animation with a banner ad, then hands off to OptimizationScreen. Half a second
 * after onCreate, the bar image starts a translate animation set to repeat six times; a listener
 * counts the repeats and, when the animation ends, starts OptimizationScreen and finishes this
 * activity. Pressing back only shows a toast.
 */
package com.sydelia.cpucoolermaster.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.sydelia.cpucoolermaster.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ScanScreen extends Activity {

    Handler annimHandler;
    Animation animation1;
    /**
     * Counts animation repeats; it reaches 6 only when all repeats play out.
     */
    int counter = 0;
    ImageView imgViewBar;
    TranslateAnimation animation;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.scan_screen);

        AdView mAdView = findViewById(R.id.adViewBanner);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        imgViewBar = findViewById(R.id.ImageViewBar);
        animation1 = AnimationUtils.loadAnimation(this, R.anim.tran);
        // A repeat count of 6 means seven passes in all, one first run and six repeats.
        animation1.setRepeatCount(6);

        animation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                counter++;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Both branches do the same thing, so the handoff happens even when the animation
                // ends before all six repeats.
                if (counter == 6) {
                    startActivity(new Intent(ScanScreen.this, OptimizationScreen.class));
                    finish();

                } else {
                    startActivity(new Intent(ScanScreen.this, OptimizationScreen.class));
                    finish();
                }
            }
        });

        annimHandler = new Handler();
        // The 500 ms delay starts the bar animation after the layout has been set.
        annimHandler.postDelayed(new Runnable() {
            public void run() {
                imgViewBar.startAnimation(animation1);
            }
        },500);
    }

    @Override
    public void onBackPressed(){

        // Back is consumed here, so the user cannot leave the scan; only this toast appears.
        Toast.makeText(this,"Scanning is in Progress...\n\nPlease Wait for a while",Toast.LENGTH_SHORT).show();
    }
}
