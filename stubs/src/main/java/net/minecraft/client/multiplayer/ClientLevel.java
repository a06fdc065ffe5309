// Stand-in for Minecraft: ClientLevel, the client's copy of the level: it learns of changes only from the server's packets.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ClientLevel extends Level {
    /** Blocks this near the player get their animateTick each tick. */
    public static final int ANIMATE_RANGE = 16;
    private final List<Player> players = new ArrayList<>();
    private final List<Particle> particles = new ArrayList<>();

    public ClientLevel() {
        super(true);
    }

    @Override
    public List<Player> m_6907_() {
        return players;
    }

    public void addPlayer(Player player) {
        players.add(player);
    }

    /** sendBlockUpdated: nothing to send from the client */
    @Override
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** addParticle: kept so a run can read what was shown */
    @Override
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        particles.add(new Particle(particle, new Vec3(x, y, z), new Vec3(xSpeed, ySpeed, zSpeed)));
    }

    public List<Particle> particles() {
        return particles;
    }

    /** One client tick: game time, client tickers, and animateTick for the blocks near the player. */
    public void tick(Player player) {
        setGameTime(m_46467_() + 1);
        tickBlockEntities();
        if (player == null) {
            return;
        }
        BlockPos center = BlockPos.m_274446_(player.m_20182_());
        for (BlockPos pos : placedBlocks()) {
            if (Math.abs(pos.m_123341_() - center.m_123341_()) <= ANIMATE_RANGE && Math.abs(pos.m_123342_() - center.m_123342_()) <= ANIMATE_RANGE
                    && Math.abs(pos.m_123343_() - center.m_123343_()) <= ANIMATE_RANGE) {
                BlockState state = m_8055_(pos);
                state.m_60734_().m_214162_(state, this, pos, random);
            }
        }
    }

    public record Particle(ParticleOptions options, Vec3 position, Vec3 motion) {
    }
}
