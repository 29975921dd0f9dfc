/*
 * Contract for adding, removing and checking observers and for posting an event, where post
 * reports whether delivery was queued.
 */
package tech.velreto.tpdirect.utils.eventbus;

import androidx.annotation.NonNull;

import tech.velreto.tpdirect.model.IEventObserverable;

public interface ITappayEventBus {
    boolean isRegistered(@NonNull IEventObserverable observable);

    void register(@NonNull IEventObserverable observable);

    void unregister(@NonNull IEventObserverable observable);

    boolean post(@NonNull Object event);
}
