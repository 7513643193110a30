/*
 * Exercises the send button end to end over real HTTP on localhost. The upload URL goes through
 * the uploadUrl system property and is cleared after each test. send clicks the button, checks
 * that the progress bar shows, then waits until the button is visible again, which marks the end
 * of the background upload. Results are read from the stored file, the latest toast, or the lack
 * of one.
 */
package edu.zendalix.grafenhorst.tactilevario;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import stubs.UploadServer;

/** The send button uploads the log file to the server's stand-in in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        // Cleared so that a port from one test never reaches the next.
        System.clearProperty("uploadUrl");
    }

    private static byte[] writeLog(MainActivity activity) throws Exception {
        // Two lines in the log's own format, a value and a twelve-digit timestamp, to compare byte
        // for byte after the upload.
        byte[] log = "1.5 261215101500\n-0.3 261215101501\n".getBytes();
        // MODE_PRIVATE replaces any earlier content, so the log holds exactly these bytes.
        try (FileOutputStream out = activity.openFileOutput(MainActivity.Constants.getLogFileName(), Context.MODE_PRIVATE)) {
            out.write(log);
        }
        return log;
    }

    private static void send(MainActivity activity, int port) {
        System.setProperty("uploadUrl", "http://127.0.0.1:" + port + "/upload.php");
        activity.findViewById(R.id.send_fab).performClick();
        // The progress bar must already show when the click returns, before the upload has
        // finished.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.send_progress_bar).getVisibility());
        AppTestSupport.waitFor(() -> activity.findViewById(R.id.send_fab).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.send_progress_bar).getVisibility());
    }

    @Test
    public void sendUploadsTheLogFileAsUserfile() throws Exception {
        MainActivity activity = AppTestSupport.startApp();
        byte[] log = writeLog(activity);
        // Port 0 lets the system pick a free port, which is read back from the server's address.
        HttpServer server = UploadServer.start(0, folder.getRoot().toPath());
        try {
            send(activity, server.getAddress().getPort());
        } finally {
            server.stop(0);
        }

        // The stored copy is named after the log with ".csv" appended, and it must match the
        // written bytes exactly.
        File stored = new File(folder.getRoot(), MainActivity.Constants.getLogFileName() + ".csv");
        assertArrayEquals(log, Files.readAllBytes(stored.toPath()));
        assertEquals(activity.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendWithoutServerSaysTheConnectionFailed() throws Exception {
        MainActivity activity = AppTestSupport.startApp();
        writeLog(activity);
        int closedPort;
        // A socket is bound to get a free port and closed at once, so connecting to that port is
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }

        send(activity, closedPort);
        assertEquals(activity.getString(R.string.failed_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendWithoutALogOrRefusedByTheServerShowsNoSuccess() throws Exception {
        MainActivity activity = AppTestSupport.startApp();
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            // Every request gets status 500, and a length of -1 sends no response body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        refusing.start();
        try {
            // Sending with no log and sending to a refusing server both end with no toast at all.
            send(activity, refusing.getAddress().getPort()); // nothing recorded yet
            assertNull(ShadowToast.getLatestToast());
            writeLog(activity);
            send(activity, refusing.getAddress().getPort());
            assertNull(ShadowToast.getLatestToast());
        } finally {
            refusing.stop(0);
        }
    }
}
