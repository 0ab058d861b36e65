/*
 * Keeps one decay-data server process per JVM in static fields and routes the JVM's HTTP through
 * it by setting the http.proxy properties. Tests call up() before building an activity and
 * fetched() after it.
 */
package cn.dalrivik.nuclear.decayapp;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Starts the stand-in decay-data server (stubs/DecayServer.java) once and points the JVM's HTTP
 * proxy at it, so the app's own URLs reach it.
 */
final class StandIn {
    private static Process server;
    private static int port;

    static void up() throws Exception {
        // The process starts only once; later calls just reset the proxy, which a test may have
        // pointed elsewhere.
        if (server == null) {
            port = freePort();
            server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "stubs/DecayServer.java", String.valueOf(port)).inheritIO().start();
            // The shutdown hook destroys the child process when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            // Polls every 100 ms until the server accepts a connection; the 301st failed try
            // rethrows, after about 30 seconds.
            for (int tries = 0; ; tries++) {
                try (Socket socket = new Socket("127.0.0.1", port)) {
                    break;
                } catch (IOException e) {
                    if (tries == 300) throw e;
                    Thread.sleep(100);
                }
            }
        }
        proxy(port);
    }

    static void proxy(int proxyPort) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxyPort));
    }

    static int freePort() throws IOException {
        // Port 0 asks the system for a free port; the socket closes on return, so the port is
        // bound later by whoever uses it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Runs what the main thread has pending (a dialog's button click among it), waits until the
     * library fetches started so far have ended, then runs what they posted.
     */
    static void fetched() throws Exception {
        shadowOf(getMainLooper()).idle();
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this empty task finishes only
        // after every AsyncTask queued before it; get waits at most 20 seconds.
        FutureTask<Void> after = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        after.get(20, TimeUnit.SECONDS);
        shadowOf(getMainLooper()).idle();
    }
}
