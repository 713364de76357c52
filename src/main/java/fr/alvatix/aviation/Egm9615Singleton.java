/*
 * Lazily creates one shared object that holds data and a ready flag. The first getInstance call
 * creates it with ready false and starts a CheckTask thread, passing 2 and the new object.
 */
package fr.alvatix.aviation;

import android.util.Log;

import java.io.Serializable;

public final class Egm9615Singleton {

    /**
     * Declared volatile so that a thread reading instance without the lock sees the object another
     * thread stored.
     */
    public static volatile Egm9615Singleton instance = null;

    public Serializable data;
    public boolean ready;

    public static Egm9615Singleton getInstance() {
        if (instance == null) {
            Egm9615Singleton singleton;
            synchronized (Egm9615Singleton.class) {
                // Second check under the lock: a caller that waited for the lock returns the
                // object the first caller already made.
                if (instance != null) return instance;

                Log.d("EGM9615", "=====> Recreate EGM9615 singleton object !");

                singleton = new Egm9615Singleton();
                singleton.ready = false;
                (new Thread(new CheckTask(2, singleton))).start();
            }
            instance = singleton;
        }
        return instance;
    }
}
