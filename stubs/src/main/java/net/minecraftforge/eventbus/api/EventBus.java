// Stand-in for Forge: EventBus, delivers a posted event to each listener whose parameter type it is.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class EventBus implements IEventBus {
    private final List<Consumer<Event>> listeners = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        Consumer<Event> untyped = (Consumer<Event>) listener;
        listeners.add(event -> deliverIfAccepted(untyped, event));
    }

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        for (Method method : type.getDeclaredMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(method.getModifiers()) != isClass) {
                continue;
            }
            Class<?>[] parameters = method.getParameterTypes();
            if (parameters.length != 1 || !Event.class.isAssignableFrom(parameters[0])) {
                throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent but does not take one Event");
            }
            method.setAccessible(true);
            Object receiver = isClass ? null : target;
            listeners.add(event -> {
                if (parameters[0].isInstance(event)) {
                    invoke(method, receiver, event);
                }
            });
        }
    }

    @Override
    public boolean post(Event event) {
        // Runs listeners in registration order; Forge sorts them by EventPriority first.
        for (Consumer<Event> listener : List.copyOf(listeners)) {
            listener.accept(event);
        }
        // Always false, as nothing here can be canceled; Forge returns whether the event was
        // canceled.
        return false;
    }

    private static void invoke(Method method, Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException(exception);
        } catch (InvocationTargetException exception) {
            if (exception.getCause() instanceof RuntimeException runtime) {
                throw runtime;
            }
            throw new IllegalStateException(exception.getCause());
        }
    }

    // A lambda's parameter type cannot be read, so the event is offered and a failed cast at the
    // lambda's own entry (a hidden frame, directly under this method) means the listener takes another type.
    private static void deliverIfAccepted(Consumer<Event> listener, Event event) {
        try {
            listener.accept(event);
        } catch (ClassCastException exception) {
            StackTraceElement[] trace = exception.getStackTrace();
            if (trace.length == 0 || !trace[0].getClassName().equals(EventBus.class.getName())) {
                throw exception;
            }
        }
    }
}
