package com.google.android.gms.internal;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;

import java.util.concurrent.TimeUnit;

@biw
@TargetApi(14)
public final class ll
{
  /**
   * Timestamp of the last frame that was posted.
   */
  private long b;
  private final long a;
  private boolean c;
  
  ll()
  {
    // The setting is in milliseconds; SurfaceTexture timestamps are nanoseconds.
    long intervalNanos = TimeUnit.MILLISECONDS.toNanos(ato.f().a(awl.t).longValue());
    this.a = intervalNanos;
    // Starts forced, so the first frame is always posted.
    this.c = true;
  }
  
  public final void a()
  {
    // Forces the next frame through regardless of elapsed time.
    this.c = true;
  }
  
  // Posts the callback at most once per interval unless the next frame is forced
  public final void a(SurfaceTexture texture, ld callback)
  {
    if (callback == null) {
      return;
    }
    long frameTimestamp = texture.getTimestamp();
    // Math.abs also lets a frame through when timestamps jump backwards by an interval.
    if ((this.c) || (Math.abs(frameTimestamp - this.b) >= this.a))
    {
      this.c = false;
      this.b = frameTimestamp;
      gm.a.post(new lm(this, callback));
    }
  }
}
