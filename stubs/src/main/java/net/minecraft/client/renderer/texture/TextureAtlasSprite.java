// Stand-in for Minecraft's TextureAtlasSprite (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** A sprite placed in an atlas: its uv rectangle there. */
public class TextureAtlasSprite {
    private final ResourceLocation atlasLocation;
    private final SpriteContents contents;
    private final float u0, u1, v0, v1;

    /** The sprite at pixel (x, y) of an atlas of the given size. */
    public TextureAtlasSprite(ResourceLocation atlasLocation, SpriteContents contents, int atlasWidth, int atlasHeight, int x, int y) {
        this.atlasLocation = atlasLocation;
        this.contents = contents;
        u0 = (float) x / atlasWidth;
        u1 = (float) (x + contents.width()) / atlasWidth;
        v0 = (float) y / atlasHeight;
        v1 = (float) (y + contents.height()) / atlasHeight;
    }

    public SpriteContents contents() {
        return contents;
    }

    public float getU0() {
        return u0;
    }

    public float getU1() {
        return u1;
    }

    public float getV0() {
        return v0;
    }

    public float getV1() {
        return v1;
    }

    @Override
    public String toString() {
        return contents.name() + "@" + atlasLocation;
    }
}
