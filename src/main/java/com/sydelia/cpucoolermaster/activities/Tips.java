/*
 * Shows the static tips layout without a title bar; the screen keeps no state.
 */
package com.sydelia.cpucoolermaster.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.sydelia.cpucoolermaster.R;

/**
 * Shows tips for keeping the phone cool.
 */
public class Tips extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which makes a later feature request throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tips);
    }
}
