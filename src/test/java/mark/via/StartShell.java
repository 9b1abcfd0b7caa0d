/*
 * Draws the Shell's decor view into an ARGB_8888 bitmap the size of the window and writes it as a
 * PNG at full quality, to target/shell.png when the screenshot property is unset.
 */
package mark.via;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app as the README says: launches the Shell under Robolectric, which shows the home page
 * in a tab, and saves a picture of the window to the file named by -Dscreenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartShell {

    @Test
    public void start() throws IOException {
        Shell shell = ShellTest.start();
        View window = shell.getWindow().getDecorView();
        // The decor view must already be laid out by ShellTest.start(); a zero width or height
        // would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("screenshot", "target/shell.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
