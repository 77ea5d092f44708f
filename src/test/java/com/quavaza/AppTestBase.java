/*
 * Base of the Robolectric tests. Before each test it re-roots the WhatsApp media paths and
 * SDMoveActivity's storage root under Robolectric's external storage. After each test it resets
 * Glide's ViewTarget statics, FileProvider's cache, the ads flag and the purchase record, then
 * stops any web server the test started. Helpers install packages, grant storage, start the
 * server, idle the looper until a condition holds, and write zero-filled files.
 */
package com.quavaza;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.bumptech.glide.request.target.ViewTarget;
import com.quavaza.common.WhatsAppPaths;
import com.quavaza.util.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.WebServices;

/**
 * Shared set-up of the Robolectric tests. Robolectric keeps one class loader for all tests, so the
 * statics that a device process starts fresh with (Glide's tag id, the paths read from storage
 * once, FileProvider's roots) are put back here, and the device is laid out as
 * the jobs need it: WhatsApp installed, storage granted, the stand-in web services running.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    protected WebServices server;

    @Before
    public void resetDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        String root = Environment.getExternalStorageDirectory().toString();
        for (int i = 0; i < WhatsAppPaths.mediaDirs.length; i++) {
            String dir = WhatsAppPaths.mediaDirs[i];
            // Keeps each entry's tail from /WhatsApp/ onward behind the Robolectric root, e.g.
            // X/WhatsApp/Y becomes root/WhatsApp/Y. The tail remains, so later tests can re-root
            // it again; an entry without /WhatsApp/ would make substring throw.
            WhatsAppPaths.mediaDirs[i] = root + dir.substring(dir.indexOf("/WhatsApp/"));
        }
        // The root is written directly into the static field's storage at its base and offset
        // through Unsafe, not through Field.set.
        Field field = SDMoveActivity.class.getField("externalStorageRoot");
        Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
        unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), root);
    }

    @After
    public void resetStatics() throws Exception {
        // Both are statics of Glide's ViewTarget reached by reflection. The ternary sets tagId to
        // null and isTagUsedAtLeastOnce to false.
        for (String name : new String[] {"tagId", "isTagUsedAtLeastOnce"}) {
            Field field = ViewTarget.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("tagId") ? null : false);
        }
        Field providerCache = FileProvider.class.getDeclaredField("sCache");
        providerCache.setAccessible(true);
        ((Map<?, ?>) providerCache.get(null)).clear();
        MyApplication.adsRemoved = false;
        IabHelper.clearOwnedForTest();
        // JUnit makes a new instance for each test, so server is null unless this test called
        // startServer.
        if (server != null) {
            server.stop();
        }
    }

    protected void startServer(File dataFile) throws IOException {
        server = WebServices.start(dataFile);
    }

    protected void installPackage(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // After this, getPackageInfo for the name no longer throws NameNotFoundException, and that
        // exception is what AppUtils.isWhatsAppInstalled treats as absence.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    protected void installWhatsAppWithStorage() {
        installPackage("com.whatsapp");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Idles the main looper until the condition holds, while background loaders run. */
    public static void waitFor(BooleanSupplier condition) {
        // Each round idles the main looper first, so results that background threads posted are
        // delivered before the check. A condition already true therefore costs one idle, and a
        // false one is retried every 10 ms until 10 s of wall time pass.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static File writeFile(File file, int size) throws IOException {
        // Parent folders are made first so nested names such as Sent/b.jpg work; the file is size
        // zero bytes, so its length is exactly size.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }
}
