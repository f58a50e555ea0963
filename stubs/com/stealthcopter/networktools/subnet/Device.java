/* Stand-in for AndroidNetworkTools' Device (not served here): a device found on the local network. */
package com.stealthcopter.networktools.subnet;

public class Device {
    public String ip;
    public String hostname;
    public String mac;
}
