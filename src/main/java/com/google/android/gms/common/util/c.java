/*
 * Reports whether an installed package is in the stopped state by testing FLAG_STOPPED on the
 * ApplicationInfo that ss returns for it.
 */
package com.google.android.gms.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.internal.ss;

public final class c
{
  public static boolean a(Context context, String packageName)
  {
    // An unknown package name lands in the empty catch and yields false.
    boolean stopped = false;
    try
    {
      if ((ss.a(context).a(packageName, 0).flags & ApplicationInfo.FLAG_STOPPED) != 0) {
        stopped = true;
      }
    }
    catch (PackageManager.NameNotFoundException e) {}
    return stopped;
  }
}
