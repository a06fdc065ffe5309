// Stand-in for Minecraft: Registry, here only the type that registry keys name.
package net.minecraft.core;

public interface Registry<T> {
}
