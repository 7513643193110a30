/*
 * Runs the screen shown while searching for and then recording with a Bluetooth device, and tells
 * its caller which stop button ended it. onCreate sets the layout, wires each stop button to set a
 * result code and finish, and registers a receiver whose ACL connect and disconnect broadcasts
 * step a ViewFlipper back or forward. A connected flag in the starting intent makes the same
 * backward step at once. Views are found through a per-activity cache, so the layout must be set
 * before the first lookup.
 */
package edu.zendalix.grafenhorst.tactilevario;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.View;
import android.widget.ViewFlipper;

import java.util.HashMap;

/**
 * Screen shown while searching for the Bluetooth device and while recording a flight.
 */
public final class RecordFlightActivity extends Activity {

    private final String tag = "RecordFlightActivity";
    /**
     * RESULT_FIRST_USER is 1, so stop-record reports 1 and stop-search reports 2, both distinct
     * from RESULT_OK and RESULT_CANCELED.
     */
    private static final int stopRecordResult = RESULT_FIRST_USER;
    private static final int stopSearchResult = RESULT_FIRST_USER + 1;
    /**
     * Shared instance through which other classes read the two private result codes.
     */
    public static final ResultCodes codes = new ResultCodes();

    /**
     * Inner class so that onReceive can reach getCachedView; it runs on the main thread, where
     * changing the flipper is allowed. Each step is relative to the child currently shown, so the
     * screen reached depends on the order of events. Any device's ACL event counts, because the
     * intent's device extra is not read.
     */
    private final class AclStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.d(tag, "Action " + (intent != null ? intent.getAction() : null));

            final String action = intent != null ? intent.getAction() : null;
            // A null intent or action is ignored, and so is any other action, since the switch has
            // no default branch.
            if (action == null) {
                return;
            }

            switch (action) {
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    Log.d(tag, "transition to Recording screen");
                    ((ViewFlipper) getCachedView(ViewIds.Id.recording_view_flipper)).showPrevious();
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    ((ViewFlipper) getCachedView(ViewIds.Id.recording_view_flipper)).showNext();
                    break;
            }
        }
    }

    private final AclStateReceiver aclReceiver = new AclStateReceiver();

    // view cache
    private HashMap<Integer, View> viewCache;

    /**
     * Creates the map on first use, then returns the stored view or finds it with findViewById and
     * stores it. A null lookup is stored too, but the next call reads null back and searches
     * again.
     */
    public View getCachedView(int id) {
        if (viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.recording_layout);
        final FloatingActionButton stopSearchFab = (FloatingActionButton) this.getCachedView(ViewIds.Id.stop_search_fab);
        stopSearchFab.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                Log.d(tag, "Stop search button clicked");
                RecordFlightActivity.this.setResult(RecordFlightActivity.codes.getStopSearchResult());
                RecordFlightActivity.this.finish();
            }
        });
        final FloatingActionButton stopRecordFab = (FloatingActionButton) this.getCachedView(ViewIds.Id.stop_record_fab);
        stopRecordFab.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                Log.d(tag, "Stop button clicked");
                RecordFlightActivity.this.setResult(RecordFlightActivity.codes.getStopRecordResult());
                RecordFlightActivity.this.finish();
            }
        });
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // Paired with unregisterReceiver in onDestroy; leaving out the register call makes that
        // unregister call throw IllegalArgumentException.
        registerReceiver(aclReceiver, intentFilter);
        final Intent intent = this.getIntent();
        // With the connected extra set, the screen starts one child back, the same move an ACL
        // connect makes. A missing extra counts as false and leaves the first child shown.
        if (intent.getBooleanExtra(MainActivity.Constants.getConnectedExtraKey(), false)) {
            final ViewFlipper viewFlipper = (ViewFlipper) this.getCachedView(ViewIds.Id.recording_view_flipper);
            viewFlipper.showPrevious();
        }

    }

    protected void onDestroy() {
        unregisterReceiver(aclReceiver);
        super.onDestroy();
    }

    public void onBackPressed() {
        // back navigation is disabled; the screen is left only through the stop buttons
    }

    public static final class ResultCodes {
        public final int getStopRecordResult() {
            return RecordFlightActivity.stopRecordResult;
        }

        public final int getStopSearchResult() {
            return RecordFlightActivity.stopSearchResult;
        }
    }
}
