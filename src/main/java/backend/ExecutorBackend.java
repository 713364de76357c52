/*
 * Bundles the executor, scheduler, guard, event store and time source a backend needs into one
 * holder; each field is set once in the constructor and exposed directly.
 */
package backend;

import runtime.BackendRuntime;

import scheduling.Scheduler;

import sync.Guard;

import time.TimeSource;

import store.EventStore;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public final class ExecutorBackend implements Backend {
    /**
     * Named after BackendRuntime rather than this class, so its records go through that logger's
     * level and handlers.
     */
    public static final Logger LOG = Logger.getLogger(BackendRuntime.class.getName());
    public final Executor executor;
    public final Scheduler scheduler;
    public final Guard guard;
    public final EventStore eventStore;
    public final TimeSource timeSource;

    public ExecutorBackend(Executor executor, Scheduler scheduler, Guard guard, EventStore eventStore, TimeSource timeSource) {
        this.executor = executor;
        this.scheduler = scheduler;
        this.guard = guard;
        this.eventStore = eventStore;
        this.timeSource = timeSource;
    }
}
