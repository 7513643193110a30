/*
 * Builds RecordFlightActivity directly with the connected extra to check its flipper and its
 * result codes. The extra picks the child shown first: 0 while searching, 1 once connected. ACL
 * connected and disconnected broadcasts sent through the application switch between the two
 * children. The two stop buttons finish with different result codes, which tell a stopped search
 * from a stopped recording.
 */
package edu.zendalix.grafenhorst.tactilevario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.ViewFlipper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The recording screen: searching until the device connects, its two stop buttons, back. */
@RunWith(RobolectricTestRunner.class)
public class RecordFlightActivityTest {

    private static RecordFlightActivity open(boolean connected) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordFlightActivity.class)
                .putExtra(MainActivity.Constants.getConnectedExtraKey(), connected);
        return Robolectric.buildActivity(RecordFlightActivity.class, intent).setup().get();
    }

    private static int shownChild(Activity activity) {
        return ((ViewFlipper) activity.findViewById(ViewIds.Id.recording_view_flipper)).getDisplayedChild();
    }

    private static void broadcast(String action) {
        // Sent to the whole application and then drained, so a receiver registered by the activity
        // has run before the assertion.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectedExtraAndAclBroadcastsPickTheShownChild() {
        RecordFlightActivity searching = open(false);
        assertEquals(0, shownChild(searching));
        broadcast(BluetoothDevice.ACTION_ACL_CONNECTED);
        assertEquals(1, shownChild(searching));
        broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        assertEquals(0, shownChild(searching));

        // Opened with connected set to true, it shows child 1 at once, without any broadcast.
        assertEquals(1, shownChild(open(true)));
    }

    @Test
    public void eachStopButtonFinishesWithItsOwnResultAndBackDoesNothing() {
        RecordFlightActivity activity = open(false);
        // Back is ignored, so the screen can only be left through a stop button.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.stop_search_fab).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(RecordFlightActivity.codes.getStopSearchResult(), shadowOf(activity).getResultCode());

        activity = open(true);
        activity.findViewById(R.id.stop_record_fab).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(RecordFlightActivity.codes.getStopRecordResult(), shadowOf(activity).getResultCode());
        // The two codes must differ, or the caller could not tell a stopped search from a stopped
        // recording.
        assertTrue(RecordFlightActivity.codes.getStopRecordResult() != RecordFlightActivity.codes.getStopSearchResult());
    }
}
