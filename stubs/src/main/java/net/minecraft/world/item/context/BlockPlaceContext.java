// Stand-in for Minecraft: BlockPlaceContext, where and how a player places a block.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext {
    private final Level level;
    private final Player player;
    private final ItemStack itemInHand;
    private final BlockHitResult hitResult;
    private final BlockPos clickedPos;
    private final boolean replaceClicked;

    /**
     * The hand argument is dropped here; Minecraft's context stores it and returns it from
     * getHand.
     */
    public BlockPlaceContext(Level level, Player player, InteractionHand hand, ItemStack itemInHand, BlockHitResult hitResult) {
        this.level = level;
        this.player = player;
        this.itemInHand = itemInHand;
        this.hitResult = hitResult;
        this.replaceClicked = level.m_8055_(hitResult.getBlockPos()).m_60629_(this);
        this.clickedPos = replaceClicked ? hitResult.getBlockPos() : hitResult.getBlockPos().m_121945_(hitResult.getDirection());
    }

    public boolean canPlace() {
        return replaceClicked || level.m_8055_(clickedPos).m_60629_(this);
    }

    /** getHorizontalDirection: the way the player looks */
    public Direction m_8125_() {
        return player == null ? Direction.NORTH : player.getDirection();
    }

    /** getClickedPos */
    public BlockPos m_8083_() {
        return clickedPos;
    }

    /** getLevel */
    public Level m_43725_() {
        return level;
    }

    /** getClickedFace */
    public Direction m_43719_() {
        return hitResult.getDirection();
    }

    public Player getPlayer() {
        return player;
    }

    public ItemStack getItemInHand() {
        return itemInHand;
    }
}
