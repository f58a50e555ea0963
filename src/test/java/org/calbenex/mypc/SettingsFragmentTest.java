package org.calbenex.mypc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.ListAdapter;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import com.stealthcopter.networktools.subnet.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private MyPC app;

    @Before
    public void storeComputer() {
        app = (MyPC) RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getComputerPreferencesName(), Context.MODE_PRIVATE).edit()
                .putString("pref_computer_name", "N")
                .putString("pref_computer_ip", "I")
                .putString("pref_computer_mac", "M")
                .commit();
    }

    private SettingsFragment fragment(ActivityController<MainActivity> activity) {
        return (SettingsFragment) activity.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void detailsShowStoredComputer() {
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        Preference details = fragment(activity).findPreference("pref_computer_details");
        assertEquals("Name: N\nIP: I\nMAC: M", details.getSummary());
        activity.destroy();
    }

    @Test
    public void destroyReportsEveryPreference() {
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        List<String> reported = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseCrashlytics")) {
            reported.add(item.msg);
        }
        assertTrue(reported.contains("map values: pref_computer_name: N"));
        assertTrue(reported.contains("map values: pref_computer_ip: I"));
        assertTrue(reported.contains("map values: pref_computer_mac: M"));
    }

    private AlertDialog search(SettingsFragment fragment) {
        fragment.findPreference("pref_computer_search").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void searchStoresChosenDevice() throws InterruptedException {
        System.setProperty("networktools.localAddress", "127.0.0.1");
        try {
            ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
            SettingsFragment fragment = fragment(activity);
            AlertDialog dialog = search(fragment);
            ListAdapter devices = dialog.getListView().getAdapter();
            for (int i = 0; i < 600 && devices.getCount() < 2; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(devices.getCount() > 1);
            Device device = (Device) devices.getItem(1);
            dialog.getListView().performItemClick(null, 1, 1);
            assertEquals(device.hostname, ((EditTextPreference) fragment.findPreference("pref_computer_name")).getText());
            assertEquals(device.ip, app.getSharedPreferences(app.getComputerPreferencesName(), Context.MODE_PRIVATE)
                    .getString("pref_computer_ip", null));
            assertEquals(device.mac, ((EditTextPreference) fragment.findPreference("pref_computer_mac")).getText());
            assertEquals("Name: " + device.hostname + "\nIP: " + device.ip + "\nMAC: " + device.mac,
                    fragment.findPreference("pref_computer_details").getSummary());
            activity.destroy();
        } finally {
            System.clearProperty("networktools.localAddress");
        }
    }

    @Test
    public void searchWithoutLocalNetworkListsNothing() {
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, search(fragment(activity)).getListView().getAdapter().getCount());
        activity.destroy();
    }
}
