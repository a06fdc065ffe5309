/*
 * Finds what is wired to a speaker with a breadth-first walk over speaker wire blocks. The walk
 * starts from the wires behind the source speaker and behind its part block, and collects further
 * speakers, stage lights and LED screen group roots it reaches. Each public lookup runs a fresh
 * traversal and then resolves the positions into block entities or sorted roots, so the results
 * have a stable order. A static revision counter changes whenever wiring or light state is
 * reported as changed, so callers can tell when earlier results may be stale. Nested records carry
 * the raw traversal and a per-type summary of the connected lights.
 */
package com.example.stagebox.speaker;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.SpeakerWireBlock;
import com.example.stagebox.block.StageBoxSpeakerBlock;
import com.example.stagebox.block.StageBoxSpeakerPartBlock;
import com.example.stagebox.block.StageLedScreenBlock;
import com.example.stagebox.block.StageLightBlock;
import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.block.entity.StageLightBlockEntity;
import com.example.stagebox.light.StageLightType;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class StageBoxSpeakerWireNetwork {
    /**
     * Shared by every level and touched only through the synchronized static methods. It starts at
     * 0, and once incremented it stays at 1 or above, because the increment wraps back to 1.
     */
    private static long networkRevision;

    private StageBoxSpeakerWireNetwork() {
    }

    public static synchronized long getNetworkRevision() {
        return networkRevision;
    }

    /**
     * Does nothing when level.f_46443_ is set. Otherwise the revision is bumped before
     * StageLightBlockEntity.handleNetworkChanged runs, so that handler already sees the new
     * revision.
     */
    public static void markNetworkChanged(Level level, BlockPos changedPos) {
        if (level.f_46443_) {
            return;
        }

        incrementNetworkRevision();
        StageLightBlockEntity.handleNetworkChanged(level);
    }

    /**
     * Unlike markNetworkChanged, this takes no level and always bumps the revision, so a change to
     * light settings alone also makes cached snapshots stale.
     */
    public static void markStageLightStateChanged() {
        incrementNetworkRevision();
    }

    public static void forConnectedSpeakers(
        StageBoxSpeakerBlockEntity source,
        Consumer<StageBoxSpeakerBlockEntity> action
    ) {
        for (StageBoxSpeakerBlockEntity speaker : findConnectedSpeakers(source)) {
            action.accept(speaker);
        }
    }

    /**
     * Without a level, the source counts as a network of one. Otherwise the result is the sorted
     * list from findLoadedSpeakerNetwork, which holds the source only while its position still has
     * a speaker block entity.
     */
    public static List<StageBoxSpeakerBlockEntity> findConnectedSpeakers(StageBoxSpeakerBlockEntity source) {
        Level level = source.m_58904_();
        if (level == null) {
            return List.of(source);
        }

        return findLoadedSpeakerNetwork(level, source.m_58899_()).speakers();
    }

    /**
     * If level is null or m_46805_ rejects sourcePos, the result is an empty list rooted at the
     * source position. Otherwise traversal positions whose block entity is not a
     * StageBoxSpeakerBlockEntity are dropped. The root is the first speaker in compareBlockPos
     * order, so starts that find the same set of speakers report the same root. For example,
     * speakers at (5,64,0) and (2,65,0) give root (5,64,0), because y is compared before x.
     */
    public static SpeakerNetworkSnapshot findLoadedSpeakerNetwork(Level level, BlockPos sourcePos) {
        if (level == null || !level.m_46805_(sourcePos)) {
            return new SpeakerNetworkSnapshot(sourcePos.m_7949_(), List.of());
        }

        NetworkTraversal traversal = traverseFromSpeaker(level, sourcePos);
        List<StageBoxSpeakerBlockEntity> speakers = new ArrayList<>();
        for (BlockPos speakerPos : traversal.speakerPositions()) {
            if (level.m_7702_(speakerPos) instanceof StageBoxSpeakerBlockEntity speaker) {
                speakers.add(speaker);
            }
        }
        speakers.sort((first, second) -> compareBlockPos(first.m_58899_(), second.m_58899_()));
        BlockPos rootPos = speakers.isEmpty() ? sourcePos.m_7949_() : speakers.get(0).m_58899_().m_7949_();
        // List.copyOf makes the snapshot's speaker list unmodifiable. The sorted working list is
        // not shared.
        return new SpeakerNetworkSnapshot(rootPos, List.copyOf(speakers));
    }

    /**
     * Returns an empty list when f_46443_ is set. The lights come in traversal discovery order and
     * are not sorted, unlike speakers and screen roots.
     */
    public static List<StageLightBlockEntity> findConnectedStageLights(StageBoxSpeakerBlockEntity source) {
        Level level = source.m_58904_();
        if (level == null || level.f_46443_) {
            return List.of();
        }

        NetworkTraversal traversal = traverseFromSpeaker(level, source.m_58899_());
        List<StageLightBlockEntity> lights = new ArrayList<>();
        for (BlockPos lightPos : traversal.lightPositions()) {
            if (level.m_7702_(lightPos) instanceof StageLightBlockEntity lightBlockEntity) {
                lights.add(lightBlockEntity);
            }
        }
        return lights;
    }

    public static List<BlockPos> findConnectedLedScreenRoots(StageBoxSpeakerBlockEntity source) {
        Level level = source.m_58904_();
        if (level == null || level.f_46443_) {
            return List.of();
        }

        NetworkTraversal traversal = traverseFromSpeaker(level, source.m_58899_());
        // Copies the set into a list so it can be sorted; callers receive a mutable list.
        List<BlockPos> roots = new ArrayList<>(traversal.ledScreenRootPositions());
        roots.sort(StageBoxSpeakerWireNetwork::compareBlockPos);
        return roots;
    }

    public static StageLightNetworkSnapshot findConnectedStageLightSnapshot(StageBoxSpeakerBlockEntity source) {
        return StageLightNetworkSnapshot.from(findConnectedStageLights(source));
    }

    /**
     * Runs a full traversal from the speaker at speakerPos and matches the light by position, so
     * each call costs a whole network walk. The result is false when that position holds no
     * speaker block entity.
     */
    public static boolean isLightConnectedToSpeaker(StageLightBlockEntity light, BlockPos speakerPos) {
        Level level = light.m_58904_();
        if (level == null || level.f_46443_ || !level.m_46805_(speakerPos)) {
            return false;
        }

        if (!(level.m_7702_(speakerPos) instanceof StageBoxSpeakerBlockEntity speaker)) {
            return false;
        }

        for (StageLightBlockEntity connectedLight : findConnectedStageLights(speaker)) {
            if (connectedLight.m_58899_().equals(light.m_58899_())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The source is recorded as a speaker before its block is checked. Wires are seeded only if
     * the block there really is STAGEBOX_SPEAKER, so a non-speaker source yields a network
     * containing just itself.
     */
    private static NetworkTraversal traverseFromSpeaker(Level level, BlockPos sourcePos) {
        LinkedHashSet<BlockPos> speakerPositions = new LinkedHashSet<>();
        LinkedHashSet<BlockPos> lightPositions = new LinkedHashSet<>();
        LinkedHashSet<BlockPos> ledScreenRootPositions = new LinkedHashSet<>();
        Set<BlockPos> visitedWires = new HashSet<>();
        ArrayDeque<BlockPos> wireQueue = new ArrayDeque<>();

        BlockPos immutableSourcePos = sourcePos.m_7949_();
        speakerPositions.add(immutableSourcePos);
        enqueueBackWires(level, immutableSourcePos, visitedWires, wireQueue);

        while (!wireQueue.isEmpty()) {
            BlockPos wirePos = wireQueue.removeFirst();
            // A wire can be queued more than once before it is expanded. This check makes each
            // wire expand exactly once, which also stops the loop on wire cycles.
            if (!visitedWires.add(wirePos)) {
                continue;
            }

            // Checks all six directions around each wire. Neighbours for which m_46805_ fails are
            // skipped, so the walk stops at those positions.
            for (Direction direction : Direction.values()) {
                BlockPos neighborPos = wirePos.m_121945_(direction);
                if (!level.m_46805_(neighborPos)) {
                    continue;
                }

                BlockState neighborState = level.m_8055_(neighborPos);
                // A wire neighbour only extends the walk; it is never also tested as a speaker,
                // light or screen.
                if (neighborState.m_60734_() instanceof SpeakerWireBlock) {
                    if (!visitedWires.contains(neighborPos)) {
                        wireQueue.add(neighborPos.m_7949_());
                    }
                    continue;
                }

                BlockPos connectedSpeakerPos = getSpeakerConnectedToWire(level, wirePos, neighborPos, neighborState);
                // The add fails for a speaker that was already found, so each speaker's back wires
                // are seeded once. A repeat falls through to the light and screen checks.
                if (connectedSpeakerPos != null && speakerPositions.add(connectedSpeakerPos.m_7949_())) {
                    enqueueBackWires(level, connectedSpeakerPos, visitedWires, wireQueue);
                    continue;
                }

                // Lights connect from any side of a wire, unlike speakers and screens, which need
                // the wire directly behind them.
                BlockPos connectedLightPos = getStageLightConnectedToWire(neighborPos, neighborState);
                if (connectedLightPos != null) {
                    lightPositions.add(connectedLightPos.m_7949_());
                }

                BlockPos connectedLedScreenRootPos = getLedScreenRootConnectedToWire(level, wirePos, neighborPos, neighborState, direction);
                if (connectedLedScreenRootPos != null) {
                    ledScreenRootPositions.add(connectedLedScreenRootPos.m_7949_());
                }
            }
        }

        return new NetworkTraversal(speakerPositions, lightPositions, ledScreenRootPositions);
    }

    /**
     * Seeds up to two wires: one behind the main speaker block, and one behind the part block that
     * getPartPos gives for this facing. Nothing is seeded if the position fails m_46805_ or the
     * block there is not STAGEBOX_SPEAKER.
     */
    private static void enqueueBackWires(
        Level level,
        BlockPos speakerPos,
        Set<BlockPos> visitedWires,
        ArrayDeque<BlockPos> wireQueue
    ) {
        if (!level.m_46805_(speakerPos)) {
            return;
        }

        BlockState state = level.m_8055_(speakerPos);
        if (!state.m_60713_(StageBox.STAGEBOX_SPEAKER.get())) {
            return;
        }

        Direction facing = state.m_61143_(StageBoxSpeakerBlock.FACING);
        Direction back = facing.m_122424_();
        enqueueWireIfPresent(level, speakerPos.m_121945_(back), visitedWires, wireQueue);
        enqueueWireIfPresent(level, StageBoxSpeakerBlock.getPartPos(speakerPos, facing).m_121945_(back), visitedWires, wireQueue);
    }

    private static void enqueueWireIfPresent(
        Level level,
        BlockPos pos,
        Set<BlockPos> visitedWires,
        ArrayDeque<BlockPos> wireQueue
    ) {
        // Only loaded wire blocks that have not yet been expanded are queued.
        if (level.m_46805_(pos)
            && level.m_8055_(pos).m_60734_() instanceof SpeakerWireBlock
            && !visitedWires.contains(pos)) {
            wireQueue.add(pos.m_7949_());
        }
    }

    /**
     * A wire feeds a speaker only from behind: wirePos must be one step from the neighbour,
     * opposite its facing. For a part block, the main position from getMainPos must hold a speaker
     * with the same facing; otherwise the part is ignored. The main position is returned, so a
     * speaker is recorded once whichever of its two blocks the wire touches.
     */
    private static BlockPos getSpeakerConnectedToWire(
        Level level,
        BlockPos wirePos,
        BlockPos neighborPos,
        BlockState neighborState
    ) {
        if (neighborState.m_60713_(StageBox.STAGEBOX_SPEAKER.get())) {
            Direction facing = neighborState.m_61143_(StageBoxSpeakerBlock.FACING);
            if (wirePos.equals(neighborPos.m_121945_(facing.m_122424_()))) {
                return neighborPos;
            }
        }

        if (neighborState.m_60713_(StageBox.STAGEBOX_SPEAKER_PART.get())) {
            Direction facing = neighborState.m_61143_(StageBoxSpeakerPartBlock.FACING);
            BlockPos mainPos = StageBoxSpeakerBlock.getMainPos(neighborPos, facing);
            if (!level.m_46805_(mainPos)) {
                return null;
            }

            BlockState mainState = level.m_8055_(mainPos);
            if (mainState.m_60713_(StageBox.STAGEBOX_SPEAKER.get())
                && mainState.m_61143_(StageBoxSpeakerBlock.FACING) == facing
                && wirePos.equals(neighborPos.m_121945_(facing.m_122424_()))) {
                return mainPos;
            }
        }

        return null;
    }

    private static BlockPos getStageLightConnectedToWire(BlockPos neighborPos, BlockState neighborState) {
        if (neighborState.m_60734_() instanceof StageLightBlock) {
            return neighborPos;
        }
        return null;
    }

    /**
     * A screen block counts only when the step from the wire runs along the screen's facing and
     * the wire sits directly behind it. The block is mapped to its group root by findGroupRoot and
     * kept only if isMatchingMain accepts that root, so several wired blocks of one screen add a
     * single root.
     */
    private static BlockPos getLedScreenRootConnectedToWire(
        Level level,
        BlockPos wirePos,
        BlockPos neighborPos,
        BlockState neighborState,
        Direction direction
    ) {
        if (!neighborState.m_60713_(StageBox.STAGE_LED_SCREEN.get())
            || !neighborState.m_61138_(StageLedScreenBlock.FACING)) {
            return null;
        }

        Direction facing = neighborState.m_61143_(StageLedScreenBlock.FACING);
        if (direction != facing || !wirePos.equals(neighborPos.m_121945_(facing.m_122424_()))) {
            return null;
        }

        BlockPos rootPos = StageLedScreenBlock.findGroupRoot(level, neighborPos, facing);
        return StageLedScreenBlock.isMatchingMain(level, rootPos, facing) ? rootPos : null;
    }

    /**
     * Orders by y, then x, then z. For example, (0,64,9) sorts before (1,64,0): y ties, so x
     * decides before z is looked at.
     */
    private static int compareBlockPos(BlockPos first, BlockPos second) {
        int yCompare = Integer.compare(first.m_123342_(), second.m_123342_());
        if (yCompare != 0) {
            return yCompare;
        }
        int xCompare = Integer.compare(first.m_123341_(), second.m_123341_());
        if (xCompare != 0) {
            return xCompare;
        }
        return Integer.compare(first.m_123343_(), second.m_123343_());
    }

    /**
     * LinkedHashSet removes duplicate positions while keeping discovery order; only the source
     * speaker is guaranteed to come first.
     */
    private record NetworkTraversal(
        LinkedHashSet<BlockPos> speakerPositions,
        LinkedHashSet<BlockPos> lightPositions,
        LinkedHashSet<BlockPos> ledScreenRootPositions
    ) {
    }

    /**
     * rootPos is the first speaker in y, x, z order, or the queried position when no speaker block
     * entity was found.
     */
    public record SpeakerNetworkSnapshot(BlockPos rootPos, List<StageBoxSpeakerBlockEntity> speakers) {
    }

    /**
     * Copies one light's settings so the first light of each type can stand for its whole group.
     */
    public record StageLightControlState(
        boolean active,
        boolean syncWithSpeaker,
        int speedPercent,
        int colorRgb,
        int effectMode,
        int brightnessPercent,
        int beamSizePercent,
        int beamRangeBlocks,
        boolean discoWideSpread
    ) {
        public static StageLightControlState from(StageLightBlockEntity light) {
            return new StageLightControlState(
                light.isActive(),
                light.isSyncWithSpeaker(),
                light.getSpeedPercent(),
                light.getColorRgb(),
                light.getEffectMode(),
                light.getBrightnessPercent(),
                light.getBeamSizePercent(),
                light.getBeamRangeBlocks(),
                light.isDiscoWideSpread()
            );
        }

        /**
         * A DISCO_BALL gets DEFAULT_DISCO_COLOR, and every other type gets DEFAULT_LASER_COLOR.
         * The light is inactive, not synced with the speaker, and effectMode is 0.
         */
        public static StageLightControlState defaults(StageLightType type) {
            return new StageLightControlState(
                false,
                false,
                StageLightBlockEntity.DEFAULT_SPEED,
                type == StageLightType.DISCO_BALL ? StageLightBlockEntity.DEFAULT_DISCO_COLOR : StageLightBlockEntity.DEFAULT_LASER_COLOR,
                0,
                StageLightBlockEntity.DEFAULT_BRIGHTNESS,
                StageLightBlockEntity.DEFAULT_BEAM_SIZE,
                StageLightBlockEntity.DEFAULT_BEAM_RANGE_BLOCKS,
                false
            );
        }
    }

    public record StageLightNetworkSnapshot(
        boolean hasLaser,
        boolean hasDiscoBall,
        int laserCount,
        int discoBallCount,
        StageLightControlState laserState,
        StageLightControlState discoBallState
    ) {
        /**
         * Gives the same values that from returns for an empty list.
         */
        public static StageLightNetworkSnapshot empty() {
            return new StageLightNetworkSnapshot(
                false,
                false,
                0,
                0,
                StageLightControlState.defaults(StageLightType.LASER),
                StageLightControlState.defaults(StageLightType.DISCO_BALL)
            );
        }

        /**
         * Counts lasers and disco balls; the settings of each type come from the first light of
         * that type in list order. For example, [laser A, disco D, laser B] gives laserCount 2
         * with A's settings and discoBallCount 1 with D's. Lights of any other type are counted in
         * neither group.
         */
        public static StageLightNetworkSnapshot from(List<StageLightBlockEntity> lights) {
            int laserCount = 0;
            int discoBallCount = 0;
            StageLightControlState laserState = StageLightControlState.defaults(StageLightType.LASER);
            StageLightControlState discoBallState = StageLightControlState.defaults(StageLightType.DISCO_BALL);

            for (StageLightBlockEntity light : lights) {
                if (light.getLightType() == StageLightType.LASER) {
                    laserCount++;
                    if (laserCount == 1) {
                        laserState = StageLightControlState.from(light);
                    }
                } else if (light.getLightType() == StageLightType.DISCO_BALL) {
                    discoBallCount++;
                    if (discoBallCount == 1) {
                        discoBallState = StageLightControlState.from(light);
                    }
                }
            }

            return new StageLightNetworkSnapshot(
                laserCount > 0,
                discoBallCount > 0,
                laserCount,
                discoBallCount,
                laserState,
                discoBallState
            );
        }
    }

    private static synchronized void incrementNetworkRevision() {
        // Wraps to 1 after Long.MAX_VALUE instead of overflowing to Long.MIN_VALUE. The value
        // therefore stays positive and never returns to its starting 0.
        networkRevision = networkRevision == Long.MAX_VALUE ? 1L : networkRevision + 1L;
    }
}
