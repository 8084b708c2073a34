// Stand-in for Minecraft's Particle (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

/**
 * A client-side effect: position and velocity, age and lifetime (removed once age reaches it),
 * colour, alpha and size. The default tick applies gravity, moves (blocked by non-air blocks when
 * hasPhysics) and applies friction.
 */
public abstract class Particle {
    protected final ClientLevel level;
    protected final RandomSource random = RandomSource.create();
    protected double xo, yo, zo;
    protected double x, y, z;
    protected double xd, yd, zd;
    protected boolean onGround;
    protected boolean hasPhysics = true;
    protected boolean removed;
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float friction = 0.98f;
    protected float rCol = 1, gCol = 1, bCol = 1;
    protected float alpha = 1;
    protected float roll, oRoll;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setSize(0.2f, 0.2f);
        setPos(x, y, z);
        xo = x;
        yo = y;
        zo = z;
        // A few ticks to a few seconds, weighted toward short lives.
        lifetime = (int) (4 / (random.nextFloat() * 0.9f + 0.1f));
    }

    public abstract void render(VertexConsumer buffer, Camera camera, float partialTicks);

    public abstract ParticleRenderType getRenderType();

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        xd *= friction;
        yd *= friction;
        zd *= friction;
        if (onGround) {
            xd *= 0.7;
            zd *= 0.7;
        }
    }

    /** Moves by (dx, dy, dz); with physics each axis (y, then x, then z) stops short of a block that isn't air. */
    public void move(double dx, double dy, double dz) {
        if (!hasPhysics || level == null) {
            setPos(x + dx, y + dy, z + dz);
            return;
        }
        double ny = blocked(x, y + dy, z) ? y : y + dy;
        double nx = blocked(x + dx, ny, z) ? x : x + dx;
        double nz = blocked(nx, ny, z + dz) ? z : z + dz;
        onGround = dy < 0 && ny == y;
        setPos(nx, ny, nz);
    }

    private boolean blocked(double px, double py, double pz) {
        return !level.getBlockState(BlockPos.containing(px, py, pz)).isAir();
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    protected void setSize(float width, float height) {
    }

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }

    /** Packed light for drawing; there is no light engine here, so full brightness. */
    protected int getLightColor(float partialTick) {
        return LightTexture.FULL_BRIGHT;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + x + ", " + y + ", " + z + ", age " + age + "/" + lifetime + ")";
    }
}
