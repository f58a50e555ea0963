/*
 * Stand-in for AndroidNetworkTools' SubnetDevices (not served here). It probes each address 1..254
 * of the local address's /24, a few at a time, off the calling thread. The local address is the
 * system property networktools.localAddress; without it there is no local network to scan.
 */
package com.stealthcopter.networktools;

import com.stealthcopter.networktools.subnet.Device;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SubnetDevices {
    private final String prefix;

    private SubnetDevices(String prefix) {
        this.prefix = prefix;
    }

    /**
     * The library takes the device's own IPv4 address instead of a property.
     */
    public static SubnetDevices fromLocalAddress() {
        String address = System.getProperty("networktools.localAddress");
        if (address == null) {
            throw new IllegalAccessError("Could not access local ip address");
        }
        return new SubnetDevices(address.substring(0, address.lastIndexOf('.') + 1));
    }

    public void findDevices(final OnSubnetDeviceFound listener) {
        new Thread(() -> {
            ArrayList<Device> devicesFound = new ArrayList<>();
            ExecutorService pool = Executors.newFixedThreadPool(8);
            for (int i = 1; i < 255; i++) {
                String ip = prefix + i;
                pool.execute(() -> {
                    try {
                        InetAddress address = InetAddress.getByName(ip);
                        if (address.isReachable(1000)) {
                            Device device = new Device();
                            device.ip = ip;
                            device.hostname = address.getCanonicalHostName();
                            device.mac = macOf(ip);
                            synchronized (devicesFound) {
                                devicesFound.add(device);
                            }
                            listener.onDeviceFound(device);
                        }
                    } catch (IOException e) {
                        // not reachable
                    }
                });
            }
            pool.shutdown();
            try {
                pool.awaitTermination(10, TimeUnit.MINUTES);
            } catch (InterruptedException e) {
                // report what was found so far
            }
            listener.onFinished(devicesFound);
        }).start();
    }

    /* the hardware address that the ARP table lists for ip, or null */
    private static String macOf(String ip) {
        try {
            for (String line : Files.readAllLines(Paths.get("/proc/net/arp"))) {
                String[] columns = line.trim().split("\\s+");
                if (columns.length > 3 && columns[0].equals(ip)) {
                    return columns[3];
                }
            }
        } catch (IOException e) {
            // no ARP table to read
        }
        return null;
    }

    public interface OnSubnetDeviceFound {
        void onDeviceFound(Device device);

        void onFinished(ArrayList<Device> devicesFound);
    }
}
