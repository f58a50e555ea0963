/*
 * Every 60 seconds, writes the single byte 13 (carriage return) to the socket. It stops when the
 * sleep is interrupted or when a write to a closed socket throws.
 */
package org.calbenex.mypc.controller;

import java.net.Socket;

public class KeepAliveThread extends Thread {
    private Socket socket;
    private boolean go;
    public KeepAliveThread(Socket socket) {
        super();
        this.socket = socket;
        go = true;
    }
    @Override
    public void run() {
        try {
            while (go) {
                Thread.sleep(1000 * 60);
                socket.getOutputStream().write(13);
            }
        } catch (Exception e) {
            // thread ends on interruption or when the socket is closed
        }
    }
}
