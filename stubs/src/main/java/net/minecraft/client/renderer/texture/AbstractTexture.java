// Stand-in for Minecraft's AbstractTexture (the game isn't available here): only the members FracturePoint uses, plain working behaviour.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.TextureUtil;

/** A texture known to the texture manager: an id. */
public class AbstractTexture implements AutoCloseable {
    private int id = -1;

    /** The texture id, handed out on first use. */
    public int getId() {
        if (id == -1) id = TextureUtil.generateTextureId();
        return id;
    }

    public void setFilter(boolean blur, boolean mipmap) {
    }

    @Override
    public void close() {
        id = -1;
    }
}
