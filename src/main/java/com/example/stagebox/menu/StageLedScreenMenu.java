/*
 * Holds the server-synced settings of an LED screen group for its settings screen, and decides
 * when that screen must close. The client builds it from an open buffer that carries the group's
 * root position and, optionally, the position of the block actually clicked. The server builds it
 * from a block entity whose position is stored as the root. Its getters read data slots 0 through
 * 6: color, mode, speed, brightness, text scale, power and speaker sync. The menu has no item
 * slots. Validity is checked again against both stored positions, so breaking or regrouping the
 * screens closes the menu.
 */
package com.example.stagebox.menu;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.StageLedScreenBlock;
import com.example.stagebox.block.entity.StageLedScreenBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class StageLedScreenMenu extends AbstractContainerMenu {
    private final Level level;
    private final BlockPos blockPos;
    private final BlockPos openedPos;
    private final ContainerData data;

    public StageLedScreenMenu(int containerId, Inventory inventory, FriendlyByteBuf extraData) {
        this(containerId, inventory, inventory.f_35978_.m_9236_(), readOpenData(extraData), new SimpleContainerData(StageLedScreenBlockEntity.DATA_SLOT_COUNT));
    }

    /**
     * Passes the block entity's own position as the opened position, so a menu opened this way
     * measures distance from the root.
     */
    public StageLedScreenMenu(int containerId, Inventory inventory, StageLedScreenBlockEntity blockEntity,
            ContainerData data) {
        this(containerId, inventory, blockEntity, data, blockEntity.m_58899_());
    }

    public StageLedScreenMenu(int containerId, Inventory inventory, StageLedScreenBlockEntity blockEntity,
            ContainerData data, BlockPos openedPos) {
        this(containerId, inventory, blockEntity.m_58904_(), blockEntity.m_58899_(), openedPos, data);
    }

    private StageLedScreenMenu(int containerId, Inventory inventory, Level level, MenuOpenData openData,
            ContainerData data) {
        this(containerId, inventory, level, openData.rootPos(), openData.openedPos(), data);
    }

    private StageLedScreenMenu(int containerId, Inventory inventory, Level level, BlockPos blockPos, BlockPos openedPos,
            ContainerData data) {
        super(getMenuType(), containerId);
        this.level = level;
        this.blockPos = blockPos;
        this.openedPos = openedPos;
        this.data = data;

        // Both calls take the same data, so DATA_SLOT_COUNT must equal the size of the data the
        // server passes in.
        m_38886_(data, StageLedScreenBlockEntity.DATA_SLOT_COUNT);
        m_38884_(data);
    }

    private static MenuType<StageLedScreenMenu> getMenuType() {
        return StageBox.STAGE_LED_SCREEN_MENU.get();
    }

    @Override
    public boolean m_6875_(Player player) {
        // Distance is measured to the centre of the clicked block, not the root, so a player near
        // the far end of a wide screen keeps the menu open. The 64.0 limit applies to a squared
        // distance, which means 8 blocks.
        if (player.m_20275_(openedPos.m_123341_() + 0.5, openedPos.m_123342_() + 0.5, openedPos.m_123343_() + 0.5) > 64.0D) {
            return false;
        }

        // Both blocks must still be LED screens with a facing, so a broken or replaced block
        // closes the menu.
        BlockState openedState = level.m_8055_(openedPos);
        if (!openedState.m_60713_(StageBox.STAGE_LED_SCREEN.get()) || !openedState.m_61138_(StageLedScreenBlock.FACING)) {
            return false;
        }

        BlockState rootState = level.m_8055_(blockPos);
        if (!rootState.m_60713_(StageBox.STAGE_LED_SCREEN.get()) || !rootState.m_61138_(StageLedScreenBlock.FACING)) {
            return false;
        }

        // Differing facings mean the two blocks can no longer be one group.
        if (openedState.m_61143_(StageLedScreenBlock.FACING) != rootState.m_61143_(StageLedScreenBlock.FACING)) {
            return false;
        }

        // The root is found again from the opened block. If blocks were added or removed so that
        // another position is now the group root, this no longer equals blockPos and the menu
        // closes.
        Direction facing = openedState.m_61143_(StageLedScreenBlock.FACING);
        return StageLedScreenBlock.findGroupRoot(level, openedPos, facing).equals(blockPos);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // With no item slots, shift-clicking moves nothing.
        return ItemStack.f_41583_;
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }

    public BlockPos getOpenedPos() {
        return openedPos;
    }

    public int getColorRgb() {
        return data.m_6413_(0);
    }

    public int getMode() {
        return data.m_6413_(1);
    }

    public int getSpeedPercent() {
        return data.m_6413_(2);
    }

    public int getBrightnessPercent() {
        return data.m_6413_(3);
    }

    public int getTextScalePercent() {
        return data.m_6413_(4);
    }

    /**
     * Any non-zero value counts as on.
     */
    public boolean isScreenOn() {
        return data.m_6413_(5) != 0;
    }

    public boolean isSyncWithSpeaker() {
        return data.m_6413_(6) != 0;
    }

    /**
     * A block position takes one long on the wire, so at least Long.BYTES remaining bytes mean a
     * second position was written. When only the root was sent, the opened position falls back to
     * it.
     */
    private static MenuOpenData readOpenData(FriendlyByteBuf extraData) {
        BlockPos rootPos = extraData.m_130135_();
        BlockPos openedPos = extraData.readableBytes() >= Long.BYTES ? extraData.m_130135_() : rootPos;
        return new MenuOpenData(rootPos, openedPos);
    }

    private record MenuOpenData(BlockPos rootPos, BlockPos openedPos) {
    }
}
