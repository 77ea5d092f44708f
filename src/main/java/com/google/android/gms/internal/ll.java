/*
 * Throttles per-frame callbacks from a SurfaceTexture. A callback is posted through gm.a at most
 * once per configured interval, measured on the texture's frame timestamps. The first frame, and
 * the frame after a(), are always posted.
 */
package com.google.android.gms.internal;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;

import java.util.concurrent.TimeUnit;

@biw
@TargetApi(14)
public final class ll
{
  private long lastPostedTimestamp;
  private final long intervalNanos;
  private boolean forced;
  
  ll()
  {
    // The interval comes in milliseconds from ato.f().a(awl.t) and is stored in nanoseconds to
    // match getTimestamp.
    this.intervalNanos = TimeUnit.MILLISECONDS.toNanos(ato.f().a(awl.t).longValue());
    this.forced = true;
  }
  
  public final void a()
  {
    this.forced = true;
  }
  
  // Posts the callback at most once per interval unless the next frame is forced
  public final void a(SurfaceTexture texture, ld callback)
  {
    if (callback == null) {
      return;
    }
    long frameTimestamp = texture.getTimestamp();
    // With a 100 ms interval (100,000,000 ns) and the last post at 1,000,000,000 ns, a frame at
    // 1,050,000,000 ns is skipped. The abs lets a timestamp that moved backwards by a full
    // interval also post.
    if ((this.forced) || (Math.abs(frameTimestamp - this.lastPostedTimestamp) >= this.intervalNanos))
    {
      this.forced = false;
      this.lastPostedTimestamp = frameTimestamp;
      gm.a.post(new lm(this, callback));
    }
  }
}
