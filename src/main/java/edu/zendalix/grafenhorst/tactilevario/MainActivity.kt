/*
 * Runs a Bluetooth LE session with a device whose name starts with a configured prefix, either
 * logging its notifications to a per-device file or sending it a one-shot demo toggle. The record
 * button or the demo menu item sets the mode, then initBluetooth asks to enable Bluetooth,
 * checkLocationPermission asks for location access, and startScanning connects to an already
 * connected or newly scanned device. gattCallback discovers services and either enables
 * notifications, appending each message to the log with a timestamp, or writes the toggle and
 * disconnects. Returning from the record screen sets stopRequested and turns notifications off, so
 * the next callback ends the connection; the send button uploads the log in the background.
 */
package edu.zendalix.grafenhorst.tactilevario

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import android.view.ContextMenu
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import java.io.FileNotFoundException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.UUID
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : Activity() {

    // Request codes double as mode values: recordMode is both a mode and the request code for the
    // record screen, so onActivityResult matches that result against recordMode. enableRequestCode
    // has the same value as permissionRequestCode, but the two answers arrive through different
    // callbacks.
    companion object Constants {
        val enableRequestCode = 1
        val recordMode = 2
        val demoMode = 3
        /**
         * Read on every access, so a system property set at run time replaces the built-in default
         * endpoint.
         */
        val uploadUrl get() = System.getProperty("uploadUrl", "http://203.0.113.10/upload.php") //a run off the phone sets its server
        /**
         * Rewritten in onCreate before any write or upload, so the logger and the uploader always
         * use the same name.
         */
        var logFileName = "logfile" //has ANDROID_ID appended to it for each user
        /**
         * Boolean extra telling RecordFlightActivity whether bluetoothGatt was set when the record
         * screen was launched.
         */
        val connectedExtraKey = "connected"
    }

    private var bluetoothManager : BluetoothManager? = null

    private var bluetoothAdapter : BluetoothAdapter? = null

    private var bluetoothLeScanner : BluetoothLeScanner? = null

    // Non-null while a connection is open or pending. onScanResult connects only when it is null,
    // which keeps to one connection at a time, and the stop path in onCharacteristicChanged sets
    // it back to null.
    private var bluetoothGatt : BluetoothGatt? = null

    // Set once the device drops its link in demo mode; the record button reads it to warn that a
    // demo ran before recording.
    private var demoStarted = false

    // Created on the first connect and not reference counted, so the acquires from repeated
    // reconnects are all undone by a single release in either teardown path.
    private var wakeLock : PowerManager.WakeLock? = null

    // Written on the main thread and read in GATT callbacks, which run on a Bluetooth binder
    // thread, so it is volatile. When true, the next notification or descriptor write ends the
    // connection.
    @Volatile private var stopRequested = false

    @Volatile private var questionnaireDue = false //is set to true once data was recorded, so that the questionnaire
                                                    //is only shown if there is recorded data

    private var mode = recordMode

    // Local time as twelve digits, two each for year, month, day, hour, minute and second,
    // appended to every logged line.
    private val timestampFormat = SimpleDateFormat("yyMMddHHmmss")

    // Matched in onRequestPermissionsResult; this is the only permission request the activity
    // makes.
    private val permissionRequestCode = 1

    private val logTag = "MainActivity"

    // Registered in onCreate and unregistered in onDestroy. It hears ACL disconnects from any
    // device while the activity lives, and in record mode it ignores them.
    private val disconnectReceiver = object : BroadcastReceiver() {

        override fun onReceive(context : Context, intent : Intent?) {
            Log.d(logTag,"Action " + intent?.action)
            when (intent?.action) {
                BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                    if (mode == demoMode) {
                        //the remote device disconnects once the demo mode has been triggered
                        bluetoothLeScanner?.stopScan(scanCallback)
                        Toast.makeText(applicationContext, R.string.demo_starts, Toast.LENGTH_LONG)
                                .show()
                        demoStarted = true
                    }
                }
            }
        }
    }

    // Runs on a Bluetooth binder thread, not the main thread, and shares bluetoothGatt, wakeLock,
    // stopRequested and questionnaireDue with the UI-side code.
    private val gattCallback = object : BluetoothGattCallback() {

        override fun onCharacteristicChanged(gatt : BluetoothGatt?, characteristic : BluetoothGattCharacteristic?) {
            super.onCharacteristicChanged(gatt, characteristic)
            // Reads the whole value as a string from offset 0. It is null when the characteristic
            // is null, which lets onDescriptorWrite reuse this method only for its stop check.
            val msg = characteristic?.getStringValue(0)
            Log.d(logTag,"Char changed: " + msg)
            if (msg != null) {
                // Opens the private file in append mode for each message and closes it through
                // use, so each line is complete before the next notification. A line is the
                // message, a space, the twelve-digit timestamp and a newline.
                applicationContext.openFileOutput(logFileName, Context.MODE_APPEND).use {
                    it.write(msg.toByteArray())
                    it.write(" ${timestampFormat.format(Calendar.getInstance().time)}".toByteArray())
                    it.write("\n".toByteArray())
                }
                // Marks that the log gained data in this session, so the questionnaire opens when
                // the record screen returns.
                questionnaireDue = true
            }
            // The teardown runs from a callback so that it follows the descriptor write that turns
            // notifications off. Clearing bluetoothGatt lets the next start connect anew.
            if (stopRequested) {
                gatt?.disconnect()
                gatt?.close()
                wakeLock?.release()
                bluetoothGatt = null
                Log.d(logTag, "disconnecting from device")
            }

        }

        // Fires after both the enable write and the disable write. After the enable write
        // stopRequested is false, so the reused call does nothing.
        override fun onDescriptorWrite(gatt : BluetoothGatt?, descriptor : BluetoothGattDescriptor?, status : Int) {
            super.onDescriptorWrite(gatt, descriptor, status)
            onCharacteristicChanged(gatt, null) //no message to write; stop turned notifications off, so this disconnects if requested
        }

        // Only the demo branch of onServicesDiscovered writes a characteristic, so this callback
        // always ends a demo connection.
        override fun onCharacteristicWrite(gatt : BluetoothGatt?, characteristic : BluetoothGattCharacteristic?, status : Int) {
            super.onCharacteristicWrite(gatt, characteristic, status)
            endDemoConnection(gatt) //the demo toggle is sent
        }

        // Shared end of the demo path. It is reached either after the toggle write or when the
        // service, the characteristic or the write itself is missing.
        private fun endDemoConnection(gatt : BluetoothGatt?) {
            gatt?.disconnect()
            gatt?.close()
            wakeLock?.release()
            Log.d(logTag, "disconnecting from device")
        }

        // Only the connected state is handled here; disconnects are seen by disconnectReceiver
        // instead.
        override fun onConnectionStateChange(gatt : BluetoothGatt?, status : Int, newState : Int) {
            super.onConnectionStateChange(gatt, status, newState)
            Log.d(logTag, "onConnectionStateChange " + newState)
            when(newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    // After a stop request, a new connection starts no discovery and takes no wake
                    // lock.
                    if (!stopRequested) {
                        // The discovery result arrives in onServicesDiscovered, which picks the
                        // record or demo path by mode.
                        bluetoothGatt?.discoverServices()

                        val pm = applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager
                        if (wakeLock == null) {
                            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock")
                            wakeLock?.setReferenceCounted(false) //one release undoes every connect's acquire
                        }
                        // A partial wake lock keeps the CPU running with the screen off, so
                        // notifications go on being logged during a recording.
                        wakeLock?.acquire()
                    }

                }
            }
        }

        override fun onServicesDiscovered(gatt : BluetoothGatt?, status : Int) {
            Log.d(logTag, "Gatt discovered ")
            // Both paths look up the same service; only the characteristic differs by mode.
            val serviceUuid=  UUID.fromString(applicationContext.getString(R.string.service_uuid))
            when(mode) {
                recordMode -> {
                    val characteristicUuid = UUID.fromString(applicationContext.getString(R.string.char_uuid))
                    // If the device lacks the service or the characteristic, this returns with the
                    // connection open and no notifications enabled.
                    if (gatt?.getService(serviceUuid) == null || gatt.getService(serviceUuid).getCharacteristic(characteristicUuid)== null) {
                        return
                    }
                    val characteristic = gatt.getService(serviceUuid).getCharacteristic(characteristicUuid)
                    // Enabling notifications takes two steps: setCharacteristicNotification routes
                    // changes to this callback on the phone, and writing the client configuration
                    // descriptor asks the device to send them.
                    gatt.setCharacteristicNotification(characteristic, true)
                    val descriptor = characteristic.getDescriptor(UUID.fromString(applicationContext.getString(R.string.client_char_config_uuid)))
                    descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    gatt.writeDescriptor(descriptor)
                    Log.d(logTag, "Notifications enabled")
                }
                else -> {
                    // Taken in demoMode, and in any other mode that is not recordMode.
                    val demoCharacteristicUuid = UUID.fromString(applicationContext.getString(R.string.char_demo_uuid))
                    val demoToggle = "1".toByteArray() //value written to the demo characteristic
                    if (gatt?.getService(serviceUuid) != null && gatt.getService(serviceUuid).getCharacteristic(demoCharacteristicUuid) != null) {
                        val demoCharacteristic = gatt.getService(serviceUuid).getCharacteristic(demoCharacteristicUuid)
                        demoCharacteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                        demoCharacteristic.value = demoToggle
                        // writeCharacteristic returns false when the write could not be started;
                        // falling through then ends the connection instead of leaving it open.
                        if (gatt.writeCharacteristic(demoCharacteristic)) {
                            return //onCharacteristicWrite disconnects once the toggle is sent
                        }
                    }
                    endDemoConnection(gatt)
                }
            }



        }

    }

    // Connects on the first matching advertisement. Later results are ignored while bluetoothGatt
    // is set, so the scan can keep running until it is stopped in onActivityResult, by the record
    // button or by a demo disconnect.
    private val scanCallback = object : ScanCallback() {

        // Batch results are not used; only single results in onScanResult lead to a connection.
        override fun onBatchScanResults(results : MutableList<ScanResult>?) {
            super.onBatchScanResults(results)
        }

        override fun onScanFailed(errorCode : Int) {
            super.onScanFailed(errorCode)
            // Other error codes pass without logging.
            if(errorCode == ScanCallback.SCAN_FAILED_ALREADY_STARTED) {
                Log.d(logTag, "Scanning Failed already started")
            }
        }

        override fun onScanResult(callbackType : Int, result: ScanResult?) {
            super.onScanResult(callbackType, result)
            Log.d(logTag, "Scan result " + result?.device?.name)
            // Requires that no connection is held and that the advertised name is non-null and
            // starts with the prefix resource; unnamed devices are skipped.
            if (bluetoothGatt == null && result?.device?.name!= null && result.device.name.startsWith(applicationContext.getString(R.string.bluetooth_name_prefix))) {
                Log.d(logTag, "Name of BT Device " + result.device.name + " starts with given prefix")
                // autoConnect false makes a direct connection attempt, and its outcome is reported
                // to gattCallback.onConnectionStateChange.
                bluetoothGatt = result.device.connectGatt(this@MainActivity, false, gattCallback)
            }
        }

    }

    // Reads manager, adapter and scanner afresh on every start. If Bluetooth is off, the flow
    // resumes in onActivityResult after the user answers the enable prompt; otherwise it goes
    // straight to the permission check.
    private fun initBluetooth() {
        bluetoothManager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothAdapter = bluetoothManager?.adapter
        bluetoothLeScanner = bluetoothAdapter?.bluetoothLeScanner
        if (bluetoothAdapter?.isEnabled == false) {
            Log.d(logTag,"Trying to activate Bluetooth")
            startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), enableRequestCode)
        }
        else {
            checkLocationPermission()
        }
    }


    // When the permission is missing, the explanation dialog is shown first and the system request
    // is made only when that dialog is dismissed. The answer then arrives in
    // onRequestPermissionsResult.
    private fun checkLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(resources.getString(R.string.location_access))
                builder.setMessage(resources.getString(R.string.location_access_explained))
                builder.setPositiveButton(android.R.string.ok, null)
                builder.setOnDismissListener( {
                    requestPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), permissionRequestCode)
                })
                builder.show()
            }
            else if (bluetoothAdapter!!.isEnabled) {
                startScanning()
            }
        }

    }

    // The connection work runs on the AsyncTask thread pool, while the record screen is launched
    // at once on the calling thread, so the two run side by side.
    private fun startScanning() {
        Log.d(logTag, "startScanning")
        AsyncTask.execute {
            // Reached only when a connection was held from an earlier start; a first start goes
            // straight to the scan below.
            if (bluetoothGatt != null) {
                bluetoothGatt?.disconnect()
                bluetoothGatt?.close()

                // refresh is looked up by reflection because it is not part of the public
                // BluetoothGatt API. It clears the cached services so that a later discovery reads
                // them from the device again.
                val refreshMethod = bluetoothGatt?.javaClass?.getMethod("refresh")
                if (refreshMethod != null) {
                    Log.d(logTag, "Invoke : " +  refreshMethod.invoke(bluetoothGatt))
                }

                bluetoothGatt?.disconnect()

                bluetoothGatt?.close()
                bluetoothGatt = null

                // Matching devices that the system already holds a GATT link to are reconnected
                // directly instead of being scanned for.
                for (device in bluetoothManager!!.getConnectedDevices(BluetoothProfile.GATT)) {
                    Log.d(logTag,"Device connected: " + device.name)
                    if (device.name!= null&& device.name.startsWith(applicationContext.getString(R.string.bluetooth_name_prefix))) {
                        Log.d(logTag,"Name of BT Device " + device.name + " starts with given prefix")
                        bluetoothGatt = device.connectGatt(this@MainActivity, false, gattCallback)
                    }
                }             //makes sure that already connected devices can be used
            }

            if(bluetoothGatt == null) { //no need to connect scanner if gatt connected
                bluetoothLeScanner?.startScan(scanCallback)
            }
        }
        // Demo mode stays on this screen. Only record mode opens the record screen, whose result
        // is handled under request code recordMode in onActivityResult.
        if (mode == recordMode) {
            demoStarted = false
            startRecordActivity()
        }

    }

    // The scale-up animation grows from the top-left corner of the record layout across its full
    // measured width and height.
    private fun startRecordActivity() {
        val intent = Intent(this, RecordFlightActivity::class.java)
        intent.putExtra(connectedExtraKey, bluetoothGatt != null)
        val options = android.support.v4.app.ActivityOptionsCompat.makeScaleUpAnimation(main_record_layout, 0, 0, main_record_layout.measuredWidth, main_record_layout.measuredHeight).toBundle()
        android.support.v4.app.ActivityCompat.startActivityForResult(this, intent, recordMode, options)
    }

    // Called by the send button; each call starts a new AsyncTask.
    fun startUpload() {
        UploadTask().execute()
    }

    // The network work runs in doInBackground and the UI changes run in onPostExecute on the main
    // thread. The four result codes are private to this class.
    private inner class UploadTask() : AsyncTask<Void, Void, Int>() {

        private val successCode = 1
        private val noRouteCode = 2
        private val connectFailCode = 3
        private val uploadFailCode = 4

        /**
         * params is not used. result is captured by the listener, so onFailure can turn the
         * returned code into uploadFailCode; the value is read right after send returns.
         */
        private fun uploadFile(params: Array<out Void?>) : Int {
            try {
                var result = successCode
                // uploadUrl is read here, so a changed system property takes effect on the next
                // upload.
                val uploader = MultipartUploader(URL(uploadUrl))
                val file = applicationContext.getFileStreamPath(logFileName)
                // Sends the log under the form field userfile, using the log's own file name.
                uploader.addFile("userfile", file, logFileName, "csv")

                uploader.setUploadListener(object : MultipartUploader.UploadListener {
                    override fun onSuccess(response: String) {
                        Log.d(logTag, "Upload success $response")
                    }

                    override fun onFailure(code: Int) {
                        Log.d(logTag, "Upload failed $code")
                        result = uploadFailCode
                    }
                })
                uploader.send()

                return result
            }
            catch( e : NoRouteToHostException) {
                Log.d(logTag, "No Route To Host Exception...")
                return noRouteCode
            }
            catch( e : ConnectException) {
                Log.d(logTag, "Failed to connect to...")
                return connectFailCode
            }
            catch( e : FileNotFoundException) {
                Log.d(logTag, "No log file to upload")
                // Reported with the same code as onFailure.
                return uploadFailCode
            }
        }

        /**
         * uploadFailCode shows no toast. Every outcome hides the progress bar and shows the send
         * button again, undoing what the send click set.
         */
        private fun onUploadResult(result : Int) {
            if (result == successCode) {
                Toast.makeText(this@MainActivity, R.string.upload_success, Toast.LENGTH_SHORT).show()
            }
            else if (result == noRouteCode || result == connectFailCode) {
                Toast.makeText(this@MainActivity, R.string.failed_connection, Toast.LENGTH_LONG).show()
            }
            send_progress_bar.visibility = View.INVISIBLE
            send_fab.visibility = View.VISIBLE
        }

        override fun doInBackground(vararg params: Void?) : Int {
            return uploadFile(params)
        }

        override fun onPostExecute(result : Int) {
            onUploadResult(result)
        }

    }


    // Handles both the Bluetooth enable prompt and the return from the record screen, told apart
    // by request code.
    override fun onActivityResult(requestCode : Int, resultCode : Int, data : Intent?) {
        Log.d(logTag, "Request code $requestCode")
        if (requestCode == enableRequestCode) {
            // A declined enable prompt ends the flow with no message.
            if (resultCode == Activity.RESULT_OK) {
                Log.d(logTag, "Enable BT Success. Start Scan")
                // Adapter and scanner are read again because the scanner is not available while
                // Bluetooth is off.
                bluetoothAdapter = bluetoothManager?.adapter
                bluetoothLeScanner = bluetoothAdapter?.bluetoothLeScanner
                checkLocationPermission()
            }
        }
        else if (requestCode == recordMode) {
            // Any result code from the record screen counts as a stop.
            Log.d(logTag, "Result code $resultCode")
            // Set before the descriptor write below, so that the resulting onDescriptorWrite
            // closes the connection.
            stopRequested = true

            bluetoothLeScanner?.stopScan(scanCallback)
            // A null characteristic skips every step below, so no descriptor write is made and no
            // teardown callback follows.
            val characteristic = bluetoothGatt?.getService(UUID.fromString(applicationContext.getString(R.string.service_uuid)))?.getCharacteristic(UUID.fromString(applicationContext.getString(R.string.char_uuid)))
            characteristic?.let { bluetoothGatt?.setCharacteristicNotification(it,false) } //none before services are discovered
            val descriptor = characteristic?.getDescriptor(UUID.fromString(applicationContext.getString(R.string.client_char_config_uuid)))
            descriptor?.value = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
            descriptor?.let { bluetoothGatt?.writeDescriptor(it) }


            Log.d(logTag, "stop button pressed")
            // questionnaireDue is reset after every return, so a session with no data does not
            // trigger the questionnaire next time.
            if (questionnaireDue) {
                android.support.v4.app.ActivityCompat.startActivity(this, Intent(this, QuestionnaireActivity::class.java), null)
            }
            questionnaireDue = false
        }
    }


    // Serves the context menu opened from the settings icon, which carries the options menu items.
    // Returns true only for the items it handles.
    override fun onContextItemSelected(item : MenuItem?) : Boolean {
        Log.d(logTag, "Options menu item selected: ${item?.title}")
        when (item?.itemId) {
            R.id.questionnaire_menu_item -> {
                android.support.v4.app.ActivityCompat.startActivity(this, Intent(this, QuestionnaireActivity::class.java), null)
                return true
            }
            R.id.about -> {
                Log.d(logTag, "Showing dialog")
                val dialog = AlertDialog.Builder(this)
                        .setNeutralButton(R.string.okay, AboutDialogDismisser)
                        .setTitle(R.string.about)
                        .setMessage(R.string.about_dialog_text)
                        .create()
                dialog.show()
                return true
            }
            R.id.help_menu_item -> {
                Log.d(logTag, "Showing Help Menu")
                val helpDialog = AlertDialog.Builder(this)
                        .setNeutralButton(R.string.okay, HelpDialogDismisser)
                        .setTitle(R.string.help_title)
                        .setMessage(Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID))
                        .create()
                helpDialog.show()
                return true
            }
            R.id.demo_mode_start -> {
                Log.d(logTag, "Starting demo mode")
                // The mode is switched before initBluetooth, so the connection and
                // onServicesDiscovered take the demo branch and startScanning does not open the
                // record screen.
                mode = demoMode
                stopRequested = false //a stopped recording left it set, which would skip the demo's service discovery
                Toast.makeText(applicationContext, R.string.demo_search, Toast.LENGTH_LONG).show()
                initBluetooth()
                return true
            }
        }
        return false
    }

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        send_progress_bar.progressTintList = ColorStateList.valueOf(resources.getColor(R.color.colorPrimary))
        send_progress_bar.visibility = View.INVISIBLE
        // Must run before any log write or upload, since both use this name; for example, an ID of
        // abc gives logfileabc.
        Constants.logFileName = "logfile" + Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)
        registerForContextMenu(screen_settings_icon)
        screen_settings_icon.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) { //then open context menu
                openContextMenu(screen_settings_icon) //since registerForContextMenu only assigns onCreateContextMenu
            }
        })

        val filter = IntentFilter()
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)

        registerReceiver(disconnectReceiver, filter)

        record_fab.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view : View?) {
                Log.d(logTag, "Record button pressed")
                // Flushes and stops any running scan so that the new start begins from a stopped
                // scanner and avoids SCAN_FAILED_ALREADY_STARTED.
                bluetoothLeScanner?.flushPendingScanResults(scanCallback)
                bluetoothLeScanner?.stopScan(scanCallback)
                // Cleared so that a connection made now goes through service discovery rather than
                // the stop path.
                stopRequested = false
                // Checked before mode is overwritten, because the demo state can no longer be seen
                // afterwards.
                if (mode == demoMode && demoStarted) {
                    Toast.makeText(applicationContext, R.string.record_after_demo_toast, Toast.LENGTH_LONG).show()
                }
                mode = recordMode
                initBluetooth()
            }

        })

        send_fab.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view : View?) {
                Log.d(logTag, "Send button pressed")
                // The button stays hidden until onUploadResult shows it again, so a second upload
                // cannot start in the meantime.
                send_fab.visibility = View.INVISIBLE
                send_progress_bar.visibility = View.VISIBLE
                startUpload()
            }

        })

    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(disconnectReceiver)
        super.onDestroy()
    }

    // Reuses the options menu resource, so the context menu shows the same items, which
    // onContextItemSelected handles.
    override fun onCreateContextMenu(menu: ContextMenu, view: View?, menuInfo: ContextMenu.ContextMenuInfo?) {
        onCreateOptionsMenu(menu)
    }

    override fun onCreateOptionsMenu(menu : Menu) : Boolean {
        Log.d(logTag, "Menu inflater called")
        menuInflater.inflate(R.menu.options_menu, menu)
        return true
    }


    // A denial shows an explanation, and dismissing it calls checkLocationPermission again, which
    // repeats the rationale and the request.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {
        if (requestCode == permissionRequestCode) {
            // An empty result array, as when the request is interrupted, counts as a denial
            // through firstOrNull.
            if (grantResults?.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                System.out.println("coarse location permission granted")
                startScanning()
            }
            else {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(R.string.location_not_granted_title)
                builder.setMessage(R.string.location_not_granted_text)
                builder.setPositiveButton(android.R.string.ok, null)
                builder.setOnDismissListener( {
                    checkLocationPermission()
                })
                builder.show()
            }
        }
    }
}
