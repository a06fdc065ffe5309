// Stand-in for Minecraft: VoxelShape, a block's shape as a list of boxes in block units.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public List<AABB> toAabbs() {
        return boxes;
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public boolean isFullBlock() {
        return boxes.size() == 1 && boxes.get(0).f_82288_ <= 0 && boxes.get(0).f_82289_ <= 0 && boxes.get(0).f_82290_ <= 0
                && boxes.get(0).f_82291_ >= 1 && boxes.get(0).f_82292_ >= 1 && boxes.get(0).f_82293_ >= 1;
    }
}
