// Stand-in for Minecraft: DirectionProperty.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

import net.minecraft.core.Direction;

public class DirectionProperty extends Property<Direction> {
    private DirectionProperty(String name, List<Direction> values) {
        super(name, values);
    }

    /** create */
    public static DirectionProperty m_61549_(String name, Direction... values) {
        // An empty values list gives an empty property here, where Minecraft throws.
        return new DirectionProperty(name, List.of(values));
    }
}
