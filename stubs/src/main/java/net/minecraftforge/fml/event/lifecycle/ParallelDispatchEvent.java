// Stand-in for Forge: ParallelDispatchEvent, a setup event whose enqueued work runs after its handlers.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraftforge.eventbus.api.Event;

public class ParallelDispatchEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable runnable) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        work.add(() -> {
            runnable.run();
            done.complete(null);
        });
        return done;
    }

    public <T> CompletableFuture<T> enqueueWork(Supplier<T> supplier) {
        CompletableFuture<T> done = new CompletableFuture<>();
        work.add(() -> done.complete(supplier.get()));
        return done;
    }

    public void runEnqueuedWork() {
        // A throwing task leaves its future pending and skips later ones; Forge completes it
        // exceptionally.
        work.forEach(Runnable::run);
        work.clear();
    }
}
