/*
 * Opens a server socket on the given port and accepts connections in a loop. Each new socket first
 * cleans up the previous ConnectionThread, so only the newest connection is tracked. With
 * keepAlive, a KeepAliveThread is also started on the socket. cleanup sets closed and closes the
 * server socket; the pending accept then throws and the loop ends. Locking on this covers the case
 * where cleanup runs before the server socket exists.
 */
package org.calbenex.mypc.controller;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.calbenex.mypc.MyPC;

/*
* Accepts connections on the server socket. Each connection is handled by a ConnectionThread,
* optionally with a KeepAliveThread sending a heartbeat; a new connection replaces the previous one.
* */
public class ListenerThread extends Thread {   // server thread, callbacks set in Controller
    private MyPC app;
    private int port;
    private ConnectionThread lastConnectionThread;
    private KeepAliveThread lastKeepAliveThread;
    private ServerSocket serverSocket;
    private Controller.ConnectionChangeEvent connectionChangeEvent;
    private boolean keepAlive;
    private boolean closed = false;

    public ListenerThread(int port, MyPC app, Controller.ConnectionChangeEvent connectionChangeEvent, boolean keepAlive) {
        super();
        this.port = port;
        this.app = app;
        this.connectionChangeEvent = connectionChangeEvent;
        this.keepAlive = keepAlive;
    }

    @Override
    public void run() {
        try {
            // Shares a lock with cleanup. If cleanup ran first, closed is already true, so the new
            // socket is closed at once; the first accept then throws and the thread exits.
            synchronized (this) {
                serverSocket = new ServerSocket(port);
                // stopped while the server socket was being created
                if (closed) {
                    serverSocket.close();
                }
            }

            while (true) {
                app.debug("REMOTE: server ready to accept connections");

                Socket socket = serverSocket.accept();

                app.debug("REMOTE: server accepted new connection");

                if (lastConnectionThread != null) {
                    // Cleaning up the previous connection clears its flag first, so that thread
                    // does not fire the change callback when its read fails.
                    lastConnectionThread.cleanup();
                }

                lastConnectionThread = new ConnectionThread(app, socket, connectionChangeEvent);
                lastConnectionThread.start();

                if (keepAlive) {
                    // An earlier KeepAliveThread is not stopped here; it ends on its next write to
                    // its closed socket.
                    lastKeepAliveThread = new KeepAliveThread(socket);
                    lastKeepAliveThread.start();
                }
            }
        } catch (Exception e) {
            app.firebase.debugExceptionRemote(e);
        }
    }

    public boolean isConnected() {
        return (lastConnectionThread != null && lastConnectionThread.isConnected());
    }

    /**
     * Hops to a new thread, which checks isConnected and hands the message to the current
     * ConnectionThread; that in turn writes on another thread.
     */
    public void sendMsg(final String msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isConnected()) {
                        lastConnectionThread.sendMsg(msg);
                    }
                } catch (Exception e) {
                    app.firebase.debugExceptionRemote(e);
                }
            }
        }).start();
    }
    public synchronized void cleanup() {
        try {
            closed = true;
            if (serverSocket != null) {
                serverSocket.close();
            }
            if (lastConnectionThread != null) {
                lastConnectionThread.cleanup();
            }
        } catch (IOException e) {
        }
    }
}
