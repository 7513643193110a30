/*
 * Drives MainActivity through recording scenarios against Robolectric's Bluetooth shadows. setUp
 * enables the adapter, lists a phone and a vario, whose name starts with the app's prefix, as LE
 * scan results, and builds the GATT service with a message and a demo characteristic.
 * connectedGatt hands that service to whichever GATT the app opened. Tests push messages through
 * the app's own callback, read the appended log, and answer system screens such as the Bluetooth
 * enable and permission requests through the intents the activity started for a result. Everything
 * runs on the main looper, so most steps idle or wait before checking.
 */
package edu.zendalix.grafenhorst.tactilevario;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Recording a flight, stopping it and the demo mode, with Robolectric's Bluetooth shadows standing in
 * for the variometer.
 */
@RunWith(RobolectricTestRunner.class)
public class FlightRecordingTest {

    private BluetoothAdapter adapter;
    private BluetoothDevice vario;
    private BluetoothDevice otherDevice;
    private BluetoothGattCharacteristic messages;
    private BluetoothGattService service;

    @Before
    public void setUp() {
        // The adapter starts enabled here; a test that needs it off turns it off itself.
        adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // otherDevice shows up in the scan too, so a test can check that the app opens no GATT to
        // a name without the prefix.
        otherDevice = device("Phone", "00:11:22:33:44:01");
        // The name is the app's prefix followed by " 7", so a prefix match finds it.
        vario = device(string(R.string.bluetooth_name_prefix) + " 7", "00:11:22:33:44:02");

        service = new BluetoothGattService(uuid(R.string.service_uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // Notify-only characteristic carrying the vario's messages. Its client configuration
        // descriptor is where the enable and disable values are written.
        messages = new BluetoothGattCharacteristic(uuid(R.string.char_uuid), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        messages.addDescriptor(new BluetoothGattDescriptor(uuid(R.string.client_char_config_uuid), 0));
        // Write-without-response characteristic that receives the demo toggle.
        BluetoothGattCharacteristic demo = new BluetoothGattCharacteristic(uuid(R.string.char_demo_uuid), BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, 0);
        service.addCharacteristic(messages);
        service.addCharacteristic(demo);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static UUID uuid(int id) {
        return UUID.fromString(string(id));
    }

    private BluetoothDevice device(String name, String address) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // Every device made here is added to the LE scanner's results, so the app's scan sees both
        // of them.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -60, 0));
        return device;
    }

    private static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the app's scan to connect to the vario, then lets the vario accept. */
    private BluetoothGatt connectedGatt(int connection) {
        // connection counts the GATTs the app has opened on the vario, from 0. Waiting for more
        // than that many means connection 1 waits for a second GATT.
        AppTestSupport.waitFor(() -> shadowOf(vario).getBluetoothGatts().size() > connection);
        BluetoothGatt gatt = shadowOf(vario).getBluetoothGatts().get(connection);
        // Added before the connected state is reported, so any service discovery the app starts
        // afterwards finds the service.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(vario).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        return gatt;
    }

    /** Makes the vario confirm writes to the gatt only when the returned tasks run, as a real one does later. */
    private static List<Runnable> holdWrites(BluetoothGatt gatt) {
        // The app's own callback is kept and wrapped. Connection and discovery events pass
        // straight through, but write confirmations are queued.
        BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
        List<Runnable> writes = new ArrayList<>();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                app.onConnectionStateChange(g, status, state);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // Queued instead of delivered, so the app sees no write acknowledged until the
                // test runs the task.
                writes.add(() -> app.onCharacteristicWrite(g, c, status));
            }
        });
        return writes;
    }

    private static void send(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, String message) {
        // The value is set as a string and the app's callback is called directly, the way a
        // notification from the vario arrives.
        characteristic.setValue(message);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
    }

    private static List<String> logLines() throws Exception {
        // getFileStreamPath resolves the same app-private file that openFileOutput writes.
        File log = RuntimeEnvironment.getApplication().getFileStreamPath(MainActivity.Constants.getLogFileName());
        return Files.readAllLines(log.toPath());
    }

    private static void clickPositive() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Answers the app's request for coarse location the way the system's permission screen does. */
    private static void answerLocation(MainActivity activity, int result) {
        // Robolectric records requestPermissions as a started-for-result intent with this action,
        // which the test answers in place of the system.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.intent.getAction());
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Granting it in the shadow as well makes later permission checks agree with the
            // result passed back.
            grantLocation();
        }
        // The reply carries parallel arrays of names and results, one entry each, as a permission
        // response does.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result}));
    }

    /** Starts a recording with Bluetooth on and location granted; returns the vario's GATT. */
    private BluetoothGatt record(MainActivity activity) {
        grantLocation();
        activity.findViewById(R.id.record_fab).performClick();
        return connectedGatt(0);
    }

    /** Ends the recording screen that activity started with the stop button, as a user would. */
    private static void stop(MainActivity activity) {
        // Takes the recording-screen intent and clears the queue, so later checks of started
        // activities see only what follows the stop.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).clearNextStartedActivities();
        // A real RecordFlightActivity is built from that intent, so its stop button sets the
        // screen's own result code.
        Activity screen = Robolectric.buildActivity(RecordFlightActivity.class, started.intent).setup().get();
        screen.findViewById(R.id.stop_record_fab).performClick();
        // The screen's result code goes back to MainActivity as the answer to its request.
        shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), null);
    }

    @Test
    public void recordTurnsBluetoothOnAsksForLocationThenLogsEachMessage() throws Exception {
        shadowOf(adapter).setEnabled(false);
        // A second scan result for the vario, so the test can check that it is still connected
        // only once.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(vario, null, -50, 1)); // seen twice
        MainActivity activity = AppTestSupport.startApp();

        activity.findViewById(R.id.record_fab).performClick();
        ShadowActivity.IntentForResult enable = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        assertEquals(MainActivity.Constants.getEnableRequestCode(), enable.requestCode);
        // Turned on before the answer is delivered, as the system does when the user agrees.
        shadowOf(adapter).setEnabled(true);
        shadowOf(activity).receiveResult(enable.intent, Activity.RESULT_OK, null);

        // Once Bluetooth is on, the app explains location access before it asks.
        AlertDialog explained = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.location_access_explained), shadowOf(explained).getMessage().toString());
        clickPositive();
        answerLocation(activity, PackageManager.PERMISSION_GRANTED);

        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecordFlightActivity.class.getName(), screen.intent.getComponent().getClassName());
        assertEquals(MainActivity.Constants.getRecordMode(), screen.requestCode);
        assertTrue(screen.intent.hasExtra(MainActivity.Constants.getConnectedExtraKey()));

        // Only the vario gets a GATT, and only one despite two scan results; the latest descriptor
        // write turns notifications on.
        BluetoothGatt gatt = connectedGatt(0);
        assertTrue(shadowOf(otherDevice).getBluetoothGatts().isEmpty());
        assertEquals(1, shadowOf(vario).getBluetoothGatts().size());
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        send(gatt, messages, "1.5");
        send(gatt, messages, "-0.3");
        List<String> lines = logLines();
        // Each message is logged as its text, a space and a twelve-digit timestamp. The last two
        // lines are checked because the log may already hold earlier lines.
        assertTrue(lines.get(lines.size() - 2), lines.get(lines.size() - 2).matches("1\\.5 \\d{12}"));
        assertTrue(lines.get(lines.size() - 1), lines.get(lines.size() - 1).matches("-0\\.3 \\d{12}"));
    }

    @Test
    public void refusedLocationShowsWhyAndAsksAgain() {
        MainActivity activity = AppTestSupport.startApp();
        activity.findViewById(R.id.record_fab).performClick();
        clickPositive();
        // Denial shows its own dialog, whose positive button returns to the location dialog and a
        // second request; granting then starts the scan.
        answerLocation(activity, PackageManager.PERMISSION_DENIED);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.location_not_granted_title), shadowOf(refused).getTitle().toString());
        clickPositive();
        assertEquals(string(R.string.location_access), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        clickPositive();
        answerLocation(activity, PackageManager.PERMISSION_GRANTED);
        AppTestSupport.waitFor(() -> !shadowOf(vario).getBluetoothGatts().isEmpty());
    }

    @Test
    public void stopTurnsNotificationsOffDisconnectsAndOpensTheQuestionnaire() {
        MainActivity activity = AppTestSupport.startApp();
        BluetoothGatt gatt = record(activity);
        // One message arrives first, so the vario counts as connected and recording when the stop
        // comes.
        send(gatt, messages, "2.0");

        stop(activity);
        // Stopping writes the disable value to the descriptor and opens the questionnaire.
        assertArrayEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
        Intent questionnaire = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionnaireActivity.class.getName(), questionnaire.getComponent().getClassName());
        assertTrue(shadowOf(gatt).isClosed()); // once the vario confirms, with no further message
        // The wake lock taken for recording is released.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void stopBeforeTheVarioConnectsOpensNoQuestionnaire() {
        grantLocation();
        MainActivity activity = AppTestSupport.startApp();
        activity.findViewById(R.id.record_fab).performClick();
        // The app has opened a GATT, but no connected state is ever reported, so the recording
        // screen is still searching.
        AppTestSupport.waitFor(() -> !shadowOf(vario).getBluetoothGatts().isEmpty());

        stop(activity);
        // No questionnaire is opened, because nothing was recorded.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void demoModeWritesTheDemoToggleAndRecordingAfterItSaysSo() {
        grantLocation();
        MainActivity activity = AppTestSupport.startApp();

        // Index 3 is demo mode, the fourth item of the settings menu.
        AppTestSupport.selectMenuItem(activity, 3);
        assertEquals(string(R.string.demo_search), ShadowToast.getTextOfLatestToast());
        AppTestSupport.waitFor(() -> !shadowOf(vario).getBluetoothGatts().isEmpty());
        // Writes are held before the connection is reported, so the wrapper is already in place
        // when the app writes the toggle.
        List<Runnable> writes = holdWrites(shadowOf(vario).getBluetoothGatts().get(0));
        BluetoothGatt gatt = connectedGatt(0);
        // "1" is the toggle value written to the demo characteristic.
        assertArrayEquals("1".getBytes(), shadowOf(gatt).getLatestWrittenBytes());
        assertFalse(shadowOf(gatt).isClosed()); // not before the toggle is sent
        // Running the held confirmations acknowledges the toggle. Only after that is the GATT
        // closed and the wake lock released, and no recording screen was started.
        writes.forEach(Runnable::run);
        assertTrue(shadowOf(gatt).isClosed());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // A disconnect broadcast then leaves no scan running and brings the demo-start toast.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        idle();
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        assertEquals(string(R.string.demo_starts), ShadowToast.getTextOfLatestToast());

        // Recording after a demo shows a toast, starts the recording screen and opens a second
        // GATT, index 1, which turns notifications on.
        activity.findViewById(R.id.record_fab).performClick();
        assertEquals(string(R.string.record_after_demo_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(RecordFlightActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(connectedGatt(1)).getLatestWrittenBytes());
    }

    @Test
    public void demoModeAfterARecordingStillWritesTheDemoToggle() {
        MainActivity activity = AppTestSupport.startApp();
        record(activity);
        stop(activity);

        AppTestSupport.selectMenuItem(activity, 3);
        // After a full recording, demo mode opens a second GATT and still writes "1" to it.
        assertArrayEquals("1".getBytes(), shadowOf(connectedGatt(1)).getLatestWrittenBytes());
    }
}
