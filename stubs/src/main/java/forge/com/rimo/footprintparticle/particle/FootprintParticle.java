// Stand-in for Footprint Particle's FootprintParticle (the mod isn't available here): the members FracturePoint's mixin names, plain.
package forge.com.rimo.footprintparticle.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** A footprint lying flat on the ground, turned to the walker's heading, fading out over its second half of life. */
public class FootprintParticle extends TextureSheetParticle {
    protected float startAlpha;
    private final float yaw;

    public FootprintParticle(ClientLevel level, double x, double y, double z, float yaw, TextureAtlasSprite sprite, int lifetime) {
        super(level, x, y, z);
        this.yaw = yaw * Mth.DEG_TO_RAD;
        this.lifetime = lifetime;
        this.quadSize = 0.25F;
        this.startAlpha = 1.0F;
        this.alpha = startAlpha;
        this.hasPhysics = false;
        setSprite(sprite);
    }

    @Override
    public void tick() {
        if (age++ >= lifetime) {
            remove();
            return;
        }
        float half = lifetime / 2F;
        alpha = age <= half ? startAlpha : startAlpha * (1 - (age - half) / half);
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTick) {
        Vec3 eye = camera.getPosition();
        float cos = Mth.cos(yaw) * quadSize;
        float sin = Mth.sin(yaw) * quadSize;
        // Slightly above the ground so it doesn't fight with the block face.
        float py = (float) (y - eye.y) + 0.01F;
        float[][] corners = {{-1, -1, getU0(), getV1()}, {-1, 1, getU0(), getV0()}, {1, 1, getU1(), getV0()}, {1, -1, getU1(), getV1()}};
        for (float[] c : corners) {
            float px = (float) (x - eye.x) + c[0] * cos - c[1] * sin;
            float pz = (float) (z - eye.z) + c[0] * sin + c[1] * cos;
            buffer.addVertex(px, py, pz).setUv(c[2], c[3]).setColor(rCol, gCol, bCol, alpha).setLight(getLightColor(partialTick));
        }
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }
}
