// Stand-in for Minecraft: NarratableEntry, a screen element the narrator could read (marker only here).
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
