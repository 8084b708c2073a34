/*
 * Draws a glass effect over the whole client screen. Each draw copies the main framebuffer into a
 * mipmapped texture, uploads wear, tint, weather, grime and crack data into shader uniforms, and
 * draws one fullscreen quad through the registered shader. The two crack passes go into one of two
 * offscreen target pairs, each keyed by every input that shapes them, so frames with unchanged
 * inputs reuse them. Nothing draws until shader registration has run loaded and every uniform was
 * found; a failure makes draw return false so the caller draws a flat fallback. Optional GPU
 * timing cycles through a ring of six timer queries and reads each result back on a later frame.
 */
package com.brarira.fracturepoint.client.gui;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.brarira.fracturepoint.FracturePoint;
import com.brarira.fracturepoint.config.FPConfig;
import com.brarira.fracturepoint.pack.ArmorDefinition;

import java.io.IOException;
import java.nio.ByteBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL33;

/**
 * Mod-bus client setup: the visor glass shader and the screen-scene copy it works from. The shader is
 * rendered as a fullscreen quad with a plain ShaderInstance, sampling a copy of the main framebuffer.
 */
@EventBusSubscriber(modid = "fracturepoint", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class VisorGlass {

    private static final ResourceLocation SHADER = FracturePoint.id("visor_glass");
    /**
     * Used both as the number of crack impact slots (Crack0 to Crack4, four floats each) and as
     * the highest mip level of the scene copy.
     */
    private static final int MAX_LOD = 5;

    /**
     * Non-null only once loaded has found every uniform, so draw can call set on all of them
     * without null checks.
     */
    private static ShaderInstance shader;
    private static Uniform screenSize;
    private static Uniform glass;
    private static Uniform tint;
    private static Uniform optics;
    private static Uniform wetOld;
    private static Uniform wetNew;
    private static Uniform wipe;
    private static Uniform breath;
    private static Uniform style;
    private static Uniform crackPass;
    private static Uniform grimeOld;
    private static Uniform grimeNew;
    private static Uniform residue;
    private static Uniform[] splats;
    private static Uniform[] tints;
    private static Uniform[] crackUniforms;

    /**
     * -1 means no texture has been allocated yet; sceneWidth and sceneHeight hold the allocated
     * size so a window resize reallocates it.
     */
    private static int sceneTexture = -1;
    private static int sceneWidth;
    private static int sceneHeight;

    /**
     * Set when draw throws and cleared only by the next successful loaded, which keeps the glass
     * off for the rest of the session after an error.
     */
    private static boolean failed;
    /**
     * NaN never equals any float, so the first crackSound call only records a baseline and plays
     * nothing.
     */
    private static float lastSeed = Float.NaN;
    private static int lastImpacts;

    /**
     * Timing mode, opt-in via the `fracturepoint.visorTiming` JVM property: times each glass draw with
     * GL_TIME_ELAPSED queries. Off (never passed begin/end) unless enabled.
     */
    public static boolean timing = Boolean.getBoolean("fracturepoint.visorTiming");
    /**
     * Six query slots used as a ring; waiting marks a slot whose result has not been read back
     * yet.
     */
    private static final int[] queries = new int[6];
    private static final boolean[] waiting = new boolean[6];
    private static int nextQuery;
    private static long timedNanos;
    private static int timedFrames;

    /**
     * Holds one pair of crack-pass targets, the key array they were rendered from, and a
     * least-recently-used stamp taken from cacheUses.
     */
    private static final class CrackCache {
        int textureA = -1;
        int textureB = -1;
        int framebufferA;
        int framebufferB;
        int width;
        int height;
        float[] key;
        long used;
    }

    /**
     * Two slots let two different crack states, such as two visors, stay rendered at once without
     * re-rendering on every switch.
     */
    private static final CrackCache[] caches = {new CrackCache(), new CrackCache()};
    private static long cacheUses;

    private VisorGlass() {
    }

    @SubscribeEvent
    public static void onRegisterReloadListeners(RegisterClientReloadListenersEvent event) {
        // Registered on the mod bus, so RimField.clear runs on every client resource reload.
        event.registerReloadListener((ResourceManagerReloadListener) manager -> RimField.clear());
    }

    @SubscribeEvent
    public static void onRegisterShaders(RegisterShadersEvent event) {
        try {
            // loaded runs as the callback once the shader is built; if construction throws, shader
            // stays null and draw returns false.
            event.registerShader(new ShaderInstance(event.getResourceProvider(), SHADER, DefaultVertexFormat.POSITION), VisorGlass::loaded);
        } catch (IOException | RuntimeException e) {
            shader = null;
            FracturePoint.LOGGER.error(
                    "The visor glass shader failed to load; glass overlays draw without the glass effect until resources are reloaded", e);
        }
    }

    /**
     * Looks up every uniform by name; a single missing one leaves shader null rather than letting
     * draw call set on null.
     */
    private static void loaded(final ShaderInstance instance) {
        screenSize = instance.getUniform("ScreenSize");
        glass = instance.getUniform("Glass");
        tint = instance.getUniform("Tint");
        optics = instance.getUniform("Optics");
        wetOld = instance.getUniform("WetOld");
        wetNew = instance.getUniform("WetNew");
        wipe = instance.getUniform("Wipe");
        breath = instance.getUniform("Breath");
        style = instance.getUniform("Style");
        crackPass = instance.getUniform("CrackPass");
        grimeOld = instance.getUniform("GrimeOld");
        grimeNew = instance.getUniform("GrimeNew");
        residue = instance.getUniform("Residue");
        crackUniforms = new Uniform[MAX_LOD];
        for (int i = 0; i < MAX_LOD; i++) crackUniforms[i] = instance.getUniform("Crack" + i);
        splats = new Uniform[6];
        tints = new Uniform[6];
        for (int i = 0; i < 6; i++) {
            splats[i] = instance.getUniform("Splat" + i);
            tints[i] = instance.getUniform("SplatTint" + i);
        }

        boolean missing = screenSize == null || glass == null || tint == null || optics == null
                || wetOld == null || wetNew == null || wipe == null || breath == null || style == null
                || crackPass == null || grimeOld == null || grimeNew == null || residue == null;
        for (Uniform crack : crackUniforms) missing |= crack == null;
        for (Uniform splat : splats) missing |= splat == null;
        for (Uniform t : tints) missing |= t == null;
        if (missing) {
            shader = null;
            FracturePoint.LOGGER.error("The visor glass shader is missing uniforms (a resource pack may have replaced it); glass overlays draw without the glass effect");
            return;
        }
        shader = instance;
        // Clearing failed here is what turns the glass back on after a reload.
        failed = false;
    }

    /** Samples the texture without blur or mipmaps. */
    public static void crisp(ResourceLocation texture) {
        AbstractTexture loaded = Minecraft.getInstance().getTextureManager().getTexture(texture);
        // Both flags off turns off blur and mipmapping, so the texture is sampled pixel for pixel.
        loaded.setFilter(false, false);
    }

    /**
     * Draws the glass effect over the whole screen. The scene is copied and drawn back through the glass
     * shader.
     *
     * @return true if the glass was drawn; false if the caller should draw a flat fallback instead.
     */
    public static boolean draw(GuiGraphics graphics, ArmorDefinition.Overlay overlay, float wear,
                               float[] impacts, boolean broken, float seed, boolean weather, float partialTick) {
        if (shader == null || failed) return false;
        try {
            // Pending GUI geometry is flushed first so it is in the framebuffer before the scene
            // is copied.
            graphics.flush();
            RenderTarget main = Minecraft.getInstance().getMainRenderTarget();
            int width = main.width;
            int height = main.height;
            copyScene(main, width, height);

            boolean framed = overlay.texture() != null;
            if (framed) crisp(overlay.texture());

            screenSize.set((float) width, (float) height);
            // The Glass vector holds wear (0 for non-glass overlays), frame opacity (0 with no
            // frame texture), the visor seed, and a glass flag of 1 or 0.
            glass.set(overlay.glass() ? wear : 0f,
                    framed ? overlay.opacity() : 0f,
                    seed,
                    overlay.glass() ? 1f : 0f);
            int rgb = overlay.tint();
            // Unpacks 0xRRGGBB into 0 to 1 channels with tintStrength as the fourth value;
            // 0xFF8000 gives 1.0, 0.502, 0.0.
            tint.set(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f, overlay.tintStrength());

            boolean isGlass = overlay.glass();
            if (isGlass) VisorWeather.optics(optics, wear, partialTick); else optics.set(0f, 0f, 0f, 0f);
            VisorWeather.upload(wetOld, wetNew, wipe, breath, splats, tints, weather && isGlass, partialTick);
            VisorWeather.uploadGrime(grimeOld, grimeNew, residue, weather && isGlass, partialTick);

            boolean realistic = !FPConfig.GlassPart.CRACKS.pixel();
            style.set(FPConfig.GlassPart.pixelBits(), FPConfig.GlassPart.LENS.on() ? 1f : 0f, 0f, 0f);
            // Worn glass with no recorded crack in view gets a deterministic spread instead.
            float[] render = impacts == null ? new float[MAX_LOD * 4] : impacts;
            // Example: wear 0.1 with every recorded threshold at 0.5 or above gives cracking 0, so
            // the fallback spread is used and its first crack (threshold -0.0001) shows.
            if (isGlass && wear > 0f && (impacts == null || cracking(render, wear) == 0)) render = fallbackImpacts(wear, seed);
            for (int i = 0; i < MAX_LOD; i++) {
                crackUniforms[i].set(render[i * 4], render[i * 4 + 1], render[i * 4 + 2], render[i * 4 + 3]);
            }
            // Counted on render rather than impacts, so fallback cracks count toward the sound and
            // the crack passes.
            int cracking = isGlass ? cracking(render, wear) : 0;
            if (weather && isGlass) crackSound(cracking, seed);
            // The config check comes after crackSound, so the sound still plays when drawing of
            // cracks is turned off; cracking 0 then skips the crack cache entirely.
            if (!FPConfig.GlassPart.CRACKS.on()) cracking = 0;

            // Units: 0 is the scene copy, 1 the frame texture, 2 the rim field, 3 and 4 the two
            // crack-pass results.
            RenderSystem.setShaderTexture(0, sceneTexture);
            if (framed) {
                RenderSystem.setShaderTexture(1, Minecraft.getInstance().getTextureManager().getTexture(overlay.texture()).getId());
                RenderSystem.setShaderTexture(2, RimField.id(overlay.texture()));
            } else {
                RenderSystem.setShaderTexture(1, RimField.noFrameId());
                RenderSystem.setShaderTexture(2, RimField.openId());
            }
            // Depth testing is read before it is turned off, so it is turned back on only if it
            // was on before.
            boolean depthTest = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
            RenderSystem.disableDepthTest();
            RenderSystem.disableBlend();
            // Must be set before crackCache, because the crack passes draw their quads with this
            // same shader.
            RenderSystem.setShader(() -> shader);

            CrackCache cache = null;
            if (cracking > 0) {
                // The key holds 4 header floats plus MAX_LOD impacts of 4 floats each (4 + 20 =
                // 24), then the broken flag. Any change to size, crack style, wear, impacts or
                // broken state misses both slots and re-renders the two crack passes.
                float[] key = new float[4 + MAX_LOD * 4 + 1];
                key[0] = width;
                key[1] = height;
                key[2] = realistic ? 1f : 0f;
                key[3] = wear;
                System.arraycopy(render, 0, key, 4, MAX_LOD * 4);
                key[4 + MAX_LOD * 4] = broken ? 1f : 0f;
                cache = crackCache(main, key, width, height, broken);
            }
            // x = 0 selects the final composite pass, y tells the shader whether crack textures
            // are bound, z is the broken flag for glass overlays.
            crackPass.set(0f, cache != null ? 1f : 0f, broken && isGlass ? 1f : 0f, 0f);
            // With no cache the scene copy fills units 3 and 4 so they are never left unbound.
            RenderSystem.setShaderTexture(3, cache != null ? cache.textureA : sceneTexture);
            RenderSystem.setShaderTexture(4, cache != null ? cache.textureB : sceneTexture);

            // glEndQuery is called only if beginTiming actually began a query this frame.
            boolean timed = timing && beginTiming();
            quad();
            if (timed) GL15.glEndQuery(GL33.GL_TIME_ELAPSED);

            if (depthTest) RenderSystem.enableDepthTest();
            return true;
        } catch (RuntimeException e) {
            failed = true;
            FracturePoint.LOGGER.error("The visor glass failed and is disabled until resources are reloaded", e);
            return false;
        }
    }

    /** Counts the impacts whose wear threshold the current wear has passed. */
    private static int cracking(float[] impacts, float wear) {
        int count = 0;
        // Each impact takes four floats, and the third is its wear threshold; wear 0.5 with
        // thresholds 0.2, 0.6, 0.9, 0.9, 0.9 counts 1.
        for (int i = 0; i < MAX_LOD; i++) if (wear > impacts[i * 4 + 2]) count++;
        return count;
    }

    /** Stand-in cracks for a visor whose recorded impacts do not include any yet. */
    private static float[] fallbackImpacts(float wear, float seed) {
        float[] out = new float[MAX_LOD * 4];
        // Seeded from the visor seed's bits, so each frame yields the same spread for a given seed
        // and the cache key stays stable.
        java.util.Random random = new java.util.Random(Float.floatToIntBits(seed) * 31L + 7);
        for (int i = 0; i < MAX_LOD; i++) {
            float angle = random.nextFloat() * 6.2831853f;
            // Distance runs from 0.5 to 0.9, and the square root pushes samples outward; nextFloat
            // 0.25 gives 0.5 + 0.4 * 0.5 = 0.7.
            float dist = 0.5f + 0.4f * (float) Math.sqrt(random.nextFloat());
            out[i * 4] = (float) Math.cos(angle) * dist;
            out[i * 4 + 1] = (float) Math.sin(angle) * dist;
            // Thresholds are -0.0001, 0.1899, 0.3799, 0.5699 and 0.7599, so any wear above zero
            // shows one crack and wear 0.4 shows three.
            out[i * 4 + 2] = i * 0.19f - 0.0001f;
            // The fourth float is a seed for each crack, offset by 17.31 per slot so no two share
            // one.
            out[i * 4 + 3] = seed + i * 17.31f;
        }
        return out;
    }

    /** Renders (or reuses) the two crack passes into cached screen-size targets. */
    private static CrackCache crackCache(RenderTarget main, float[] key, int width, int height, boolean broken) {
        // A counter that rises on every call and serves as the recency stamp stored in cache.used.
        cacheUses++;
        for (CrackCache cache : caches) {
            if (cache.key != null && java.util.Arrays.equals(cache.key, key)) {
                cache.used = cacheUses;
                return cache;
            }
        }
        // Replaces the least recently used slot; at first both stamps are 0 and slot 0 is taken.
        CrackCache cache = caches[0].used <= caches[1].used ? caches[0] : caches[1];
        // Storage is allocated on first use of a slot and reallocated when the screen size
        // changes; the GL names are reused.
        if (cache.textureA == -1 || cache.width != width || cache.height != height) {
            if (cache.textureA == -1) {
                cache.textureA = TextureUtil.generateTextureId();
                cache.textureB = TextureUtil.generateTextureId();
                cache.framebufferA = org.lwjgl.opengl.GL30.glGenFramebuffers();
                cache.framebufferB = org.lwjgl.opengl.GL30.glGenFramebuffers();
            }
            target(cache.textureA, cache.framebufferA, width, height);
            target(cache.textureB, cache.framebufferB, width, height);
            cache.width = width;
            cache.height = height;
        }
        // Both crack units point at the scene copy while rendering, so neither pass samples a
        // texture that is bound as its own render target.
        RenderSystem.setShaderTexture(3, sceneTexture);
        RenderSystem.setShaderTexture(4, sceneTexture);
        org.lwjgl.opengl.GL30.glBindFramebuffer(org.lwjgl.opengl.GL30.GL_FRAMEBUFFER, cache.framebufferA);
        // Pass 1 renders into A and pass 2 into B; the composite in draw later reads both through
        // units 3 and 4.
        crackPass.set(1f, 0f, broken ? 1f : 0f, 0f);
        quad();
        org.lwjgl.opengl.GL30.glBindFramebuffer(org.lwjgl.opengl.GL30.GL_FRAMEBUFFER, cache.framebufferB);
        crackPass.set(2f, 0f, broken ? 1f : 0f, 0f);
        quad();
        // Restores the main framebuffer as the draw target, since the final composite quad in draw
        // must land on screen.
        main.bindWrite(true);
        // The key is stored only after both passes have rendered, so a slot never matches before
        // its textures hold that state.
        cache.key = key;
        cache.used = cacheUses;
        return cache;
    }

    /**
     * Allocates empty RGBA8 storage with nearest filtering and edge clamping, then attaches it as
     * the framebuffer's colour target, which leaves that framebuffer bound.
     */
    private static void target(int texture, int framebuffer, int width, int height) {
        GlStateManager._bindTexture(texture);
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0,
                GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        org.lwjgl.opengl.GL30.glBindFramebuffer(org.lwjgl.opengl.GL30.GL_FRAMEBUFFER, framebuffer);
        org.lwjgl.opengl.GL30.glFramebufferTexture2D(org.lwjgl.opengl.GL30.GL_FRAMEBUFFER,
                org.lwjgl.opengl.GL30.GL_COLOR_ATTACHMENT0, GL11.GL_TEXTURE_2D, texture, 0);
    }

    private static void quad() {
        // Position-only quad over the unit square, in the vertex format the shader was registered
        // with.
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION);
        buffer.addVertex(0, 0, 0);
        buffer.addVertex(1, 0, 0);
        buffer.addVertex(1, 1, 0);
        buffer.addVertex(0, 1, 0);
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    /** A new crack on the same visor since the last frame plays the glass break sound. */
    private static void crackSound(int impacts, float seed) {
        // A seed change means a different visor and only resets the baseline; with the same seed,
        // going from 2 to 3 cracks plays pitch 1.6 + 3 * 0.05 = 1.75 at volume 0.4.
        if (seed == lastSeed && impacts > lastImpacts) {
            Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(
                    net.minecraft.sounds.SoundEvents.GLASS_BREAK, 1.6f + impacts * 0.05f, 0.4f));
        }
        lastSeed = seed;
        lastImpacts = impacts;
    }

    /** Starts a timer query for this frame, collecting finished ones first. */
    private static boolean beginTiming() {
        for (int i = 0; i < queries.length; i++) {
            // Results are collected only when the GPU reports them ready, so the render thread
            // never waits for a query.
            if (waiting[i] && GL15.glGetQueryObjecti(queries[i], GL15.GL_QUERY_RESULT_AVAILABLE) != 0) {
                timedNanos += org.lwjgl.opengl.GL33.glGetQueryObjecti64(queries[i], GL15.GL_QUERY_RESULT);
                timedFrames++;
                waiting[i] = false;
            }
        }
        int i = nextQuery;
        if (waiting[i]) return false; // pool saturated: skip this frame rather than reuse a query in flight
        // Query names are created lazily, once per slot, and then reused.
        if (queries[i] == 0) queries[i] = GL15.glGenQueries();
        GL15.glBeginQuery(GL33.GL_TIME_ELAPSED, queries[i]);
        waiting[i] = true;
        // Advances the ring, so slot 5 wraps back to slot 0.
        nextQuery = (i + 1) % queries.length;
        return true;
    }

    /** Mean GPU time per glass draw since the last call. */
    public static String timingReport() {
        // Locale.ROOT keeps a dot as the decimal mark; 3,000,000 ns over 2 frames reads as "1.500
        // ms over 2 frames".
        String report = timedFrames == 0 ? "no frames timed"
                : String.format(java.util.Locale.ROOT, "%.3f ms over %d frames",
                timedNanos / 1_000_000.0 / timedFrames, timedFrames);
        // Totals reset on each report, so each report covers only the frames since the one before.
        timedNanos = 0;
        timedFrames = 0;
        return report;
    }

    /**
     * Copies the main framebuffer into a mipmapped sampleable texture, at its own size so it stays pixel
     * exact.
     */
    private static void copyScene(RenderTarget main, int width, int height) {
        // Unit 0 is made active so the binds below change that unit and not whichever unit was
        // left active.
        RenderSystem.activeTexture(GL13.GL_TEXTURE0);
        if (sceneTexture == -1 || sceneWidth != width || sceneHeight != height) {
            if (sceneTexture == -1) sceneTexture = TextureUtil.generateTextureId();
            GlStateManager._bindTexture(sceneTexture);
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0,
                    GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR_MIPMAP_LINEAR);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
            // The maximum level of MAX_LOD allows mip levels 0 to 5 for the shader to sample
            // blurred copies of the scene.
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL12.GL_TEXTURE_MAX_LEVEL, MAX_LOD);
            sceneWidth = width;
            sceneHeight = height;
        }
        // Bind the scene texture as the copy destination.
        GlStateManager._bindTexture(sceneTexture);
        // glCopyTexSubImage2D reads from the bound read framebuffer, so the main target must be
        // bound there before the copy.
        org.lwjgl.opengl.GL30.glBindFramebuffer(
                org.lwjgl.opengl.GL30.GL_READ_FRAMEBUFFER, main.frameBufferId);
        GL11.glCopyTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, 0, 0, width, height);
        // Mipmaps are rebuilt after each copy so the lower levels match this frame's scene.
        org.lwjgl.opengl.GL30.glGenerateMipmap(GL11.GL_TEXTURE_2D);
    }
}
