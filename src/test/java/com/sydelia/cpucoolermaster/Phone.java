package com.sydelia.cpucoolermaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Does the phone's part for the start and the tests: its battery, its clock, its activity stack,
 * and the apps running on it. Undoes only what it made, ending only the processes it started.
 */
public class Phone implements AutoCloseable {

    private final List<Process> processes = new ArrayList<>();
    private final Deque<File> madeFolders = new ArrayDeque<>();

    /** The sticky battery intent that every phone has and OptimizationScreen reads. */
    public static void sendBattery() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));
    }

    /** Runs the main looper and real time together, in steps of 50 ms, for about ms milliseconds. */
    public static void pump(long ms) throws InterruptedException {
        for (long spent = 0; spent < ms; spent += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Builds the activity that the screen has started, as the activity stack would; null if none. */
    public static Activity follow(Activity screen) throws ClassNotFoundException {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Puts a running, installed, non-system app with a size and an icon on the phone. */
    public void addApp(String packageName) throws Exception {
        run(packageName);
        install(packageName, false);
    }

    /** Starts a process whose whole command line is name, with its package's data folder. */
    public void run(String name) throws Exception {
        makeFolder(new File("/data/data/" + name.split(":")[0]));
        Process process = new ProcessBuilder("bash", "-c", "exec -a " + name + " cat").start();
        processes.add(process);
        File cmdline = new File("/proc/" + process.pid() + "/cmdline");
        while (!new String(Files.readAllBytes(cmdline.toPath())).equals(name + "\0")) {
            Thread.sleep(10);
        }
    }

    /** Installs the package in the phone's package manager, with PackageStats and an icon. */
    public void install(String packageName, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED | (system ? ApplicationInfo.FLAG_SYSTEM : 0);
        PackageStats stats = new PackageStats(packageName);
        stats.codeSize = 4096;
        stats.dataSize = 1024;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(info, stats);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setApplicationIcon(packageName, new ColorDrawable(Color.rgb(255, 143, 0)));
    }

    private void makeFolder(File folder) {
        if (!folder.exists()) {
            makeFolder(folder.getParentFile());
            folder.mkdir();
            madeFolders.push(folder);
        }
    }

    @Override
    public void close() throws InterruptedException {
        for (Process process : processes) {
            process.destroy();
            process.waitFor();
        }
        while (!madeFolders.isEmpty()) {
            madeFolders.pop().delete();
        }
    }
}
