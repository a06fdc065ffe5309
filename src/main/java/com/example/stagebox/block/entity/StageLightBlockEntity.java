/*
 * Holds the settings of one stage light (on/off, speaker sync, speed, brightness, beam size and
 * range, color, effect mode, disco spread, controlling position) plus a static registry of loaded
 * light instances. Most setters record the controller position, clamp the value with the private
 * helpers and call syncState only when the stored value changes. The active flag always goes
 * through setActiveInternal, which also rewrites the block's ACTIVE state property when f_46443_
 * is false. handleNetworkChanged walks getLoadedLights for a level and reconciles each
 * speaker-synced light with the speaker at its controller position.
 */
package com.example.stagebox.block.entity;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.StageLightBlock;
import com.example.stagebox.light.StageLightType;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

public class StageLightBlockEntity extends BlockEntity {
    public static final int MIN_SPEED = 1;
    public static final int MAX_SPEED = 100;
    public static final int DEFAULT_SPEED = 50;
    public static final int DEFAULT_BRIGHTNESS = 100;
    public static final int DEFAULT_BEAM_SIZE = 65;
    public static final int MIN_BEAM_RANGE_BLOCKS = 32;
    public static final int DEFAULT_BEAM_RANGE_BLOCKS = 128;
    public static final int MAX_BEAM_RANGE_BLOCKS = 256;
    /**
     * getDefaultColor gives DISCO_BALL lights DEFAULT_DISCO_COLOR and every other type this color,
     * including the LASER fallback used for states whose block is not a StageLightBlock.
     */
    public static final int DEFAULT_LASER_COLOR = 0x32F6FF;
    public static final int DEFAULT_DISCO_COLOR = 0xFFFFFF;
    // Special color values outside the 24-bit RGB range
    public static final int RAINBOW_COLOR = 0x1000000;
    /**
     * clampColor lets this and RAINBOW_COLOR through unmasked; any other value keeps only its low
     * 24 bits, so 0x1000002 becomes 0x000002.
     */
    public static final int CYCLE_COLOR = 0x1000001;
    /**
     * clampEffectMode bounds modes to 0..EFFECT_MODE_COUNT - 1, that is 0..2.
     */
    public static final int EFFECT_MODE_COUNT = 3;

    /**
     * Weak keys mean an entry never removed does not keep its entity reachable; the synchronized
     * wrapper requires callers to hold its lock while iterating, which getLoadedLights does.
     */
    private static final Set<StageLightBlockEntity> LOADED_LIGHTS =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private boolean active;
    private boolean syncWithSpeaker;
    private int speedPercent = DEFAULT_SPEED;
    private int brightnessPercent = DEFAULT_BRIGHTNESS;
    private int beamSizePercent = DEFAULT_BEAM_SIZE;
    private int beamRangeBlocks = DEFAULT_BEAM_RANGE_BLOCKS;
    /**
     * Either a 24-bit RGB value or one of the two special color values; the constructor seeds it
     * from the block's light type.
     */
    private int colorRgb;
    private int effectMode;
    private boolean discoWideSpread;
    /**
     * Last controller that called any setter; applySpeakerSync obeys only a controller equal to
     * this. Null until a setter runs or a saved position is loaded.
     */
    @Nullable
    private BlockPos syncControllerPos;

    public StageLightBlockEntity(BlockPos pos, BlockState state) {
        super(StageBox.STAGE_LIGHT_BLOCK_ENTITY.get(), pos, state);
        // A state without the ACTIVE property starts inactive; otherwise the light mirrors the
        // property.
        this.active = state.m_61138_(StageLightBlock.ACTIVE) && state.m_61143_(StageLightBlock.ACTIVE);
        this.colorRgb = getDefaultColor(getLightTypeFromState(state));
    }

    @Override
    public AABB getRenderBoundingBox() {
        // 384 is larger than MAX_BEAM_RANGE_BLOCKS (256), so the box exceeds the longest beam
        // range a light can be set to.
        return new AABB(this.f_58858_).m_82400_(384.0);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Stays in the registry until m_7651_ removes it; getLoadedLights also filters out entries
        // for which m_58901_ is true.
        LOADED_LIGHTS.add(this);

        // Network notification happens only when f_46443_ is false, the same condition under which
        // handleNetworkChanged does any work.
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            StageBoxSpeakerWireNetwork.markNetworkChanged(this.f_58857_, this.f_58858_);
        }
    }

    @Override
    public void m_7651_() {
        LOADED_LIGHTS.remove(this);
        super.m_7651_();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128379_("Active", this.active);
        tag.m_128379_("SyncWithSpeaker", this.syncWithSpeaker);
        tag.m_128405_("SpeedPercent", this.speedPercent);
        tag.m_128405_("BrightnessPercent", this.brightnessPercent);
        tag.m_128405_("BeamSizePercent", this.beamSizePercent);
        tag.m_128405_("BeamRangeBlocks", this.beamRangeBlocks);
        tag.m_128405_("ColorRgb", this.colorRgb);
        tag.m_128405_("EffectMode", this.effectMode);
        tag.m_128379_("DiscoWideSpread", this.discoWideSpread);
        // Written only when set, so a light never touched by a controller reloads with a null
        // controller position.
        if (this.syncControllerPos != null) {
            tag.m_128356_("SyncControllerPos", this.syncControllerPos.m_121878_());
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        this.active = tag.m_128471_("Active");
        this.syncWithSpeaker = tag.m_128471_("SyncWithSpeaker");
        // Missing int keys fall back to their defaults and present ones are clamped, so a saved
        // speed of 0 loads as 1 and 500 loads as 100.
        this.speedPercent = tag.m_128441_("SpeedPercent")
                ? clampSpeed(tag.m_128451_("SpeedPercent"))
                : DEFAULT_SPEED;
        this.brightnessPercent = tag.m_128441_("BrightnessPercent")
                ? clampBrightness(tag.m_128451_("BrightnessPercent"))
                : DEFAULT_BRIGHTNESS;
        this.beamSizePercent = tag.m_128441_("BeamSizePercent")
                ? clampBeamSize(tag.m_128451_("BeamSizePercent"))
                : DEFAULT_BEAM_SIZE;
        this.beamRangeBlocks = tag.m_128441_("BeamRangeBlocks")
                ? clampBeamRange(tag.m_128451_("BeamRangeBlocks"))
                : DEFAULT_BEAM_RANGE_BLOCKS;
        // The fallback color depends on the current block state's light type, not on anything
        // saved.
        this.colorRgb = tag.m_128441_("ColorRgb") ? clampColor(tag.m_128451_("ColorRgb")) : getDefaultColor(getLightType());
        // Unlike the other ints, EffectMode has no presence check or default constant; whatever is
        // read is only clamped into 0..2.
        this.effectMode = clampEffectMode(tag.m_128451_("EffectMode"));
        this.discoWideSpread = tag.m_128471_("DiscoWideSpread");
        this.syncControllerPos = tag.m_128441_("SyncControllerPos")
                ? BlockPos.m_122022_(tag.m_128454_("SyncControllerPos"))
                : null;
    }

    @Override
    public CompoundTag m_5995_() {
        return this.m_187482_();
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    public StageLightType getLightType() {
        // Derived from the block state on each call rather than stored, so it follows the block
        // this entity is attached to.
        return getLightTypeFromState(this.m_58900_());
    }

    public boolean isActive() {
        return this.active;
    }

    public boolean isSyncWithSpeaker() {
        return this.syncWithSpeaker;
    }

    public int getSpeedPercent() {
        return this.speedPercent;
    }

    public int getBrightnessPercent() {
        return this.brightnessPercent;
    }

    public int getBeamSizePercent() {
        return this.beamSizePercent;
    }

    public int getBeamRangeBlocks() {
        return this.beamRangeBlocks;
    }

    public int getColorRgb() {
        return this.colorRgb;
    }

    public int getEffectMode() {
        return this.effectMode;
    }

    public boolean isDiscoWideSpread() {
        return this.discoWideSpread;
    }

    @Nullable
    public BlockPos getSyncControllerPos() {
        return this.syncControllerPos;
    }

    /**
     * While speaker sync is on, the requested value is ignored and only syncState runs, so a
     * manual toggle cannot override the speaker-driven state.
     */
    public void setManualActive(boolean active, BlockPos controllerPos) {
        this.syncControllerPos = controllerPos.m_7949_();
        if (!this.syncWithSpeaker) {
            this.setActiveInternal(active);
        } else {
            this.syncState();
        }
    }

    /**
     * Enabling adopts speakerActive at once; disabling keeps whatever active value the light has.
     * Example: speaker on, light off, enable gives active true, and a later disable leaves it
     * true.
     */
    public void setSyncWithSpeaker(boolean syncWithSpeaker, BlockPos controllerPos, boolean speakerActive) {
        this.syncControllerPos = controllerPos.m_7949_();
        this.syncWithSpeaker = syncWithSpeaker;
        if (syncWithSpeaker) {
            this.setActiveInternal(speakerActive);
        } else {
            this.syncState();
        }
    }

    /**
     * The controller position is recorded even when the clamped value equals the current one, and
     * then no syncState call follows; setSpeedPercent(150) at speed 100 clamps to 100 and syncs
     * nothing.
     */
    public void setSpeedPercent(int speedPercent, BlockPos controllerPos) {
        int clampedSpeed = clampSpeed(speedPercent);
        this.syncControllerPos = controllerPos.m_7949_();
        if (this.speedPercent != clampedSpeed) {
            this.speedPercent = clampedSpeed;
            this.syncState();
        }
    }

    public void setBrightnessPercent(int brightnessPercent, BlockPos controllerPos) {
        int clampedBrightness = clampBrightness(brightnessPercent);
        this.syncControllerPos = controllerPos.m_7949_();
        if (this.brightnessPercent != clampedBrightness) {
            this.brightnessPercent = clampedBrightness;
            this.syncState();
        }
    }

    public void setBeamSizePercent(int beamSizePercent, BlockPos controllerPos) {
        int clampedBeamSize = clampBeamSize(beamSizePercent);
        this.syncControllerPos = controllerPos.m_7949_();
        if (this.beamSizePercent != clampedBeamSize) {
            this.beamSizePercent = clampedBeamSize;
            this.syncState();
        }
    }

    public void setBeamRangeBlocks(int beamRangeBlocks, BlockPos controllerPos) {
        int clampedBeamRange = clampBeamRange(beamRangeBlocks);
        this.syncControllerPos = controllerPos.m_7949_();
        if (this.beamRangeBlocks != clampedBeamRange) {
            this.beamRangeBlocks = clampedBeamRange;
            this.syncState();
        }
    }

    /**
     * Example: 0xFF123456 is masked to 0x123456 before the comparison, so it counts as unchanged
     * if that is already the color.
     */
    public void setColorRgb(int colorRgb, BlockPos controllerPos) {
        int clampedColor = clampColor(colorRgb);
        this.syncControllerPos = controllerPos.m_7949_();
        if (this.colorRgb != clampedColor) {
            this.colorRgb = clampedColor;
            this.syncState();
        }
    }

    public void setEffectMode(int effectMode, BlockPos controllerPos) {
        int clampedMode = clampEffectMode(effectMode);
        this.syncControllerPos = controllerPos.m_7949_();
        if (this.effectMode != clampedMode) {
            this.effectMode = clampedMode;
            this.syncState();
        }
    }

    /**
     * Booleans need no clamping, but the same record-then-compare order applies.
     */
    public void setDiscoWideSpread(boolean discoWideSpread, BlockPos controllerPos) {
        this.syncControllerPos = controllerPos.m_7949_();
        if (this.discoWideSpread != discoWideSpread) {
            this.discoWideSpread = discoWideSpread;
            this.syncState();
        }
    }

    /**
     * Ignored unless speaker sync is on and controllerPos equals the recorded controller, so a
     * second speaker cannot drive a light linked to another one.
     */
    public void applySpeakerSync(BlockPos controllerPos, boolean speakerActive) {
        if (!this.syncWithSpeaker || this.syncControllerPos == null || !this.syncControllerPos.equals(controllerPos)) {
            return;
        }

        this.setActiveInternal(speakerActive);
    }

    /**
     * Manually controlled lights keep their state when their link is lost; only speaker-synced
     * ones are switched off.
     */
    public void turnOffAfterLinkLost() {
        if (this.syncWithSpeaker) {
            this.setActiveInternal(false);
        }
    }

    /**
     * Builds a fresh list while holding the set's lock, so callers can iterate and call setters
     * without holding it. A null level matches only entries whose m_58904_ also returns null.
     */
    public static List<StageLightBlockEntity> getLoadedLights(@Nullable Level level) {
        List<StageLightBlockEntity> lights = new ArrayList<>();
        synchronized (LOADED_LIGHTS) {
            for (StageLightBlockEntity light : LOADED_LIGHTS) {
                if (light != null && !light.m_58901_() && light.m_58904_() == level) {
                    lights.add(light);
                }
            }
        }
        return lights;
    }

    /**
     * Synced lights with a controller are turned off when no longer connected or when the block
     * entity at the controller position is not a StageBoxSpeakerBlockEntity; otherwise they take
     * that speaker's isActive value. Lights without sync or a controller are left alone.
     */
    public static void handleNetworkChanged(Level level) {
        if (level.f_46443_) {
            return;
        }

        for (StageLightBlockEntity light : getLoadedLights(level)) {
            BlockPos controllerPos = light.getSyncControllerPos();
            if (!light.isSyncWithSpeaker() || controllerPos == null) {
                continue;
            }

            if (!StageBoxSpeakerWireNetwork.isLightConnectedToSpeaker(light, controllerPos)) {
                light.turnOffAfterLinkLost();
                continue;
            }

            if (level.m_7702_(controllerPos) instanceof StageBoxSpeakerBlockEntity speaker) {
                light.applySpeakerSync(controllerPos, speaker.isActive());
            } else {
                light.turnOffAfterLinkLost();
            }
        }
    }

    /**
     * changed is taken before the assignment; a call that only corrects a mismatched ACTIVE
     * property rewrites the block state but skips syncState.
     */
    private void setActiveInternal(boolean active) {
        boolean changed = this.active != active;
        this.active = active;
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            BlockState state = this.m_58900_();
            if (state.m_61138_(StageLightBlock.ACTIVE)
                    && state.m_61143_(StageLightBlock.ACTIVE) != active) {
                // The state is rewritten only if it has the ACTIVE property and its value differs,
                // avoiding a redundant block update.
                this.f_58857_.m_7731_(this.f_58858_, state.m_61124_(StageLightBlock.ACTIVE, active), 3);
            }
        }

        if (changed) {
            this.syncState();
        }
    }

    /**
     * Marks the entity via m_6596_, signals StageBoxSpeakerWireNetwork through a static call that
     * carries no position, then passes the same state as old and new to m_7260_ when the level is
     * set.
     */
    private void syncState() {
        this.m_6596_();
        StageBoxSpeakerWireNetwork.markStageLightStateChanged();
        if (this.f_58857_ != null) {
            this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);
        }
    }

    private static StageLightType getLightTypeFromState(BlockState state) {
        if (state.m_60734_() instanceof StageLightBlock stageLightBlock) {
            return stageLightBlock.getLightType();
        }
        return StageLightType.LASER;
    }

    private static int getDefaultColor(StageLightType type) {
        return type == StageLightType.DISCO_BALL ? DEFAULT_DISCO_COLOR : DEFAULT_LASER_COLOR;
    }

    private static int clampSpeed(int speedPercent) {
        // Speed never drops below MIN_SPEED, so a saved or requested 0 becomes 1.
        return Mth.m_14045_(speedPercent, MIN_SPEED, MAX_SPEED);
    }

    private static int clampBrightness(int brightnessPercent) {
        return Mth.m_14045_(brightnessPercent, 0, 100);
    }

    private static int clampBeamSize(int beamSizePercent) {
        return Mth.m_14045_(beamSizePercent, 0, 100);
    }

    private static int clampBeamRange(int beamRangeBlocks) {
        // Example: a range of 10 becomes 32 and 1000 becomes 256.
        return Mth.m_14045_(beamRangeBlocks, MIN_BEAM_RANGE_BLOCKS, MAX_BEAM_RANGE_BLOCKS);
    }

    private static int clampColor(int colorRgb) {
        if (colorRgb == RAINBOW_COLOR || colorRgb == CYCLE_COLOR) {
            return colorRgb;
        }
        return colorRgb & 0xFFFFFF;
    }

    private static int clampEffectMode(int effectMode) {
        // Example: 5 becomes 2 and -1 becomes 0.
        return Mth.m_14045_(effectMode, 0, EFFECT_MODE_COUNT - 1);
    }
}
