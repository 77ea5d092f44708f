/*
 * Drives the whole app in Robolectric with native graphics, so the saved window holds real pixels.
 * The server and storage setup from AppTestBase come first. The media copy must finish before
 * MainActivity is built, so that the home screen sees the files. The printout and the screenshot
 * come only after every size label has text.
 */
package com.quavaza;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * The start: runs the app as its host does. Starts the stand-in web services, installs WhatsApp,
 * grants storage, copies the media tree named by -Dmedia (by default stubs/sample/WhatsApp/Media)
 * to the emulated storage, opens the home screen, prints every card once the stats are in and
 * saves the window as target/home.png. Run: mvn -B test -Dtest=RunApp [-Dmedia=DIR]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp extends AppTestBase {

    /**
     * Card containers, printed one line each in this order.
     */
    private static final int[] CARDS = {R.id.card1, R.id.card2, R.id.card3, R.id.card4,
            R.id.card5, R.id.card6, R.id.card7, R.id.card8};
    /**
     * Size labels that start empty. The run waits until all eight show text, taken as the sign
     * that the stats are in.
     */
    private static final int[] SIZES = {R.id.txtImgSize, R.id.txtVidSize, R.id.txtAudSize,
            R.id.txtVNSize, R.id.txtPPSize, R.id.txtDocSize, R.id.txtGIFSize, R.id.txtWallpaperSize};

    @Test
    public void run() throws Exception {
        startServer(new File("stubs/data/apps.txt"));
        installWhatsAppWithStorage();
        Path source = new File(System.getProperty("media", "stubs/sample/WhatsApp/Media")).toPath();
        Path target = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media").toPath();
        // Files.walk visits each directory before its contents, so createDirectories always runs
        // before any file inside it is copied. The source root itself relativizes to an empty
        // path, so the target root is created first. For example, source/Images/a.jpg lands at
        // target/Images/a.jpg.
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path copy = target.resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(copy);
                } else {
                    // REPLACE_EXISTING lets a rerun over the same storage overwrite earlier
                    // copies. Without it, Files.copy throws FileAlreadyExistsException.
                    Files.copy(path, copy, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> {
            for (int id : SIZES) {
                if (((TextView) activity.findViewById(id)).getText().length() == 0) return false;
            }
            return true;
        });
        for (int id : CARDS) {
            StringBuilder line = new StringBuilder();
            // The card's texts are joined in layout order with two spaces after each, and trim
            // drops the trailing pair.
            appendText((ViewGroup) activity.findViewById(id), line);
            System.out.println(line.toString().trim());
        }

        View window = activity.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, which an unmeasured window would give.
        // Clamping to 1 saves a 1x1 image instead of failing.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so Android ignores the quality of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window saved to " + png.getAbsolutePath());
    }

    /**
     * Walks depth first. Any TextView, subclasses included, adds its text; other leaf views such
     * as images add nothing.
     */
    private static void appendText(ViewGroup group, StringBuilder line) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                line.append(((TextView) child).getText()).append("  ");
            } else if (child instanceof ViewGroup) {
                appendText((ViewGroup) child, line);
            }
        }
    }
}
