/*
 * Checks MainActivity's start state and the log name built from the device ID. It also checks that
 * destroying the activity leaves no receiver registered, and that the settings menu shows as a
 * context menu of four items. The about and help dialogs must close on their neutral button. Each
 * test starts a fresh activity through AppTestSupport, so the ID is always the fixed test value.
 */
package edu.zendalix.grafenhorst.tactilevario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start, the settings menu and its about and help dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheMainScreenAndNamesTheLogAfterTheDevice() {
        MainActivity activity = AppTestSupport.startApp();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.record_fab).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.send_fab).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.screen_settings_icon).getVisibility());
        // The progress bar stays hidden until an upload starts.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.send_progress_bar).getVisibility());
        // The log name is "logfile" directly followed by the ID, with nothing between them.
        assertEquals("logfile" + AppTestSupport.ANDROID_ID, MainActivity.Constants.getLogFileName());

        AppTestSupport.startApp(); // a new MainActivity, as after turning the phone, names the same log
        assertEquals("logfile" + AppTestSupport.ANDROID_ID, MainActivity.Constants.getLogFileName());
    }

    @Test
    public void closingTheAppUnregistersItsDisconnectReceiver() {
        // setup then destroy runs the activity's whole lifecycle, after which the application must
        // hold no registered receiver.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void settingsIconOpensTheOptionsMenuAsAContextMenu() {
        MainActivity activity = AppTestSupport.startApp();

        activity.findViewById(R.id.screen_settings_icon).performClick();

        ListView items = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        // Items come in menu order: questionnaire 0, about 1, help 2 and demo mode 3, the indices
        // the other tests pass to selectMenuItem.
        assertEquals(4, items.getAdapter().getCount());
        int[] titles = {R.string.questionnaire, R.string.about, R.string.help_title, R.string.demo_mode};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(activity.getString(titles[i]), items.getAdapter().getItem(i).toString());
        }
    }

    @Test
    public void aboutAndHelpDialogsShowTheirTextAndOkayDismissesThem() {
        MainActivity activity = AppTestSupport.startApp();

        AppTestSupport.selectMenuItem(activity, 1);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.about), shadowOf(about).getTitle().toString());
        assertEquals(activity.getString(R.string.about_dialog_text), shadowOf(about).getMessage().toString());
        // The about dialog closes through its neutral button.
        about.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(about.isShowing());

        AppTestSupport.selectMenuItem(activity, 2);
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.help_title), shadowOf(help).getTitle().toString());
        // The help dialog's message is the device ID itself.
        assertEquals(AppTestSupport.ANDROID_ID, shadowOf(help).getMessage().toString());
        // The same neutral button carries the okay text and closes the dialog.
        assertEquals(activity.getString(R.string.okay), ((TextView) help.getButton(DialogInterface.BUTTON_NEUTRAL)).getText().toString());
        help.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(help.isShowing());
    }
}
