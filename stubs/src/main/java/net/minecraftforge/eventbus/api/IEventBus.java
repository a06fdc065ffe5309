// Stand-in for Forge: IEventBus.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** A listener for the event type its parameter names. */
    <T extends Event> void addListener(Consumer<T> listener);

    /** An object's @SubscribeEvent instance methods, or a class's static ones. */
    void register(Object target);

    boolean post(Event event);
}
