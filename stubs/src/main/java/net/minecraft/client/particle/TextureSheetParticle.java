// Stand-in for Minecraft's TextureSheetParticle (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A particle drawn as one camera-facing square of quadSize showing an atlas sprite. */
public abstract class TextureSheetParticle extends Particle {
    protected TextureAtlasSprite sprite;
    protected float quadSize = 0.1f * (random.nextFloat() * 0.5f + 0.5f) * 2;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    protected void setSprite(TextureAtlasSprite sprite) {
        this.sprite = sprite;
    }

    protected float getU0() {
        return sprite.getU0();
    }

    protected float getU1() {
        return sprite.getU1();
    }

    protected float getV0() {
        return sprite.getV0();
    }

    protected float getV1() {
        return sprite.getV1();
    }

    public float getQuadSize(float partialTick) {
        return quadSize;
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTicks) {
        Vec3 eye = camera.getPosition();
        float px = (float) (Mth.lerp(partialTicks, xo, x) - eye.x);
        float py = (float) (Mth.lerp(partialTicks, yo, y) - eye.y);
        float pz = (float) (Mth.lerp(partialTicks, zo, z) - eye.z);
        Quaternionf facing = new Quaternionf(camera.rotation());
        if (roll != 0) facing.rotateZ(Mth.lerp(partialTicks, oRoll, roll));
        float size = getQuadSize(partialTicks);
        int light = getLightColor(partialTicks);
        float[][] corners = {{1, -1, getU1(), getV1()}, {1, 1, getU1(), getV0()}, {-1, 1, getU0(), getV0()}, {-1, -1, getU0(), getV1()}};
        for (float[] c : corners) {
            Vector3f at = new Vector3f(c[0], c[1], 0).rotate(facing).mul(size).add(px, py, pz);
            buffer.addVertex(at.x, at.y, at.z).setUv(c[2], c[3]).setColor(rCol, gCol, bCol, alpha).setLight(light);
        }
    }
}
