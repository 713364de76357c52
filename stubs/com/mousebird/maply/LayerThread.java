/* Stand-in for the WhirlyGlobe-Maply renderer (not served): not the real library; the controller's working thread, which runs the tasks given to it in order. */
package com.mousebird.maply;

import android.os.Handler;
import android.os.HandlerThread;

public class LayerThread extends HandlerThread {
    private Handler handler;

    LayerThread(String name) {
        super(name);
        start();
        handler = new Handler(getLooper());
    }

    public void addTask(Runnable run) {
        handler.post(run);
    }
}
