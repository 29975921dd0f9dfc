/*
 * Delivers posted events to registered observers on one background thread, through a single shared
 * instance. getDefault creates that instance lazily with double-checked locking. Observers live in
 * a concurrent queue, so delivery can walk it while register or unregister change it. post queues
 * a delivery task when any observer is registered. destructSelf empties the queue, stops the
 * thread and clears the instance, so a later getDefault builds a new bus.
 */
package tech.velreto.tpdirect.utils.eventbus;

import androidx.annotation.NonNull;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tech.velreto.tpdirect.model.IEventObserverable;

public class EventBus implements ITappayEventBus {
    private final ConcurrentLinkedQueue<IEventObserverable> observers = new ConcurrentLinkedQueue<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static volatile EventBus instance;

    private EventBus() {
    }

    public static EventBus getDefault() {
        // Reading the volatile field once into a local means the common case, where the bus
        // already exists, costs a single volatile read.
        EventBus localInstance = instance;
        if (localInstance == null) {
            synchronized (EventBus.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new EventBus();
                }
            }
        }
        return localInstance;
    }

    @Override
    public boolean isRegistered(@NonNull IEventObserverable observable) {
        return this.observers.contains(observable);
    }

    @Override
    public synchronized void register(@NonNull IEventObserverable observable) {
        // An observer added twice is stored twice, so it receives each event twice and one
        // unregister removes one copy.
        this.observers.add(observable);
    }

    @Override
    public synchronized void unregister(@NonNull IEventObserverable observable) {
        this.observers.remove(observable);
    }

    @Override
    public synchronized boolean post(@NonNull Object event) {
        if (this.observers.isEmpty()) {
            return false;
        } else {
            EventDeliveryTask task = new EventDeliveryTask(event);
            // One worker thread runs tasks in post order, and post returns before any observer has
            // run.
            this.executor.execute(task);
            return true;
        }
    }

    private class EventDeliveryTask implements Runnable {
        private final Object event;

        public EventDeliveryTask(Object event) {
            this.event = event;
        }

        // Delivers the event to every observer registered on the bus that posted it.
        @Override
        public void run() {
            // This iterator does not fail when the queue changes, but an observer added or removed
            // during delivery may or may not get this event.
            Iterator<IEventObserverable> iterator = observers.iterator();

            while (iterator.hasNext()) {
                IEventObserverable subscriber = iterator.next();
                subscriber.handleEvent(this.event);
            }

        }
    }

    public void destructSelf() {
        while (this.observers.size() > 0) {
            this.observers.remove();
        }
        this.executor.shutdownNow();
        instance = null;
    }
}
