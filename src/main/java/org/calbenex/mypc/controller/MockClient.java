/*
 * On construction, starts a background thread that waits 10 seconds and then connects to localhost
 * on port 50505, the port Controller listens on. It logs every line received until the server ends
 * the stream, then closes its socket. It never sends anything, which matters because
 * ConnectionThread ends on any non-empty line it receives. Errors are only printed.
 */
package org.calbenex.mypc.controller;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.UnknownHostException;

import org.calbenex.mypc.MyPC;

public class MockClient
{
    private final int port = 50505;
    MyPC app;
    public MockClient(MyPC app) {
        this.app = app;
        final Thread th = new Thread(new Runnable() {
            public void run() {
                try {
                    app.debug("CONTROLLER: client waiting 10 seconds");
                    try {
                        // An interruption only prints a stack trace; the thread still goes on to
                        // connect.
                        Thread.sleep(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    app.debug("CONTROLLER: client activated and connecting to server");

                    Socket socket = new Socket("localhost", port);

                    BufferedReader input = new BufferedReader(new InputStreamReader(socket.getInputStream()));

                    app.debug("CONTROLLER: client waiting for message from server");
                    String str = "";
                    // readLine returns null once the server closes the connection, which ends the
                    // loop.
                    while ((str = input.readLine()) != null) {
                        app.debug("CONTROLLER: client received msg from server: "+str);
                    }
                    socket.close();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        th.start();
    }
}
