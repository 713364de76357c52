/*
 * Receives GDL90 datagrams on one UDP port in its own thread, which the constructor starts, and
 * copies each payload into the byte buffer of the service's FrameDecoder before asking that
 * decoder to decode frames. The socket is opened lazily inside the loop; on any exception it is
 * closed and cleared, and after a 5 s pause the next pass opens it again, so a failing port keeps
 * being retried while running stays true. The append and decodeFrames run while holding the
 * decoder's monitor, so other code touching buffer, length and frameStart has to lock the same
 * object.
 */
package fr.alvatix.aviation;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * Listens on the UDP port for GDL90 datagrams and appends their bytes to the service's
 * FrameDecoder buffer, which then decodes the complete frames. Starts itself.
 */
public final class UdpClient extends Thread {
    public final int port;
    public final SdvfrService service;
    public DatagramSocket socket;
    /**
     * Loop condition: once it is false the thread ends after the current receive or pause returns.
     */
    public boolean running;
    /**
     * True only between a successful open of the socket and the next exception.
     */
    public boolean listening;

    public UdpClient(int port, SdvfrService service) {
        this.port = port;
        this.service = service;
        this.running = true;
        // All fields are assigned before start(), so run() sees port and service set.
        start();
    }

    @Override
    public final void run() {
        // One 4096-byte packet buffer is reused for every datagram; a longer datagram is cut to
        // 4096 bytes by DatagramPacket.
        byte[] data = new byte[4096];
        DatagramPacket packet = new DatagramPacket(data, data.length);
        while (this.running) {
            try {
                DatagramSocket current = this.socket;
                if (current == null) {
                    current = new DatagramSocket(this.port);
                    this.socket = current;
                    // A stop that came while the socket was being opened must still close it.
                    if (!this.running) {
                        current.close();
                        break;
                    }
                    this.listening = true;
                    Log.d("UdpClient", "Listening on port " + this.port);
                }
                // receive() shrinks the packet length to the size of the last datagram; without
                // this reset a 100-byte datagram would cap every later receive at 100 bytes.
                packet.setLength(data.length);
                current.receive(packet);
                FrameDecoder decoder = this.service.dataHandler;
                // With no decoder yet the datagram is dropped but the socket stays open.
                if (decoder == null) {
                    continue;
                }
                synchronized (decoder) {
                    byte[] buffer = (byte[]) decoder.buffer;
                    // Only what fits is appended: with a 1024-byte buffer holding 1000 bytes, a
                    // 60-byte datagram gives count 24 and its last 36 bytes are lost.
                    int count = Math.min(packet.getLength(), buffer.length - decoder.length);
                    // A full buffer with no complete frame is dropped so the stream can resync.
                    if (count <= 0) {
                        decoder.length = 0;
                        decoder.frameStart = -1;
                        buffer = (byte[]) decoder.buffer;
                        count = Math.min(packet.getLength(), buffer.length);
                    }
                    System.arraycopy(packet.getData(), 0, buffer, decoder.length, count);
                    decoder.length += count;
                    decoder.decodeFrames();
                }
            } catch (Exception e) {
                Log.w("UdpClient", "Exception while running: " + e.getMessage());
                this.listening = false;
                DatagramSocket current = this.socket;
                this.socket = null;
                if (current != null) {
                    current.close();
                }
                // The 5 s pause is skipped once stopped; an interrupt during it ends the thread at
                // once.
                if (this.running) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException ignored) {
                        return;
                    }
                }
            }
        }
        Log.d("UdpClient", "End of thread");
    }
}
