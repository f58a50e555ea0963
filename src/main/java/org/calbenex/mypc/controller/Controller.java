/*
 * Owns one ListenerThread on port 50505 between enable and disable, and formats outgoing commands
 * as "S <keycode>", "L <keycode>" or "I MyPC proto_version=1". The callback must be set with
 * setConnectionEvent before enable, because it is handed to the ListenerThread when that thread is
 * built.
 */
package org.calbenex.mypc.controller;

import java.io.PrintWriter;

import org.calbenex.mypc.MyPC;

/* Controller starts and stops the network server
* and sends messages to the connected remote client
* */
public class Controller {
    private final int port = 50505;
    private final int PROTOCOL_VERSION = 1;
    private ListenerThread serverThread;
    private PrintWriter output;
    private MockClient pc;
    private MyPC app;

    private boolean isEnabled;
    private ConnectionChangeEvent connectionChangeEvent;

    public Controller(MyPC app) {
        this.app = app;

        isEnabled = false;
    }

    public void enable() {
        if (isEnabled) {
            return;
        }
        // keepAlive is true, so every accepted connection also gets a KeepAliveThread.
        serverThread = new ListenerThread(port, app, connectionChangeEvent, true);
        serverThread.start();

        isEnabled = true;
    }
    public void disable() {
        if (!isEnabled) {
            return;
        }

        // Read before cleanup, because cleanup clears the connection flag. ConnectionThread skips
        // its callback after cleanup, so the callback is fired here instead.
        boolean disconnectionNeeded = serverThread.isConnected();

        serverThread.cleanup();

        if (serverThread != null) {
            serverThread.interrupt();
        }
        serverThread = null;

        isEnabled = false;

        if (disconnectionNeeded && connectionChangeEvent != null) {
            connectionChangeEvent.onRemoteConnectionChanged();
        }
    }

    public boolean isConnected() {
        return (serverThread != null && serverThread.isConnected());
    }
    public boolean isEnabled() {
        return isEnabled;
    }

    public void sendShortKeycode(int keycode) {
        if (isConnected()) {
            // For example, keycode 66 sends the line "S 66".
            serverThread.sendMsg("S "+keycode);
        }
    }

    public void sendLongKeycode(int keycode) {
        if (isConnected()) {
            serverThread.sendMsg("L "+keycode);
        }
    }

    public void sendInfoMessage() {
        if (isConnected()) {
            serverThread.sendMsg("I MyPC proto_version="+PROTOCOL_VERSION);
        }
    }
    public void setConnectionEvent(ConnectionChangeEvent ev) {
        connectionChangeEvent = ev;
    }

    public interface ConnectionChangeEvent {
        void onRemoteConnectionChanged();
    }
}
