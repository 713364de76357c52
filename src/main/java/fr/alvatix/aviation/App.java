package fr.alvatix.aviation;

import android.app.Application;
import android.content.Context;

/**
 * The application object (declared in the manifest). Keeps the one instance and its context
 * for the singletons and helpers that have no Context of their own.
 */
public class App extends Application {

    public static App instance;
    public static App context;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = this;
    }
}
