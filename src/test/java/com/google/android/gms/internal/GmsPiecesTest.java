/*
 * Two Robolectric checks on Google Play services code. The first registers a stopped, a running
 * and an absent package with the shadow package manager and asserts the answer of c.a for each.
 * The second feeds ll a SurfaceTexture whose timestamp the test controls and counts how many times
 * the callback runs. Four timed calls and one forced call must yield three frames.
 */
package com.google.android.gms.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.SurfaceTexture;
import android.os.Looper;

import com.google.android.gms.common.util.c;
import com.quavaza.AppTestBase;

import org.junit.Test;

import java.util.concurrent.TimeUnit;

/** The two working pieces of Google Play services in the first commit (jobs 28 and 29). */
public class GmsPiecesTest extends AppTestBase {

    @Test
    public void stoppedOnlyForAnInstalledPackageFlaggedStopped() {
        installPackage("com.example.running");
        PackageInfo stopped = new PackageInfo();
        stopped.packageName = "com.example.stopped";
        stopped.applicationInfo = new ApplicationInfo();
        stopped.applicationInfo.packageName = stopped.packageName;
        // Only this package carries FLAG_STOPPED; the one added by installPackage has no flags
        // set.
        stopped.applicationInfo.flags = ApplicationInfo.FLAG_STOPPED;
        shadowOf(app.getPackageManager()).installPackage(stopped);

        assertTrue(c.a(app, "com.example.stopped"));
        assertFalse(c.a(app, "com.example.running"));
        assertFalse(c.a(app, "com.example.missing"));
    }

    @Test
    public void framesArePostedAtMostOncePerIntervalUnlessForced() {
        // Converted to nanoseconds to match the unit of SurfaceTexture.getTimestamp, which the
        // timestamps below imitate.
        long interval = TimeUnit.MILLISECONDS.toNanos(ato.f().a(awl.t));
        long[] timestamp = {0};
        SurfaceTexture texture = new SurfaceTexture(0) {
            @Override
            public long getTimestamp() {
                return timestamp[0];
            }
        };
        int[] frames = {0};
        ld callback = () -> frames[0]++;
        ll throttle = new ll();

        // With 3 frames expected, two of the four timed calls must yield none: the one at half an
        // interval, and the one a single nanosecond after the full interval.
        long[] times = {1000, 1000 + interval / 2, 1000 + interval, 1000 + interval + 1};
        for (long time : times) {
            timestamp[0] = time;
            throttle.a(texture, callback);
        }
        throttle.a();
        throttle.a(texture, callback);
        // Idling the main looper runs whatever the calls posted there, so the count is read only
        // after that.
        shadowOf(Looper.getMainLooper()).idle();

        // The first frame, the one a whole interval later, and the forced one.
        assertEquals(3, frames[0]);
    }
}
