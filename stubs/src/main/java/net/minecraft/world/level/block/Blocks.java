// Stand-in for Minecraft: Blocks, the two vanilla blocks a stand-in world needs: air and stone.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = new AirBlock(BlockBehaviour.Properties.m_284310_().replaceable().noCollission().m_60955_());
    public static final Block STONE = new Block(BlockBehaviour.Properties.m_284310_().m_60913_(1.5F, 6.0F));

    private Blocks() {
    }
}
