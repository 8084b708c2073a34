// Stand-in for Minecraft's BlockPos (the game isn't available here): only the members FracturePoint and the other stand-ins use, plain working behaviour.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

/** Integer block coordinates; equal positions are equal map keys. */
public class BlockPos {
    protected int x;
    protected int y;
    protected int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** The block containing a point. */
    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static BlockPos containing(Vec3 point) {
        return containing(point.x, point.y, point.z);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return new BlockPos(x + dx, y + dy, z + dz);
    }

    public BlockPos relative(Direction direction) {
        return offset(direction.getStepX(), direction.getStepY(), direction.getStepZ());
    }

    /** A position that no longer changes (a copy of a mutable one). */
    public BlockPos immutable() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof BlockPos p && p.x == x && p.y == y && p.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }

    /** A position that can be moved in place, for scanning. */
    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            super(0, 0, 0);
        }

        public MutableBlockPos set(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        public MutableBlockPos setWithOffset(BlockPos pos, int dx, int dy, int dz) {
            return set(pos.x + dx, pos.y + dy, pos.z + dz);
        }

        @Override
        public BlockPos immutable() {
            return new BlockPos(x, y, z);
        }
    }
}
