/*
 * Helpers the Robolectric tests call to reach the app the way a user would. startApp fixes the
 * device ID before creating MainActivity, whose log file name is built from it. selectMenuItem
 * drives the settings dialog and drains the main looper after each step so that dialogs and clicks
 * take effect. waitFor alternates looper drains with real sleeps, so work on other threads can
 * post its results back.
 */
package edu.zendalix.grafenhorst.tactilevario;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the tests share: starting the app, its settings menu, and waiting for its background work. */
final class AppTestSupport {

    /**
     * Fixed so that tests can predict the log file name, "logfile" followed by this value.
     */
    static final String ANDROID_ID = "a1b2c3d4e5f60718";

    private AppTestSupport() {
    }

    /** Opens the launcher activity on a device with a known ANDROID_ID. */
    static MainActivity startApp() {
        // Set before the activity is created so that its start already sees this ID.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, ANDROID_ID);
        return Robolectric.setupActivity(MainActivity.class);
    }

    /** Clicks the settings icon and picks the options menu item at index from the context menu it opens. */
    static void selectMenuItem(MainActivity activity, int index) {
        activity.findViewById(R.id.screen_settings_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        shadowOf(items).performItemClick(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the app's background work makes condition true, ten seconds at most. */
    static void waitFor(BooleanSupplier condition) {
        // 500 rounds with a 20 ms sleep give the ten seconds. Each round idles first, so callbacks
        // posted from background threads run before the check.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more, so a condition first met in the last round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
