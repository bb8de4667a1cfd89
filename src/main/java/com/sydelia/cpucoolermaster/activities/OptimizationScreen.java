/*
 * Runs a cleanup screen that lists running non-system apps reporting a positive package size in a
 * grid, then kills those apps' processes and empties the grid. A Timer task, first run 1.5 s after
 * onCreate, cancels its own timer and posts the scan to the main Handler; the scan asks the
 * package manager through reflection to free storage, then queries each process's size, pairing
 * each callback with a semaphore. A background thread raises progress by ten per step and, once it
 * reaches 100, calls app_restart a second later if the grid holds entries. Separately,
 * finishStartActivity opens Tips and finishes this activity six seconds after onCreate, whatever
 * state the scan is in.
 */
package com.sydelia.cpucoolermaster.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydelia.cpucoolermaster.R;
import com.sydelia.cpucoolermaster.data.ConstantData;
import com.sydelia.cpucoolermaster.data.GridAdapter;
import com.sydelia.cpucoolermaster.data.Item;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jaredrummler.android.processes.AndroidProcesses;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

public class OptimizationScreen extends Activity {
    private static final String TAG = "Touch";
    private static final long CACHE_APP = Long.MAX_VALUE;
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    private int brighnessvalue=0;
    private long cacheSize=0;
    private long codeSize=0;
    private int curBrightnessValue=25;
    private BluetoothAdapter mBluetoothAdapter;
    private Window window;
    private AudioManager audio_mngr;
    private Animation fade_out,fade_in_fade_out;
    private WindowManager.LayoutParams lp;
    private ImageView radar_rotation_img;
    private ArrayList<Item> gridArray = new ArrayList<Item>();
    private GridAdapter customGridAdapter;
    private GridView gridView;
    private TextView txtSaver_Recommendations,txtpower_consumption,txtOptimingheader;
    private ActivityManager activityManager;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    Animation startRotateAnimation;
    /**
     * Battery percent, set only by baterrylevel; stays 0 when the level or scale it is given is 0.
     */
    private int currentPercent=0;
    /**
     * Raised by ten per step on the second background thread; it chooses which threshold branch
     * runs.
     */
    private int progress=0;
    private int progress_counter=0;
    private int setTimeout=0;
    private int sound_mode=0;
    private String PACKAGE_NAME;
    /**
     * The task is created in onCreate and scheduled on the timer below; on its first run it
     * cancels that timer.
     */
    private TimerTask timerTask_optimize_screen;
    private Timer timer_optimze_screen;
    private Handler handler;
    Typeface custom_font,header_font;
    private int paramswidthvaleu,paramsheightvaleu;
    private int devicesize_flag;
    /**
     * Loads the ad and views and starts the 6-second exit countdown and two counter threads, then
     * schedules the one-shot scan; the scan and app_restart both read and write gridArray on the
     * UI thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.optimize_screen);

        AdView mAdView = findViewById(R.id.optimize_ad);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        PACKAGE_NAME = getApplicationContext().getPackageName();

        Log.e("app PACKAGE_NAME", "" + PACKAGE_NAME);

        // The countdown starts before the scan is even scheduled, so the screen leaves for Tips
        // after six seconds even if the scan or the kill step has not finished.
        finishStartActivity();

        // Falls back to 0 when the key has never been stored.
        devicesize_flag=preferences.getInt("devicesize_flag",0);

        handler = new Handler();
        fade_out = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        audio_mngr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        txtSaver_Recommendations=findViewById(R.id.txtSaver_Recommendations);
        txtpower_consumption=findViewById(R.id.txtpower_consumption);

        radar_rotation_img=findViewById(R.id.radar_rotation_img);
        startRotateAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.radar_rotation);
        radar_rotation_img.startAnimation(startRotateAnimation);

        custom_font = Typeface.createFromAsset(getAssets(), "fonts/cm_main_percent.ttf");

        // A null receiver registers nothing; the call just returns the last sticky battery
        // broadcast.
        Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int temperature = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        // The extra is in tenths of a degree Celsius, so 312 becomes 31.2 and the string reads
        // "31.2℃".
        float temp = temperature / 10.0f;
        String str_temp = String.valueOf(temp) + "\u2103";

        txtOptimingheader=findViewById(R.id.txtOptimingheader);
        header_font = Typeface.createFromAsset(getAssets(), "fonts/biko_regular.otf");
        txtOptimingheader.setTypeface(header_font);

        fade_in_fade_out = AnimationUtils.loadAnimation(this, R.anim.fade_in_fade_out);

        // Both values must be non-zero, because the scale is the divisor inside baterrylevel.
        if ((ConstantData.btInfo_Data.getScale()!=0) &&(ConstantData.btInfo_Data.getLevel()!=0) ){
            baterrylevel(ConstantData.btInfo_Data.getLevel(),ConstantData.btInfo_Data.getScale());
        }

        gridView = findViewById(R.id.gridView1);

        // Counts progress_counter from 1 to 101 at one step per 45 ms, about 4.5 s in all.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (progress_counter <=100) {
                    progress_counter = progress_counter + 1;
                    try {
                        Thread.sleep(45);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (progress_counter <=100){
                    }

                }
            }
        }).start();

        new Thread(new Runnable() {
            public void run() {

                while (progress <= 100) {
                    // Values run 10, 20, …, 100, then 110, at which point the loop stops; the
                    // >=100 branch below runs at both 100 and 110.
                    progress = progress+10;
                    // The step is 350 ms once the timer field is set, and 1500 ms while it is
                    // still null.
                    if (timer_optimze_screen!=null){
                        try {
                            Thread.sleep(350);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        try {
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }


                    // The thresholds are tested from highest to lowest, so each value matches only
                    // one branch; the runnables posted for 20 through 80 have empty bodies.
                    if (progress >=100){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                int grid_size =gridArray.size();

                                // The restart step is scheduled only when the scan has put at
                                // least one app in the grid.
                                if (grid_size>0){
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // wait needs the monitor of the object it is called
                                                // on, here the anonymous Runnable; with nothing
                                                // notifying it, the wait is a plain one-second
                                                // delay.
                                                synchronized (this) {
                                                    wait(1000);
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            app_restart();

                                                        }
                                                    });
                                                }
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).start();
                                }
                            }
                        });
                    }

                    else if (progress >=80){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }

                    else if (progress >=60){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }

                    else if (progress >=40){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }

                    else if (progress >=20){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                    }


                }


            }
        }).start();



        // Delay in milliseconds before the scan task first runs.
        final int TIMEOUT=1500;

        timerTask_optimize_screen = new TimerTask() {

            @Override
            public void run() {
                // Cancelling the timer from inside its own task makes this run the last one, so
                // the 100 ms repeat period never fires a second scan.
                if (timer_optimze_screen !=null){
                    timer_optimze_screen.cancel();
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (timer_optimze_screen !=null){
                            timer_optimze_screen.cancel();
                        }

                        // The nested post puts the scan in a later message on the main looper,
                        // after the current one has finished.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {



                                final PackageManager pm = getPackageManager();

                                // Ask the package manager to free as much cache storage as possible
                                Method[] methods = pm.getClass().getDeclaredMethods();
                                // Only the first declared method named freeStorage is tried; if
                                // its parameter list does not fit (long, null), the exception is
                                // swallowed and the scan goes on.
                                for (Method m : methods) {
                                    Log.e("methods", m.getName());
                                    if (m.getName().equals("freeStorage")) {
                                        try {
                                            long desiredFreeStorage = Long.MAX_VALUE;
                                            m.invoke(pm, desiredFreeStorage, null);
                                        } catch (Exception e) {
                                        }
                                        break;
                                    }
                                }

                                List<android.app.ActivityManager.RunningAppProcessInfo> procInfo = new ArrayList<>();

                                // Above API 20 the process list comes from the AndroidProcesses
                                // library, otherwise from ActivityManager; if either call throws,
                                // the list stays empty and the loop below does nothing.
                                if (Build.VERSION.SDK_INT>20){
                                    try {
                                        procInfo = AndroidProcesses.getRunningAppProcessInfo(OptimizationScreen.this);
                                    }catch (Exception e){
                                        Log.e("getRuessInfo",""+e.toString());
                                    }

                                }
                                else {
                                    try {
                                        procInfo = activityManager.getRunningAppProcesses();
                                    }catch (Exception e){
                                        Log.e("getRunningAppProcesses",""+e.toString());
                                    }

                                }

                                Log.e("procInfo.size()", "" + procInfo.size());
                                // No permit at first. Each size query returns one, from the observer
                                // callback or from a failed invoke, and the scan takes it before it
                                // reads codeSize. If a callback never arrives, the scan blocks in acquire.
                                final Semaphore codeSizeSemaphore = new Semaphore(0, true);

                                // Runs on the main thread, so each acquire below blocks the UI
                                // until that process's size callback returns.
                                for (int index = 0; index < procInfo.size(); index++) {
                                    android.app.ActivityManager.RunningAppProcessInfo process = procInfo.get(index);
                                    String app = process.processName;

                                    // Drops a process suffix, so "com.example.app:remote" becomes
                                    // "com.example.app"; here it is only logged.
                                    String packageName = process.processName.split(":")[0];
                                    Log.e("packageName", packageName + "");

                                    // This app's own process is excluded from the scan.
                                    if (!app.equals(PACKAGE_NAME)) {
                                        try {
                                            // The lookup uses the full process name, so a process
                                            // with a ":" suffix throws NameNotFoundException and
                                            // is skipped.
                                            PackageInfo pkgInfo = pm.getPackageInfo(app, 0);
                                            boolean isSystem = isSystemPackage(pkgInfo);
                                            Log.e("pkg_info", "" + isSystem);

                                            if (!isSystem){


                                                try {
                                                    // getMethod finds only a public method with exactly
                                                    // this (String, IPackageStatsObserver) signature; if
                                                    // it is missing, the catch below still releases the
                                                    // permit.
                                                    Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                                                    getPackageSizeInfo.invoke(pm, app, new IPackageStatsObserver.Stub() {
                                                        @Override
                                                        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                                                            // Sums code, cache and data sizes into the shared
                                                            // codeSize field, then returns the permit.
                                                            codeSize = pStats.codeSize;
                                                            codeSize= codeSize+pStats.cacheSize;
                                                            Log.e("cacheSize",""+cacheSize);
                                                            Log.e("codeSize", ""+codeSize);
                                                            codeSize= codeSize+pStats.dataSize;
                                                            Log.e("dataSize",""+pStats.dataSize);
                                                            codeSizeSemaphore.release();
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    Log.e("codeSize",""+e.toString());
                                                    // Setting 0 keeps the last app's size from carrying
                                                    // over, so this app stays out of the grid.
                                                    codeSize= 0;
                                                    codeSizeSemaphore.release();
                                                }

                                                try {
                                                    codeSizeSemaphore.acquire();
                                                } catch (InterruptedException e) {
                                                    Log.e("InterruptedException",""+e.toString());
                                                }



                                                // Reads the shared codeSize field: the size of this
                                                // app, or 0 after a failed invoke.
                                                if (codeSize > 0) {
                                                    try {
                                                        // The icon is looked up by process name; if that
                                                        // throws, the app is silently left out of the grid.
                                                        Drawable icon = pm.getApplicationIcon(process.processName);

                                                        gridArray.add(new Item(icon, app));
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }
                                        } catch (PackageManager.NameNotFoundException e) {
                                            e.printStackTrace();
                                        }

                                    }

                                    // The grid and label are rebuilt after every process, not once
                                    // after the loop, so the count on screen grows as the scan
                                    // goes.
                                    int grid_size =gridArray.size();

                                    if (grid_size>0){
                                        gridView.setVisibility(View.VISIBLE);
                                        txtpower_consumption.setVisibility(View.VISIBLE);
                                        txtpower_consumption.setText(grid_size+" "+getString(R.string.power_and_memory));

                                        customGridAdapter = new GridAdapter(OptimizationScreen.this, R.layout.grid_item_layout, gridArray, false);
                                        gridView.setAdapter(customGridAdapter);

                                    }
                                    else {
                                        // With no entries, both the grid and its label are hidden.
                                        gridView.setVisibility(View.GONE);
                                        txtpower_consumption.setVisibility(View.GONE);
                                    }

                                }


                            }
                        });


                    }
                });

            }
        };

        timer_optimze_screen = new Timer();
        // First run after 1.5 s, then every 100 ms until the task cancels the timer on its first
        // run.
        timer_optimze_screen.schedule(timerTask_optimize_screen, TIMEOUT,100);


    }

    /**
     * True when the FLAG_SYSTEM bit is set in the app's flags.
     */
    private boolean isSystemPackage(PackageInfo pkgInfo) {
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }



    private void app_restart(){

        // Repeats the scan's freeStorage attempt and process-list fetch, with the same API-level
        // split and the same empty list on failure.
        final PackageManager pm = getPackageManager();

        Method[] methods = pm.getClass().getDeclaredMethods();
        for (Method m : methods) {
            Log.e("methods", m.getName());
            if (m.getName().equals("freeStorage")) {
                try {
                    long desiredFreeStorage = Long.MAX_VALUE;
                    m.invoke(pm, desiredFreeStorage, null);
                } catch (Exception e) {
                }
                break;
            }
        }

        List<android.app.ActivityManager.RunningAppProcessInfo> procInfo = new ArrayList<>();

        if (Build.VERSION.SDK_INT>20){
            try {
                procInfo = AndroidProcesses.getRunningAppProcessInfo(OptimizationScreen.this);
            }catch (Exception e){
                Log.e("getRunningApssInfo",""+e.toString());
            }

        }
        else {
            try {
                procInfo = activityManager.getRunningAppProcesses();
            }catch (Exception e){
                Log.e("getRunningAppProcesses",""+e.toString());
            }

        }

        Log.e("procInfo.size()", "" + procInfo.size());

        // Every process except this app's own is killed, whether or not it was shown in the grid.
        for (int index = 0; index < procInfo.size(); index++) {
            android.app.ActivityManager.RunningAppProcessInfo process = procInfo.get(index);
            String app = process.processName;

            String packageName = process.processName.split(":")[0];
            Log.e("packageName", packageName + "");

            if (!app.equals(PACKAGE_NAME)) {

                try {
                    // The system check here is only logged; it does not stop system packages from
                    // being killed.
                    PackageInfo pkgInfo = pm.getPackageInfo(app, 0);
                    boolean isSystem = isSystemPackage(pkgInfo);
                    Log.e("pkg_info", "" + isSystem);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // Kills by the suffix-stripped package name, so all processes of that package are
                // targeted.
                activityManager.killBackgroundProcesses(packageName);
                activityManager.restartPackage(packageName);

            }

        }



        // A fresh empty list and adapter replace the old ones; the adapter built during the scan
        // keeps the old list, so it is dropped here.
        gridArray = new ArrayList<>();
        customGridAdapter = new GridAdapter(OptimizationScreen.this, R.layout.grid_item_layout, gridArray, false);
        gridView.setAdapter(customGridAdapter);
        txtpower_consumption.setText(" "+getString(R.string.power_and_memory_killed));
        // Clearing the view's animation reference is meant to end the radar rotation started in
        // onCreate.
        radar_rotation_img.setAnimation(null);
    }

    private Context getDialogContext() {
        // Returns the parent activity when this one is embedded in another, otherwise this
        // activity.
        return getParent() != null ? getParent() : this ;
    }

    private void baterrylevel(int level,int scale){
        Log.e("scale2", "" + scale);
        if (level!=0 && scale!=0)
        {
            // Integer math: level 45 and scale 100 give 45, and level 3 and scale 7 give 300 / 7 =
            // 42.
            this.currentPercent = (level * 100 / scale);
        }
    }


    // Back navigation is ignored on this screen
    @Override
    public void onBackPressed() {
    }


    private void finishStartActivity() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // The lock is on the Runnable so that wait is legal; with no notify, it
                    // returns after 6000 ms.
                    synchronized (this) {
                        wait(6000);


                        // Starting the activity and calling finish must run on the UI thread, so
                        // they are posted there once the delay ends.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Intent tips_scr = new Intent(OptimizationScreen.this, Tips.class);
                                startActivity(tips_scr);
                                // Finishing removes this screen from the back stack, so back from
                                // Tips does not return here.
                                finish();

                            }
                        });
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }
}
