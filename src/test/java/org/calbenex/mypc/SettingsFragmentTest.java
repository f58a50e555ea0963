package org.calbenex.mypc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.preference.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
}
