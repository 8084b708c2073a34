// Stand-in for Minecraft's RenderType (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Objects;

import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * How a batch of vertices is drawn. Nothing is drawn here, so a render type is a value:
 * its name, the texture it binds (if any), vertex format and mode; equal names and textures are equal types.
 */
public class RenderType {
    private final String name;
    private final @Nullable ResourceLocation texture;
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private Runnable setupState = () -> {};
    private Runnable clearState = () -> {};

    /**
     * bufferSize, affectsCrumbling and sortOnUpload are ignored in this stub, unlike the game's
     * RenderType, which keeps them.
     */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        this(name, null, format, mode);
        this.setupState = setupState;
        this.clearState = clearState;
    }

    public void setupRenderState() {
        setupState.run();
    }

    public void clearRenderState() {
        clearState.run();
    }

    /**
     * Render types built through this constructor run no state setup or clear in this stub, unlike
     * the game's, whose entity types bind their shader, texture and lightmap.
     */
    protected RenderType(String name, @Nullable ResourceLocation texture, VertexFormat format, VertexFormat.Mode mode) {
        this.name = name;
        this.texture = texture;
        this.format = format;
        this.mode = mode;
    }

    private static RenderType entity(String name, ResourceLocation texture) {
        return new RenderType(name, texture, DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return entity("entity_cutout_no_cull", texture);
    }

    public static RenderType itemEntityTranslucentCull(ResourceLocation texture) {
        return entity("item_entity_translucent_cull", texture);
    }

    public static RenderType armorCutoutNoCull(ResourceLocation texture) {
        return entity("armor_cutout_no_cull", texture);
    }

    public static RenderType eyes(ResourceLocation texture) {
        return entity("eyes", texture);
    }

    public static RenderType glint() {
        return new RenderType("glint", ItemRenderer.ENCHANTED_GLINT_ITEM, DefaultVertexFormat.POSITION_TEX, VertexFormat.Mode.QUADS);
    }

    public static RenderType gui() {
        return new RenderType("gui", null, DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS);
    }

    public static RenderType guiOverlay() {
        return new RenderType("gui_overlay", null, DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS);
    }

    public String name() {
        return name;
    }

    public @Nullable ResourceLocation texture() {
        return texture;
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    /**
     * Equal name and texture make equal types in this stub; the game's RenderType keeps identity
     * equality.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof RenderType t && t.name.equals(name) && Objects.equals(t.texture, texture);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + Objects.hashCode(texture);
    }

    @Override
    public String toString() {
        return texture == null ? name : name + "[" + texture + "]";
    }
}
