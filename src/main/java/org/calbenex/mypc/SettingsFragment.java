/*
 * Shows the settings stored in the computer preferences file that the app names, and sums up the
 * stored name, IP and MAC in the details preference. It also lets the user pick a computer from a
 * dialog that a subnet scan fills while it is open. Picking a device writes its hostname, IP and
 * MAC into the three text preferences and rebuilds the summary. When the fragment is destroyed,
 * every stored preference is logged through app.firebase.
 */
package org.calbenex.mypc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.stealthcopter.networktools.SubnetDevices;
import com.stealthcopter.networktools.subnet.Device;

import java.util.ArrayList;
import java.util.Map;

public class SettingsFragment extends PreferenceFragmentCompat {
    /**
     * Set at the start of onCreatePreferences; the scan callbacks, dialog handlers and
     * debugPreferences all read it, so they rely on creation having run first.
     */
    MyPC app;
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        app = (MyPC) getActivity().getApplication();

        // Must come before setPreferencesFromResource, so that the inflated preferences read and
        // persist into the computer preferences file instead of the default one.
        getPreferenceManager().setSharedPreferencesName(app.getComputerPreferencesName());

        setPreferencesFromResource(R.xml.settings, rootKey);

        // Keeps this fragment instance across configuration changes such as rotation instead of
        // recreating it.
        setRetainInstance(true);

        // "pref_computer_details" shows a summary of the stored computer properties
        String name = ((EditTextPreference)findPreference("pref_computer_name")).getText();
        String ip = ((EditTextPreference)findPreference("pref_computer_ip")).getText();
        String mac = ((EditTextPreference)findPreference("pref_computer_mac")).getText();
        String detailsText = "Name: "+name+"\nIP: "+ip+"\nMAC: "+mac;
        findPreference("pref_computer_details").setSummary(detailsText);
        // if button exists, add onclick handler
        if (findPreference("pref_computer_search") != null) {
            findPreference("pref_computer_search")
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        // Returning true marks the click as handled.
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            selectComputer();
                            return true;
                        }
                    });
        }
    }
    @Override
    public void onDestroy() {
        // Runs before super.onDestroy, while the preference manager can still be asked for the
        // stored values.
        debugPreferences();
        super.onDestroy();
    }
    private void debugPreferences() {
        SharedPreferences sharedPreferences = getPreferenceManager().getSharedPreferences();
        for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
            // One remote debug line per stored key and value.
            app.firebase.debugRemote("map values: " + entry.getKey() + ": " + entry.getValue().toString());
        }
    }
    /*
    * Scans the local subnet and adds every device found to the adapter
    * */
    private void scanLocalNetwork(final DeviceAdapter adapter) {
        try {
            // Scan results reach the adapter one device at a time through these callbacks, so the
            // dialog list grows during the scan.
            SubnetDevices.fromLocalAddress().findDevices(new SubnetDevices.OnSubnetDeviceFound() {
                @Override
                public void onDeviceFound(final Device device) {
                    try {
                        // The adapter backs the visible dialog list, so each addition is posted to
                        // the UI thread. If the fragment is detached, getActivity() is null, and
                        // the NullPointerException is swallowed so late results are dropped.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                app.debug("Device Found: " + device.hostname + " " + device.ip + " " + device.mac);
                                adapter.add(device);
                            }
                        });
                    } catch (NullPointerException e) {
                        // the fragment may already be detached from its activity
                    }
                }

                @Override
                public void onFinished(ArrayList<Device> devicesFound) {
                    app.debug("Device scan finished");
                }
            });
        } catch (IllegalAccessError e) {
            // no local network to scan
        }
    }
    private void selectInput() {
        // setItems needs an array, and the which index in the click handler points into this same
        // array.
        final String[] inputs = app.getAllInputs().toArray(new String[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_DeviceDefault_Dialog);
        builder.setItems(inputs, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The choice is only logged; nothing is stored.
                app.debug("User selected Input: "+inputs[which]);
            }
        });
        builder.show();
    }
    private void selectComputer() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_DeviceDefault_Dialog);

        // Starts empty and uses the single-choice row layout; rows appear as scanScanLocalNetwork
        // adds devices.
        final DeviceAdapter adapter = new DeviceAdapter(getContext(), android.R.layout.select_dialog_singlechoice);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the row position in the adapter.
                Device item = adapter.getItem(which);
                if (item == null) {
                    // return when no item is selected
                    return;
                }
                // The three setText calls below persist the device fields into the computer
                // preferences file, so the next onCreatePreferences shows them in the summary.
                app.debug("Selected "+item.ip);

                ((EditTextPreference)findPreference("pref_computer_name")).setText(item.hostname);
                ((EditTextPreference)findPreference("pref_computer_ip")).setText(item.ip);
                ((EditTextPreference)findPreference("pref_computer_mac")).setText(item.mac);

                // The details summary does not track the text preferences, so it is rebuilt here
                // in the same format used in onCreatePreferences.
                String detailsText = "Name: "+item.hostname+"\nIP: "+item.ip+"\nMAC: "+item.mac;
                findPreference("pref_computer_details").setSummary(detailsText);
                return;
            }
        });
        // The dialog is shown before the scan starts, so it opens empty at once and fills in as
        // devices are found.
        builder.show();

        scanLocalNetwork(adapter);
    }
}
