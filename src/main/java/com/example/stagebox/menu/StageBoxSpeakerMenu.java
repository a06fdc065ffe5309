package com.example.stagebox.menu;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Menu for the speaker block. It adds no item slots, and all of its state travels as 26 synced
 * integer slots that the getters below read.
 */
public class StageBoxSpeakerMenu extends AbstractContainerMenu {
    private final Level level;
    private final BlockPos blockPos;
    private final ContainerData data;

    public StageBoxSpeakerMenu(int containerId, Inventory inventory, FriendlyByteBuf extraData) {
        // On the client the position comes from the open buffer. The 26 slots start at zero until
        // the server's values arrive.
        this(containerId, inventory, inventory.f_35978_.m_9236_(), extraData.m_130135_(), new SimpleContainerData(StageBoxSpeakerBlockEntity.DATA_SLOT_COUNT));
    }

    public StageBoxSpeakerMenu(int containerId, Inventory inventory, StageBoxSpeakerBlockEntity blockEntity,
            ContainerData data) {
        this(containerId, inventory, blockEntity.m_58904_(), blockEntity.m_58899_(), data);
    }

    private StageBoxSpeakerMenu(int containerId, Inventory inventory, Level level, BlockPos blockPos,
            ContainerData data) {
        super(getMenuType(), containerId);
        this.level = level;
        this.blockPos = blockPos;
        this.data = data;

        // Both calls take the same data. DATA_SLOT_COUNT must equal the size of the data the server
        // passes in.
        m_38886_(data, StageBoxSpeakerBlockEntity.DATA_SLOT_COUNT);
        m_38884_(data);
    }

    private static MenuType<StageBoxSpeakerMenu> getMenuType() {
        return StageBox.STAGEBOX_SPEAKER_MENU.get();
    }

    @Override
    public boolean m_6875_(Player player) {
        // The check fails once blockPos no longer holds the speaker block.
        return m_38889_(ContainerLevelAccess.m_39289_(level, blockPos), player, StageBox.STAGEBOX_SPEAKER.get());
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // No item slots exist, so this always returns the empty stack.
        return ItemStack.f_41583_;
    }

    public boolean isActive() {
        return data.m_6413_(0) == 1;
    }

    public int getVolumePercent() {
        return data.m_6413_(1);
    }

    public int getPlaybackTicks() {
        return data.m_6413_(2);
    }

    public int getPlayingDurationTicks() {
        return data.m_6413_(3);
    }

    public boolean wantsPlayback() {
        return data.m_6413_(4) == 1;
    }

    public boolean isAutoPaused() {
        return data.m_6413_(5) == 1;
    }

    public int getPlaybackRevision() {
        return data.m_6413_(6);
    }

    public boolean hasStageLights() {
        return hasLaserLights() || hasDiscoBallLights();
    }

    public boolean hasLaserLights() {
        // Slot 7 is a bit set: 1 means laser lights are present and 2 means disco ball lights are.
        // A value of 3 means both.
        return (data.m_6413_(7) & 1) != 0;
    }

    public boolean hasDiscoBallLights() {
        return (data.m_6413_(7) & 2) != 0;
    }

    public boolean isLaserActive() {
        // Slot 8 packs the laser flags: 1 is active and 2 is synced.
        return (data.m_6413_(8) & 1) != 0;
    }

    public boolean isLaserSynced() {
        return (data.m_6413_(8) & 2) != 0;
    }

    public int getLaserSpeedPercent() {
        return data.m_6413_(9);
    }

    public int getLaserColorRgb() {
        // A slot reaches the client as a 16-bit short, so slot 10 gives the color's low 16 bits
        // and slot 24 the bits above them.
        return (data.m_6413_(10) & 0xFFFF) | data.m_6413_(24) << 16;
    }

    public int getLaserEffectMode() {
        return data.m_6413_(11);
    }

    public int getLaserBrightnessPercent() {
        return data.m_6413_(12);
    }

    public int getLaserBeamSizePercent() {
        return data.m_6413_(13);
    }

    public int getLaserBeamRangeBlocks() {
        // Beam ranges use slots 22 and 23, after both counts, so the laser and disco ball slots
        // are not contiguous. A new field takes slot 26 and needs DATA_SLOT_COUNT raised.
        return data.m_6413_(22);
    }

    public int getLaserCount() {
        return data.m_6413_(14);
    }

    public boolean isDiscoBallActive() {
        // Slot 15 packs the disco ball flags: 1 is active, 2 is synced and 4 is wide spread. For
        // example, 5 is active and wide but not synced.
        return (data.m_6413_(15) & 1) != 0;
    }

    public boolean isDiscoBallSynced() {
        return (data.m_6413_(15) & 2) != 0;
    }

    public boolean isDiscoBallWideSpread() {
        return (data.m_6413_(15) & 4) != 0;
    }

    public int getDiscoBallSpeedPercent() {
        return data.m_6413_(16);
    }

    public int getDiscoBallColorRgb() {
        // Low 16 bits in slot 17, the bits above them in slot 25.
        return (data.m_6413_(17) & 0xFFFF) | data.m_6413_(25) << 16;
    }

    public int getDiscoBallEffectMode() {
        return data.m_6413_(18);
    }

    public int getDiscoBallBrightnessPercent() {
        return data.m_6413_(19);
    }

    public int getDiscoBallBeamSizePercent() {
        return data.m_6413_(20);
    }

    public int getDiscoBallBeamRangeBlocks() {
        return data.m_6413_(23);
    }

    public int getDiscoBallCount() {
        return data.m_6413_(21);
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }
}
