/*
 * Stores one LED screen block's settings (text, colour, animation mode, speed, brightness, text
 * scale, power and speaker sync), saves and loads them, and exposes them to the settings menu and
 * to clients. Screens that StageLedScreenBlock links into a group share settings:
 * applySettingsForGroup and applySpeakerSyncForGroup find the group's root and member positions
 * and push the same values into each member's entity. buildGroupInfo turns a group into tile
 * coordinates, bounds and a text viewport for rendering, and the results are cached per level in a
 * shared map. Each load, menu slot write, applied setting and m_7651_ call drops that level's
 * whole cache and increments a version counter, so renderers can tell the layout may have changed.
 */
package com.example.stagebox.block.entity;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.StageLedScreenBlock;
import com.example.stagebox.menu.StageLedScreenMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.Mth;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

public class StageLedScreenBlockEntity extends BlockEntity implements MenuProvider {
    public static final int MAX_TEXT_LENGTH = 256;
    public static final String DEFAULT_DISPLAY_TEXT = "Vui Lòng Nhập Chữ";
    public static final int DEFAULT_COLOR = 0xFFFFFF;
    /**
     * Sentinel just above the 24-bit RGB range; clampColor lets it through unmasked, while any
     * other value loses its top byte.
     */
    public static final int RAINBOW_COLOR = 0x1000000;
    public static final int MIN_SPEED = 1;
    public static final int MAX_SPEED = 100;
    public static final int DEFAULT_SPEED = 45;
    public static final int DEFAULT_BRIGHTNESS = 100;
    public static final int MIN_TEXT_SCALE = 50;
    public static final int MAX_TEXT_SCALE = 2000;
    public static final int DEFAULT_TEXT_SCALE = 100;
    public static final int MODE_RIGHT_TO_LEFT = 0;
    public static final int MODE_LEFT_TO_RIGHT = 1;
    public static final int MODE_STILL = 2;
    public static final int MODE_BLINK = 3;
    public static final int MODE_BOUNCE = 4;
    public static final int MODE_RAINBOW = 5;
    public static final int MODE_UP = 6;
    public static final int MODE_DOWN = 7;
    public static final int MODE_VERTICAL_BOUNCE = 8;
    public static final int MODE_DIAGONAL_BOUNCE = 9;
    public static final int MODE_TYPEWRITER = 10;
    public static final int MODE_WAVE = 11;
    /**
     * Modes are numbered 0 through 11, and clampMode limits stored modes to that range using
     * MODE_WAVE as the upper bound.
     */
    public static final int MODE_COUNT = 12;

    /**
     * Must match the number of indices handled by dataAccess, slots 0 through 6.
     */
    public static final int DATA_SLOT_COUNT = 7;
    /**
     * Inset, in block units, kept between the edge of the tile area and the text viewport on every
     * side.
     */
    private static final float TEXT_MARGIN = 0.08F;
    /**
     * One layout cache per level, held through weak keys so a level that is no longer referenced
     * elsewhere can drop out; the map also serves as the lock for renderCacheVersion and for each
     * cache's inner HashMap.
     */
    private static final Map<Level, LedGroupCache> GROUP_CACHES = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Incremented on every invalidation of any level, so a reader can compare a saved value
     * against getRenderCacheVersion to see whether layouts were rebuilt since.
     */
    private static long renderCacheVersion;

    /**
     * Empty means "no text set"; getRenderedText shows the placeholder in that case, while saves
     * keep the empty string.
     */
    private String displayText = "";
    private int colorRgb = DEFAULT_COLOR;
    private int mode = MODE_STILL;
    private int speedPercent = DEFAULT_SPEED;
    private int brightnessPercent = DEFAULT_BRIGHTNESS;
    private int textScalePercent = DEFAULT_TEXT_SCALE;
    private boolean screenOn = true;
    private boolean syncWithSpeaker;
    /**
     * Position of the speaker block entity whose active state drives screenOn while
     * syncWithSpeaker is set; null when not bound.
     */
    @Nullable
    private BlockPos syncControllerPos;

    /**
     * Exposes the settings to the menu as seven integer slots, with booleans as 0 or 1: 0 colour,
     * 1 mode, 2 speed, 3 brightness, 4 text scale, 5 power, 6 speaker sync.
     */
    private final ContainerData dataAccess = new ContainerData() {
        @Override
        public int m_6413_(int index) {
            return switch (index) {
                case 0 -> colorRgb;
                case 1 -> mode;
                case 2 -> speedPercent;
                case 3 -> brightnessPercent;
                case 4 -> textScalePercent;
                case 5 -> screenOn ? 1 : 0;
                case 6 -> syncWithSpeaker ? 1 : 0;
                default -> 0;
            };
        }

        // Each incoming value passes through the same clamp as a load, so a slot write of 500 to
        // index 3 stores brightness 100; an unknown index changes nothing but still invalidates
        // the level's cache.
        @Override
        public void m_8050_(int index, int value) {
            switch (index) {
                case 0 -> colorRgb = clampColor(value);
                case 1 -> mode = clampMode(value);
                case 2 -> speedPercent = clampSpeed(value);
                case 3 -> brightnessPercent = clampBrightness(value);
                case 4 -> textScalePercent = clampTextScale(value);
                case 5 -> screenOn = value != 0;
                case 6 -> syncWithSpeaker = value != 0;
                default -> {
                }
            }
            invalidateLocalRenderCache();
        }

        @Override
        public int m_6499_() {
            return DATA_SLOT_COUNT;
        }
    };

    public StageLedScreenBlockEntity(BlockPos pos, BlockState state) {
        super(StageBox.STAGE_LED_SCREEN_BLOCK_ENTITY.get(), pos, state);
    }

    /**
     * Only the group root returns the bounds of the whole group, so one entity can draw the full
     * wall; every other screen, or one with no group info, keeps its own block grown by 0.05.
     */
    public AABB getRenderBoundingBox() {
        LedScreenGroupInfo groupInfo = getCachedGroupInfo();
        if (groupInfo != null && groupInfo.isRoot(this.f_58858_)) {
            return groupInfo.renderBounds();
        }
        return new AABB(this.f_58858_).m_82400_(0.05D);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128359_("DisplayText", this.displayText);
        tag.m_128405_("ColorRgb", this.colorRgb);
        tag.m_128405_("Mode", this.mode);
        tag.m_128405_("SpeedPercent", this.speedPercent);
        tag.m_128405_("BrightnessPercent", this.brightnessPercent);
        tag.m_128405_("TextScalePercent", this.textScalePercent);
        tag.m_128379_("ScreenOn", this.screenOn);
        tag.m_128379_("SyncWithSpeaker", this.syncWithSpeaker);
        if (this.syncControllerPos != null) {
            tag.m_128356_("SyncControllerPos", this.syncControllerPos.m_121878_());
        }
    }

    /**
     * Fields absent from the tag fall back to defaults, and every present number is clamped, so
     * older or hand-edited data cannot put a value out of range; ScreenOn counts as true when its
     * key is missing.
     */
    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        this.displayText = sanitizeText(tag.m_128461_("DisplayText"));
        this.colorRgb = tag.m_128441_("ColorRgb") ? clampColor(tag.m_128451_("ColorRgb")) : DEFAULT_COLOR;
        this.mode = tag.m_128441_("Mode") ? clampMode(tag.m_128451_("Mode")) : MODE_STILL;
        this.speedPercent = tag.m_128441_("SpeedPercent") ? clampSpeed(tag.m_128451_("SpeedPercent")) : DEFAULT_SPEED;
        this.brightnessPercent = tag.m_128441_("BrightnessPercent") ? clampBrightness(tag.m_128451_("BrightnessPercent")) : DEFAULT_BRIGHTNESS;
        this.textScalePercent = tag.m_128441_("TextScalePercent") ? clampTextScale(tag.m_128451_("TextScalePercent")) : DEFAULT_TEXT_SCALE;
        this.screenOn = !tag.m_128441_("ScreenOn") || tag.m_128471_("ScreenOn");
        this.syncWithSpeaker = tag.m_128471_("SyncWithSpeaker");
        this.syncControllerPos = tag.m_128441_("SyncControllerPos") ? BlockPos.m_122022_(tag.m_128454_("SyncControllerPos")) : null;
        invalidateLocalRenderCache();
    }

    @Override
    public void m_7651_() {
        super.m_7651_();
        invalidateGroupCache(this.f_58857_);
    }

    /**
     * Client sync sends the same tag that saving writes, and both handleUpdateTag and onDataPacket
     * route it back through m_142466_ so the client applies identical clamping.
     */
    @Override
    public CompoundTag m_5995_() {
        return m_187482_();
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        m_142466_(tag);
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        // A packet without a tag is ignored and the current client values are kept.
        CompoundTag tag = packet.m_131708_();
        if (tag != null) {
            m_142466_(tag);
        }
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("screen.stagebox.stage_led_screen");
    }

    @Nullable
    public StageLedScreenMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new StageLedScreenMenu(containerId, inventory, this, this.dataAccess);
    }

    /**
     * Unlike createMenu, also hands the menu the position the player actually opened, which may
     * differ from this entity's own position.
     */
    public StageLedScreenMenu createMenuForOpenedPos(int containerId, Inventory inventory, BlockPos openedPos) {
        return new StageLedScreenMenu(containerId, inventory, this, this.dataAccess, openedPos);
    }

    public String getDisplayText() {
        return this.displayText;
    }

    /**
     * Used for display so an unset screen still shows the placeholder, while getDisplayText
     * returns exactly what was stored.
     */
    public String getRenderedText() {
        return this.displayText.isEmpty() ? DEFAULT_DISPLAY_TEXT : this.displayText;
    }

    public int getColorRgb() {
        return this.colorRgb;
    }

    public int getMode() {
        return this.mode;
    }

    public int getSpeedPercent() {
        return this.speedPercent;
    }

    public int getBrightnessPercent() {
        return this.brightnessPercent;
    }

    public int getTextScalePercent() {
        return this.textScalePercent;
    }

    public boolean isScreenOn() {
        return this.screenOn;
    }

    public boolean isSyncWithSpeaker() {
        return this.syncWithSpeaker;
    }

    @Nullable
    public BlockPos getSyncControllerPos() {
        return this.syncControllerPos;
    }

    /**
     * Falls back to NORTH when the current state lacks the FACING property, so group lookups
     * always get a direction.
     */
    public Direction getFacing() {
        BlockState state = m_58900_();
        return state.m_61138_(StageLedScreenBlock.FACING) ? state.m_61143_(StageLedScreenBlock.FACING) : Direction.NORTH;
    }

    /**
     * Returns null when there is no level, when the state's block is not a StageLedScreenBlock, or
     * when the cache declines to build a group for this position.
     */
    @Nullable
    public LedScreenGroupInfo getCachedGroupInfo() {
        Level level = m_58904_();
        if (level == null || !(m_58900_().m_60734_() instanceof StageLedScreenBlock)) {
            return null;
        }

        // The lock covers both creating the per-level cache and filling its inner HashMap, which
        // has no synchronisation of its own.
        synchronized (GROUP_CACHES) {
            LedGroupCache cache = GROUP_CACHES.computeIfAbsent(level, ignored -> new LedGroupCache());
            return cache.getOrCreate(level, this.f_58858_, getFacing());
        }
    }

    /**
     * Discards every cached layout for the level rather than only this group, so any neighbouring
     * group is rebuilt on its next lookup too.
     */
    public static void invalidateGroupCache(@Nullable Level level) {
        if (level == null) {
            return;
        }
        synchronized (GROUP_CACHES) {
            renderCacheVersion++;
            GROUP_CACHES.remove(level);
        }
    }

    public static long getRenderCacheVersion() {
        synchronized (GROUP_CACHES) {
            return renderCacheVersion;
        }
    }

    /**
     * Keeps the controller's current speaker sync flag and bound speaker position, so only the
     * visual settings and requested power change.
     */
    public static void applySettingsForGroup(StageLedScreenBlockEntity controller, String text, int colorRgb, int mode, int speedPercent, int brightnessPercent, int textScalePercent, boolean screenOn) {
        applySettingsForGroup(controller, text, colorRgb, mode, speedPercent, brightnessPercent, textScalePercent, screenOn, controller.isSyncWithSpeaker(), controller.getSyncControllerPos());
    }

    public static void applySettingsForGroup(StageLedScreenBlockEntity controller, String text, int colorRgb, int mode, int speedPercent, int brightnessPercent, int textScalePercent, boolean screenOn, boolean syncWithSpeaker, @Nullable BlockPos syncControllerPos) {
        Level level = controller.m_58904_();
        // Returns without changes when there is no level or when the level's f_46443_ flag is set.
        if (level == null || level.f_46443_) {
            return;
        }

        // Invalidating first means the group is located from the current world rather than from a
        // layout cached before blocks changed.
        invalidateGroupCache(level);
        Direction facing = controller.getFacing();
        BlockPos rootPos = StageLedScreenBlock.findGroupRoot(level, controller.m_58899_(), facing);
        List<BlockPos> group = StageLedScreenBlock.collectGroup(level, rootPos, facing);
        // With no collected group the controller alone receives the settings, so the call never
        // leaves the opened screen unchanged.
        if (group.isEmpty()) {
            controller.applySettings(text, colorRgb, mode, speedPercent, brightnessPercent, textScalePercent, screenOn, syncWithSpeaker, syncControllerPos);
            return;
        }

        // Positions whose block entity is not a screen are skipped; each screen clamps and stores
        // the values itself and sends its own update.
        for (BlockPos pos : group) {
            if (level.m_7702_(pos) instanceof StageLedScreenBlockEntity screen) {
                screen.applySettings(text, colorRgb, mode, speedPercent, brightnessPercent, textScalePercent, screenOn, syncWithSpeaker, syncControllerPos);
            }
        }
    }

    /**
     * Called with the position of a speaker whose state changed; every screen in the controller's
     * group is offered the new state, but only screens bound to that exact position react.
     */
    public static void applySpeakerSyncForGroup(StageLedScreenBlockEntity controller, BlockPos controllerPos, boolean speakerActive) {
        Level level = controller.m_58904_();
        if (level == null || level.f_46443_) {
            return;
        }

        invalidateGroupCache(level);
        Direction facing = controller.getFacing();
        BlockPos rootPos = StageLedScreenBlock.findGroupRoot(level, controller.m_58899_(), facing);
        List<BlockPos> group = StageLedScreenBlock.collectGroup(level, rootPos, facing);
        if (group.isEmpty()) {
            controller.applySpeakerSync(controllerPos, speakerActive);
            return;
        }

        for (BlockPos pos : group) {
            if (level.m_7702_(pos) instanceof StageLedScreenBlockEntity screen) {
                screen.applySpeakerSync(controllerPos, speakerActive);
            }
        }
    }

    /**
     * The sync flag and controller position are assigned before resolveScreenOn runs, because it
     * reads them: a bound screen follows its speaker's current state and ignores the requested
     * power value.
     */
    private void applySettings(String text, int colorRgb, int mode, int speedPercent, int brightnessPercent, int textScalePercent, boolean screenOn, boolean syncWithSpeaker, @Nullable BlockPos syncControllerPos) {
        this.displayText = sanitizeText(text);
        this.colorRgb = clampColor(colorRgb);
        this.mode = clampMode(mode);
        this.speedPercent = clampSpeed(speedPercent);
        this.brightnessPercent = clampBrightness(brightnessPercent);
        this.textScalePercent = clampTextScale(textScalePercent);
        this.syncWithSpeaker = syncWithSpeaker;
        // Stores the result of m_7949_ on the given position rather than the object passed in.
        this.syncControllerPos = syncControllerPos == null ? null : syncControllerPos.m_7949_();
        this.screenOn = resolveScreenOn(screenOn);
        syncState();
    }

    private void applySpeakerSync(BlockPos controllerPos, boolean speakerActive) {
        if (!this.syncWithSpeaker || this.syncControllerPos == null || !this.syncControllerPos.equals(controllerPos)) {
            return;
        }
        // Only an actual change marks the entity dirty and sends an update, so repeated speaker
        // signals with the same state cost nothing.
        if (this.screenOn != speakerActive) {
            this.screenOn = speakerActive;
            syncState();
        }
    }

    /**
     * Returns the speaker's isActive only when syncing is on, a position is bound, the level
     * exists and the block entity there is a StageBoxSpeakerBlockEntity; any other case yields the
     * caller's fallback.
     */
    private boolean resolveScreenOn(boolean fallback) {
        if (!this.syncWithSpeaker || this.syncControllerPos == null || this.f_58857_ == null) {
            return fallback;
        }
        if (this.f_58857_.m_7702_(this.syncControllerPos) instanceof StageBoxSpeakerBlockEntity speaker) {
            return speaker.isActive();
        }
        return fallback;
    }

    /**
     * Marks the entity for saving, drops the level's layout cache and sends a block update with
     * the unchanged state as both old and new, which carries the new tag to clients.
     */
    private void syncState() {
        m_6596_();
        if (this.f_58857_ != null) {
            invalidateGroupCache(this.f_58857_);
            this.f_58857_.m_7260_(this.f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    private void invalidateLocalRenderCache() {
        invalidateGroupCache(this.f_58857_);
    }

    /**
     * Line breaks become spaces so the text stays on one line, then the result is cut to 256
     * characters; a 300-character input keeps its first 256, and null or empty input gives the
     * empty string.
     */
    public static String sanitizeText(@Nullable String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        String sanitized = text.replace('\n', ' ').replace('\r', ' ');
        return sanitized.length() > MAX_TEXT_LENGTH ? sanitized.substring(0, MAX_TEXT_LENGTH) : sanitized;
    }

    /**
     * Masks off the top byte, so 0xFF123456 becomes 0x123456, except for the exact RAINBOW_COLOR
     * value, which would otherwise be masked to 0.
     */
    public static int clampColor(int colorRgb) {
        if (colorRgb == RAINBOW_COLOR) {
            return colorRgb;
        }
        return colorRgb & 0x00FFFFFF;
    }

    public static int clampMode(int mode) {
        return Mth.m_14045_(mode, MODE_RIGHT_TO_LEFT, MODE_WAVE);
    }

    public static int clampSpeed(int speedPercent) {
        return Mth.m_14045_(speedPercent, MIN_SPEED, MAX_SPEED);
    }

    public static int clampBrightness(int brightnessPercent) {
        return Mth.m_14045_(brightnessPercent, 0, 100);
    }

    public static int clampTextScale(int textScalePercent) {
        return Mth.m_14045_(textScalePercent, MIN_TEXT_SCALE, MAX_TEXT_SCALE);
    }

    /**
     * If collectGroup finds nothing, the screen is treated as a one-tile group rooted at itself,
     * so callers always get at least one tile.
     */
    private static LedScreenGroupInfo buildGroupInfo(Level level, BlockPos pos, Direction facing) {
        BlockPos rootPos = StageLedScreenBlock.findGroupRoot(level, pos, facing);
        List<BlockPos> group = StageLedScreenBlock.collectGroup(level, rootPos, facing);
        if (group.isEmpty()) {
            rootPos = pos.m_7949_();
            group = List.of(rootPos);
        }

        // A group is complete when StageLedScreenBlock reports no connected screens outside the
        // collected list; LedGroupCache keeps only complete groups.
        boolean complete = !StageLedScreenBlock.hasUnvisitedConnectedScreens(level, group, facing);
        List<LedTile> tiles = new ArrayList<>(group.size());
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;

        // Tiles use column and row relative to the root, while the min and max values track world
        // block coordinates; each max adds 1 so the box covers the far face of the last block.
        for (BlockPos tilePos : group) {
            tiles.add(new LedTile(
                    StageLedScreenBlock.getModuleColumn(rootPos, tilePos, facing),
                    StageLedScreenBlock.getModuleRow(rootPos, tilePos)));
            minX = Math.min(minX, tilePos.m_123341_());
            minY = Math.min(minY, tilePos.m_123342_());
            minZ = Math.min(minZ, tilePos.m_123343_());
            maxX = Math.max(maxX, tilePos.m_123341_() + 1);
            maxY = Math.max(maxY, tilePos.m_123342_() + 1);
            maxZ = Math.max(maxZ, tilePos.m_123343_() + 1);
        }

        LedGroupBounds bounds = resolveBounds(tiles);
        LedTextViewport viewport = resolveTextViewport(tiles, bounds);
        // The world-space box is grown by 0.35 on every side, and getRenderBoundingBox returns it
        // for the root only.
        AABB renderBounds = new AABB(minX, minY, minZ, maxX, maxY, maxZ).m_82400_(0.35D);
        return new LedScreenGroupInfo(rootPos.m_7949_(), facing, List.copyOf(group), List.copyOf(tiles), bounds, viewport, renderBounds, bounds.width(), bounds.height(), group.size(), complete);
    }

    /**
     * An empty list yields bounds of 0 to 0 in both directions, which gives width and height 1
     * instead of the overflowed values the MAX_VALUE and MIN_VALUE seeds would produce.
     */
    private static LedGroupBounds resolveBounds(List<LedTile> tiles) {
        int minColumn = 0;
        int maxColumn = 0;
        int minRow = 0;
        int maxRow = 0;
        if (!tiles.isEmpty()) {
            minColumn = Integer.MAX_VALUE;
            maxColumn = Integer.MIN_VALUE;
            minRow = Integer.MAX_VALUE;
            maxRow = Integer.MIN_VALUE;
            for (LedTile tile : tiles) {
                minColumn = Math.min(minColumn, tile.column());
                maxColumn = Math.max(maxColumn, tile.column());
                minRow = Math.min(minRow, tile.row());
                maxRow = Math.max(maxRow, tile.row());
            }
        }

        return new LedGroupBounds(minColumn, maxColumn, minRow, maxRow);
    }

    /**
     * Viewport x and y give the left edge and the vertical centre in tile units relative to the
     * root; widths and heights never drop below 0.25.
     */
    private static LedTextViewport resolveTextViewport(List<LedTile> tiles, LedGroupBounds bounds) {
        if (tiles.isEmpty()) {
            return new LedTextViewport(TEXT_MARGIN, 0.5F, 1.0F - TEXT_MARGIN * 2.0F, 1.0F - TEXT_MARGIN * 2.0F);
        }

        // Full rectangle example: columns 0 to 2 and rows 0 to 1 with all six tiles give x 0.08,
        // centre y 1.0, width 3 minus 0.16 = 2.84 and height 2 minus 0.16 = 1.84.
        if (isFilledRectangle(tiles, bounds)) {
            return new LedTextViewport(
                    bounds.minColumn() + TEXT_MARGIN,
                    bounds.minRow() + bounds.height() * 0.5F,
                    Math.max(0.25F, bounds.width() - TEXT_MARGIN * 2.0F),
                    Math.max(0.25F, bounds.height() - TEXT_MARGIN * 2.0F));
        }

        // Irregular shape: use the longest horizontal run of tiles, preferring rows nearest the vertical center
        Set<Long> occupied = tileSet(tiles);
        // Starting at length 1 with the maximum distance means the first run found always replaces
        // the seed; ties on length then go to the row whose centre is closest to verticalCenter.
        float verticalCenter = bounds.minRow() + bounds.height() * 0.5F;
        int bestStart = tiles.get(0).column();
        int bestLength = 1;
        int bestRow = tiles.get(0).row();
        float bestDistance = Float.MAX_VALUE;

        for (int row = bounds.minRow(); row <= bounds.maxRow(); row++) {
            int runStart = 0;
            int runLength = 0;
            // Scanning one column past maxColumn forces a final absent cell, so a run reaching the
            // right edge is still closed and scored.
            for (int column = bounds.minColumn(); column <= bounds.maxColumn() + 1; column++) {
                boolean present = column <= bounds.maxColumn() && occupied.contains(tileKey(column, row));
                if (present) {
                    if (runLength == 0) {
                        runStart = column;
                    }
                    runLength++;
                } else if (runLength > 0) {
                    // Example: row 0 holds columns 0 to 2 and row 1 only column 0; bounds are 3 by
                    // 2 but only 4 tiles exist, so this path runs with verticalCenter 1.0, and row
                    // 0's run of 3 wins at distance 0.5, giving x 0.08, y 0.5, width 2.84, height
                    // 0.84.
                    float distance = Math.abs(row + 0.5F - verticalCenter);
                    if (runLength > bestLength || (runLength == bestLength && distance < bestDistance)) {
                        bestStart = runStart;
                        bestLength = runLength;
                        bestRow = row;
                        bestDistance = distance;
                    }
                    runLength = 0;
                }
            }
        }

        // The irregular viewport is always one tile tall minus the margins, centred on the chosen
        // row.
        return new LedTextViewport(bestStart + TEXT_MARGIN, bestRow + 0.5F, Math.max(0.25F, bestLength - TEXT_MARGIN * 2.0F), 1.0F - TEXT_MARGIN * 2.0F);
    }

    /**
     * A count check against width times height rejects most non-rectangles cheaply before each
     * cell is looked up in the set.
     */
    private static boolean isFilledRectangle(List<LedTile> tiles, LedGroupBounds bounds) {
        if (tiles.size() != bounds.width() * bounds.height()) {
            return false;
        }
        Set<Long> occupied = tileSet(tiles);
        for (int row = bounds.minRow(); row <= bounds.maxRow(); row++) {
            for (int column = bounds.minColumn(); column <= bounds.maxColumn(); column++) {
                if (!occupied.contains(tileKey(column, row))) {
                    return false;
                }
            }
        }
        return true;
    }

    private static Set<Long> tileSet(List<LedTile> tiles) {
        Set<Long> occupied = new HashSet<>();
        for (LedTile tile : tiles) {
            occupied.add(tileKey(tile.column(), tile.row()));
        }
        return occupied;
    }

    // Packs column and row into a single long for set lookups
    private static long tileKey(int column, int row) {
        // The column fills the upper 32 bits and the row's masked bits the lower 32 bits, which do
        // not overlap, so each pair gives a distinct key; column 2, row -1 becomes
        // 0x00000002FFFFFFFF.
        return (((long) column) << 32) ^ (row & 0xFFFFFFFFL);
    }

    /**
     * Delegates to createMenu, so both paths build the menu over the same dataAccess slots.
     */
    @Override
    @Nullable
    public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) {
        return createMenu(containerId, inventory, player);
    }

    /**
     * widthBlocks and heightBlocks come from the tile bounds, while groupSize counts the
     * positions, so for an irregular shape groupSize is less than their product.
     */
    public record LedScreenGroupInfo(BlockPos rootPos, Direction facing, List<BlockPos> positions, List<LedTile> tiles, LedGroupBounds bounds, LedTextViewport textViewport, AABB renderBounds, int widthBlocks, int heightBlocks, int groupSize, boolean complete) {
        public boolean isRoot(BlockPos pos) {
            return this.rootPos.equals(pos);
        }
    }

    /**
     * Bounds are inclusive: minColumn 0 and maxColumn 2 give a width of 3.
     */
    public record LedGroupBounds(int minColumn, int maxColumn, int minRow, int maxRow) {
        public int width() {
            return this.maxColumn - this.minColumn + 1;
        }

        public int height() {
            return this.maxRow - this.minRow + 1;
        }
    }

    public record LedTile(int column, int row) {
    }

    public record LedTextViewport(float x, float y, float width, float height) {
    }

    /**
     * The facing is part of the key so the same position looked up with another direction gets its
     * own entry.
     */
    private record GroupPositionKey(BlockPos pos, Direction facing) {
    }

    /**
     * Caller must hold the GROUP_CACHES lock, since byPosition is a plain HashMap.
     */
    private static final class LedGroupCache {
        private final Map<GroupPositionKey, LedScreenGroupInfo> byPosition = new HashMap<>();

        @Nullable
        private LedScreenGroupInfo getOrCreate(Level level, BlockPos pos, Direction facing) {
            GroupPositionKey key = new GroupPositionKey(pos.m_7949_(), facing);
            LedScreenGroupInfo cached = this.byPosition.get(key);
            if (cached != null) {
                return cached;
            }
            // Returns null without building anything when StageLedScreenBlock does not accept this
            // position and facing; that result is not cached, so the check repeats on each lookup.
            if (!StageLedScreenBlock.isMatchingMain(level, pos, facing)) {
                return null;
            }

            LedScreenGroupInfo groupInfo = buildGroupInfo(level, pos, facing);
            // Incomplete groups are not cached so they get rebuilt once all screens are loaded
            if (!groupInfo.complete()) {
                return groupInfo;
            }
            // The same group info is stored under every member position, so a lookup from any
            // screen in the group finds it without rebuilding.
            for (BlockPos groupPos : groupInfo.positions()) {
                this.byPosition.put(new GroupPositionKey(groupPos.m_7949_(), facing), groupInfo);
            }
            return groupInfo;
        }
    }
}
