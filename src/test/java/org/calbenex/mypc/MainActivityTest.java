/*
 * Runs the app under Robolectric while the test plays the computer over a real socket on localhost
 * port 50505. Each test stores a computer in preferences, starts the activity and waits for the
 * server's ready log. It then drives the settings fragment, key events and sockets, and checks
 * preferences, summaries, lines read from the socket and captured logs. The lines seen here are an
 * info line on connect, then "S" or "L" followed by a keycode.
 */
package org.calbenex.mypc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.ListAdapter;

import androidx.preference.EditTextPreference;

import com.stealthcopter.networktools.subnet.Device;

import org.calbenex.mypc.controller.Controller;
import org.calbenex.mypc.controller.MockClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final int KEY = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
    private MyPC app;
    private ActivityController<MainActivity> activity;
    private SettingsFragment fragment;

    /* starts the app with a computer stored, once its server listens */
    @Before
    public void start() throws InterruptedException {
        app = (MyPC) RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the stored computer is complete before the activity
        // starts.
        app.getSharedPreferences(app.getComputerPreferencesName(), Context.MODE_PRIVATE).edit()
                .putString("pref_computer_name", "N")
                .putString("pref_computer_ip", "I")
                .putString("pref_computer_mac", "M")
                .commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        fragment = (SettingsFragment) activity.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The server becomes ready off the main thread, so socket tests must wait for this log
        // line before connecting.
        assertTrue(logged("MyPC", "REMOTE: server ready to accept connections", 10));
    }

    @After
    public void stop() {
        // Some tests destroy the activity themselves, so it is destroyed here only when still
        // alive.
        if (!activity.get().isDestroyed()) {
            activity.destroy();
        }
    }

    /* polls the condition, running the main looper between tries */
    private static boolean await(BooleanSupplier condition, int seconds) throws InterruptedException {
        // Makes seconds*10+1 tries 100 ms apart: 5 seconds gives 51 tries, and 0 checks only once.
        for (int i = 0; i <= seconds * 10; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(100);
            // Runs work posted to the main thread, so results delivered there between tries become
            // visible.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return false;
    }

    private static boolean logged(String tag, String msg, int seconds) throws InterruptedException {
        // Matches the whole message exactly against every entry logged under the tag.
        return await(() -> ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> msg.equals(item.msg)), seconds);
    }

    @Test
    public void detailsShowStoredComputer() {
        assertEquals("Name: N\nIP: I\nMAC: M", fragment.findPreference("pref_computer_details").getSummary());
    }

    @Test
    public void destroyReportsEveryPreference() throws InterruptedException {
        activity.destroy();
        // With 0 seconds the lines must already be logged when destroy returns, one "map values:
        // key: value" line per stored preference.
        assertTrue(logged("FirebaseCrashlytics", "map values: pref_computer_name: N", 0));
        assertTrue(logged("FirebaseCrashlytics", "map values: pref_computer_ip: I", 0));
        assertTrue(logged("FirebaseCrashlytics", "map values: pref_computer_mac: M", 0));
    }

    private AlertDialog search() {
        fragment.findPreference("pref_computer_search").performClick();
        // Runs the click's posted work, so the dialog exists before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void searchStoresChosenDevice() throws InterruptedException {
        System.setProperty("networktools.localAddress", "127.0.0.1");
        try {
            AlertDialog dialog = search();
            ListAdapter devices = dialog.getListView().getAdapter();
            // Waits up to 60 seconds for at least two devices, because the one at position 1 is
            // chosen.
            assertTrue(await(() -> devices.getCount() > 1, 60));
            Device device = (Device) devices.getItem(1);
            dialog.getListView().performItemClick(null, 1, 1);
            assertEquals(device.hostname, ((EditTextPreference) fragment.findPreference("pref_computer_name")).getText());
            // The ip is read from the preferences file rather than from a preference view.
            assertEquals(device.ip, app.getSharedPreferences(app.getComputerPreferencesName(), Context.MODE_PRIVATE)
                    .getString("pref_computer_ip", null));
            assertEquals(device.mac, ((EditTextPreference) fragment.findPreference("pref_computer_mac")).getText());
            assertEquals("Name: " + device.hostname + "\nIP: " + device.ip + "\nMAC: " + device.mac,
                    fragment.findPreference("pref_computer_details").getSummary());
        } finally {
            // Cleared even on failure, so later tests see no local network.
            System.clearProperty("networktools.localAddress");
        }
    }

    @Test
    public void searchWithoutLocalNetworkListsNothing() {
        // Without a local address the scan finds nothing, so the list is empty.
        assertEquals(0, search().getListView().getAdapter().getCount());
    }

    /* a computer connecting to the server, once it has the info line */
    private static BufferedReader connect(Socket socket) throws IOException {
        // A 5 second read timeout makes a missing line fail the test instead of hanging it.
        socket.setSoTimeout(5000);
        BufferedReader input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        assertEquals("I MyPC proto_version=1", input.readLine());
        return input;
    }

    @Test
    public void keysReachConnectedComputer() throws IOException {
        try (Socket socket = new Socket("localhost", 50505)) {
            BufferedReader input = connect(socket);
            MainActivity main = activity.get();
            long time = SystemClock.uptimeMillis();
            KeyEvent down = new KeyEvent(time, time, KeyEvent.ACTION_DOWN, KEY, 0);
            main.dispatchKeyEvent(down);
            // A down then an up that is not canceled is a short press: KEY is 85, so the line is
            // "S 85".
            main.dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
            assertEquals("S " + KEY, input.readLine());

            main.dispatchKeyEvent(down);
            // A repeat flagged as a long press, after tracking began, reaches onKeyLongPress; the
            // up event that follows is canceled, so only "L 85" should arrive.
            main.dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, time + 500, 1, KeyEvent.FLAG_LONG_PRESS));
            main.dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
            assertEquals("L " + KEY, input.readLine());
            socket.setSoTimeout(1000);
            // Nothing more may arrive within 1 second, showing no short press was sent after the
            // long one.
            assertThrows(SocketTimeoutException.class, input::readLine);
        }
    }

    @Test
    public void newComputerReplacesOlderAndOneThatSendsIsDropped() throws IOException {
        try (Socket first = new Socket("localhost", 50505)) {
            BufferedReader firstInput = connect(first);
            try (Socket second = new Socket("localhost", 50505)) {
                BufferedReader secondInput = connect(second);
                // Accepting the second computer closes the first, whose reader then sees end of
                // stream.
                assertNull(firstInput.readLine());
                second.getOutputStream().write("hello\n".getBytes());
                // A connected computer that sends any line is disconnected and reads end of
                // stream.
                assertNull(secondInput.readLine());
            }
        }
    }

    @Test
    public void computerThatDropsIsNoLongerConnected() throws IOException, InterruptedException {
        Controller controller = ReflectionHelpers.getField(activity.get(), "controller");
        try (Socket socket = new Socket("localhost", 50505)) {
            connect(socket);
            assertTrue(controller.isConnected());
            // Linger 0 makes close send a reset rather than a normal close, so the drop is abrupt.
            socket.setSoLinger(true, 0);
        }
        assertTrue(await(() -> !controller.isConnected(), 5));
    }

    @Test
    public void destroyClosesPort() throws InterruptedException {
        activity.destroy();
        assertThrows(ConnectException.class, () -> new Socket("localhost", 50505));

        // A controller enabled and disabled at once must also leave the port closed; the sleep
        // gives background startup 500 ms to settle.
        Controller controller = new Controller(app);
        controller.enable();
        controller.disable();
        Thread.sleep(500);
        assertThrows(ConnectException.class, () -> new Socket("localhost", 50505));
    }

    @Test
    public void mockClientLogsServerLinesUntilEndOfStream() throws InterruptedException {
        new MockClient(app);
        // The client is expected to connect and log each line it reads, the first being the info
        // line.
        assertTrue(logged("MyPC", "CONTROLLER: client received msg from server: I MyPC proto_version=1", 20));
        activity.destroy();
        Thread.sleep(500);
        // Once destroy closes the server, the client must stop at end of stream without logging a
        // null line.
        assertFalse(logged("MyPC", "CONTROLLER: client received msg from server: null", 0));
    }
}
