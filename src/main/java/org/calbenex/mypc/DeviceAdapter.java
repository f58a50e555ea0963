/*
 * Adapts devices found on the network to list rows. The base ArrayAdapter builds each row from the
 * resource layout, and its text is then replaced with the device's hostname and ip on two lines.
 */
package org.calbenex.mypc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.stealthcopter.networktools.subnet.Device;

/* Lists the devices found on the local network, each row showing hostname and ip */
public class DeviceAdapter extends ArrayAdapter<Device> {
    public DeviceAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds only if the resource's root view is a TextView, since no text field id is
        // given to the base adapter.
        TextView view = (TextView) super.getView(position, convertView, parent);
        Device device = getItem(position);
        view.setText(device.hostname + "\n" + device.ip);
        return view;
    }
}
