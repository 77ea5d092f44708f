package com.google.android.gms.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.internal.ss;

public final class c
{
  /**
   * Returns true only when the package is installed and flagged stopped.
   */
  public static boolean a(Context context, String packageName)
  {
    boolean bool = false;
    "com.google.android.gms".equals(packageName);
    try
    {
      // 0x200000 is ApplicationInfo.FLAG_STOPPED
      if ((ss.a(context).a(packageName, 0).flags & 0x200000) != 0) {
        bool = true;
      }
    }
    catch (PackageManager.NameNotFoundException e) {}
    return bool;
  }
}
