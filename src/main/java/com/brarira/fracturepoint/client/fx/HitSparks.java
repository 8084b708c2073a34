package com.brarira.fracturepoint.client.fx;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.brarira.fracturepoint.FracturePoint;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Hit sparks: a flash, cooling blobs, twinkling stars, plus glints and
 * streaking sparks, all drawn additively from one sprite atlas that is
 * generated at runtime.
 */

public final class HitSparks extends Particle {
    // Seconds per client tick (20 Hz)
    private static final float DT = 0.05F;
    // Global scale applied to every particle size
    private static final float SIZE = 0.18F;
    // Global scale applied to launch speeds
    private static final float SPEED = 0.35F;
    private static final float[][] SPARKLES = {{1.0F, 0.86F, 0.36F}, {1.0F, 0.98F, 0.86F}, {1.0F, 0.6F, 0.18F}};
    private static final int FULL_BRIGHT = 0xF000F0;

    // Sprite indices into SPRITES
    private static final int SPARK = 0, FLASH = 1, STAR = 2, PLUS = 3, EMBER = 4, BLOB = 5;
    /**
     * SPRITES entries 5 to 8 must stay the blob frames in erosion order.
     */
    private static final int BLOB_FRAMES = 4; // BLOB..BLOB+3, progressive erosion
    private static final int[][] SPRITES = { // {u, v, size} within the atlas
            {0,0,8}, {8,0,16}, {24,0,7}, {31,0,5}, {36,0,1}, // spark flash star plus ember
            {40,0,12}, {52,0,12}, {64,0,12}, {76,0,12}        // blob, four erosion frames
    };
    /**
     * The width ends at the last blob (76 + 12). The height fits the 16-pixel flash.
     */
    private static final int ATLAS_WIDTH = 88, ATLAS_HEIGHT = 16;
    private static final float SOFT = 0.05F;
    // Generated at runtime, see atlas()
    private static final ResourceLocation ATLAS = FracturePoint.id("dynamic/hit_sparks");
    private static boolean made;

    private int sprite;
    private final boolean streak;     // drawn as a velocity-aligned streak instead of a billboard
    private float vx, vy, vz;         // velocity in blocks per second
    private float size, size0, grow;
    private float r, g, b;
    private float seconds, life;
    private float gravity, drag;
    private float twinkle, phase; // sprite alternation + brightness pulse
    private float fadeFrom = 0.5F;
    // Heat runs from 1 at birth to 0 at death and drives the flame colour
    private float heat = 1, alphaNow = 1, erode;
    private boolean cools; // shifts down the flame ramp and erodes as it ages
    private Vec3 face = Vec3.ZERO, away = new Vec3(0, 1, 0);

    private HitSparks(ClientLevel level, Vec3 at, boolean streak) {
        super(level, at.x, at.y, at.z);
        this.streak = streak;
        // The collision box is tiny so move() treats each particle almost as a point.
        setSize(0.02F, 0.02F);
        hasPhysics = true;
        // Removal is driven by seconds/life in tick(), not by the particle age
        lifetime = Integer.MAX_VALUE;
    }

    /**
     * Spawns the hit effect at {@code at}, thrown off the surface along
     * {@code normal} and biased by the incoming direction {@code way}.
     */
    public static void burst(Vec3 at, Vec3 normal, Vec3 way) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        RandomSource random = mc.level.random;
        Vector3f n = new Vector3f((float) normal.x, (float) normal.y, (float) normal.z);
        // A zero normal falls back to straight up so normalize() stays defined.
        if (n.lengthSquared() < 1.0E-6F) n.set(0, 1, 0);
        n.normalize();
        Vector3f off = bounce(n, way);
        // small nudge off the surface
        Vec3 p = at.add(n.x * 0.01, n.y * 0.01, n.z * 0.01);
        // The static dirOut must be set before any glow() call below, because glow() copies it
        // into each particle's fade-in axis. The streaks further down use the local away instead.
        dirOut = n;
        // Flash: stationary, grows in place
        glow(mc, FLASH, p, new Vector3f(), 0, 0.5F, 1, 1.0F, 0.55F, 0.25F, 0.10F, 0, 0);
        // Surface normal for the streaks; particles fade in as they leave the surface
        Vec3 away = new Vec3(n.x, n.y, n.z);

        // 1 Cooling blobs
        for (int i = 0; i < 2; i++) {
            Vector3f dir = cone(random, off, 0.9F);
            float speed = 0.5F + random.nextFloat() * 1.5F;
            HitSparks core = glow(mc, BLOB, p, dir, speed, 0.22F + random.nextFloat() * 0.16F,
                    0.6F, 1, 0.28F + random.nextFloat() * 0.25F, 0.10F, 0.18F + random.nextFloat() * 0.12F, 0, 3);
            core.cools = true;
        }

        // 2 Twinkling stars and embers
        int count = 6 + random.nextInt(4);
        for (int i = 0; i < count; i++) {
            Vector3f dir = cone(random, off, 1.35F);
            // A product of two uniforms skews toward slow stars, averaging about 0.8 + 7 × 0.25 =
            // 2.55 before SPEED.
            float speed = 0.8F + random.nextFloat() * random.nextFloat() * 7;
            float[] color = SPARKLES[random.nextInt(SPARKLES.length)];
            HitSparks star = glow(mc, random.nextFloat() < 0.5F ? EMBER : STAR, p, dir, speed,
                    0.08F + random.nextFloat() * 0.10F, 0, color[0], color[1], color[2],
                    0.30F + random.nextFloat() * 0.60F, 2.5F, 2.6F);
            // The upward kick adds 0.21 blocks per second.
            star.vy += 4.2F * DT; // small upward kick
            star.twinkle = 8 + random.nextFloat() * 8;
            // Random phases keep the stars from twinkling in step.
            star.phase = random.nextFloat() * Mth.TWO_PI;
        }

        // 3 Plus glints
        int glintCount = 1 + random.nextInt(2);
        for (int i = 0; i < glintCount; i++) {
            Vector3f dir = cone(random, off, 1.1F);
            float speed = 1.0F + random.nextFloat() * 3;
            HitSparks cross = glow(mc, PLUS, p, dir, speed, 0.2F + random.nextFloat() * 0.12F,
                    0, 1, 0.98F, 0.90F, 0.15F + random.nextFloat() * 0.20F, 1.0F, 2);
            cross.fadeFrom = 0.4F; // starts fading earlier
        }

        // 4 Streaking sparks
        int streakCount = 3 + random.nextInt(2);
        for (int i = 0; i < streakCount; i++) {
            Vector3f dir = cone(random, off, 0.75F);
            // SPEED is applied here directly, because streaks bypass glow(), which applies it
            // itself.
            float speed = (5 + random.nextFloat() * 9) * SPEED;
            HitSparks spark = new HitSparks(mc.level, p, true);
            spark.sprite = SPARK;
            spark.vx = dir.x * speed;
            spark.vy = dir.y * speed;
            spark.vz = dir.z * speed;
            spark.size = spark.size0 = (0.03F + random.nextFloat() * 0.02F) * SIZE;
            // Life ranges from about 0.072 s to 0.378 s. The shortest streaks vanish after two
            // ticks.
            spark.life = (0.12F + random.nextFloat() * 0.15F) * (0.6F + random.nextFloat() * 0.8F);
            spark.gravity = 9.81F;
            spark.drag = 1.6F;
            spark.face = p;
            spark.away = away;
            mc.particleEngine.add(spark);
        }
    }

    // Surface normal of the current burst, read by glow()
    private static Vector3f dirOut = new Vector3f(0, 1, 0);

    // Generic glowing billboard particle: the flash, blobs, stars, embers and plus glints
    private static HitSparks glow(Minecraft mc, int sprite, Vec3 at, Vector3f dir,
                                  float speed, float size, float grow, float r, float g,
                                  float b, float seconds, float gravity, float drag) {
        HitSparks p = new HitSparks(mc.level, at, false);
        p.sprite = sprite;
        p.vx = dir.x * speed * SPEED;
        p.vy = dir.y * speed * SPEED;
        p.vz = dir.z * speed * SPEED;
        p.size = p.size0 = size * SIZE;
        p.grow = grow * SIZE;
        p.r = r;
        p.g = g;
        p.b = b;
        p.life = seconds;
        p.gravity = gravity;
        p.drag = drag;
        p.face = at;
        p.away = new Vec3(dirOut.x, dirOut.y, dirOut.z);
        mc.particleEngine.add(p);
        return p;
    }

    /** Base throw direction: the normal plus a reflection of the incoming direction's tangential part. */
    private static Vector3f bounce(Vector3f normal, Vec3 way) {
        if (way == null || way.lengthSqr() < 1.0E-8) return new Vector3f(normal);
        Vector3f d = new Vector3f((float) way.x, (float) way.y, (float) way.z).normalize();
        // Reverse the part of the incoming direction that runs along the surface
        Vector3f back = new Vector3f(d).sub(new Vector3f(normal).mul(d.dot(normal))).mul(-0.6F);
        Vector3f off = back.add(new Vector3f(normal).mul(0.8F)); // reflection + outward lift
        // When the reflection and lift cancel, the bare normal is used.
        return off.lengthSquared() < 1.0E-6F ? new Vector3f(normal) : off.normalize();
    }

    /** Direction jittered around an axis; spread sets the width. */
    private static Vector3f cone(RandomSource random, Vector3f around, float spread) {
        Vector3f d = new Vector3f(around).add(
                (random.nextFloat() - 0.5F) * 2 * spread,
                (random.nextFloat() - 0.5F) * 2 * spread,
                (random.nextFloat() - 0.5F) * 2 * spread);
        // When the jitter exactly cancels the axis, the axis itself is used, so normalize never
        // sees a zero vector.
        if (d.lengthSquared() < 1.0E-6F) d.set(around);
        return d.normalize();
    }

    @Override
    public void tick() {
        // The previous position is saved before any early return, so render() can interpolate
        // between xo and x.
        xo = x;
        yo = y;
        zo = z;
        seconds += DT;
        // Removal is checked before motion, so a particle never moves on its last tick. A life of
        // 0.10 s lasts two ticks.
        if (seconds >= life) {
            remove();
            return;
        }
        vy -= gravity * DT;
        // Drag is exponential, so it is the same per second at any tick rate. For example, drag
        // 1.6 gives k = 1 - e^-0.08 ≈ 0.077, so about 7.7% of the velocity is lost each tick.
        float k = 1 - (float) Math.exp(-drag * DT);
        vx -= vx * k;
        vy -= vy * k;
        vz -= vz * k;
        // Particles with gravity move with collision and bounce off blocked axes
        if (gravity > 0) {
            double fx = x, fy = y, fz = z;
            move(vx * DT, vy * DT, vz * DT);
            // move() clips motion against blocks. An axis whose real displacement differs from the
            // requested one was blocked, so it bounces back at 30% of its speed.
            if (Math.abs(x - fx - vx * DT) > 1.0E-5) vx *= -0.3F;
            if (Math.abs(y - fy - vy * DT) > 1.0E-5) {
                vy *= -0.3F;
                // friction on landing
                vx *= 0.6F;
                vz *= 0.6F;
            }
            if (Math.abs(z - fz - vz * DT) > 1.0E-5) vz *= -0.3F;
        } else {
            // Weightless particles move without collision
            setPos(x + vx * DT, y + vy * DT, z + vz * DT);
        }

        float t = Math.min(1, seconds / life);
        heat = 1 - t;
        // Fade in over the first 0.05 blocks away from the surface
        float clear = sprite == FLASH ? 1 : Mth.clamp((float) new Vec3(x, y, z).subtract(face).dot(away) / 0.05F, 0, 1);
        if (streak) {
            // Streaks stay fully opaque until heat drops below 1/3, then fade linearly. They skip
            // size growth and erosion, so their size stays size0.
            alphaNow = Math.min(1, heat * 3) * clear;
            return;
        }
        // Cooling blobs erode as they age
        if (cools) erode = 0.85F * smoothstep(0.35F, 1, t);
        // Size grows linearly by grow per second and is floored at 0.
        size = Math.max(0, size0 + grow * seconds);

        float out = 1 - smoothstep(fadeFrom, 1, t);
        if (twinkle > 0) { // sprite flip and brightness pulse on one shared wave
            float wave = Mth.sin(seconds * twinkle * Mth.TWO_PI + phase);
            // Twinkle is in cycles per second. The sprite shows STAR for most of each wave and
            // PLUS near its trough.
            if (sprite != EMBER) sprite = wave > -0.2F ? STAR : PLUS;
            // The brightness pulse scales alpha between 0.5 and 1. It never blanks the star.
            out *= 0.5F + 0.5F * Math.max(0, wave * 0.5F + 0.5F);
        }
        alphaNow = out * clear;
    }

    /** Hermite smoothstep of x between from and to, clamped to [0, 1]. */
    private static float smoothstep(float from, float to, float x) {
        float t = Mth.clamp((x - from) / (to - from), 0, 1);
        return t * t * (3 - 2 * t);
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTicks) {
        Vec3 eye = camera.getPosition();
        float px = (float) (Mth.lerp(partialTicks, xo, x) - eye.x);
        float py = (float) (Mth.lerp(partialTicks, yo, y) - eye.y);
        float pz = (float) (Mth.lerp(partialTicks, zo, z) - eye.z);
        // Erode runs 0..0.85 and maps to frames 0..3. For example, erode 0.425 gives 1.5, which
        // rounds to frame 2. Non-blob sprites index SPRITES directly.
        int[] s = SPRITES[sprite == BLOB ? BLOB + Math.min(BLOB_FRAMES - 1, Math.round(erode / 0.85F * (BLOB_FRAMES - 1))) : sprite];
        float u0 = s[0] / (float) ATLAS_WIDTH, v0 = s[1] / (float) ATLAS_HEIGHT;
        float u1 = (s[0] + s[2]) / (float) ATLAS_WIDTH, v1 = (s[1] + s[2]) / (float) ATLAS_HEIGHT;

        /* Streak quad along the velocity, widened sideways relative to the view. */
        if (streak) {
            Vector3f head = new Vector3f(px, py, pz);
            Vector3f along = new Vector3f(vx, vy, vz).mul(0.035F);
            // Keep the streak at least twice as long as it is wide
            float length = along.length();
            if (length < 1.0E-5F) along.set(0, size * 2, 0);
            else if (length < size * 2) along.mul(size * 2 / length);
            Vector3f tail = new Vector3f(head).sub(along);
            // The leading edge reaches 30% of the streak length past the particle position.
            Vector3f front = new Vector3f(along).mul(0.3F).add(head);
            // head points from the camera to the particle, so the cross product is perpendicular
            // to both the streak and the view ray. This keeps the quad facing the camera. When the
            // streak lies along the view ray the product is zero, and the x axis is used instead.
            Vector3f side = new Vector3f(along).cross(head);
            if (side.lengthSquared() < 1.0E-10F) side.set(size, 0, 0);
            // normalize(size) sets the half-width to size, so the streak is 2 × size wide.
            side.normalize(size);
            // The ramp input is held at 0.4 or above, so a dying streak ends near (0.85, 0.4,
            // 0.12), not dark red.
            float[] hot = flame(heat * 0.6F + 0.4F);
            vertex(buffer, new Vector3f(tail).sub(side), u0, v0, hot, alphaNow);
            vertex(buffer, new Vector3f(tail).add(side), u1, v0, hot, alphaNow);
            vertex(buffer, new Vector3f(front).add(side), u1, v1, hot, alphaNow);
            vertex(buffer, new Vector3f(front).sub(side), u0, v1, hot, alphaNow);
            return;
        }

        float[] color = {r, g, b};
        // The flame colour is multiplied by the particle's own tint, so a blob's r, g and b act as
        // a filter on the ramp.
        if (cools) { // cooling blobs shift down the flame ramp
            float[] hot = flame(heat);
            color = new float[]{hot[0] * r, hot[1] * g, hot[2] * b};
        }

        Quaternionf turn = camera.rotation();
        float half = size / 2;
        // camera-facing billboard corners with their UVs
        float[][] corners = {{-1, -1, u1, v1}, {-1, 1, u1, v0}, {1, 1, u0, v0}, {1, -1, u0, v1}};
        for (float[] c : corners) {
            // The corners sit at ±1 scaled by size/2, so each billboard is size blocks across.
            Vector3f at = new Vector3f(c[0], c[1], 0).rotate(turn).mul(half).add(px, py, pz);
            vertex(buffer, at, c[2], c[3], color, alphaNow);
        }
    }

    private static void vertex(VertexConsumer buffer, Vector3f at, float u, float v, float[] color, float alpha) {
        buffer.addVertex(at.x, at.y, at.z).setUv(u, v).setColor(color[0], color[1], color[2], Mth.clamp(alpha, 0, 1)).setLight(FULL_BRIGHT);
    }

    // Always full bright
    @Override
    protected int getLightColor(float partialTick) {
        return FULL_BRIGHT;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return RENDER;
    }

    /** Flame ramp: pale yellow at 1, orange at 0.6, dark red at 0. */
    private static float[] flame(float heat) {
        heat = Mth.clamp(heat, 0, 1);
        if (heat > 0.6F) {
            float t = (heat - 0.6F) / 0.4F;
            return new float[]{1, Mth.lerp(t, 0.55F, 0.92F), Mth.lerp(t, 0.16F, 0.6F)};
        } else {
            float t = heat / 0.6F;
            return new float[]{Mth.lerp(t, 0.55F, 1.0F), Mth.lerp(t, 0.1F, 0.55F), Mth.lerp(t, 0.03F, 0.16F)};
        }
    }

    // Additive blending over the generated atlas, without depth writes
    private static final ParticleRenderType RENDER = new ParticleRenderType() {
        @Override
        public BufferBuilder begin(Tesselator tesselator, TextureManager textures) {
            // Depth writes stay off so overlapping additive quads do not hide each other.
            // afterParticles() must restore this state.
            RenderSystem.depthMask(false);
            RenderSystem.setShader(GameRenderer::getParticleShader);
            RenderSystem.setShaderTexture(0, atlas(textures));
            RenderSystem.enableBlend();
            // With SRC_ALPHA and ONE, colour × alpha is added to the frame. Overlaps brighten, and
            // transparent texels add nothing.
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
            return tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
        }

        @Override
        public String toString() {
            return "fracturepoint:hit_sparks";
        }
    };

    /** Restores the blend and depth state that {@link #RENDER} changes; call after particles render. */
    public static void afterParticles() {
        RenderSystem.defaultBlendFunc();
        RenderSystem.depthMask(true);
    }

    // Builds and registers the atlas once, on first use
    private static ResourceLocation atlas(TextureManager textures) {
        // The atlas is built and registered only on the first render. The made flag is never
        // reset.
        if (made) return ATLAS;
        made = true;
        NativeImage image = new NativeImage(ATLAS_WIDTH, ATLAS_HEIGHT, true);
        // Clearing to zero keeps the gaps between sprites fully transparent.
        image.fillRect(0, 0, ATLAS_WIDTH, ATLAS_HEIGHT, 0);
        for (int i = 0; i < SPRITES.length; i++) {
            int[] s = SPRITES[i];
            for (int y = 0; y < s[2]; y++) for (int x = 0; x < s[2]; x++) {
                float d = density(i, x, y, s[2]);
                // RGB is always white and only the alpha byte carries the shape. The colour comes
                // from the vertex.
                image.setPixelRGBA(s[0] + x, s[1] + y, Math.round(Mth.clamp(d, 0, 1) * 255) << 24 | 0xFFFFFF);
            }
        }
        textures.register(ATLAS, new DynamicTexture(image));
        return ATLAS;
    }

    // Sprite shapes: white everywhere, alpha is the shape.
    /** Alpha of pixel (x, y) in an n by n sprite; blob frames erode further with each index past BLOB. */
    private static float density(int sprite, int x, int y, int n) {
        switch (sprite) {
            case FLASH: { // bright center in a ragged ring
                // n/2 is integer division. Every sprite using this centre (8, 12 and 16 pixels)
                // has even n, so the centre falls on a pixel corner.
                float px = x + 0.5F - n / 2, py = y + 0.5F - n / 2;
                // Dividing by 7 puts r = 1 at 7 pixels, inside the 8-pixel half-width. The noise
                // shifts ring edges by up to ±0.06.
                float r = (float) Math.sqrt(px * px + py * py) / 7 + (hash(x, y, 41) - 0.5F) * 0.12F;
                // edge pixels are always empty
                boolean rim = x == 0 || y == 0 || x == n - 1 || y == n - 1;
                return rim ? 0 : r < 0.35F ? 1 : r < 0.6F ? 0.8F : r < 0.82F ? 0.55F : r < 1 ? 0.28F : 0;
            }
            case STAR: { // cross with a bright nucleus
                // The 7-pixel star is centred on pixel 3. Its arms reach 2 pixels, so the
                // outermost row and column stay empty.
                int ax = Math.abs(x - 3), ay = Math.abs(y - 3);
                return ax == 0 && ay == 0 ? 1 : ax == 0 || ay == 0 ? Math.max(ax, ay) == 1 ? 0.8F
                        : Math.max(ax, ay) == 2 ? 0.45F : 0 : 0;
            }
            case PLUS: { // tight plus
                int ax = Math.abs(x - 2), ay = Math.abs(y - 2);
                return ax == 0 && ay == 0 ? 1 : ax + ay == 1 ? 0.6F : 0;
            }
            case SPARK: { // solid square core with fading square bands
                float px = x + 0.5F - n / 2, py = y + 0.5F - n / 2;
                float r = Math.max(Math.abs(px), Math.abs(py));
                // Chebyshev distance makes the bands square. r < 1 covers the central 2 by 2
                // pixels.
                return r < 1 ? 1 : r < 2 ? 0.55F : r < 3 ? 0.15F : 0;
            }
            case EMBER:     // single solid pixel
                return 1;
            default: { // blob: noisy disc, eroded per frame
                float px = x + 0.5F - n / 2, py = y + 0.5F - n / 2;
                float r = (float) Math.sqrt(px * px + py * py) / 5.5F + (hash(x, y, 17) - 0.5F) * 0.3F;
                // Same empty edge as FLASH
                boolean rim = x == 0 || y == 0 || x == n - 1 || y == n - 1;
                float d = rim ? 0 : r < 0.4F ? 1 : r < 0.7F ? 0.75F : r < 1 ? 0.4F : 0;
                // Each later frame subtracts more density and rescales the rest
                float e = 0.85F * (sprite - BLOB) / (BLOB_FRAMES - 1);
                return Mth.clamp((d - e) / Math.max(1 - e, 0.05F), 0, 1);
            }
        }
    }

    /** Integer coordinate hash to [0, 1): variety in the edges */
    private static float hash(int x, int y, int z) {
        // The hash is fixed per pixel, so the atlas comes out identical every time it is built.
        // The low 24 bits map into [0, 1).
        int h = x * 374761393 + y * 668265263 + z * 1274126177;
        h = (h ^ (h >>> 13)) * 1103515245;
        h ^= h >>> 16;
        return (h & 0xFFFFFF) / 16777216F;
    }
}
