/*
 * Stand-in for the app's servers (not part of the app): a TCP listener that serves each client
 * on its own thread.
 */
package happyserver;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

abstract class TcpServer implements Runnable {
    final Data data;
    final ServerSocket server;
    private final Thread acceptor;

    TcpServer(Data data, int port) throws IOException {
        this.data = data;
        this.server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new java.net.InetSocketAddress(port));
        acceptor = new Thread(this, getClass().getSimpleName() + ":" + port);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    abstract void serve(Socket s) throws IOException;

    void closed(Socket s) {
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> {
                    try (s) {
                        serve(s);
                    } catch (IOException e) {
                        // the client went away
                    } finally {
                        closed(s);
                    }
                });
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Returns once the port is free: the socket stays open until the thread blocked in accept wakes. */
    void stop() throws IOException {
        server.close();
        try {
            acceptor.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
