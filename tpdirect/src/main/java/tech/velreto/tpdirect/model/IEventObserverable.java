package tech.velreto.tpdirect.model;

/**
 * An observer registered on the SDK's event bus; each posted event is handed to it.
 */
public interface IEventObserverable {

    void handleEvent(Object event);
}
