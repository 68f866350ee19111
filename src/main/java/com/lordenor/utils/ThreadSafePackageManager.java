/*
 * Each public method forwards to the wrapped PackageManager while holding this wrapper's monitor,
 * so calls through one wrapper run one at a time. Calls made directly on the PackageManager, or
 * through another wrapper, are not serialized with these. NameNotFoundException from the wrapped
 * calls passes straight through to the caller.
 */
package com.lordenor.utils;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Wraps a PackageManager so that every call to it is synchronized on this instance.
 */
public class ThreadSafePackageManager
{
    /**
     * Set once by the constructor and never reassigned.
     */
    private PackageManager mPm;
    public ThreadSafePackageManager(PackageManager pm)
    {
        mPm = pm;
    }
    /**
     * The lock is held for the whole call, so a slow lookup blocks every other caller of this
     * wrapper. The returned objects are then used outside the lock.
     */
    public synchronized List<ResolveInfo> queryIntentActivities(Intent intent,  int flags)
    {
        return mPm.queryIntentActivities(intent, flags);
    }
    public synchronized ApplicationInfo getApplicationInfo(String packageName, int flags)
            throws PackageManager.NameNotFoundException
    {
        return mPm.getApplicationInfo(packageName, flags);
    }
    public synchronized CharSequence getApplicationLabel(ApplicationInfo info)
    {
        return mPm.getApplicationLabel(info);
    }
    public synchronized List<PackageInfo> getInstalledPackages(int flags)
    {
        return mPm.getInstalledPackages(flags);
    }
    public synchronized Drawable getApplicationIcon(String packageName)
            throws PackageManager.NameNotFoundException
    {
        return mPm.getApplicationIcon(packageName);
    }
    public synchronized Intent getLaunchIntentForPackage(String packageName)
    {
        return mPm.getLaunchIntentForPackage(packageName);
    }
    /**
     * Version code from {@link #getPackageInfo(String, int)}
     */
    public synchronized int getVersionCode(String packageName, int flags)
            throws PackageManager.NameNotFoundException
    {
        // Fetches the full PackageInfo and reads only versionCode. It throws NameNotFoundException
        // if the package is not installed.
        return mPm.getPackageInfo(packageName, flags).versionCode;
    }
    public synchronized PackageInfo getPackageInfo(String packageName, int flags)
            throws PackageManager.NameNotFoundException
    {
        return mPm.getPackageInfo(packageName, flags);
    }

}
