/*
 * Sets up a simulated phone with the requested apps and sends the battery broadcast. It then
 * builds the app's launcher activity and loops in 50 ms steps. Each step moves on to any activity
 * the current screen has started. It prints the visible texts only when they differ from the last
 * print. The phone is closed when the loop ends, ending the processes it started and removing the
 * folders it made.
 */
package com.sydelia.cpucoolermaster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydelia.cpucoolermaster.activities.Tips;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the phone would: mvn test -Dtest=StartApp [-Dapps=com.example.mail,com.example.maps].
 * Prints each screen as it opens and its visible texts whenever they change, until Tips has shown
 * for a second.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        try (Phone phone = new Phone()) {
            // An unset property yields one empty entry, which isBlank skips. Spaces around commas
            // are trimmed, so "a, b" adds a and b.
            for (String app : System.getProperty("apps", "").split(",")) {
                if (!app.isBlank()) {
                    phone.addApp(app.trim());
                }
            }
            // Sent before any screen is built; being sticky, it is still there when a later screen
            // reads it.
            Phone.sendBattery();
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
            System.out.println("== " + screen.getClass().getSimpleName());
            String shown = "";
            long tipsShownAt = 0;
            // tipsShownAt stays 0 until Tips appears, so there is no time limit before that.
            // Afterwards the loop ends 1000 ms of wall time later.
            while (tipsShownAt == 0 || System.currentTimeMillis() - tipsShownAt < 1000) {
                Phone.pump(50);
                Activity next = Phone.follow(screen);
                if (next != null) {
                    screen = next;
                    System.out.println("== " + screen.getClass().getSimpleName());
                    if (screen instanceof Tips) {
                        tipsShownAt = System.currentTimeMillis();
                    }
                }
                StringBuilder texts = new StringBuilder();
                collectTexts(screen.getWindow().getDecorView(), texts);
                // Comparing with the last printed text keeps an unchanged screen from printing
                // again every 50 ms.
                if (!texts.toString().equals(shown)) {
                    shown = texts.toString();
                    System.out.print(shown);
                }
            }
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView && view.isShown()) {
            // Continuation lines of multi-line text get the same three-space indent. Text views
            // under a hidden parent fail isShown and are skipped.
            texts.append("   ").append(((TextView) view).getText().toString().replace("\n", "\n   ")).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
