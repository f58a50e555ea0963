/*
 * Serves one accepted socket. It opens a reader and an auto-flushing writer, marks itself
 * connected and fires the change callback, then blocks until the peer sends its first non-empty
 * line or closes the stream. Either one ends the connection. cleanup can be called from other
 * threads: it clears the flag and closes the socket, which makes the blocked read throw. The catch
 * block fires the callback only when the connection was still marked up, so a cleanup-driven close
 * stays silent.
 */
package org.calbenex.mypc.controller;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import org.calbenex.mypc.MyPC;

/*
* When there is a connection established this is the thread that handles it
* */
public class ConnectionThread extends Thread {
    private MyPC app;
    private Socket socket;
    private Controller.ConnectionChangeEvent connectionChangeEvent;
    private PrintWriter output;
    /**
     * Written by this thread and by cleanup, and read by sendMsg and by the listener and
     * controller.
     */
    private boolean connected = false;

    public ConnectionThread(MyPC app, Socket socket, Controller.ConnectionChangeEvent connectionChangeEvent) {
        this.app = app;
        this.connectionChangeEvent = connectionChangeEvent;
        this.socket = socket;
    }

    @Override
    public void run() {
        try {
            BufferedReader input = new BufferedReader(new InputStreamReader(socket.getInputStream()));

            // Autoflush true sends each println immediately.
            output = new PrintWriter(socket.getOutputStream(), true);

            connected = true;
            if (connectionChangeEvent != null) {
                connectionChangeEvent.onRemoteConnectionChanged();
            }
            // block until receive message
            boolean block = true; String data = "";
            // readLine returns null at the end of the stream, which also ends the wait; only empty
            // strings repeat the loop. For example, "\n\n" followed by a close gives two skips and
            // then null.
            while (block) {
                data = input.readLine();
                // skip empty lines
                if (data != null && data.equals("")) {
                    continue;
                } else {
                    block = false;
                }
            }
            // server should NEVER receive a message
            app.debug("REMOTE: server received msg from client, which is unexpected, and we die: "+data);
            app.debug("REMOTE: server closing socket");
            socket.close();
            connected = false;
            if (connectionChangeEvent != null) {
                connectionChangeEvent.onRemoteConnectionChanged();
            }
            socket.close();
        } catch (Exception e) {
            app.firebase.debugExceptionRemote(e);
            // a connection not closed by cleanup() was lost
            boolean lost = connected;
            cleanup();
            if (lost && connectionChangeEvent != null) {
                connectionChangeEvent.onRemoteConnectionChanged();
            }
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Each call writes on a new thread, so the caller never blocks on socket output. Messages are
     * dropped when not connected, and write errors are ignored.
     */
    public void sendMsg(final String msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (connected) {
                        output.println(msg);
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }
    /**
     * Closing the socket makes the readLine blocked in run throw, which ends that thread through
     * its catch block.
     */
    public void cleanup() {
        try {
            connected = false;
            socket.close();
        } catch (IOException e) {
        }
    }
}
