/*
 * Background thread that keeps a TCP connection to a configured host and feeds each received line
 * to the service's NMEA parser. The constructor starts the thread at once. run loops until running
 * is false, waiting five seconds after a failed connect and rebuilding the connection after any
 * exception. When a pincode is set in the preferences, the first read on each connection waits for
 * up to five characters from the server and answers with the pincode before parsing begins.
 */
package fr.alvatix.aviation;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public final class TcpClient extends Thread {
    public boolean connected;
    public BufferedReader reader;
    public PrintWriter writer;
    public final String host;
    public Socket socket;
    public final int port;
    public final SdvfrService service;
    public boolean running;

    public TcpClient(String str, int i, SdvfrService sdvfrService) {
        this.host = str;
        this.port = i;
        this.service = sdvfrService;
        this.running = true;
        start();
    }

    public final boolean connect() {
        int port = this.port;
        String host = this.host;
        // Once running is false, no new socket is opened.
        if (this.running) {
            try {
                Log.d("TcpClient", "Trying to connect...");
                this.socket = new Socket(host, port);
                this.reader = new BufferedReader(new InputStreamReader(this.socket.getInputStream()));
                // Auto-flush applies only to println, so the pincode write below flushes by hand.
                this.writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(this.socket.getOutputStream())), true);
                this.connected = true;
                Log.d("TcpClient", "Running on " + host + ":" + port);
                return true;
            } catch (Exception e) {
                this.connected = false;
                Log.e("TcpClient", "Unable to connect: " + e.getMessage());
                return false;
            }
        }
        return false;
    }

    @Override
    public final void run() {
        do {
            try {
                boolean pincodeRequired;
                // The pincode setting is read again on each connection attempt, so a changed
                // pincode takes effect on the next connection.
                if (AppSettings.getInstance().prefs.getString("EXTERNAL_SOURCE_TCP_PINCODE", "").trim().isEmpty()) {
                    pincodeRequired = false;
                } else {
                    pincodeRequired = true;
                }
                if (!connect()) {
                    // After the pause the inner loop is skipped because connected is false, and
                    // the outer loop tries again.
                    Thread.sleep(5000);
                }
                while (this.running && this.connected) {
                    if (pincodeRequired) {
                        // Wait for the server prompt, then answer with the pincode
                        char[] cArr = new char[5];
                        // The content the server sends is not checked; any non-zero count triggers
                        // the reply.
                        if (this.reader.read(cArr, 0, 5) != 0) {
                            Log.d("TcpClient", String.valueOf(cArr));
                            Log.d("TcpClient", "Write pincode");
                            this.writer.write(AppSettings.getInstance().prefs.getString("EXTERNAL_SOURCE_TCP_PINCODE", "").trim());
                            this.writer.flush();
                            pincodeRequired = false;
                        }
                    } else {
                        this.service.parseNmea(this.reader.readLine());
                    }
                }
                Log.d("TcpClient", "End of inner loop");
            } catch (Exception e) {
                // Clearing connected and closing the socket leaves the next outer pass to
                // reconnect from scratch.
                this.connected = false;
                if (this.socket != null) {
                    try {
                        this.socket.close();
                    } catch (Exception closeError) {
                        Log.w("TcpClient", "Unable to close socket: " + closeError.getMessage());
                    }
                }
                Log.w("TcpClient", "Exception while running: " + e.getMessage());
            }
            Log.d("TcpClient", "End of outer loop");
        } while (this.running);
        Log.d("TcpClient", "End of thread");
    }
}
