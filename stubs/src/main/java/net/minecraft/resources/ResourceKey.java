// Stand-in for Minecraft: ResourceKey, an id inside a registry; equal keys are one object, so == works.
package net.minecraft.resources;

import java.util.HashMap;
import java.util.Map;

public final class ResourceKey<T> {
    private static final Map<String, ResourceKey<?>> KEYS = new HashMap<>();
    private final ResourceLocation registryName;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registryName, ResourceLocation location) {
        this.registryName = registryName;
        this.location = location;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> ResourceKey<T> create(ResourceLocation registryName, ResourceLocation location) {
        // Keys are held strongly here, so they are never dropped; the game keeps them in a map
        // with weak values.
        return (ResourceKey<T>) KEYS.computeIfAbsent(registryName + " / " + location, ignored -> new ResourceKey<>(registryName, location));
    }

    public ResourceLocation location() {
        return location;
    }

    public ResourceLocation registry() {
        return registryName;
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registryName + " / " + location + "]";
    }
}
