/*
 * Stand-in for the external traffic/position devices (ADS-B/FLARM boxes, a flight simulator): not a real
 * device, which can't be had here. It sends what a user gives it, from a file, on this machine:
 *   tcp PORT FILE [PINCODE]   serves the file's lines (NMEA/FLARM: $GPRMC, $GPGGA, $PFLAA ...) to each
 *                             client over TCP; with a pincode it first sends a 5-character prompt and
 *                             drops a client whose answer differs
 *   gdl90 HOST PORT FILE      sends each line of the file (a GDL90 message in hex: id then body) as one
 *                             UDP datagram, framed as GDL90 wants (CRC-16, byte stuffing, 0x7E flags)
 *   xgps HOST PORT FILE       sends each line of the file (simulator "XGPS..." lines) as one UDP datagram
 * Options after the arguments: --interval MS between lines (default 1000).
 * The app reaches it through its settings (EXTERNAL_SOURCE_TCP_IP / port), pointed at 127.0.0.1.
 */
package device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public final class DeviceStandIn {

    public static final String PROMPT = "PIN? ";

    private DeviceStandIn() {
    }

    public static void main(String[] args) throws Exception {
        long interval = 1000;
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--interval")) interval = Long.parseLong(args[i + 1]);
        }
        switch (args[0]) {
            case "tcp":
                serveTcp(new ServerSocket(Integer.parseInt(args[1])), read(args[2]),
                        args.length > 3 && !args[3].startsWith("--") ? args[3] : null, interval).join();
                break;
            case "gdl90":
                for (String line : read(args[3])) {
                    sendUdp(args[1], Integer.parseInt(args[2]), frame(hex(line)));
                    Thread.sleep(interval);
                }
                break;
            case "xgps":
                for (String line : read(args[3])) {
                    sendUdp(args[1], Integer.parseInt(args[2]), line.getBytes(StandardCharsets.US_ASCII));
                    Thread.sleep(interval);
                }
                break;
            default:
                System.err.println("usage: tcp PORT FILE [PINCODE] | gdl90 HOST PORT FILE | xgps HOST PORT FILE [--interval MS]");
        }
    }

    private static List<String> read(String file) throws IOException {
        return Files.readAllLines(Paths.get(file), StandardCharsets.US_ASCII);
    }

    /**
     * Serves the lines to every client that connects (each in turn), one line every interval ms,
     * after the pincode exchange when a pincode is given. Returns the serving thread.
     */
    public static Thread serveTcp(final ServerSocket server, final List<String> lines, final String pincode, final long interval) {
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket client = server.accept()) {
                    if (pincode != null) {
                        OutputStream out = client.getOutputStream();
                        out.write(PROMPT.getBytes(StandardCharsets.US_ASCII));
                        out.flush();
                        InputStream in = client.getInputStream();
                        byte[] answer = new byte[64];
                        int n = in.read(answer);
                        if (n <= 0 || !new String(answer, 0, n, StandardCharsets.US_ASCII).trim().equals(pincode)) continue;
                    }
                    PrintWriter writer = new PrintWriter(client.getOutputStream(), true);
                    for (String line : lines) {
                        writer.print(line + "\r\n");
                        writer.flush();
                        Thread.sleep(interval);
                    }
                } catch (IOException | InterruptedException e) {
                    if (server.isClosed()) return;
                }
            }
        }, "device-tcp");
        t.setDaemon(true);
        t.start();
        return t;
    }

    /** One GDL90 frame: flag, the message and its CRC (low byte first) with 0x7D/0x7E escaped, flag. */
    public static byte[] frame(byte[] message) {
        int crc = 0;
        for (byte b : message) {
            crc = (CRC[(crc >> 8) & 0xff] ^ (crc << 8) ^ (b & 0xff)) & 0xffff;
        }
        byte[] raw = new byte[message.length + 2];
        System.arraycopy(message, 0, raw, 0, message.length);
        raw[message.length] = (byte) (crc & 0xff);
        raw[message.length + 1] = (byte) (crc >> 8);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.write(0x7e);
        for (byte b : raw) {
            if (b == 0x7d || b == 0x7e) {
                out.write(0x7d);
                out.write(b ^ 0x20);
            } else {
                out.write(b);
            }
        }
        out.write(0x7e);
        return out.toByteArray();
    }

    private static final int[] CRC = new int[256];

    static {
        for (int i = 0; i < 256; i++) {
            int crc = i << 8;
            for (int bit = 0; bit < 8; bit++) crc = (crc << 1) ^ ((crc & 0x8000) != 0 ? 0x1021 : 0);
            CRC[i] = crc & 0xffff;
        }
    }

    public static byte[] hex(String line) {
        String s = line.replaceAll("\\s", "");
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    public static void sendUdp(String host, int port, byte[] datagram) throws IOException {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(datagram, datagram.length, InetAddress.getByName(host), port));
        }
    }
}
