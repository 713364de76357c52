/*
 * Runs one of four background jobs on its own thread, chosen by taskType when the object is built.
 * Job 0 listens for simulator position datagrams on UDP port 49002 and passes each one as text to
 * the service's parseXgps. Jobs 1 and 2 run a synchronization or a data refresh, then post a
 * CheckTask to the owner Handler so the follow-up runs on that handler's thread. Any other type
 * drains a reference queue and forwards each dequeued reference to a Handler. The first
 * constructor selects job 0, the second selects the queue job as a daemon thread, and the third
 * takes the type directly.
 */
package fr.alvatix.aviation;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.ReferenceQueue;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public final class BackgroundWorker extends Thread {
    /**
     * Holds the service, the reference queue or the Handler, depending on taskType; run casts it
     * to the type its branch expects.
     */
    public final Object owner;
    /**
     * Not final because job 0 replaces it with the socket it opens, so that the finally block can
     * close that socket.
     */
    public Object resource;
    public final int taskType;

    public BackgroundWorker(SdvfrService sdvfrService) {
        super();
        this.taskType = 0;
        this.owner = sdvfrService;
    }

    public BackgroundWorker(ReferenceQueue referenceQueue, Handler handler) {
        super();
        this.taskType = 3;
        this.owner = referenceQueue;
        this.resource = handler;
        setDaemon(true);
        setName("Picasso-refQueue");
    }

    /**
     * For type 1 run expects obj to be a MeteoFranceActivity, and for type 2 a SyncClickListener.
     */
    public BackgroundWorker(Object obj, Handler handler, int i) {
        super();
        this.taskType = i;
        this.resource = obj;
        this.owner = handler;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0:
                // Receives simulator position datagrams and forwards them to the service.
                try {
                    // Datagrams longer than 1024 bytes are cut to the buffer size by the packet.
                    byte[] bArr = new byte[1024];
                    this.resource = new DatagramSocket(49002);
                    DatagramPacket datagramPacket = new DatagramPacket(bArr, 1024);
                    Log.d("LocationSimulator", "Started!");
                    try {
                        Log.d("LocationSimulator", "Running!");
                        do {
                            // receive shrinks the packet length to the size of the last datagram,
                            // so without this reset each later datagram would be cut to the
                            // previous one's length.
                            datagramPacket.setLength(1024);
                            ((DatagramSocket) this.resource).receive(datagramPacket);
                            // Decoded with the platform default charset, using only the bytes
                            // actually received.
                            String toto = new String(datagramPacket.getData(), 0, datagramPacket.getLength());
                            ((SdvfrService) this.owner).parseXgps(toto);
                            // The loop only ends through an exception, such as the socket being
                            // closed; the exception is logged and the finally block closes the
                            // socket.
                            continue;
                        } while (true);
                    } catch (Exception e) {
                        Log.w("LocationSimulator", "Error while simulator datagram socket loop = " + e.getMessage());
                        return;
                    } finally {
                        if (this.resource != null) {
                            ((DatagramSocket) this.resource).close();
                        }
                    }
                } catch (SocketException e) {
                    // Reached when the port cannot be opened, for example because it is already
                    // bound, so no receive loop runs.
                    Log.e("LocationSimulator", "Unable to start simulator datagram socket = " + e.getMessage());
                    return;
                }
            case 1:
                setName("SynchroMF");
                ((MeteoFranceActivity) this.resource).dataStore.synchronize();
                CheckTask syncDone = new CheckTask(21, this);
                ((Handler) this.owner).post(syncDone);
                return;
            case 2:
                setName("AProposTask");
                // The shared busy flag stops a second refresh from starting while one runs; when
                // it is already set, the refresh is skipped but completion is still posted.
                if (!AppState.getInstance().busy) {
                    AppState.getInstance().busy = true;
                    AppState.getInstance().refreshData(((SyncClickListener) this.resource).activity.getApplicationContext(), 8, true);
                    AppState.getInstance().busy = false;
                }
                CheckTask fetchDone = new CheckTask(24, this);
                ((Handler) this.owner).post(fetchDone);
                return;
            default:
                Handler handler = (Handler) this.resource;
                // Priority 10 is the platform's background level, so this loop yields to
                // foreground work.
                android.os.Process.setThreadPriority(10);
                try {
                    while (true) {
                        // Waits at most one second; on timeout it returns null, and the obtained
                        // message is recycled instead of sent.
                        java.lang.ref.Reference result = ((ReferenceQueue) this.owner).remove(1000);
                        Message handlerObj = handler.obtainMessage();
                        if (result != null) {
                            // what = 3 is how the receiving handler tells these messages apart.
                            handlerObj.what = 3;
                            handlerObj.obj = result;
                            handler.sendMessage(handlerObj);
                        } else {
                            handlerObj.recycle();
                        }
                    }
                } catch (InterruptedException e) {
                    // Interruption ends the cleanup loop.
                } catch (Exception e) {
                    // Any other failure is rethrown on the handler's thread as a RuntimeException,
                    // so it surfaces there rather than silently ending this thread.
                    handler.post(() -> {
                        throw new RuntimeException(e);
                    });
                }
        }
    }
}
