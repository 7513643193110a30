/*
 * Renders the started main screen into an ARGB bitmap and writes it as a PNG under target, then
 * prints the file's absolute path. Native graphics mode makes the drawing produce real pixels. The
 * decor view's size is read after startApp has set the activity up.
 */
package edu.zendalix.grafenhorst.tactilevario;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in its host: Robolectric opens the launcher activity from the app's own manifest
 * and resources and saves a picture of the main screen. Run it with `mvn -q test -Dtest=StartApp`;
 * the test suite leaves it out by its name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        View screen = AppTestSupport.startApp().getWindow().getDecorView();
        // Width and height come from the laid-out decor view; Bitmap.createBitmap throws if either
        // one is zero.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/main-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the result.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("main screen: " + file);
    }
}
