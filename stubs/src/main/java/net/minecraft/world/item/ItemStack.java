// Stand-in for Minecraft: ItemStack, a count of one item.
package net.minecraft.world.item;

public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);
    private final Item item;
    private final int count;

    public ItemStack(ItemLike item) {
        this(item == null ? null : item.asItem(), 1);
    }

    private ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /** getItem */
    public Item m_41720_() {
        return item;
    }

    public int getCount() {
        return count;
    }

    public boolean isEmpty() {
        // Unlike Minecraft, an air item is not counted as empty here.
        return item == null || count <= 0;
    }

    @Override
    public String toString() {
        return count + " " + item;
    }
}
