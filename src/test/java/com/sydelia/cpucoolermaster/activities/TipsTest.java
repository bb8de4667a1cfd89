/*
 * Opens Tips and checks that the second child of the layout's root view is visible and shows the
 * tips_text string.
 */
package com.sydelia.cpucoolermaster.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydelia.cpucoolermaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TipsTest {

    @Test
    public void showsTheTips() {
        Tips tips = Robolectric.setupActivity(Tips.class);
        ViewGroup content = tips.findViewById(android.R.id.content);
        // Relies on the layout's shape: its root must be a ViewGroup, and the text must be at
        // index 1.
        View text = ((ViewGroup) content.getChildAt(0)).getChildAt(1);
        assertTrue(text.isShown());
        assertEquals(tips.getString(R.string.tips_text), ((TextView) text).getText().toString());
    }
}
