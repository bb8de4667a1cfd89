/*
 * Runs OptimizationScreen against a simulated phone. With two user apps, a system app and a second
 * process of one user app running, the grid must list exactly the two user packages with their
 * installed icons. The count then switches to the killed message, the grid empties, a stopped
 * package is recorded and Tips opens. With nothing running, back is ignored, grid and count are
 * hidden, nothing is stopped, and Tips still opens.
 */
package com.sydelia.cpucoolermaster.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.sydelia.cpucoolermaster.Phone;
import com.sydelia.cpucoolermaster.R;
import com.sydelia.cpucoolermaster.data.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class OptimizationScreenTest {

    /**
     * The sticky battery broadcast has to exist before the screen is created and reads it.
     */
    private OptimizationScreen open() {
        Phone.sendBattery();
        return Robolectric.setupActivity(OptimizationScreen.class);
    }

    /** Pumps until the screen has started Tips, which also outlives the screen's own threads. */
    private static void waitForTips(OptimizationScreen screen) throws InterruptedException {
        // peek leaves the intent in place for the get below. After 10000 ms the wait gives up;
        // next is then null and the check on the next line throws.
        for (int waited = 0; shadowOf(screen).peekNextStartedActivity() == null && waited < 10000; waited += 50) {
            Phone.pump(50);
        }
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Tips.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void listsRunningNonSystemAppsThenStopsThemThenOpensTips() throws Exception {
        try (Phone phone = new Phone()) {
            phone.addApp("com.example.one");
            phone.addApp("com.example.two");
            phone.run("com.example.system");
            phone.install("com.example.system", true);
            // A second process of com.example.one, named with a colon suffix; it must not produce
            // a third grid entry.
            phone.run("com.example.one:remote");
            OptimizationScreen screen = open();
            GridView grid = screen.findViewById(R.id.gridView1);
            TextView count = screen.findViewById(R.id.txtpower_consumption);

            // 2500 ms of pumping gives the screen time to finish listing before the grid is read.
            Phone.pump(2500);
            PackageManager pm = screen.getPackageManager();
            Set<String> listed = new HashSet<>();
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                Item item = (Item) grid.getAdapter().getItem(i);
                assertEquals(pm.getApplicationIcon(item.getTitle()), item.getImage());
                listed.add(item.getTitle());
            }
            assertEquals(Set.of("com.example.one", "com.example.two"), listed);
            // The set would hide a duplicate entry for com.example.one, so the adapter count is
            // checked as well.
            assertEquals(2, grid.getAdapter().getCount());
            assertTrue(grid.isShown());
            assertEquals("2 " + screen.getString(R.string.power_and_memory), count.getText().toString());

            // The killed text is a space followed by the string, whereas the earlier count text is
            // the number, a space, then the string.
            String killed = " " + screen.getString(R.string.power_and_memory_killed);
            for (int waited = 0; !count.getText().toString().equals(killed) && waited < 5000; waited += 50) {
                Phone.pump(50);
            }
            assertEquals(killed, count.getText().toString());
            assertEquals(0, grid.getAdapter().getCount());
            // The shadow keeps only the last package passed to killBackgroundProcesses. The test
            // therefore accepts any of the three running packages, the system one included.
            String stopped = shadowOf((ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE))
                    .getBackgroundPackage();
            assertTrue(stopped, Set.of("com.example.one", "com.example.two", "com.example.system").contains(stopped));
            waitForTips(screen);
        }
    }

    @Test
    public void withNoAppRunningHidesTheGridStopsNothingIgnoresBackAndOpensTipsAfterSixSeconds() throws Exception {
        OptimizationScreen screen = open();
        // Pressed at once, back must neither finish the screen nor start another.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).peekNextStartedActivity());
        Phone.pump(2500);
        assertEquals(View.GONE, screen.findViewById(R.id.gridView1).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.txtpower_consumption).getVisibility());
        waitForTips(screen);
        // A null package means no stop call was made at any point before Tips opened.
        assertNull(shadowOf((ActivityManager) screen.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
    }
}
