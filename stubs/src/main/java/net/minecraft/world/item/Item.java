// Stand-in for Minecraft: Item.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {
    private static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    public Item(Properties properties) {
    }

    /** The block item that places a block, or null. */
    public static Item byBlock(Block block) {
        // Gives null here for a block without an item; Minecraft gives air.
        return BY_BLOCK.get(block);
    }

    protected static void registerBlockItem(Block block, Item item) {
        BY_BLOCK.put(block, item);
    }

    /** getDefaultInstance */
    public ItemStack m_7968_() {
        return new ItemStack(this);
    }

    @Override
    public Item asItem() {
        return this;
    }

    @Override
    public String toString() {
        Object key = ForgeRegistries.ITEMS.getKey(this);
        return key == null ? getClass().getSimpleName() : key.toString();
    }

    public static class Properties {
    }
}
