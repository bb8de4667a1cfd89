// Stand-in for the phone's package service, no part of the app: a Robolectric shadow that answers the
// hidden package-size query from another thread, as a device answers it from a binder thread while
// OptimizationScreen waits on the main thread. Robolectric's own shadow answers later on the main
// looper, which the waiting main thread never reaches. It lives in this package to read Robolectric's
// stats.
package org.robolectric.shadows;

import android.app.ApplicationPackageManager;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowPhonePackageSize extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected void getPackageSizeInfoAsUser(String packageName, int userId, Object observer) {
        PackageStats stats = packageStatsMap.get(packageName);
        new Thread(() -> {
            try {
                ((IPackageStatsObserver) observer).onGetStatsCompleted(stats, stats != null);
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        }).start();
    }
}
